/*
 * Sends one HTTP request over HttpURLConnection and turns the reply into an HttpResponse,
 * following a fixed order of calls. create validates the URL. The setters store the method,
 * headers, authentication, timeouts and limits in fields. One of the do* methods opens and
 * configures a fresh connection, sends it, keeps it in mHttpConnection and flips state to
 * RequestWait. getResponse (blocking) or getAsyncResponse (polled through a shared cached thread
 * pool) then runs processResponse, which may resend after a 401 challenge or a 301/302/303
 * redirect, before wrapping the connection. Every failure surfaces as a ComHttpException carrying
 * a numeric code.
 */
package com.torberex.gma.vm;

import com.torberex.gma.core.android.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Implements Callable so the same instance can be handed to the shared pool; call returns the
 * error met while reading the response, or null when there was none.
 */
public class HttpRequest implements Callable<ComHttpException> {

	private static final int RequestNoWait = 0;

	private static final int RequestWait = 1;

	/**
	 * RequestWait is set only after a do* method has sent its request, and reset to RequestNoWait
	 * once a response or error has been collected; the do* methods refuse to start while it holds
	 * RequestWait.
	 */
	private AtomicInteger state = new AtomicInteger(RequestNoWait);

	/**
	 * Non-null from the getAsyncResponse poll that submits this task until the poll that finds it
	 * done.
	 */
	private Future<ComHttpException> future = null;

	/**
	 * Connection of the last request sent; processResponse reads its status and headers, and it is
	 * the connection handed to HttpResponse.
	 */
	private HttpURLConnection mHttpConnection = null;

	/**
	 * Built either by setAuthentication or by processResponse when a 401 arrives without one; when
	 * non-null and holding valid credentials, each send adds an Authorization header.
	 */
	private HttpAuthentication mHttpAuth = null;

	private URL mUrl = null;

	private String mMethod = null;

	/**
	 * Milliseconds passed to setConnectTimeout; 0 means no limit for HttpURLConnection.
	 */
	private int mConnectTimeout = 0;

	/**
	 * Milliseconds passed to setReadTimeout; 0 means no limit.
	 */
	private int mReadTimeout = 0;

	/**
	 * Each header name maps to its values in insertion order; configureConnection joins them with
	 * commas. Content-Type is held apart in mUserDefinedContentType.
	 */
	private HashMap<String, ArrayList<String>> mHeaders = null;

	/**
	 * Byte limit handed to HttpResponse; stays -1 until setMaximumResponseLength is called.
	 */
	private int mMaxResponseLength = -1;

	/**
	 * For GET and HEAD, controls both HttpURLConnection's own redirect following and
	 * processResponse's resend after a 401 or redirect.
	 */
	private boolean mAutoReply = true;

	private String mUserDefinedCharset = null;

	private String mUserDefinedContentType = null;

	/**
	 * Static, so one pool is shared by every instance; it is created on the first asynchronous
	 * call.
	 */
	private static ExecutorService pool;

	/**
	 * Validation runs first, so an unusable URL throws before any field is set; the method
	 * defaults to GET.
	 */
	protected HttpRequest(String myUrl) throws ComHttpException {

		Object[] v = {"protected HttpRequest(myUrl='", myUrl, "')" };

		com.torberex.gma.core.android.Log.v(v);

		mUrl = validateURL(myUrl);

		mMethod = "GET";

		mHeaders = new HashMap<String, ArrayList<String>>();
	}
	
  /**
   * Cancels a pending asynchronous read, interrupting its thread, and drops the future; state is
   * left as it is.
   */
  public void destroying() {
    Object[] v = {"public void destroying()" };
    com.torberex.gma.core.android.Log.v(v);

    if (future != null) {
      future.cancel(true);
      future = null;
    }
  }	

	private URL validateURL(String myUrl) throws ComHttpException {

		Object[] v = {"private URL validateURL(myUrl='", myUrl, "')" };
		Log.v(v);
		
		if (myUrl == null) {
			throw new ComHttpException(-15548, "The url cannot be null");
		}

		int DelimitorIndex = myUrl.indexOf('%');

		// Percent signs that do not start a valid escape sequence get encoded
		if (DelimitorIndex > 0) {

			StringBuilder normalized = new StringBuilder();
			// Index in myUrl of the first character not yet copied into normalized.
			int AppendPointer = DelimitorIndex;
			String Block;

			normalized.append(myUrl.substring(0, DelimitorIndex));

			while(DelimitorIndex > 0) {

				// Copies the literal text between the end of the previous block and this percent
				// sign.
				if (DelimitorIndex != AppendPointer) {
					normalized.append(myUrl.substring(AppendPointer, DelimitorIndex));
					AppendPointer = DelimitorIndex;
				}
				// Takes the percent sign plus two characters when they exist; otherwise takes the
				// short tail, which cannot match and is encoded, e.g. a trailing "%4" becomes
				// "%254".
				if (DelimitorIndex + 1 < myUrl.length() && DelimitorIndex + 2 < myUrl.length()) {					

					Block = myUrl.substring(DelimitorIndex, DelimitorIndex + 3 );
				} else {

					Block = myUrl.substring(DelimitorIndex);
				}

				if (Block.matches("%[a-fA-F0-9]{2}")) {

					normalized.append(Block);
				} else {

					try {

						normalized.append(URLEncoder.encode(Block, "UTF-8"));

					} catch (UnsupportedEncodingException e) {

						Log.e("[VM] HttpRequest.validateURL ", e.getMessage());
						Log.e("[VM] HttpRequest.validateURL ", stackTraceToString(e));						
						throw new ComHttpException(-15552, e.getMessage());
					}
				}

				// The search restarts after the block just handled. Because AppendPointer equals
				// DelimitorIndex here, both expressions point just past the block.
				DelimitorIndex = myUrl.indexOf('%', AppendPointer + Block.length());
				AppendPointer = AppendPointer + Block.length();
			}
			// Copies whatever follows the last block, e.g. "/b" in "/a%41/b".
			if (AppendPointer < myUrl.length()) {
				normalized.append(myUrl.substring(AppendPointer));			
			}

			myUrl = normalized.toString();
		}

		try {

			URL url = new URL(myUrl);

			if (url.getProtocol().compareTo("http") != 0 && 
					url.getProtocol().compareTo("https") != 0) {

				throw new ComHttpException(-15548);
			}

			return url;

		} catch (MalformedURLException e) {

			Log.e("[VM] HttpRequest.validateURL ", e.getMessage());
			throw new ComHttpException(-15548);
		}
	}

