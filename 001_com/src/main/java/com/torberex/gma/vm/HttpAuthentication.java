package com.torberex.gma.vm;

import com.torberex.gma.core.android.Log;

/**
 * HttpAuthentication This class manages HTTP challenge/response authentication
 * information data.
 * 
 */
public class HttpAuthentication
{

    // member vars
    private String mAuthType       = null;
    /**
     * Holds the server's challenge header text; computeCredentials picks the scheme by searching
     * it. These fields are protected so the subclasses read them directly.
     */
    protected String mServerString = null;
    protected String mLogin        = null;
    protected String mPassword     = null;
    protected String mRealm        = null;
    protected String mUri          = null;
    protected String mHttpMethod   = null;

    /**
     * HttpAuthentication Constructor. This constructor is the HttpAuthentication
     * constructor.
     * 
     * @param uri
     *            The base URI of the resource
     * @param login
     *            The username
     * @param password
     *            The password
     */
    public HttpAuthentication(String uri, String login, String password)
    {
        // The password is always logged as "***", never as its value.
        Log.v("public HttpAuthentication(uri='", uri, "', login='", login, "', password='", "***", "')");
        // default value
        mAuthType = "Anonymous";
        // set the variable
        mLogin = login;
        mPassword = password;
        mUri = uri;
    }

    /**
     * getAuthenticationType This method returns the authentication type
     * associated with this HttpAuthentication structure.
     * 
     * @return {String} The authentication type.
     */
    public String getAuthenticationType()
    {
        // Returns "Anonymous" here. The field is private, so each subclass keeps its own copy and
        // overrides this getter.
        return mAuthType;
    }

    /**
     * setUri This method sets the Uri
     * @param uri
     */
    public void setUri(String uri)
    {
        Log.v("public void setRenderingBaseUri(uri='", uri, "')");
        mUri = uri;
    }
    
    /**
     * getUri This method returns the Uri
     * @return {String} The URI used for the connection.
     */
    public String getUri()
    {
        return mUri;
    }
    
    /**
     * setServerString This method sets the HTTP server string
     * @param serverStr
     */
    public void setServerString(String serverStr)
    {
        Log.v("public void setServerString(serverStr='", serverStr, "')");
        // set the variable
        mServerString = serverStr;
    }

    /**
     * getServerString This method returns the HTTP ServerString .
     * @return {String} The HTTP Server String (used for in challenge)
     */
    public String getServerString()
    {
        return mServerString;
    }

    /**
     * setLogin This method sets the Login
     * @param login
     */
    public void setLogin(String login)
    {
        Log.v("public void setLogin(login='", login, "')");
        // set variable
        mLogin = login;
    }

    /**
     * getLogin This method returns the login.
     * @return {String} The username.
     */
    public String getLogin()
    {
        return mLogin;
    }

    /**
     * setPassword This method sets the password
     * @param pass
     */
    public void setPassword(String pass)
    {
        Log.v("public void setPassword(pass='", "***", "')");
        // set the variable
        mPassword = pass;
    }

    /**
     * getPassword This method returns the password
     * @return {String} The password.
     */
    public String getPassword()
    {
        return mPassword;
    }

    /**
     * setRealm This method Sets the relam
     * @param realm
     */
    public void setRealm(String realm)
    {
        Log.v("public void setRealm(realm='", realm, "')");
        // set the variable
        mRealm = realm;
    }

    /**
     * getRealm This method returns the realm.
     * @return {String} The HTTP Authentication realm.
     */
    public String getRealm()
    {
        return mRealm;
    }

    /**
     * setHttpMethod This method sets the HTTP method used for the request
     * @param method
     *            The HTTP method used for the request.
     */
    public void setHttpMethod(String method)
    {
        Log.v("public void setHttpMethod(method='", method, "')");
        mHttpMethod = method;
    }

    /**
     * getHttpMethod This method returns the HTTP method used for the request
     * @return {String} The HTTP method used for the request.
     */
    public String getHttpMethod()
    {
        return mHttpMethod;
    }

    /**
     * areCredentialsValid This method returns true if the login, password and
     * challenge is valid
     * @return {boolean} True if the Login, Password and challenge is valid.
     */
    public boolean areCredentialsValid()
    {
        Log.v("public boolean areCredentialsValid()");
        // Empty strings count as invalid here, while computeCredentials rejects only null values.
        return !(mLogin == null || mLogin.length() == 0 || mPassword == null || mPassword.length() == 0 || mServerString == null || mServerString.length() == 0);
    }

    /**
     * computeCredentials This method computes the Http credentials authentication method based on the challenge.
     * 
     * @return {String} The computed credentials.
     */
    public String computeCredentials() throws ComHttpException
    {
        Log.v("public String computeCredentials()");
        // Only null is rejected here. Empty strings go on to the scheme check.
        if (mLogin == null || mPassword == null || mServerString == null)
        {
            Log.e("[VM] HttpAuthentication.computeCredentials ", "Invalid login, password or server challenge");
            throw new ComHttpException(-15566, "Invalid login, password or server challenge");
        }
        // Instanciates correct type of authentication accordingly
        if (mServerString.contains("Basic"))
        {
            // "Basic" is tested first, so a challenge containing both scheme names gives Basic
            // credentials. The test is case-sensitive. Basic needs no challenge data, so only the
            // realm is copied.
            HttpBasicAuthentication httpBasic = new HttpBasicAuthentication(mUri, mLogin, mPassword);
            httpBasic.setRealm(mRealm);
            return httpBasic.computeCredentials();
        }
        else if (mServerString.contains("Digest"))
        {
            // Digest needs the full challenge text, because it parses nonce, realm, qop and opaque
            // from it.
            HttpDigestAuthentication httpDigest = new HttpDigestAuthentication(mUri, mLogin, mPassword);
            httpDigest.setServerString(mServerString);
            httpDigest.setRealm(mRealm);
            // The method is hashed into the digest response, so it must be set before
            // computeCredentials is called on this object.
            httpDigest.setHttpMethod(mHttpMethod);
            return httpDigest.computeCredentials();
        }
        // Returned when the challenge names neither scheme; callers must handle null.
        return null;
    }

}
