/*
 * Forwards an incoming servlet request to a delegate web service and either relays the delegate's
 * reply to the client or, on a 307, keeps the connection in a request attribute so normal handling
 * can continue. stopProcessing builds the delegate URL, copies the request's headers and body, and
 * adds environment headers. It also registers a one-time opaque ID in a shared static map while
 * the delegate call is open. An incoming request presenting such an ID gets its own environment
 * headers honoured. getDelegationRequest, getEnvironment and getDelegateHeaders read the stored
 * connection afterwards, and close disconnects it and drops the attribute.
 */
package com.torberex.gas.delegate;

import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DelegateHelper {

	/**
	 * Request attribute key for the connection kept after a 307; getDelegationRequest and close
	 * read it.
	 */
	private static final String DELEGATE_REQUEST = "com.torberex.gas.delegate.request";
	/**
	 * Header names are upper-cased before being compared with this prefix, so it must stay upper
	 * case.
	 */
	private static final String X_TORBEREX_ENVIRONMENT = "X-TORBEREX-ENVIRONMENT-";
	public static final String X_TORBEREX_ENVIRONMENT_VARIABLE_REMOTE_ADDR = X_TORBEREX_ENVIRONMENT + "VARIABLE-REMOTE_ADDR" ;
	public static final String X_TORBEREX_ENVIRONMENT_VARIABLE_REMOTE_USER = X_TORBEREX_ENVIRONMENT + "VARIABLE-REMOTE_USER" ;
	public static final String X_TORBEREX_ENVIRONMENT_VARIABLE_HTTPS = X_TORBEREX_ENVIRONMENT + "VARIABLE-HTTPS" ;
	public static final String X_TORBEREX_ENVIRONMENT_PARAMETER_EXTRA_BOOTSTRAP = X_TORBEREX_ENVIRONMENT + "PARAMETER-EXTRA-BOOTSTRAP";
	
	/**
	 * Carries the ID made by createAccessUUID; an incoming request whose ID is still held in
	 * AccessUUID counts as authorized.
	 */
	public static final String X_TORBEREX_OPAQUE_ID = "X-TORBEREX-OPAQUE-ID";

	private final static String USER_AGENT_GDC = "GDC";
	private final static String USER_AGENT_GMA = "GMA";
	private final static String USER_AGENT_GMI = "GMI";
	private final static String USER_AGENT_GGC = "GGC";

	// Known user agents handle the bootstrap by themselves
	private static boolean needExtraBootstrap( String user_agent_header ) {
		if ( user_agent_header == null ) {
			return false;
		}
		if ( user_agent_header.equalsIgnoreCase( USER_AGENT_GDC ) )
		{
			return false;
		}
		if ( user_agent_header.equalsIgnoreCase( USER_AGENT_GMA ) )
		{
			return false;
		}
		if ( user_agent_header.equalsIgnoreCase( USER_AGENT_GMI ) )
		{
			return false;
		}
		if ( user_agent_header.equalsIgnoreCase( USER_AGENT_GGC ) )
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true when the response to the client has been settled here, and false when the
	 * caller should go on handling the request. That false case covers no configuration, no
	 * delegation and a 307 reply.
	 */
	public static boolean stopProcessing(HttpServletRequest request,
			HttpServletResponse response) {
		// Logger and Configuration arrive as request attributes rather than as parameters.
		Logger logger = (Logger) request.getAttribute("logger");
		Configuration config = (Configuration) request
				.getAttribute("config");
		if (config == null) {
			logger.debug("DelegateHelper", request, "No configuration ... ");
			return false;
		}
		if (!config.hasDelegation()) {
			logger.debug("DelegateHelper", request,
					"Delegation not configured");
			return false;
		}
		
		logger.debug("DelegateHelper", request,
				"Need to process delegation");
		
		String delegateService = config.getDelegateService();
		try {
			String urlPrefix = null;
			String rootPrefix = null;
			
			String connector = config.getConnectorUri();
			if( config.getRootUrlPrefix() != null ) {
				rootPrefix = String.format("%s://%s:%d", config.getRootUrlScheme(), config.getRootUrlServerName(),
						config.getRootUrlServerPort());
			} else {
				rootPrefix = String.format("%s://%s:%d", request.getScheme(), request.getServerName(),
						request.getServerPort());
			}
			urlPrefix = rootPrefix + connector;
			String delegateUrl = urlPrefix + "/ws/r/"
					+ delegateService + "/Delegate";
			// The original URL is encoded into the url parameter, but the query string is appended
			// raw after "&", so its parameters become separate parameters of the delegate URL.
			String ori_url = URLEncoder.encode(rootPrefix + request.getRequestURI(), "UTF-8");
			if (request.getQueryString() != null) {
				ori_url += "&" + request.getQueryString();
			}
			
			delegateUrl += "?url=" + ori_url;
			
			// A body is forwarded only for methods other than GET and HEAD whose Content-Type is
			// not exactly application/x-www-form-urlencoded; a type with a charset suffix fails
			// the equals test and counts as a body.
			boolean requestHasBody = false;
			if (!(request.getMethod().equals("GET") || request.getMethod()
					.equals("HEAD"))) {
				requestHasBody = true;
				if ("application/x-www-form-urlencoded".equals(
						request.getHeader("Content-Type"))) {
					requestHasBody = false;
				}
			}
			
			// Stays true for the listed agents or a missing agent; otherwise it becomes true only
			// when a parameter Bootstrap has the value done. The break leaves just the inner value
			// loop.
			boolean bootstrapSeen = !needExtraBootstrap( request.getHeader( "USER-AGENT" ) );
			if ( ! bootstrapSeen ) {
				Map<String, String[]> parameters = request.getParameterMap();
				if ( parameters.size() > 0 ) {
					for (Entry<String, String[]> entry : parameters.entrySet()) {
						boolean isBootstrap = entry.getKey().equals("Bootstrap");
						for( String value : entry.getValue() ) {
							if( isBootstrap && value.equals( "done" ) ) {
								bootstrapSeen = true;
								break;
							}
						}
					}
				}
			}

			URL url = new URL(delegateUrl);
			HttpURLConnection delegateRequest = null;
			try {
				delegateRequest = (HttpURLConnection) url.openConnection();
				// Redirects are not followed, so a 307 from the delegate reaches the status check
				// below.
				delegateRequest.setInstanceFollowRedirects(false);
				delegateRequest.setDoInput(true);
	
				// GET and POST keep the connection default of GET, which HttpURLConnection turns
				// into POST once the body output stream is opened below.
				switch (request.getMethod()) {
				case "POST":
				case "GET":
					break;
				default:
					delegateRequest.setRequestMethod(request.getMethod());
					break;
				}
	
				logger.debug("DelegateHandler", request, "Method.. ",
						request.getMethod());
	
				if (requestHasBody) {
					delegateRequest.setDoOutput(true);
				}

				// Environment headers of the incoming request are only honoured
				// when it carries a known X_TORBEREX_OPAQUE_ID
				boolean environmentAuthorized = hasAccessUUID(request.getHeader(X_TORBEREX_OPAQUE_ID));
			
				// Framing headers are left to the connection, and Content-Type is dropped without
				// a body. Environment headers pass only when authorized: an unauthorized
				// X-TORBEREX-ENVIRONMENT-VARIABLE-HTTPS is dropped, and HTTPS is then derived from
				// isSecure.
				Enumeration<String> headers = request.getHeaderNames();
				while (headers.hasMoreElements()) {
					String key = headers.nextElement();
					if ( key == null 
							|| ( ! key.equalsIgnoreCase( "Content-Length" )
								 && ! key.equalsIgnoreCase( "Transfer-Encoding" )
								 && ! key.equalsIgnoreCase( "Content-Transfer-Encoding" )
								 // "Content-Type" is only forwarded when there is a body to send
								 && ( requestHasBody || ! key.equalsIgnoreCase( "Content-Type" ) )
								 && ( environmentAuthorized || ! key.toUpperCase().startsWith( X_TORBEREX_ENVIRONMENT ) )
							   )
						) {
						delegateRequest.setRequestProperty(key,
							request.getHeader(key));
						}
				}

				// set X-TORBEREX-ENVIRONMENT-VARIABLE-REMOTE_ADDR header
				String val = environmentAuthorized ? request.getHeader(X_TORBEREX_ENVIRONMENT_VARIABLE_REMOTE_ADDR) : null;
				// An authorized caller's own value wins; otherwise the servlet's remote address is
				// used, and no header is set when that is null.
				if (val == null) {
					val = request.getRemoteAddr();
					if( val != null ) {
						delegateRequest
									.setRequestProperty(X_TORBEREX_ENVIRONMENT_VARIABLE_REMOTE_ADDR,
											val);
					}
				} else {
					delegateRequest
							.setRequestProperty(X_TORBEREX_ENVIRONMENT_VARIABLE_REMOTE_ADDR,
									val);
				}

				// set X-TORBEREX-ENVIRONMENT-VARIABLE-REMOTE_USER header
				val = environmentAuthorized ? request.getHeader(X_TORBEREX_ENVIRONMENT_VARIABLE_REMOTE_USER) : null;
				// Same rule with getRemoteUser; an unauthenticated request sends no REMOTE_USER
				// header.
				if (val == null) {
					val = request.getRemoteUser();
					if( val != null ) {
						delegateRequest
									.setRequestProperty(X_TORBEREX_ENVIRONMENT_VARIABLE_REMOTE_USER,
											val);
					}
				} else {
					delegateRequest
							.setRequestProperty(X_TORBEREX_ENVIRONMENT_VARIABLE_REMOTE_USER,
									val);
				}

				val = environmentAuthorized ? request.getHeader(X_TORBEREX_ENVIRONMENT_VARIABLE_HTTPS) : null;
				// Without an authorized value, "on" is sent only for a secure request and nothing
				// for plain HTTP.
				if( val == null ) {
					if( request.isSecure() ) {
						delegateRequest
								.setRequestProperty(X_TORBEREX_ENVIRONMENT_VARIABLE_HTTPS,
												"on");
					}
				} else {
					delegateRequest
							.setRequestProperty(X_TORBEREX_ENVIRONMENT_VARIABLE_HTTPS,
									val);
				}

				HashMap<String, String> delegateParameters = config
						.getDelegateParameters();
				// Key A with value 1 sends "X-TorbeRex-Environment-Parameter-A: 1"; header names
				// ignore case, so the delegate sees the environment prefix.
				for (String key : delegateParameters.keySet()) {
					delegateRequest.setRequestProperty(
							"X-TorbeRex-Environment-Parameter-" + key,
							delegateParameters.get(key));
				}
				
				// Asks for bootstrap only when the agent is unknown and no Bootstrap=done
				// parameter was found.
				if (!bootstrapSeen) {
					delegateRequest
							.setRequestProperty("X-TorbeRex-Environment-Parameter-Extra-BOOTSTRAP",
									"REQUIRED");
				}
				
				// The ID is registered before the call, so a request reaching this server with it
				// while the delegate call is open is authorized. It is released once the status is
				// known or the body upload fails.
				String opaqueID = createAccessUUID();
				delegateRequest.setRequestProperty(X_TORBEREX_OPAQUE_ID, opaqueID);
				logger.debug("DelegateHandler", request, "Create OpaqueID ", opaqueID);
				
				// One 32 KB buffer serves both the body upload and the reply relay.
				byte[] buffer = new byte[32768];
				
				if (requestHasBody) {
					logger.debug("DelegateHandler", request, "Body to forward");
					// Any failure while uploading releases the ID, sets 500 and returns true so
					// the caller stops.
					try (BufferedOutputStream os = new BufferedOutputStream(
							delegateRequest.getOutputStream());
							BufferedInputStream is = new BufferedInputStream(
									request.getInputStream());) {
						int ln;
						while ((ln = is.read(buffer)) != -1) {
							// Reads up to buffer length bytes
							os.write(buffer, 0, ln);
							logger.debug("DelegateHandler", request,
									"Forwarding ", ln, " bytes");
						}
					} catch (Exception e) {
						logger.error("DelegateHandler", request,
								"Failed to forward request body", e);
						releaseAccessUUID(opaqueID);
						logger.debug("DelegateHandler", request, "Released OpaqueID ", opaqueID);
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						return true;
					}
				}
	
				int rv;
				try {
					// getResponseCode sends the request and waits; the finally releases the ID
					// even when it throws.
					rv = delegateRequest.getResponseCode();
				} finally {
					releaseAccessUUID(opaqueID);
				}
				logger.debug("DelegateHandler", request, "Status: ", rv);
				
				releaseAccessUUID(opaqueID);
				logger.debug("DelegateHandler", request, "Released OpaqueID ", opaqueID);
	
				// Returning false lets the caller continue, and the stored connection's headers
				// feed getEnvironment and getDelegateHeaders.
				if (rv == HttpServletResponse.SC_TEMPORARY_REDIRECT) {
					logger.debug(
							"DelegateHandler",
							request,
							"307 received - can continue processing the request");
					request.setAttribute(DELEGATE_REQUEST, delegateRequest);
					return false;
				} else if( rv == HttpServletResponse.SC_OK && delegateRequest.getContentLength() == 0 ) {
					logger.error( "DelegateHandler", request, "Failed to receive response. 200 OK with Content-Length == 0" );
					response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
					return true;
				}
	
				response.setStatus(rv);
				// proxy headers of the destination
				// (except for Content-Length and Transfer-Encoding)
				for (Entry<String, List<String>> header : delegateRequest
						.getHeaderFields().entrySet()) {
					// The status line appears with a null key and is skipped; the name checks are
					// case-sensitive.
					String key = header.getKey();
					if (key != null
							&& !key.equals("Content-Length")
							&& !key.equals("Transfer-Encoding")) {
						for (String value : header.getValue()) {
							if (value != null) {
								response.addHeader(key, value);
							}
						}
					}
				}
	
				// proxy body to client
				InputStream is;
				
				logger.debug( "DelegateHandler", request, "Get input stream.." );
				// HttpURLConnection throws here for statuses of 400 and above, so the error stream
				// is tried next.
				try {
					is = delegateRequest.getInputStream();
				} catch (IOException ioe) {
					is = null;
				}
				
				if (is == null) {
					is = delegateRequest.getErrorStream();
				}
				logger.debug( "DelegateHandler", request, "Got input stream.." );

				
				// With no stream at all, only the status and headers reach the client.
				if (is == null) {
					// There is no body.
					return true;
				}

				try {
					// Copies the reply to the client; closing the servlet stream in finally ends
					// the response even if a read fails.
					ServletOutputStream output = response.getOutputStream();
					try {
						int ln;
						while ((ln = is.read(buffer)) != -1) {
							// Reads up to buffer length bytes
							output.write(buffer, 0, ln);
						}

					} finally {
						output.close();
					}
				} catch (IOException ioe) {
					logger.error("DelegateHandler", request,
							"Failed to proxy delegation request ", ioe);

					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

					try {
						// ERROR CODE + message:
						response.getWriter().println(
								"Failed to proxy delegation request.");
					} catch (IllegalStateException ise) {
						// The output stream is already in use, so no message can be written.
					}
					is.close();
				}
			} catch (IOException ioe) {
				// Failures while opening the connection, setting headers or reading the status end
				// in 500 with a text message; true is still returned below.
				logger.error("DelegateHandler",
						"Failed to proxy delegation request ", ioe);

				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

				// ERROR CODE + message:
				response.getWriter().println(
						"Failed to proxy delegation request.");

			} finally {
				// Runs on every exit from the inner try, including the 307 return that just stored
				// this connection.
				if (delegateRequest != null) {
					delegateRequest.disconnect();
				}
			}
		} catch (Exception e) {
			// Catches URL building, encoding and other non-I/O failures outside the connection
			// handling.
			logger.error("DelegateHandler", request, "Unexpected error: ",
					e);
			// Unexpected failures end the request with a server error.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return true;
		}

		return true;
	}

	/**
	 * Does nothing when no connection was stored.
	 */
	public static void close(HttpServletRequest request) {
		HttpURLConnection url = getDelegationRequest(request);
		if (url != null) {
			url.disconnect();
			request.removeAttribute(DELEGATE_REQUEST);
		}
	}

	/**
	 * Returns null unless stopProcessing received a 307 for this request.
	 */
	public static HttpURLConnection getDelegationRequest(
			HttpServletRequest request) {
		return (HttpURLConnection) request.getAttribute(DELEGATE_REQUEST);
	}
	
	/**
	 * Returns null without a stored connection. Otherwise keys are upper-cased with the prefix
	 * removed, for example "X-TORBEREX-ENVIRONMENT-VARIABLE-REMOTE_USER" becomes
	 * "VARIABLE-REMOTE_USER".
	 */
	public static HashMap<String, String> getEnvironment(HttpServletRequest request) {
		HashMap<String, String> env = new HashMap<String, String> ();
		HttpURLConnection cnx = getDelegationRequest(request);
		if( cnx != null ) {
			int i = 0;
			// Index 0 usually holds the status line with a null key, so scanning starts at 1; the
			// loop stops at the first null key after that.
			if( cnx.getHeaderFieldKey(i) == null ) { i = 1; }
			
			while ( true ) {
				String header = cnx.getHeaderFieldKey( i++ );
				if( header == null ) { break; }
				header = header.toUpperCase();
				if( header.startsWith( X_TORBEREX_ENVIRONMENT ) ) {
					env.put( header.substring( X_TORBEREX_ENVIRONMENT.length() ), cnx.getHeaderField( header ) );
				}
			}
		} else {
			return null;
		}
		
		return env;
	}
	
	/**
	 * Same scan as getEnvironment, but keys keep the full upper-cased name, such as
	 * "X-TORBEREX-ENVIRONMENT-VARIABLE-HTTPS"; returns null without a stored connection.
	 */
	public static HashMap<String, String> getDelegateHeaders(HttpServletRequest request){
		HashMap<String, String> env = new HashMap<String, String> ();
		HttpURLConnection cnx = getDelegationRequest(request);
		if( cnx != null ) {
			
			int i = 0;
			if( cnx.getHeaderFieldKey(i) == null ) { i = 1; }
			
			while ( true ) {
				String header = cnx.getHeaderFieldKey( i++ );
				if( header == null ) { break; }
				header = header.toUpperCase();
				
				if( header.startsWith( X_TORBEREX_ENVIRONMENT ) ) {
					env.put( header, cnx.getHeaderField(header) );
				}
			}
		} else {
			return null;
		}
		return env;
	}
	/* 
	 * A request carrying a known X_TORBEREX_OPAQUE_ID is authorized; otherwise
	 * any X_TORBEREX_ENVIRONMENT header makes it unauthorized
	 */
	public static boolean CheckXTorbeRexEnvironmentHeaders(HttpServletRequest request){
		// Both sides are lower-cased, so the prefix matches in any case; a request without
		// environment headers also returns true.
		Logger logger = (Logger) request
				.getAttribute("logger");
		
		String accessuuid =	request.getHeader(X_TORBEREX_OPAQUE_ID);
		
		if(hasAccessUUID(accessuuid))
		{
			logger.debug("DelegateHelper", request, "Has Opaque ID");
			return true;
		}
		Enumeration<String> e = request.getHeaderNames(); 

		while(e.hasMoreElements())
		{
			String h = e.nextElement().toLowerCase();
			if(h.startsWith( X_TORBEREX_ENVIRONMENT.toLowerCase() ))
			{
				logger.debug("DelegateHelper", request, "Unauthorized header " + h);
				return false;
			}
		}
		return true;
	}
	/**
	 * Shared by all threads; key and value are the same UUID string and only presence matters,
	 * from createAccessUUID until releaseAccessUUID.
	 */
	private static ConcurrentHashMap<String, String> AccessUUID = new ConcurrentHashMap<String, String>();
	private static String createAccessUUID() {
		UUID uuid = UUID.randomUUID();
		String s = uuid.toString();
		AccessUUID.put(s,s);
		return s;
	}
	private static boolean hasAccessUUID(String uuid) {
		// ConcurrentHashMap rejects null keys, so null is answered before the lookup.
		if ( uuid == null){
			return false;
		}
		return ( AccessUUID.get(uuid) != null );
	}
	public static void releaseAccessUUID(String uuid) {
		AccessUUID.remove(uuid);
	}
}