	/**
	 * Uses HttpsURLConnection for https so certificate details can be read later. The GET method
	 * and redirect following set here are defaults that configureConnection and the POST/PUT paths
	 * override.
	 */
	private HttpURLConnection createNewConnection(URL target) throws IOException, ProtocolException {

		HttpURLConnection newConnection = null;		

		if (target.getProtocol().compareTo("https") == 0) {

			newConnection = (HttpsURLConnection) target.openConnection();			

		} else {

			newConnection = (HttpURLConnection) target.openConnection();
		}

		newConnection.setRequestMethod("GET");

		newConnection.setInstanceFollowRedirects(true);

		return newConnection;
	}

	/**
	 * Joins the stack frames, one per line, without the exception message, for error logging.
	 */
	private String stackTraceToString(Throwable e) {

		Object[] v = {"private String stackTraceToString(e='", e, "')" };

		Log.v(v);

		StringBuilder retour = new StringBuilder();

		for (StackTraceElement stackLine : e.getStackTrace()) {

			retour.append(stackLine.toString());
			retour.append("\n");
		}
		
		return retour.toString();
	}

	/**
	 * Logs each request property numbered from 1. For example, Accept holding "a" and "b" logs
	 * "header 1 = Accept/ : a : b".
	 */
	private void displayHeader(HttpURLConnection connection) {

		Object[] v = {"private void displayHeader(connection='", connection, "')" };

		Log.v(v);
		
		Map<String,List<String>> connectionProperties = connection.getRequestProperties();
		String propValues;

		int i = 1;
		for (String key : connectionProperties.keySet()) {
			
			List<String> propValuesList = connectionProperties.get(key);
			
			propValues = "";
			for(int j = 0; j < propValuesList.size(); j++) {
				
				propValues += " : " + propValuesList.get(j);
			}
			
			Log.e("[VM] HttpRequest ", "header " + i + " = " + key + "/" + propValues); 
			i++;
		}
	}

	/**
	 * Logs the cipher suite and each server certificate's type, hash code and key details.
	 * HttpsURLConnection throws IllegalStateException when the connection is not yet established,
	 * and that is logged instead.
	 */
	private void DisplayServerCertificates(HttpURLConnection connection) {

		Object[] v = {"private void DisplayServerCertificates(connection='", connection, "')" };

		Log.v(v);
		
		if (connection.getURL().getProtocol().compareToIgnoreCase("https") == 0) {

			HttpsURLConnection secureConnection = (HttpsURLConnection) connection;

			try {

				Log.e("[VM] HttpRequest.DisplayServerCertificates ", "Cipher Suite : " + secureConnection.getCipherSuite());

				Certificate[] serverCertificates = secureConnection.getServerCertificates();

				for (int i = 0; i< serverCertificates.length; i++) {

					Certificate currentCert = serverCertificates[i];

					Log.e("[VM] HttpRequest.DisplayServerCertificates ", "Certificate num " + i);
					Log.e("[VM] HttpRequest.DisplayServerCertificates ", "Certificate type : " + currentCert.getType());
					Log.e("[VM] HttpRequest.DisplayServerCertificates ", "Certificate hashCode : " + currentCert.hashCode());
					Log.e("[VM] HttpRequest.DisplayServerCertificates ", "Certificate PublicKey algorithm: " + currentCert.getPublicKey().getAlgorithm());
					Log.e("[VM] HttpRequest.DisplayServerCertificates ", "Certificate PublicKey format : " + currentCert.getPublicKey().getFormat());
				}

			} catch (IllegalStateException e) {

				Log.e("[VM] HttpRequest.DisplayServerCertificate ", "IllegalStateException : the connection may not be initialized, could not display the used certificates");
				Log.e("[VM] HttpRequest.DisplayServerCertificate ", e.getMessage());
				Log.e("[VM] HttpRequest.DisplayServerCertificate ", stackTraceToString(e));

			} catch (SSLPeerUnverifiedException e) {

				Log.e("[VM] HttpRequest.DisplayServerCertificate ", "SSLPeerUnverifiedException : the peer's identity may have not been verified");					
				Log.e("[VM] HttpRequest.DisplayServerCertificate ", e.getMessage());
				Log.e("[VM] HttpRequest.DisplayServerCertificate ", stackTraceToString(e));
			}

		} else {

			Log.e("[VM] HttpRequest.DisplayServerCertificate ", "Not an HTTPS connection");
		}			
	}

	/**
	 * Same as the server variant, but for the certificates this side sent; getLocalCertificates
	 * returns null when none were sent, which is logged and ends the method.
	 */
	private void DisplayLocalCertificates(HttpsURLConnection connection) {

		Object[] v = {"private void DisplayLocalCertificates(connection='", connection, "')" };

		Log.v(v);
		
		if (connection.getURL().getProtocol().compareToIgnoreCase("https") == 0) {

			try {

				Log.e("[VM] HttpRequest.DisplayLocalCertificates ", "Cipher Suite : " + connection.getCipherSuite());

				Certificate[] serverCertificates = connection.getLocalCertificates();

				if (serverCertificates == null) {

					Log.e("[VM] HttpRequest.DisplayLocalCertificates ", "No local certificate have been used");
					return;
				}

				for (int i = 0; i< serverCertificates.length; i++) {

					Certificate currentCert = serverCertificates[i];

					Log.e("[VM] HttpRequest.DisplayLocalCertificates ", "Certificate num " + i);
					Log.e("[VM] HttpRequest.DisplayLocalCertificates ", "Certificate type : " + currentCert.getType());
					Log.e("[VM] HttpRequest.DisplayLocalCertificates ", "Certificate hashCode : " + currentCert.hashCode());
					Log.e("[VM] HttpRequest.DisplayLocalCertificates ", "Certificate PublicKey algorithm: " + currentCert.getPublicKey().getAlgorithm());
					Log.e("[VM] HttpRequest.DisplayLocalCertificates ", "Certificate PublicKey format : " + currentCert.getPublicKey().getFormat());
				}

			} catch (IllegalStateException e) {

				Log.e("[VM] HttpRequest.DisplayLocalCertificate ", "IllegalStateException : the connection may not be initialized, could not display the used certificates");
				Log.e("[VM] HttpRequest.DisplayLocalCertificate ", e.getMessage());
				Log.e("[VM] HttpRequest.DisplayLocalCertificate ", stackTraceToString(e));
			}

		} else {

			Log.e("[VM] HttpRequest.DisplayLocalCertificate ", "Not an HTTPS connection");
		}			
	}

