/*
 * Serves files from disk and resources from the servlet context over HTTP, with conditional-GET
 * support. Both public methods derive an ETag and a Last-Modified time. They answer 304 when
 * If-None-Match equals the ETag exactly, or when the If-Modified-Since second is not older than
 * the modification second. Otherwise they add both headers and hand an open stream to the private
 * sendFile, which sets Content-Type, sets an optional Content-disposition and copies the bytes.
 * Every path reads a Logger from the request attribute "logger". Missing content gives 404 with a
 * plain-text message, and I/O failures set 500 and are logged.
 */
package com.torberex.gas.common;

import com.torberex.gas.config.RootConfig;
import com.torberex.gas.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SendFile {

	/**
	 * Used with Locale.US and the GMT zone, so the day and month names in Last-Modified are
	 * English and the zone prints as GMT.
	 */
	public static final String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";
	
	/**
	 * Sends a file to the client.
	 * Sets the Content-Type to the mimetype associated to the file's extension.
	 * If 'ContentDisposition' parameter is set, also set the Content-disposition HTTP Header
	 * 
	 * @param file
	 * @param in
	 * @param request
	 * @param response
	 */
	private static void sendFile(File file, InputStream in, HttpServletRequest request, HttpServletResponse response){
		Logger logger = (Logger) request.getAttribute("logger");
		
		/* Set mimetype of the file */
		String mimeType = request.getServletContext().getMimeType(file.toString());
		// The container's lookup by file name is tried first, then the RootConfig table; when both
		// give null, no Content-Type is set.
		if(mimeType==null)
			mimeType = RootConfig.INSTANCE.getMimeTypes().get(file);
		if(mimeType!=null)
			response.setContentType(mimeType);

		/* If parameter 'ContentDisposition' is set, set Content-disposition HTTP Header */
		String contentDisposition = request.getParameter("ContentDisposition");
		// The request parameter's value is copied into the header as given.
		if(contentDisposition!=null)
			response.setHeader("Content-disposition",contentDisposition);
		
		// Only the output stream is closed here; the input stream stays owned and closed by the
		// caller.
		try(OutputStream outputStream = response.getOutputStream()){
			int nread = 0;
			byte[] data = new byte[32768];
			// read returns -1 at end of stream, so only the nread bytes actually filled are
			// written on each pass.
			while ((nread = in.read(data)) != -1) {
				outputStream.write(data, 0, nread);
			}
		} catch (IOException ioe) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.error("Send file", request, "Failed to send file: ", file.toString(), ioe);
		}
	}
	
	/**
	 * Shared by both Last-Modified formatters.
	 */
	private static final TimeZone GMT	= TimeZone.getTimeZone("GMT");

	public static void sendFile(File file, HttpServletRequest request, HttpServletResponse response) {
		Logger logger = (Logger) request.getAttribute("logger");
		logger.debug("Send file", file.toString());

		// Directories and nonexistent paths both take this 404 branch.
		if (!file.exists() || !file.isFile()) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			try {
				response.getWriter().println("File not found");
			} catch (IOException e) {
				logger.error("Send file", "Failed to write response (Not found).");
			}
			return;
		}

		long lastModified = file.lastModified();
		long fileSize = file.length();
		// For lastModified 1700000000000 and size 2048 the tag is "1700000000000.2048", so a
		// change in either value changes it; it is compared by exact string equality, unquoted.
		String etag = String.format("%d.%d", lastModified, fileSize);

		/* Look for Etag */
		String ifNoneMatch = request.getHeader("If-None-Match");
		if (ifNoneMatch != null) {
			if (ifNoneMatch.equals(etag)) {
				logger.debug("Send file", "Not modified - Reason If-None-Match");
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				return;
			}
		}

		/* Look for If-Modified-Since */
		String ifModifiedSince = request.getHeader("If-Modified-Since");
		if (ifModifiedSince != null) {
			// A header that is not an RFC 1123 date is ignored.
			long ims;
			try {
				ims = ZonedDateTime.parse(ifModifiedSince,DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
			} catch (DateTimeParseException e) {
				// Long.MIN_VALUE makes the comparison below false, so an unparsable date simply
				// means a full response.
				ims = Long.MIN_VALUE;
			}
			// Milliseconds are truncated to seconds to match the header's resolution:
			// 1700000000500 becomes 1700000000, which counts as not modified against a header of
			// that same second.
			if (lastModified / 1000 <= ims ) {
				logger.debug("Send file", "Not modified - Reason: If-Modified-Since");
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				return;
			}
		}

		/* Set Last-Modified header */
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_RFC1123, Locale.US);
		formatter.setTimeZone(GMT);
		String lastModifiedHeader = formatter.format(new Date(lastModified));
		logger.debug("Send file", "LastModified: ", lastModifiedHeader);
		response.addHeader("Last-Modified", lastModifiedHeader);

		/* Set ETag header */
		logger.debug("Send file", "ETag: ", etag);
		response.addHeader("ETag", etag);
		
		try(InputStream is = new FileInputStream(file)) {
			sendFile(file, is, request, response);
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.error("Send file", request, "Failed to send file: ", file.toString(), e);
		}
	}
	
	public static void sendResource(String resourcePath, HttpServletRequest request, HttpServletResponse response) {
		Logger logger = (Logger) request.getAttribute("logger");
		logger.debug("Send resource", resourcePath);
		
		try (InputStream is = request.getServletContext().getResourceAsStream(resourcePath)) {
			if (is == null) {
				/* File not found */
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				try {
					response.getWriter().println("File not found");
				} catch (IOException e) {
					logger.error("Send resource", "Failed to write response (Not found).");
				}
				return;
			}

			// Resources use the context attribute "initializationDate" as their modification time,
			// and ".0" stands where a file size would be, e.g. "1700000000000.0".
			long lastModified = (Long) request.getServletContext().getAttribute("initializationDate");
			String etag = String.format("%d.0",lastModified);

			/* Look for Etag */
			String ifNoneMatch = request.getHeader("If-None-Match");
			if (ifNoneMatch != null) {
				if (ifNoneMatch.equals(etag)) {
					logger.debug("Send resource", "Not modified - Reason If-None-Match");
					response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
					return;
				}
			}

			/* Look for If-Modified-Since */
			String ifModifiedSince = request.getHeader("If-Modified-Since");
			if (ifModifiedSince != null) {
				// An unparsable header throws DateTimeParseException here, which the IOException
				// handler does not catch.
				long ims = ZonedDateTime.parse(ifModifiedSince,DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
				if (lastModified / 1000 <= ims ) {
					logger.debug("Send resource", "Not modified - Reason: If-Modified-Since");
					response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
					return;
				}

			}

			/* Set Last-Modified header */
			SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_RFC1123, Locale.US);
			formatter.setTimeZone(GMT);
			String lms = formatter.format(new Date(lastModified));
			logger.debug("Send resource", "LastModified: ", lms);
			response.addHeader("Last-Modified", lms);

			/* Set ETag header */
			logger.debug("Send resource", "ETag: ", etag);
			response.addHeader("ETag",etag);

			// The File only supplies a name for the MIME lookup and the log; the content comes
			// from is.
			sendFile(new File(resourcePath), is, request, response);
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.error("Send resource", request, "Failed to send resource: ", resourcePath, e);
		}

	}

}
