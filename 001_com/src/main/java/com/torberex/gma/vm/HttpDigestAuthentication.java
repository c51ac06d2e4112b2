package com.torberex.gma.vm;

import com.torberex.gma.core.android.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Random;

/**
 * HttpDigestAuthentication This class represents a HttpDigestAuthentication.
 * 
 */
public class HttpDigestAuthentication extends HttpAuthentication
{
    private String                    mAuthType      = null;
    private String                    mCnonce        = null;
    /**
     * Starts at 0 and is incremented before its first use, so the first nc sent is "00000001".
     */
    private int                       mNoncecount    = 0;
    /**
     * Filled by parseServerChallenge with trimmed keys and unquoted values. A repeated key keeps
     * its last value.
     */
    private HashMap< String, String > mChallengeData = null;

    /**
     * HttpDigestAuthentication constructor. This constructor is the
     * HttpDigestAuthentication constructor.
     * 
     * @param uri
     *            The Uri
     * @param login
     *            The username
     * @param password
     *            The password
     */
    public HttpDigestAuthentication(String uri, String login, String password)
    {
        // Do the parents constructor
        super(uri, login, password);
        Log.v("public HttpDigestAuthentication(uri='", uri, "', login='", login, "', password='", "***", "')");
        // Default value
        mAuthType = "Digest";
        // Initialise data
        mChallengeData = new HashMap< String, String >();
    }

    /**
     * getAuthenticationType This method returns the authentication type
     * associated with this HttpDigestAuthentication.
     * 
     * @return {String}
     */
    @Override
    public String getAuthenticationType()
    {
        return mAuthType;
    }

    /**
     * areCredentialsValid This method returns true if the login, password and
     * challenge is valid <br />
     * 
     * @return boolean True if the Login, Password and challenge is valid.
     */
    @Override
    public boolean areCredentialsValid()
    {
        Log.v("public boolean areCredentialsValid()");
        return !(mLogin == null || mLogin.length() == 0 || mPassword == null || mPassword.length() == 0 || mServerString == null || mServerString.length() == 0);
    }

    /**
     * buildCnonce This method generate the client nonce.
     */
    private String buildCnonce()
    {
        Log.v("private String buildCnonce()");
        Random aleat = new Random();
        StringBuffer toRet = new StringBuffer();
        // Create the cnonce (more than 8 hex chars)
        while (toRet.length() <= 8)
        {
            // Each chunk is 1 to 8 hex digits, and the loop runs until there are more than 8. For
            // example, "1a2b3c4d" (8 chars) gets a second chunk, giving 9 to 16 chars.
            toRet.append(Integer.toHexString(aleat.nextInt()));
        }
        return toRet.toString();
    }

    /**
     * buildNonceCount This method returns the nonce count (hexadecimal) encoded
     * on 8 char hex.
     */
    private String buildNonceCount()
    {
        Log.v("private String buildNonceCount()");
        // Transform to hex
        String toRet = Integer.toHexString(mNoncecount);
        // Checks the length
        while (toRet.length() < 8)
        {// Put 0 in front of it
            // Left-pads to 8 digits, e.g. count 1 gives "00000001" and 26 gives "0000001a". An int
            // never exceeds 8 hex digits.
            toRet = "0" + toRet;
        }
        return toRet;
    }

    /**
     * parseServerChallenge This method parses the server challenge.
     */
    private void parseServerChallenge() throws ComHttpException
    {
        Log.v("private void parseServerChallenge()");
        // the challenge must not be empty
        if (mServerString.length() == 0)
        {
            // A null challenge is rejected earlier by computeCredentials; this rejects the empty
            // one.
            throw new ComHttpException(-15549, "Invalid server digest challenge");
        }
        // skip the scheme name ('Digest ')
        int toSubStr = mServerString.indexOf(' ') + 1;
        // Without a space, indexOf gives -1, so the whole string is parsed.
        String buffer = mServerString.substring(toSubStr);
        buffer = buffer.trim();
        // get all the parts of the challenge
        String[] parameters = buffer.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
        // add parts to map
        for (String param : parameters)
        {
            // Parts without '=' are ignored.
            if ((param.indexOf("=")) >= 0)
            {
                // Splits at the first '=' only, so values ending in '=' stay intact, e.g.
                // nonce="abc==" gives key nonce and value abc==.
                String hashKey = param.substring(0, param.indexOf("="));
                String hashValue = param.substring(param.indexOf("=") + 1);
                // Removes every double quote, e.g. ` realm="test"` becomes key realm and value
                // test.
                mChallengeData.put(hashKey.trim(), hashValue.replaceAll("\"", "").trim());
            }
        }
        // Verify the challenge
        // check if the realm is present
        if (mChallengeData.get("realm") == null)
        {
            throw new ComHttpException(-15549, "Invalid server digest challenge");
        }
        // if the realm is not set in the object
        if (mRealm == null || mRealm.length() == 0)
        {
            // A realm set by the caller takes precedence over the challenge's realm.
            mRealm = mChallengeData.get("realm");
        }
        // check if the nonce is set in the challenge
        if (mChallengeData.get("nonce") == null)
        {
            throw new ComHttpException(-15549, "Invalid server digest challenge : nonce missing");
        }
    }