	/**
	 * A null URL is refused here with -15548. A ComHttpException from the constructor passes
	 * through unchanged, and any other exception becomes -15599.
	 */
	public static HttpRequest create(String strUrl) throws ComHttpException {

		Object[] v = {"public HttpRequest create(strUrl='", strUrl, "')" };

		Log.v(v);
		if (strUrl == null) {

			Log.e("[VM] HttpRequest.create ", "URL cannot be null");
			throw new ComHttpException(-15548);
		}

		try {
			return new HttpRequest(strUrl);

		} catch (ComHttpException e) {

			throw e;
		} catch (Exception e) {

			Log.e("[VM] HttpRequest.create ", e.getMessage());			
			throw new ComHttpException(-15599);
		}
	}

	/**
	 * Copies the stored settings onto a new, unconnected connection; any exception, for instance
	 * an IllegalArgumentException from a negative timeout, becomes -15549.
	 */
	private HttpURLConnection configureConnection(HttpURLConnection connection) 
	throws ComHttpException {

		try {
			
			connection.setRequestMethod(mMethod);

			// Only GET and HEAD take the mAutoReply redirect setting. Other methods keep the true
			// set by createNewConnection, and the POST and PUT senders turn it off themselves.
			if (mMethod.compareTo("GET") == 0 || mMethod.compareTo("HEAD") == 0) {

				connection.setInstanceFollowRedirects(mAutoReply);
			}

			// POST and PUT need output enabled before getOutputStream can be used to write the
			// body.
			if (mMethod.compareToIgnoreCase("POST") == 0 || mMethod.compareTo("PUT") == 0) {

				connection.setDoOutput(true);

			} else if (mMethod.compareTo("GET") == 0){

				connection.setDoInput(true);
			}

			connection.setConnectTimeout(mConnectTimeout);
			connection.setReadTimeout(mReadTimeout);


			// Each stored name becomes one request property. Example: "Accept" holding "a" and "b"
			// is sent as "a,b".
			Iterator<String> itr = mHeaders.keySet().iterator();
			while(itr.hasNext()) {

				StringBuilder HeaderBuilder = new StringBuilder();
				String fieldName = itr.next();
				ArrayList<String> fieldList = mHeaders.get(fieldName);

				int i = 0;
				while (i < fieldList.size()) {

					HeaderBuilder.append(fieldList.get(i));

					i++;
					if (i < fieldList.size()) {
						HeaderBuilder.append(',');
					}
				}

				connection.setRequestProperty(fieldName, HeaderBuilder.toString());

			}
			
		} catch (Exception e) {

			Log.e("[VM] HttpRequest.configureConnection ", e.getMessage());
			Log.e("[VM] HttpRequest.configureConnection ", stackTraceToString(e));
			throw new ComHttpException(-15549, e.getMessage());
		}

		return connection;
	}

	/**
	 * Accepts POST, PUT, GET, HEAD and DELETE in any case and stores the method upper-cased,
	 * because the rest of the class compares it case-sensitively against upper-case names.
	 */
	public void setMethod(String httpMethod) throws ComHttpException {

		Object[] v = {"public void setMethod(httpMethod='", httpMethod, "')" };

		Log.v(v);
		
		if (httpMethod == null) {

			Log.e("[VM] HttpRequest.setMethod ", "Method parameter cannot be null");
			throw new ComHttpException(-15535);
		}

		if (httpMethod.compareToIgnoreCase("POST") != 0 &&
				httpMethod.compareToIgnoreCase("PUT") != 0 &&
				httpMethod.compareToIgnoreCase("GET") != 0 &&
				httpMethod.compareToIgnoreCase("HEAD") != 0 && 
				httpMethod.compareToIgnoreCase("DELETE") != 0) {

			Log.e("[VM] HttpRequest.setMethod ", httpMethod + " is not supported");
			throw new ComHttpException(-15555);
		}

		mMethod = httpMethod.toUpperCase(Locale.getDefault());
	}

	/**
	 * Content-Type replaces the stored override, while Content-Length and Transfer-Encoding are
	 * refused with -15549. Any other name gains one more value, duplicates included; names are
	 * matched case-sensitively, so "accept" and "Accept" are kept apart.
	 */
	public void setHeader(String name, String value) 
	throws ComHttpException {

		Object[] v = {"public void setHeader(name='", name, "', value='", value, "')" };

		Log.v(v);
		
		if (name == null) { 
			Log.e("[VM] HttpRequest.setHeader ", "name parameter cannot be null");
			throw new ComHttpException(-15535);
		}
		if (value == null) { 
			Log.e("[VM] HttpRequest.setHeader ", "value parameter cannot be null");
			throw new ComHttpException(-15535);
		}

		if (name.compareToIgnoreCase("Content-Type") == 0) {

			mUserDefinedContentType = value;

		} else if (name.compareToIgnoreCase("Content-Length") == 0) {

			Log.e("[VM] HttpRequest.setHeader ", "Content-Length cannot be set");
			throw new ComHttpException(-15549, "Content-Length cannot be set");

		} else if (name.compareToIgnoreCase("Transfer-Encoding") == 0) {

			Log.e("[VM] HttpRequest.setHeader ", "Transfer-Encoding cannot be set");
			throw new ComHttpException(-15549, "Transfer-Encoding cannot be set");

		} else {
			ArrayList<String> headerValues = mHeaders.get(name);

			if (headerValues != null) {

				headerValues.add(value);

			} else {

				headerValues = new ArrayList<String>();

				headerValues.add(value);
			}
			// Only needed when the list is new; an existing list was already changed in place.
			mHeaders.put(name, headerValues);
		}
	}

