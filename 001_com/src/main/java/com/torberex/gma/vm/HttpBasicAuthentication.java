package com.torberex.gma.vm;

import android.util.Base64;

import com.torberex.gma.core.android.Log;

/**
 * HttpBasicAuthentication This class represents a HttpBasicAuthentication.
 * 
 */
public class HttpBasicAuthentication extends HttpAuthentication
{
    /**
     * Separate from the private base field; the overridden getter returns "Basic".
     */
    private String mAuthType = null;

    /**
     * HttpBasicAuthentication constructor. This constructor is the
     * HttpBasicAuthentication constructor.
     * 
     * @param uri
     *            The Uri
     * @param login
     *            The username.
     * @param password
     *            The password.
     */
    public HttpBasicAuthentication(String uri, String login, String password)
    {
        // Do the parents constructor
        super(uri, login, password);
        Log.v("public HttpBasicAuthentication(uri='", uri, "', login='", login, "', password='", "***", "')");
        // Default value
        this.mAuthType = "Basic";
    }

    /**
     * getAuthenticationType This method returns the authentication type
     * associated with this HttpBasicAuthentication.
     * 
     * @return {String} Authentication type.
     */
    @Override
    public String getAuthenticationType()
    {
        return mAuthType;
    }

    /**
     * areCredentialsValid This method returns true if the login and password
     * are set.
     * 
     * @return {boolean} True if the credentials are valid.
     */
    @Override
    public boolean areCredentialsValid()
    {
        Log.v("public boolean areCredentialsValid()");
        // Unlike the base class, no server challenge is needed.
        return !(mLogin == null || mLogin.length() == 0 || mPassword == null || mPassword.length() == 0);
    }

    /**
     * computeCredentials This method computes the Http credentials
     * authentication method based on the challenge.
     * 
     * @return {String} The computed credentials.
     */
    @Override
    public String computeCredentials() throws ComHttpException
    {
        Log.v("public String computeCredentials()");
        // Only null is rejected, so empty values still produce a header. For example, login "user"
        // and password "pass" join as "user:pass", which encodes to "dXNlcjpwYXNz" after the
        // "Basic " prefix.
        if (mLogin == null || mPassword == null)
        {
            Log.e("[VM] HttpAuthentication.computeCredentials ", "Invalid login or password");
            throw new ComHttpException(-15566, "Invalid login or password");
        }
        // Compute
        String buffer = Base64.encodeToString((mLogin + ":" + mPassword).getBytes(),
                Base64.NO_WRAP);
        // return formated string
        return ("Basic " + buffer);
    }
}
