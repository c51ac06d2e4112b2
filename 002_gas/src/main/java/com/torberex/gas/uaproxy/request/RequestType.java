/*
 * Maps a request path to the handler type that serves it. get() looks up the first path segment,
 * or report/report-r plus the second segment, in a table keyed by lowercased constant names. It
 * then adjusts the match: an unbootstrapped start request becomes BOOTSTRAP, a start request
 * becomes J or JFglrunRequest depending on configuration, and a POST file transfer becomes
 * FT_UPLOAD. Each constant's create() builds the matching UARequest subclass, and INVALID covers
 * anything unrecognized.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.config.Configuration;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Enumeration of all possible request types.
 *
 */
public enum RequestType {

    /**
     * Selected by the segment 'r'. get() may replace it with BOOTSTRAP, J or JFglrunRequest, so
     * RRequest is used only when bootstrapping is done (or the client is GDC/GMA/GMI) and neither
     * a class name nor a JFglrun program is configured.
     */
    R("Start request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new RRequest(request, response);
        }
    },
    /**
     * Its key is 'jfglrunrequest', so a path segment can select it directly, just as 'j' selects
     * J.
     */
    JFglrunRequest("Start JFglrun request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new JFglrunRequest(request, response);
        }
    },
    J("Start platform request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new JRequest(request, response);
        }
    },
    I("Public file transfer request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new IRequest(request, response);
        }
    },
    SUA("Application request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new SuaRequest(request, response);
        }
    },
    PING("Ping request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new PingRequest(request, response);
        }
    },
    /**
     * Reached from the 'ft' segment. get() swaps it for FT_UPLOAD on POST, and
     * ReportPrivateRequest also reports its activity under FT.
     */
    FT("File transfer request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new FtRequest(request, response);
        }
    },
    FT_UPLOAD("File transfer upload request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new FtUploadRequest(request, response);
        }
    },
    CLOSE("Termination request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new CloseRequest(request, response);
        }
    },
    INTERRUPT("Interrupt request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new InterruptRequest(request, response);
        }
    },
    NEWTASK("Newtask request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new NewTaskRequest(request, response);
        }
    },
    /**
     * The REPORT_* keys are report_viewer, report_public and report_private. get() reaches them
     * from /report/<second segment> by adding the 'report_' prefix.
     */
    REPORT_VIEWER("Report viewer url") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new ReportViewerRequest(request, response);
        }
    },
    REPORT_PUBLIC("Report public url") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new ReportPublicRequest(request, response);
        }
    },
    REPORT_PRIVATE("Report private url") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new ReportPrivateRequest(request, response);
        }
    },
    /**
     * The REPORT_R_* constants are reached from /report-r/<second segment>. For example,
     * /report-r/public/x looks up report_r_public.
     */
    REPORT_R_VIEWER("Remote Report viewer url") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new ReportRemoteViewerRequest(request, response);
        }
    },
    REPORT_R_PUBLIC("Remote Report public url") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new ReportRemotePublicRequest(request, response);
        }
    },
    REPORT_R_PRIVATE("Remote Report private url") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new ReportRemotePrivateRequest(request, response);
        }
    },
    BOOTSTRAP("Bootstrap request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new BootstrapRequest(request, response);
        }
    },
    COMPONENTS("Web Component request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new ComponentsRequest(request, response);
        }
    },
    W("GBC request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new WRequest(request, response);
        }
    },
    AW("Application bundled GBC request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new AWRequest(request, response);
        }
    },
    WAIT("Wait request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new WaitRequest(request, response);
        }
    },
    /**
     * INVALID is removed from the lookup table, so it is never chosen by name and only comes from
     * get's fallbacks.
     */
    INVALID("Invalid request") {
        public UARequest create(HttpServletRequest request, HttpServletResponse response) {
            return new InvalidRequest(request, response);
        }
    };

    private final String description;

    RequestType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Filled once by the static block after all constants exist, and only read afterwards.
     */
    private static final HashMap<String, RequestType> reqtypes = new HashMap<String, RequestType>();
    static {
        for (RequestType reqType : RequestType.values()) {
            reqtypes.put(reqType.name().toLowerCase(), reqType);
        }
        reqtypes.remove(INVALID.name().toLowerCase());
    }

    /**
     * Return the request type of the HttpServletRequest.
     *
     * @param request
     *            the HttpServletRequest .
     * @return the matching RequestType or {@code RequestType.INVALID}
     */
    public static RequestType get(HttpServletRequest request) {
        RequestType rv = null;
        // A 'pathinfo' request attribute, when set, takes precedence over the servlet path info.
        String pathInfo = (String)request.getAttribute("pathinfo");
        if (pathInfo == null) {
            pathInfo = request.getPathInfo();
        }
        if (pathInfo == null) {
            return INVALID;
        }
        // split keeps the leading empty string, so '/ping/abc' gives '', 'ping', 'abc' and
        // parts[1] is the type segment. Keys are lowercase and the lookup is case-sensitive, so
        // '/PING' returns INVALID.
        String[] parts = pathInfo.split("/");
        if (parts.length > 1) {
            rv = reqtypes.get(parts[1]);

            // The second-segment lookup runs only when the first segment is not itself a type.
            if (rv == null && parts.length > 2) {
                if (parts[1].equals("report")) {
                    rv = reqtypes.get("report_"+parts[2]);
                } else if (parts[1].equals("report-r")) {
                    rv = reqtypes.get("report_r_"+parts[2]);
                }
            }
        }

        // If there is no part or no format was found
        if (rv == null) {
            return INVALID;
        }

        if (rv == RequestType.R) {
            // GDC requests bootstrap files by itself, so
            // in order to avoid to send back the bootstrap
            // files again, we check the "Bootstrap" parameter
            String bootstrap = request.getParameter("Bootstrap");
            String ua = request.getHeader("User-Agent");
            boolean isGDC = ua != null && (ua.equals("GDC") || ua.equals("GMA") || ua.equals("GMI"));
            // Without Bootstrap=done, a start request from any client other than GDC, GMA or GMI,
            // including one with no User-Agent, is turned into BOOTSTRAP.
            if ((bootstrap == null || !bootstrap.equals("done")) && !isGDC) {
                rv = RequestType.BOOTSTRAP;
            }
        }

        // config is read from the request attributes but used only in the R case. A BOOTSTRAP
        // result skips that case.
        Configuration config = (Configuration)request.getAttribute("config");
        switch (rv) {
        case R:
            if (config.getClassName() != null) {
                rv = J;
            } else if (config.getJFglrunProgram() != null) {
                rv = JFglrunRequest;
            }
            break;
        case FT:
            if (request.getMethod().equals("POST")) {
                rv = FT_UPLOAD;
            }
            break;
        default:
            break;
        }
        return rv;
    }

    /**
     * Create a new valid {@code UARequest} object for the current request type.
     *
     * @param request
     *            the incoming request.
     * @param response
     *            the corresponding response.
     * @return a new {@code UARequest} object.
     */
    public abstract UARequest create(HttpServletRequest request, HttpServletResponse response);

}