	/**
	 * Removing Content-Type clears the override, and Content-Length is refused. For any other
	 * name, all of its stored values are dropped.
	 */
	public void removeHeader(String name) 
	throws ComHttpException {

		Object[] v = {"public void removeHeader(name='", name, "')" };

		Log.v(v);
		
		if (name == null) {
			Log.e("[VM] HttpRequest.removeHeader ", "name parameter cannot be null");
			throw new ComHttpException(-15535); 
		}

		if (name.compareToIgnoreCase("Content-Type") == 0) {

			mUserDefinedContentType = null;

		} else if (name.compareToIgnoreCase("Content-Length") == 0) {

			Log.e("[VM] HttpRequest.setHeader ", "Content-Length cannot be removed");
			throw new ComHttpException(-15549, "Content-Length cannot be removed");

		} else if (name.compareToIgnoreCase("Transfert-Encoding") == 0) {

			Log.e("[VM] HttpRequest.setHeader ", "Transfert-Encoding cannot be removed");
			throw new ComHttpException(-15549, "Transfert-Encoding cannot be removed");

		} else {

			mHeaders.remove(name);
		}
	}

	/**
	 * Drops every stored header and the Content-Type override; authentication is kept.
	 */
	public void clearHeaders() {

		Object[] v = {"public void clearHeaders()" };

		Log.v(v);
		
		mUserDefinedContentType = null;
		mHeaders.clear();
	}

	/**
	 * A null value clears the charset. When set, it is appended to Content-Type and encodes
	 * doTextRequest bodies.
	 */
	public void setCharset(String charset) {

		Object[] v = {"public void setCharset(charset='", charset, "')" };

		Log.v(v);
		
		mUserDefinedCharset = charset;
	}

	/**
	 * The user and password must be non-empty. The scheme (Basic, Digest or Anonymous, any case)
	 * only matters when no authentication object exists yet. Otherwise the existing object is
	 * reused whatever scheme is passed, and only login, password and realm are updated. A null or
	 * unknown scheme throws -15555 in that first case.
	 */
	public void setAuthentication(String user, String password, String auth_scheme, String realm)
	throws ComHttpException {

		if (user == null || user.length() == 0) {

			Log.e("[VM] HttpRequest.setAuthentication ", "login cannot be null or empty");
			throw new ComHttpException(-15535);
		}
		if (password == null || password.length() == 0) {

			Log.e("[VM] HttpRequest.setAuthentication ", "password cannot be null or empty");
			throw new ComHttpException(-15535);
		}	

		if (auth_scheme == null) {

			auth_scheme = "";
		}

		if (mHttpAuth == null) {

			// The URL path given to the new object is the path at this moment, before any redirect
			// or form query changes mUrl.
			String path = mUrl.getPath();

			if (auth_scheme.compareToIgnoreCase("Basic") == 0) {

				mHttpAuth =  new HttpBasicAuthentication(path, null, null);

			} else if (auth_scheme.compareToIgnoreCase("Digest") == 0) {

				mHttpAuth =  new HttpDigestAuthentication(path, null, null);

			} else if (auth_scheme.compareToIgnoreCase("Anonymous") == 0) {

				mHttpAuth = new HttpAuthentication(path, null, null);

			} else {

				Log.e("[VM] HttpRequest.setAuthentication ", "Unsupported scheme");
				throw new ComHttpException(-15555);
			}
		}

		mHttpAuth.setLogin(user);
		mHttpAuth.setPassword(password);
		mHttpAuth.setRealm(realm);
	}

	/**
	 * Also drops any Authorization header set through setHeader, so the next request carries no
	 * credentials.
	 */
	public void clearAuthentication() {

		Object[] v = {"public void clearAuthentication()" };

		Log.v(v);
		
		mHeaders.remove("Authorization");

		mHttpAuth = null;
	}

	/**
	 * Sets the JVM-wide http.keepAlive system property, so the choice reaches connections well
	 * beyond this request.
	 */
	public void setKeepConnection(boolean keepAlive) {

		Object[] v = {"public void setKeepConnection(keep='", keepAlive, "')" };

		Log.v(v);
		
		System.setProperty("http.keepAlive", keepAlive ? "true" : "false");
	}

	/**
	 * Turns seconds into milliseconds: 5 becomes 5000, 0 becomes 1 ms, and a negative value
	 * becomes 0, meaning no read limit. Values above 2147483 overflow the int product.
	 */
	public void setTimeOut (int seconds) {

		Object[] v = {"public void setTimeOut(time='", seconds, "')" };

		Log.v(v);
		
		if (seconds < 0) {

			mReadTimeout = 0; 

		} else if (seconds == 0) {

			mReadTimeout = 1;

		} else {

			mReadTimeout = seconds * 1000;
		}	
	}

	/**
	 * Same mapping for the connect phase: 3 becomes 3000 ms, 0 becomes 1 ms, and -1 becomes 0,
	 * meaning no limit.
	 */
	public void setConnectionTimeOut (int seconds) {

		Object[] v = {"public void setConnectionTimeOut(time='", seconds, "')" };

		Log.v(v);
		
		if (seconds < 0) {

			mConnectTimeout = 0;

		} else if (seconds == 0) {

			mConnectTimeout = 1;

		} else {

			mConnectTimeout = seconds * 1000;
		}
	}

	/**
	 * Stores bytes: 4 becomes 4096. Negative input stays negative, e.g. -1 becomes -1024.
	 */
	public void setMaximumResponseLength(int kbytes) {

		Object[] v = {"public void setMaximumResponseLength(length='", kbytes, "')" };

		Log.v(v);
		
		mMaxResponseLength = kbytes * 1024;
	}