    /**
     * computeDigest This method computes the digest from the given array of
     * string.
     * 
     * @param arrayToDigest
     * @return {String} The MD5 digest as a hex string.
     * @throws ComHttpException
     */
    private String computeDigest(String[] arrayToDigest) throws ComHttpException
    {
        Log.v("private String computeDigest(arrayToDigest='", arrayToDigest, "')");
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // concat string to update the digest
            StringBuilder buf = new StringBuilder(arrayToDigest[0]);
            // Joins the parts with ':', e.g. {"a", "b", "c"} becomes "a:b:c".
            for (int i = 1; i < arrayToDigest.length; ++i)
            {
                buf.append(':');
                buf.append(arrayToDigest[i]);
            }
            digest.update(buf.toString().getBytes());
            // Create the response
            byte[] bytes = digest.digest();
            StringBuilder hash = new StringBuilder();
            for (byte item : bytes)
            {
                // Masking with 0xff keeps negative bytes to two digits, so the 16 MD5 bytes give
                // 32 lowercase hex chars.
                hash.append(String.format("%02x", item & 0xff));
            }
            return hash.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must support MD5, so this is not expected to be reached.
            throw new ComHttpException(-15549, "Invalid digest algorithm " + e.getMessage());
        }
    }

    /**
     * computeQopAuthResponse This method computes the Quality of protection
     * 'auth' response.
     */
    private String computeQopAuthResponse() throws ComHttpException
    {
        Log.v("private String computeQopAuthResponse()");
        // Computes response = MD5(HA1:nonce:nc:cnonce:auth:HA2), where HA1 =
        // MD5(login:realm:password) and HA2 = MD5(method:uri). mCnonce and mNoncecount must
        // already be set.
        String firstHash, secHash, response;
        Log.e("[VM] ServerString:", mServerString);
        // The password is masked. buildNonceCount has no side effect, so logging it does not
        // change nc.
        Log.e(String.format("method=\"%s\"\nuri=\"%s\"\nrealm=\"%s\"\nusername=\"%s\"\npassword=\"%s\"\nqop=\"auth\"\nnc=\"%s\"\ncnonce=\"%s\"\nnonce=\"%s\"\n",
                mHttpMethod, mUri, mRealm, mLogin, "***", buildNonceCount(), mCnonce, mChallengeData.get("nonce")));
        // Need to calculate the first Hash/digest
        // FormatDigest= MD5( username|realm|password)
        // compute first string to digest
        firstHash = computeDigest(new String[] { mLogin, mRealm, mPassword });
        Log.e(String.format("A1=%s:%s:%s", mLogin, mRealm, "***"));
        Log.e(String.format("HA1=%s", "***"));
        // `2nd Hash/digest''
        // FormatDigest= MD5( Method|URI)
        secHash = computeDigest(new String[] { mHttpMethod, mUri });
        Log.e(String.format("A2=%s:%s", mHttpMethod, mUri));
        Log.e(String.format("HA2=%s", secHash));
        // Need to calculate the digest full string FULL= Hash1 | nonce | nc |
        // cnonce | auth | Hash2
        // Compute the response
        response = computeDigest(new String[] { firstHash, mChallengeData.get("nonce"), buildNonceCount(), mCnonce,
                "auth", secHash });
        Log.e(String.format("RC=%s:%s:%s:%s:%s:%s", "***", mChallengeData.get("nonce"),buildNonceCount(), mCnonce,"auth", secHash));
        Log.e(String.format("compareto=\"%s\"", response));
        return response;
    }

    /**
     * computeQopAuthIntResponse This method stands for the Quality of protection
     * 'auth-int' response; it returns an empty string.
     * 
     * @return {String}
     */
    private String computeQopAuthIntResponse()
    {
        Log.v("private String computeQopAuthIntResponse()");
        Log.i("HttpDigestAuthentication.computeQopAuthIntResponse ", " return nothing");
        return "";
    }

    /**
     * computeResponse This method computes the response (when no qop is
     * written).
     * 
     * @return {String} The computed response.
     */
    private String computeResponse() throws ComHttpException
    {
        // Without qop, the response is MD5(HA1:nonce:HA2) with no nonce count or client nonce.
        Log.v("private String computeResponse()");
        String firstHash, secHash;
        // Need to calculate the first Hash/digest
        // FormatDigest= MD5( username|realm|password)
        firstHash = computeDigest(new String[] { mLogin, mRealm, mPassword });
        // 2nd Hash/digest'
        // FormatDigest= MD5( Method|URI)
        secHash = computeDigest(new String[] { mHttpMethod, mUri });
        // Need to calculate the digest full string FULL= Hash1 | nonce | Hash2
        // Compute the response
        String response = computeDigest(new String[] { firstHash, mChallengeData.get("nonce"), secHash });
        return response;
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
        // An empty challenge passes here but is rejected by parseServerChallenge. That exception
        // is thrown outside the try below, so it reaches the caller.
        if (mLogin == null || mPassword == null || mServerString == null)
        {
            Log.e("[VM] HttpAuthentication.computeCredentials ", "Invalid login, password or server challenge");
            throw new ComHttpException(-15566, "Invalid login, password or server challenge");
        }
        // challenge is parsed
        parseServerChallenge();

        // complete credential
        String crendentialString = "Digest " + "username=\"" + mLogin + "\", ";
        // Parsing must come first, because mRealm may be taken from the challenge and the nonce
        // comes from the parsed map.
        crendentialString += "realm=\"" + mRealm + "\", ";
        crendentialString += "nonce=\"" + mChallengeData.get("nonce") + "\", ";
        crendentialString += "uri=\"" + mUri + "\", ";

        // The presence of qop selects the branch that adds the client nonce and nonce count.
        String qop = mChallengeData.get("qop");

        try
        {
            if (qop != null)
            {
                String compute;
                String requestedQop;
                // generate client nonce
                mCnonce = buildCnonce();
                // The client nonce and count are set before the response is computed, because both
                // are hashed into it and also sent in the header.
                mNoncecount++;
                // Splits only on ", ". auth-int is chosen only when it is the single offered
                // option; "auth, auth-int" or "auth,auth-int" both lead to auth.
                String[] qopArray = qop.split(", ");
                if (qopArray.length == 1 && qopArray[0].compareTo("auth-int") == 0)
                {
                    compute = computeQopAuthIntResponse();
                    requestedQop = ", qop=auth-int";
                }
                else
                {
                    compute = computeQopAuthResponse();
                    requestedQop = ", qop=auth";
                }
                // add response
                crendentialString += "response=\"" + compute + "\"";
                // opaque is echoed back only when the server sent it.
                if (mChallengeData.get("opaque") != null)
                    crendentialString += ", opaque=\"" + mChallengeData.get("opaque") + "\"";
                crendentialString += requestedQop;
                // nc is sent unquoted, while cnonce is quoted.
                crendentialString += ", nc=" + buildNonceCount();
                crendentialString += ", cnonce=\"" + mCnonce + "\"";

                if (mChallengeData.get("algorithm") != null)
                {
                    crendentialString += ", algorithm=\"" + mChallengeData.get("algorithm") + "\"";
                }
            }
            else
            {
                crendentialString += "response=\"" + computeResponse() + "\"";
            }
        }
        catch (ComHttpException e)
        {
            Log.e("[VM] HttpDigestAuthentication.computeCredentials ", "Could not compute challenge response ");
            // Failures while hashing return null instead of throwing. Errors raised before this
            // try still propagate.
            return null;
        }
        Log.e("[VM] Header:[",crendentialString,"]");
        return crendentialString;
    }
}
