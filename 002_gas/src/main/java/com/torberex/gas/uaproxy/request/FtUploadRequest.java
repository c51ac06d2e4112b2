/*
 * Stores an upload into a file of the session's private directory. The target path comes from the
 * segments from index 3 on, and the file must already exist there, be writable, not be a directory
 * and end in ".upload". The body is accepted either as raw application/octet-stream or as
 * multipart/form-data with exactly one part. It is copied in 32 KiB chunks to the stream that
 * gasSession.getPrivateOutputStream returns for the relative path.
 */
package com.torberex.gas.uaproxy.request;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * This class implements the &#47;ua&#47;ft&#47;put[&#47;path] request.
 * 
 */
class FtUploadRequest extends SessionRequest {

    /**
     * Copy buffer of 32768 bytes, used for both accepted content types.
     */
    private static final int BUF_SIZE = 32768;

    public FtUploadRequest(final HttpServletRequest request, final HttpServletResponse response) {
        super(request, response);
        requestType = RequestType.FT;
    }

    @Override
    public void go() {
        if (!prepareRequest()) {
            return;
        }
        // Now we can only work with single files, so path must contain at least
        // one level and one element.
        if (parts.length < 4) {
            sessionLogger.error("File transfer", request, "Upload - invalid path: ", request.getPathInfo());
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        // Segments from index 3 on become the relative path; for example, segments "d" and
        // "f.upload" give "d/f.upload".
        File path = new File(parts[3]);

        for (int i = 4; i < parts.length; i++) {
            path = new File(path, parts[i]);
        }

        File outputFile = new File(gasSession.getPrivateDirectory(), path.getPath());

        sessionLogger.debug("File transfer", request, "Upload request, path=", outputFile.getPath());
        // Every condition must hold. Because of the existence check, the handler only writes to a
        // target that was created beforehand and never creates one. Failing any check gives 400
        // with no body.
        if (!isInside(new File(gasSession.getPrivateDirectory().toString()), outputFile) ||
            !outputFile.exists() ||
            !outputFile.canWrite() ||
            outputFile.isDirectory() ||
            !outputFile.getPath().endsWith(".upload")) {
            sessionLogger.error("File transfer", request, "Upload - invalid path: ", request.getPathInfo());
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        sessionLogger.debug("File transfer", request, "Content-Type:[" + request.getContentType() + "]");
        sessionLogger.debug("File transfer", "Destination path: ", path.getPath());

        // The content type must equal "application/octet-stream" exactly; a value with parameters
        // falls through to the checks below and ends in 400.
        if ("application/octet-stream".equals(request.getContentType())) {
            // The raw request body is read until read returns -1, and each chunk is written as it
            // is read; an IOException gives 500.
            try (OutputStream output = gasSession.getPrivateOutputStream(path.getPath());
                 InputStream is = request.getInputStream()) {
                byte[] tmpdata = new byte[BUF_SIZE];
                int count;

                while ((count = is.read(tmpdata, 0, tmpdata.length)) != -1) {
                    output.write(tmpdata, 0, count);
                }
            } catch (IOException ioe) {
                sessionLogger.error("File transfer", request, "Failed to store uploaded file: ", ioe);
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }
            sessionLogger.debug("File transfer", request, "Upload finished.");
            response.setStatus(HttpServletResponse.SC_OK);
            return;
        }

        // A null content type skips this branch and reaches the final 400.
        if (request.getContentType() != null && request.getContentType().startsWith("multipart/form-data")) {
            sessionLogger.debug("File transfer", request, "Multi-part upload");

            // The output stream is opened before the part count is checked, and the local parts
            // array hides the inherited field of the same name.
            try (OutputStream output = gasSession.getPrivateOutputStream(path.getPath())) {
                final Part[] parts = request.getParts().toArray(new Part[request.getParts().size()]);

                sessionLogger.debug("File transfer", request, "Parts.length=", parts.length);
                // Zero parts or more than one give 400; only the stream of the single part is
                // copied.
                if (parts.length != 1) {
                    sessionLogger.error("File transfer", request, "Invalid request - More than one part provided.");
                    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                    return;
                } else {
                    final Part part = parts[0];

                    try (InputStream is = part.getInputStream()) {
                        byte[] tmpdata = new byte[BUF_SIZE];
                        int count;

                        while ((count = is.read(tmpdata, 0, tmpdata.length)) != -1) {
                            output.write(tmpdata, 0, count);
                        }
                    }
                }
            } catch (IOException | ServletException e) {
                // A ServletException from getParts is handled like an I/O failure and answered
                // with 500.
                sessionLogger.error("File transfer", request, "Failed to store uploaded file", e);
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }
            sessionLogger.debug("File transfer", request, "Upload finished.");
            response.setStatus(HttpServletResponse.SC_OK);
            return;
        }

        sessionLogger.error("File transfer", request, "Invalid Content-Type received: " + request.getContentType());
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    }

    private static boolean isInside(final File base, final File file) {
        try {
            final Path basePath = base.getCanonicalFile().toPath();
            return file.getCanonicalFile().toPath().startsWith(basePath);
        } catch (final IOException ioe) {
            return false;
        }
    }
}