	public void setAutoReply(boolean eAutoReply) {

		Object[] v = {"public void setAutoReply(autoreply='", eAutoReply, "')" };

		Log.v(v);
		
		mAutoReply = eAutoReply;
	}

	/**
	 * Sends a request without a body, for GET, HEAD or DELETE only. It builds a new connection,
	 * applies the stored settings, Content-Type, a zero Content-Length and credentials, then
	 * connects. The response is read later by getResponse or getAsyncResponse.
	 */
	public void doRequest() 
	throws ComHttpException {

		Object[] v = {"public void doRequest()" };

		Log.v(v);
		
		if (state.get() == RequestWait) {

			Log.e("[VM] HttpRequest.doRequest ", "cannot fire a new request while waiting for a response");
			throw new ComHttpException(-15558);
		}

		if (mMethod.compareTo("GET") != 0 && mMethod.compareTo("HEAD") != 0 && mMethod.compareTo("DELETE") != 0) {

			Log.e("[VM] HttpRequest.doRequest ", "Bad HTTP method");
			throw new ComHttpException(-15555);
		}

		try {

			HttpURLConnection connection = createNewConnection(mUrl);

			configureConnection(connection);

			// The charset is sent only as part of a user Content-Type. Example: "text/xml" with
			// "UTF-8" gives "text/xml;charset=UTF-8".
			if (mUserDefinedContentType != null) {

				StringBuilder value = new StringBuilder(mUserDefinedContentType);

				if (mUserDefinedCharset != null) {

					value.append(';');
					value.append("charset");
					value.append('=');
					value.append(mUserDefinedCharset);
				}

				connection.setRequestProperty("Content-Type", value.toString());
			}

			connection.setRequestProperty("Content-Length", "0");

			if (mHttpAuth != null) {

				// The digest input is the request target as it appears in the request line, the
				// path plus any query, e.g. "/a/b?x=1".
				if (mHttpAuth.areCredentialsValid()) { 

					StringBuilder uri = new StringBuilder(connection.getURL().getPath());
					String query = connection.getURL().getQuery();

					if (query != null) {

						uri.append("?");
						uri.append(query);
					}

					mHttpAuth.setUri(uri.toString());
					mHttpAuth.setHttpMethod(mMethod);
					connection.setRequestProperty("Authorization",mHttpAuth.computeCredentials()); 
				}
			}

			// connect opens the link only; the response code is read later in processResponse.
			connection.connect();

			mHttpConnection = connection;

			// State changes only after every step above succeeded, so a failure leaves the object
			// ready for another attempt.
			state.set(RequestWait);


		} catch (java.io.IOException e) {

			Log.e("[VM] HttpRequest.doRequest ", e.getMessage());
			Log.e("[VM] HttpRequest.doRequest ", stackTraceToString(e));
			throw new ComHttpException(-15549, e.getMessage());

		} catch (ComHttpException e) {

			throw e;
		} catch (Exception e) {

			Log.e("[VM] HttpRequest.doRequest ", e.getMessage());
			Log.e("[VM] HttpRequest.doRequest ", stackTraceToString(e));
			throw new ComHttpException(-15599);
		}
	}

	/**
	 * Sends a text body with POST or PUT. The body is encoded with the user charset, or ISO-8859-1
	 * when none is set. Content-Type defaults to text/plain, and the charset is appended even to
	 * that default.
	 */
	public void doTextRequest(String data) 
	throws ComHttpException {

		Object[] v = {"public void doTextRequest(reqBody='", data, "')" };

		Log.v(v);
		
		if (data == null || data.length() == 0) {

			Log.e("[VM] HttpRequest.doTextRequest ", "request body cannot be null or empty");
			throw new ComHttpException(-15535);
		}

		if (state.get() == RequestWait) {

			Log.e("[VM] HttpRequest.doTextRequest ", "cannot fire a new request while waiting for a response");
			throw new ComHttpException(-15558);
		}

		if (mMethod.compareTo("POST") != 0 && mMethod.compareTo("PUT") != 0) {

			Log.e("[VM] HttpRequest.doTextRequest ", "bad HTTP method");
			throw new ComHttpException(-15555);
		}

		try {

			HttpURLConnection connection = createNewConnection(mUrl);

			configureConnection(connection);
			
			// Overrides the redirect following that createNewConnection turned on, so a body
			// request is never replayed to another location by the connection itself.
			connection.setInstanceFollowRedirects(false);

			byte payload[] =  null;
			StringBuilder value;

			if (mUserDefinedContentType != null) {

				value = new StringBuilder(mUserDefinedContentType);
			} else {

				value = new StringBuilder("text/plain");
			}

			if (mUserDefinedCharset != null) {

				value.append(';');
				value.append("charset");
				value.append('=');
				value.append(mUserDefinedCharset);

				// An unknown charset name throws UnsupportedEncodingException, which is an
				// IOException and so ends as -15549.
				payload = data.getBytes(mUserDefinedCharset);

			} else {
				payload = data.getBytes("ISO-8859-1");
			}

			connection.setRequestProperty("Content-Type", value.toString());
			// The fixed length is the encoded byte count, not the character count; "é" in UTF-8,
			// for example, counts as 2.
			connection.setFixedLengthStreamingMode(payload.length);		


			if (mHttpAuth != null) {

				if (mHttpAuth.areCredentialsValid()) { 

					StringBuilder uri = new StringBuilder(connection.getURL().getPath());
					String query = connection.getURL().getQuery();

					if (query != null) {

						uri.append("?");
						uri.append(query);
					}
					mHttpAuth.setUri(uri.toString());
					mHttpAuth.setHttpMethod(mMethod);          	

					connection.setRequestProperty("Authorization", mHttpAuth.computeCredentials()); 
				}
			}

			// Writing the body sends the request; the connection is stored only when that write
			// succeeded.
			writeBody(connection, payload);

			mHttpConnection = connection;

			state.set(RequestWait);

		} catch (IOException e) {

			Log.e("[VM] HttpRequest.doTextRequest ", e.getMessage());
			Log.e("[VM] HttpRequest.doTextRequest ", stackTraceToString(e));
			throw new ComHttpException(-15549, e.getMessage());

		} catch (ComHttpException e) {

			throw e;
		} catch (Exception e) {

			Log.e("[VM] HttpRequest.doTextRequest ", e.getMessage());
			Log.e("[VM] HttpRequest.doTextRequest ", stackTraceToString(e));
			throw new ComHttpException(-15599);
		}
	}

	/**
	 * Sends raw bytes with POST or PUT; an empty array is refused with -15535. Content-Type
	 * defaults to application/octet-stream, and a set charset is still appended to it.
	 */
	public void doDataRequest(byte[] data) 
	throws ComHttpException {

		Object[] v = {"public void doDataRequest(data='", data, "')" };

		Log.v(v);
		
		if (data.length == 0) {

			Log.e("[VM] HttpRequest.doDataRequest ", "data cannot be empty");
			throw new ComHttpException(-15535);
		}

		if (state.get() == RequestWait) {

			Log.e("[VM] HttpRequest.doDataRequest ", "cannot fire a new request while waiting for a response");
			throw new ComHttpException(-15558);
		}

		if (mMethod.compareTo("POST") != 0 && mMethod.compareTo("PUT") != 0) {

			Log.e("[VM] HttpRequest.doDataRequest ", "Bad HTTP method");
			throw new ComHttpException(-15555);
		}

		try {

			HttpURLConnection connection = createNewConnection(mUrl);

			configureConnection(connection);

			connection.setInstanceFollowRedirects(false);				

			StringBuilder value;

			if (mUserDefinedContentType != null) {

				value = new StringBuilder(mUserDefinedContentType);

			} else {

				value = new StringBuilder("application/octet-stream");

			}

			if (mUserDefinedCharset != null) {

				value.append(';');
				value.append("charset");
				value.append('=');
				value.append(mUserDefinedCharset);
			}

			connection.setRequestProperty("Content-Type", value.toString());
			connection.setFixedLengthStreamingMode(data.length);

			// Same credential step as the other senders, folded into one condition.
			if (mHttpAuth != null && mHttpAuth.areCredentialsValid()) {


				StringBuilder uri = new StringBuilder(connection.getURL().getPath());
				String query = connection.getURL().getQuery();

				if (query != null) {

					uri.append("?");
					uri.append(query);
				}

				mHttpAuth.setUri(uri.toString());
				mHttpAuth.setHttpMethod(mMethod);
				connection.setRequestProperty("Authorization", mHttpAuth.computeCredentials());
			}

			writeBody(connection, data);

			mHttpConnection = connection;

			state.set(RequestWait);

		} catch (IOException e) {

			Log.e("[VM] HttpRequest.doDataRequest ", e.getMessage());
			Log.e("[VM] HttpRequest.doDataRequest ", stackTraceToString(e));
			throw new ComHttpException(-15549, e.getMessage());

		} catch (ComHttpException e) {

			throw e;
		} catch (Exception e) {

			Log.e("[VM] HttpRequest.doDataRequest ", e.getMessage());
			Log.e("[VM] HttpRequest.doDataRequest ", stackTraceToString(e));
			throw new ComHttpException(-15599);
		}
	}

	/**
	 * Sends form data either as a POST body or appended to the URL for GET. For GET a user
	 * Content-Type is refused; for POST one may only be exactly
	 * "application/x-www-form-urlencoded". When utf is false, tokens are encoded with the platform
	 * default charset.
	 */
	public void doFormEncodedRequest(String data, boolean utf) 
	throws ComHttpException {

		Object[] v = {"public void doFormEncodedRequest(query='", data, "', utf8='", utf, "')" };

		Log.v(v);
		
		if (data == null || data.length() == 0) {

			Log.e("[VM] HttpRequest.doFormEncodedRequest ", "query cannot be null or empty");
			throw new ComHttpException(-15535);
		}	    

		if (state.get() == RequestWait) {

			Log.e("[VM] HttpRequest.doFormEncodedRequest ", "cannot fire a new request while waiting for a response");
			throw new ComHttpException(-15558);
		}

		if (mMethod.compareTo("POST") != 0 && mMethod.compareTo("GET") != 0) {
			Log.e("[VM] HttpRequest.doFormEncodedRequest ", "Bad HTTP method");
			throw new ComHttpException(-15555);
		}

		if (mMethod.compareTo("GET") == 0) {

			if (mUserDefinedContentType != null) {

				Log.e("[VM] HttpRequest.doFormEncodedRequest ", "Content-type not allowed with GET HTTP method");
				throw new ComHttpException(-15549, "Content-Type not allowed in GET");
			}

		} else if (mMethod.compareTo("POST") == 0) {

			if (mUserDefinedContentType != null && 
					mUserDefinedContentType.compareTo("application/x-www-form-urlencoded") != 0) {

				Log.e("[VM] HttpRequest.doFormEncodedRequest ", "Bad MIME in Content-Type");
				throw new ComHttpException(-15549, "Bad MIME in Content-Type");
			}
		}

		try {

			final String default_charset = Charset.defaultCharset().name();

			String query = new String();

			StringTokenizer st = new StringTokenizer(data,"&=", true);

			String lastdelim = new String();

			// Doubled delimiters are escaped, values are URL encoded
			while (st.hasMoreTokens()) {

				String token = st.nextToken();
				if (token.equals("=")==true) {

					if (lastdelim.equals("=")==true) {

						query = query + "%3d";
						lastdelim = new String();
					} else {

						lastdelim = "=";
					}		    	    		
				} else if (token.equals("&")==true) {

					if (lastdelim.equals("&")==true) {

						query = query + "%26";
						// Clearing lastdelim makes the next token follow the escape directly, with
						// no delimiter in between.
						lastdelim = new String();
					} else {

						lastdelim = "&";
					}
				} else {

					if (lastdelim.equals("=")==true) {

						query = query + "=";
					}
					if (lastdelim.equals("&")==true) {

						query = query + "&";
					}
					if (utf) {

						query = query + URLEncoder.encode(token, "UTF8");
					} else {

						query = query + URLEncoder.encode(token, default_charset);
					}

					// lastdelim holds the token itself here, so the next "=" or "&" is treated as
					// a first, not a doubled, delimiter.
					lastdelim = token;
				}
			}

			// URLEncoder output and the escapes are all ASCII, so the byte count equals the string
			// length and matches the bytes written below.
			byte datareq[] = query.getBytes();

			int datalength = datareq.length;

			if (mMethod.compareTo("POST") == 0) {

				HttpURLConnection connection = createNewConnection(mUrl);

				configureConnection(connection);

				connection.setInstanceFollowRedirects(false);

				if (mHttpAuth != null) {

					if (mHttpAuth.areCredentialsValid()) {


						StringBuilder uri = new StringBuilder(connection.getURL().getPath());
						String uriTail = connection.getURL().getQuery();

						if (uriTail != null) {

							uri.append("?");
							uri.append(uriTail);
						}

						mHttpAuth.setUri(uri.toString());
						mHttpAuth.setHttpMethod(mMethod);          	          	

						connection.setRequestProperty("Authorization", mHttpAuth.computeCredentials());
					}
				}

				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				// The length is given as a header here instead of through fixed-length streaming.
				connection.setRequestProperty("Content-Length", Integer.toString(datalength));

				// getOutputStream starts the request; the buffer is flushed and closed before the
				// connection is kept.
				BufferedOutputStream buffer = new BufferedOutputStream(connection.getOutputStream());

				buffer.write(query.getBytes(),0,datalength);

				buffer.flush();

				buffer.close();

				mHttpConnection = connection;

				state.set(RequestWait);

			} else {

				String strurl = mUrl.toExternalForm();

				StringBuilder temp = new StringBuilder(strurl);

				if (strurl.indexOf('?') > 0) {

					temp.append("&");
				} else {

					temp.append("?");
				}
				query = temp.append(query).toString();
				
				// mUrl is replaced by the extended URL, so later requests on this object use it,
				// and its query is part of the digest URI below.
				mUrl = validateURL(query);

				HttpURLConnection connection = createNewConnection(mUrl);

				configureConnection(connection);

				if (mHttpAuth != null) {

					if (mHttpAuth.areCredentialsValid()) {


						StringBuilder uri = new StringBuilder(connection.getURL().getPath());
						String uriTail = connection.getURL().getQuery();

						if (uriTail != null) {

							uri.append("?");
							uri.append(uriTail);
						}

						mHttpAuth.setUri(uri.toString());
						mHttpAuth.setHttpMethod(mMethod);          	          	

						connection.setRequestProperty("Authorization", mHttpAuth.computeCredentials());
					}
				}

				connection.setRequestProperty("Content-Length", "0");

				connection.connect();

				mHttpConnection = connection;

				state.set(RequestWait);				
			}

		} catch (UnsupportedEncodingException e) {

			Log.e("[VM] HttpRequest.doFormEncodedRequest ", e.getMessage());
			Log.e("[VM] HttpRequest.doFormEncodedRequest ", stackTraceToString(e));
			throw new ComHttpException(-15552, e.getMessage());

		} catch (java.io.IOException e) {

			Log.e("[VM] HttpRequest.doFormEncodedRequest ", e.getMessage());
			Log.e("[VM] HttpRequest.doFormEncodedRequest ", stackTraceToString(e));
			throw new ComHttpException(-15549, e.getMessage());

		} catch (ComHttpException e) {

			throw e;
		} catch (Exception e) {

			Log.e("[VM] HttpRequest.doFormEncodedRequest ", e.getMessage());
			Log.e("[VM] HttpRequest.doFormEncodedRequest ", stackTraceToString(e));
			throw new ComHttpException(-15599);
		}
	}

	/**
	 * Reads the status code, which blocks until the reply headers arrive. Most statuses need
	 * nothing more. A 401 sets up or updates authentication and, for GET or HEAD with auto-reply,
	 * resends. A 301, 302 or 303 moves mUrl to the Location and, for GET or HEAD with auto-reply,
	 * resends. Errors are returned rather than thrown, and a resent reply is not examined again.
	 */
	private ComHttpException processResponse() {

		Object[] v = {"private ComHttpException processResponse()" };

		Log.v(v);
		
		ComHttpException retour = null;

		try {

			int response = mHttpConnection.getResponseCode();

			if (response == HttpURLConnection.HTTP_UNAUTHORIZED) {

				String challenge = mHttpConnection.getHeaderField("WWW-Authenticate");

				if (mHttpAuth == null) {

					// Without an authentication object, one is created from the challenge but
					// nothing is resent, since it has no credentials yet. A missing
					// WWW-Authenticate header leaves challenge null, and the contains call then
					// ends in the generic catch as -15549.
					if (challenge.contains("Digest ")) {

						mHttpAuth = new HttpDigestAuthentication(mHttpConnection.getURL().getPath(), null, null);

						// Only the Digest object receives the challenge text at creation; the
						// Basic object is created without it. A challenge naming neither scheme
						// leaves mHttpAuth null.
						mHttpAuth.setServerString(challenge);

					} else if (challenge.contains("Basic ")) {			

						mHttpAuth = new HttpBasicAuthentication(mHttpConnection.getURL().getPath(), null, null);

					} 
					mHttpConnection.disconnect();
				} else {

					mHttpAuth.setServerString(challenge);

					if ((mMethod.compareTo("GET") == 0 || mMethod.compareTo("HEAD") == 0)&& mAutoReply) {

						if (mHttpAuth.areCredentialsValid()) {

							// The connection's URL is used because it can differ from mUrl once
							// HttpURLConnection has followed redirects.
							mUrl = validateURL(mHttpConnection.getURL().toString());
							
							mHttpConnection.disconnect();

							// doRequest refuses to run in RequestWait, so the state is reset
							// first; doRequest sets it back once the new request is sent.
							state.set(RequestNoWait);

							doRequest();
						}
					}
				}
			} else if (response == HttpURLConnection.HTTP_MOVED_PERM || 
					response == HttpURLConnection.HTTP_MOVED_TEMP || 
					response == HttpURLConnection.HTTP_SEE_OTHER) {

				String uri = mHttpConnection.getHeaderField("Location");
				
				URL original = mHttpConnection.getURL();
				
				// Relative locations are resolved against the current host
				if (uri.indexOf("http://") != 0 && uri.indexOf("https://") != 0) {

					StringBuilder absolute = new  StringBuilder(original.getProtocol());
					absolute.append("://");
					absolute.append(original.getHost());

					if (original.getPort() >= 0) {

						absolute.append(':');
						absolute.append(original.getPort());
					}

					if (!uri.startsWith("/")) {
						String path = original.getPath();
						absolute.append(path.startsWith("/") ? path.substring(0, path.lastIndexOf('/') + 1) : "/");
					}
					absolute.append(uri);
					uri = absolute.toString();
				}

				mUrl = validateURL(uri);
				
				mHttpConnection.disconnect();

				if ((mMethod.compareTo("GET") == 0 || mMethod.compareTo("HEAD") == 0) && mAutoReply) {

					state.set(RequestNoWait);

					// Credentials are withheld from the resent request when the new host differs,
					// then restored so later requests on this object still carry them.
					HttpAuthentication savedAuth = mHttpAuth;
					if (!mUrl.getHost().equalsIgnoreCase(original.getHost())) {
						mHttpAuth = null;
					}
					try {
						doRequest();
					} finally {
						mHttpAuth = savedAuth;
					}
				}
			}
		} catch (ComHttpException e) {

			// An error from validateURL or from the resent doRequest is returned to the caller
			// instead of being thrown.
			retour = e;

		} catch (IOException e) {

			Log.e("[VM] HttpRequest.processResponse ", e.getMessage());
			Log.e("[VM] HttpRequest.processResponse ", stackTraceToString(e));
			retour = new ComHttpException(-15549, e.getMessage());

		} catch (Exception e) {

			Log.e("[VM] HttpRequest.processResponse ", e.getMessage());
			Log.e("[VM] HttpRequest.processResponse ", stackTraceToString(e));

			retour = new ComHttpException(-15549, e.getMessage());		
		}

		return retour;
	}

	/**
	 * Runs processResponse on a pool thread for getAsyncResponse; the returned error, or null, is
	 * what future.get yields.
	 */
	@Override
	public ComHttpException call() {

		Object[] v = {"public ComHttpException call()" };

		Log.v(v);
		
		ComHttpException retour = null;

		try {

			Log.d("[VM] HttpRequest.call : Starting COM async thread");
			retour = processResponse();
			Log.d("[VM] HttpRequest.call : Stopped COM async thread");

		} catch (Exception e) {

			Log.e("[VM] HttpRequest.call ", e.getMessage());
			Log.e("[VM] HttpRequest.call ", stackTraceToString(e));
			retour = new ComHttpException(-15566, e.getMessage());
		}
		return retour;
	}

	/**
	 * Blocking read: it must follow a successful do* call, otherwise -15556. State is reset
	 * whether processResponse fails or not. The response wraps mHttpConnection, which is the
	 * resent connection when processResponse sent one.
	 */
	public HttpResponse getResponse() 
	throws ComHttpException {

		if (state.get() == RequestNoWait) {

			Log.e("[VM] HttpRequest.getAsyncResponse ", "cannot have a response without firing a request");
			throw new ComHttpException(-15556);
		}

		state.set(RequestWait);

		ComHttpException error = processResponse();

		if (error != null) {

			state.set(RequestNoWait);
			throw error;
		}

		state.set(RequestNoWait);

		return new HttpResponse(mHttpConnection, mMaxResponseLength);
	}

	/**
	 * Polling read: the first call submits this object to the pool and returns null. Later calls
	 * return null until the task is done, then either throw its error or return the response,
	 * clearing the future and state either way.
	 */
	public HttpResponse getAsyncResponse() 
	throws ComHttpException {

		if (state.get() == RequestNoWait) {

			Log.e("[VM] HttpRequest.getAsyncResponse ", "cannot have a response without firing a request");
			throw new ComHttpException(-15556);
		}

		if (future == null) {

			try {

				if (pool == null) {					

					Log.d("[VM] HttpRequest.getAsyncResponse : instantiate Executor");
					// A cached pool creates threads as needed and reuses idle ones.
					pool = Executors.newCachedThreadPool();
				}
				state.set(RequestWait);						
				future = pool.submit(this);
				return null;

			} catch (Exception e) {

				Log.d("[VM] HttpRequest.getAsyncResponse ", e.getMessage());
				Log.d("[VM] HttpRequest.getAsyncResponse ", stackTraceToString(e));
				throw new ComHttpException(-15566, e.getMessage());
			}
		} else {

			if (future.isDone()) {

				ComHttpException error = null;

				try {

					// The task is done, so get returns at once. Its failure, or a cancellation
					// from destroying, becomes -15566.
					error = future.get();

				} catch (Exception e) {

					Log.d("[VM] HttpRequest.getAsyncResponse ", e.getMessage());
					Log.d("[VM] HttpRequest.getAsyncResponse ", stackTraceToString(e));
					throw new ComHttpException(-15566, e.getMessage());
				}
				if (error != null) {

					future = null;
					state.set(RequestNoWait);
					throw error;
				}

				future = null;
				state.set(RequestNoWait);
				return new HttpResponse(mHttpConnection, mMaxResponseLength);

			} else {

				return null;
			}			
		}
	}

	/**
	 * Writes the request body. On a failure the stream is closed and the connection released
	 * before the error goes on.
	 */
	private static void writeBody(HttpURLConnection connection, byte[] body) throws IOException {
		// getOutputStream sends the request headers before any body byte is written.
		BufferedOutputStream buffer = new BufferedOutputStream(connection.getOutputStream());

		try {
			buffer.write(body, 0, body.length);

			buffer.flush();
		} catch (IOException e) {
			try {
				buffer.close();
			} catch (IOException ignored) {
			}
			connection.disconnect();
			throw e;
		}

		// Closing the stream on success ends the body; the connection stays open so the reply can
		// be read from it.
		buffer.close();
	}

}
