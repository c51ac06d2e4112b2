/*
 * Decides whether a TLS server chain is trusted, asking the user when the platform's default trust
 * manager rejects it. checkServerTrusted first delegates to the default manager. On rejection it
 * accepts a chain that the shared session list or the allowed_certificates table already holds;
 * otherwise it starts AllowCertificatePopupActivity, blocks the calling thread on this object's
 * monitor, and resumes when the popup's answer broadcast arrives. A YES answer adds the chain's
 * subject names with the URL's host to the session list, YES_TO_ALL stores them in the table, and
 * both set the flag read by isAllowedByUser; the callback is told the answer in every case.
 */
package com.torberex.gma.client.ssl;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.db.helpers.SettingsDbHelper;

import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class FX509TrustManager implements X509TrustManager {

    /**
     * Context used to register the receiver, start the popup and open the settings database.
     */
    private final Context mContext;
    private X509TrustManager mStandardTrustManager;
    /**
     * Only its host is used, as the domain of every allowed entry, so a certificate allowed for
     * one host is not allowed for another.
     */
    private final URL mUrl;


    /**
     * May be null; then the answer is ignored, but the waiting thread is still woken.
     */
    private final OnResponseCallback mOnResponseCallback;

    /*
     * Certificates allowed for the current session, identified by their name and domain.
     */
    private final ArrayList<AllowedCertificate> mSessionAllowedCertificates;

    /* Whether the user allowed the checked chain, which the standard trust manager refused. */
    private boolean mAllowedByUser;
    
    /**
     * Answers passed to the callback, mirroring the popup's YES, YES_TO_ALL and NO strings.
     */
    public enum Response {YES, YES_TO_ALL, NO}

    public interface OnResponseCallback {
        void onResponse(X509Certificate[] chain, Response response);
    }

    /**
     * The session list is shared with the caller and changed in place on a YES answer, so trust
     * managers built with the same list see each other's session approvals; a null list turns
     * session lookup and recording off.
     */
    public FX509TrustManager(final Context context, final URL url, 
        ArrayList<AllowedCertificate> sessionAllowedCertificates, 
        OnResponseCallback onResponseCallback)
            throws NoSuchAlgorithmException, KeyStoreException {
		Log.v("public FX509TrustManager(context='", context, 
            "', url='", url, 
            "', sessionAllowedCertificates='", sessionAllowedCertificates, 
            "', onResponseCallback='", onResponseCallback, 
            "')");
        mContext = context;
        mOnResponseCallback = onResponseCallback;
        mSessionAllowedCertificates = sessionAllowedCertificates;
        mUrl = url;

        final TrustManagerFactory factory = 
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Using null here initializes the TMF with the default trust store.
        factory.init((KeyStore) null);

        // Get hold of the default trust manager
        final TrustManager[] trustManagers = factory.getTrustManagers();
        // An empty array is reported as NoSuchAlgorithmException, which the constructor already
        // declares.
        if(trustManagers.length == 0) throw new NoSuchAlgorithmException("no trust manager found");
        // Only the first manager is used; the cast throws ClassCastException if it is not an
        // X509TrustManager.
        mStandardTrustManager = (X509TrustManager) trustManagers[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		Log.v("public void checkClientTrusted(chain='", chain, 
            "', authType='", authType, 
            "')");
		Log.d("[CLIENT] Check client trusted:  authType: ", authType);

		for (X509Certificate cert : chain){
			Log.d("[CLIENT] Check server certificate CA=", cert.getSubjectDN());
		}
        
        // Client chains have no user fallback: a chain the default manager rejects fails with its
        // exception.
        mStandardTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
	public void checkServerTrusted(final X509Certificate[] chain, String authType) throws CertificateException {
		Log.v("public void checkServerTrusted(chain='", chain, 
            "', authType='", authType, 
            "')");
		Log.d("[CLIENT] Check server trusted:  authType: ", authType);

		for (X509Certificate cert : chain){
			Log.d("[CLIENT] Check server certificate CA=", cert.getSubjectDN());
		}

        try {
            // A chain the default manager accepts returns here without touching the session list,
            // the database or mAllowedByUser.
            mStandardTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException ce) {
            // check if the certificates are already allowed
            if (areCertificatesAllowed(chain)) {
                // mAllowedByUser is set to true only in this class and never reset, so once set it
                // stays true for later checks on the same instance.
                mAllowedByUser = true;
                return;
            }

            // register local receiver
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
					Log.v("public void onReceive(context='", context, 
                        "', intent='", intent, 
                        "')");
                    Bundle extras = intent.getExtras();
                    if (mOnResponseCallback != null) {
                        // A broadcast without an ANSWER key, or with a null value, still wakes the
                        // waiting thread, but it leaves mAllowedByUser false and skips the
                        // callback.
                        if (extras.containsKey(AllowCertificatePopupActivity.ANSWER)) {
                            String extra = extras.getString(AllowCertificatePopupActivity.ANSWER);

                            if (extra != null) {
                                switch (extra) {
                                    case AllowCertificatePopupActivity.YES:
                                        mAllowedByUser = true;
                                        registerAllowedCertificatesInSession(chain);
                                        mOnResponseCallback.onResponse(chain, Response.YES);
                                        break;
                                    case AllowCertificatePopupActivity.YES_TO_ALL:
                                        mAllowedByUser = true;
                                        registerAllowedCertificates(chain);
                                        mOnResponseCallback.onResponse(chain, Response.YES_TO_ALL);
                                        break;
                                    // default sits before NO, so any unknown answer string is
                                    // handled like NO.
                                    default:
                                    case AllowCertificatePopupActivity.NO:
                                        mOnResponseCallback.onResponse(chain, Response.NO);
                                        break;
                                }
                            }
                        }
                    }

                    // notify the thread (awaken)
                    synchronized (FX509TrustManager.this) {
                        // Synchronizes on FX509TrustManager.this, the monitor the checking thread
                        // waits on; a plain this here would be the receiver object and would wake
                        // nobody.
                        FX509TrustManager.this.notifyAll();
                    }
                }
            };
            // The receiver is registered before the popup starts, so the answer cannot arrive
            // before anyone listens. LocalBroadcastManager delivers it on the main thread, so the
            // wait below can end only when checkServerTrusted runs on another thread.
            LocalBroadcastManager.getInstance(mContext)
                    .registerReceiver(receiver, new IntentFilter(AllowCertificatePopupActivity.CERTIFICATE_ALLOW_INTENT_FILTER));

            // put all the certificates content in the msg
            Intent intent = new Intent(mContext, AllowCertificatePopupActivity.class);
            intent.putExtra(AllowCertificatePopupActivity.MESSAGE,
                    formatCertificates(chain));
            // FLAG_ACTIVITY_NEW_TASK is required when mContext is not an activity, for example an
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

            // wait for a notification from the listener
            try {
                // The thread sleeps until the receiver calls notifyAll; no timeout is set, so it
                // waits for as long as the popup goes unanswered.
                synchronized (this) {
                    this.wait();  // block
                }
            } catch (InterruptedException e) {
				// On interrupt the flag is restored and the default manager's rejection is
				// rethrown, so an interrupted check counts as refused.
				Log.e(e);
                Thread.currentThread().interrupt();
                throw ce;
            } finally {
                // Unregistering in finally removes the receiver on both the answered and the
                // interrupted path, so answers to later popups do not reach this instance.
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
            }
        }
    }

    /**
     * Callers read this after checkServerTrusted returns, to learn whether the chain was accepted
     * by user approval rather than by the default manager.
     */
    public boolean isAllowedByUser() {
        return mAllowedByUser;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mStandardTrustManager.getAcceptedIssuers();
    }

    private String formatCertificates(X509Certificate[] chain) {
        Log.v("private String formatCertificates(chain='", chain, 
            "')");
        StringBuilder stringBuilder = new StringBuilder();
        for (X509Certificate cert : chain) {
            stringBuilder.append(cert.toString());
            // Compares by reference against the last element, so separators go only between
            // certificates: a chain of three gets two separators and none at the end.
            if (chain[chain.length - 1] != cert)
                stringBuilder.append("\n\n------------------------\n\n");
        }

        return stringBuilder.toString();
    }

    // Register in session certificates allowed
    private void registerAllowedCertificatesInSession(X509Certificate[] chain) {
        Log.v("private void registerAllowedCertificatesInSession(chain='", chain, 
            "')");

        if (mSessionAllowedCertificates != null) {
            boolean isPresent;
            for (X509Certificate cert : chain) {
                // Each certificate in the chain is recorded on its own, keyed by its X.500 subject
                // name and the URL's host.
                AllowedCertificate allowedCertificate =
                        new AllowedCertificate(cert.getSubjectX500Principal().getName(), mUrl.getHost());

                // check if it is present
                isPresent = false;
                // Entries already listed are skipped, so answering YES twice for the same host
                // adds no duplicates.
                for (AllowedCertificate currentCert : mSessionAllowedCertificates) {
                    if (allowedCertificate.compare(currentCert)) {
                        isPresent = true;
                        break;
                    }
                }

                if (!isPresent) {
					Log.d("[CLIENT] Registered in session certificate '", allowedCertificate.getName(), "' for domain ", allowedCertificate.getDomain());
                    mSessionAllowedCertificates.add(allowedCertificate);
                }
            }
        } else {
            Log.e("[CLIENT] Couldn't record session allowed certificate: record shared object is null");
        }
    }

    // Register in the local database
    private void registerAllowedCertificates(X509Certificate[] chain) {
        Log.v("private void registerAllowedCertificates(chain='", chain,
            "')");
        SettingsDbHelper settingsDbHelper = new SettingsDbHelper(mContext);
        SQLiteDatabase wdb = settingsDbHelper.getReadableDatabase();
        SQLiteDatabase db = settingsDbHelper.getReadableDatabase();
        String[] projection = {
                "_id",
                "name",
                "domain"
        };

        // for each certificate in the chain
        for (X509Certificate cert : chain) {
            // Each chain certificate becomes a row keyed by subject name and host, and the query
            // before the insert keeps one row per pair.
            String certificateName = cert.getSubjectX500Principal().getName();
            String domain = mUrl.getHost();

            // check if certificate exists
            boolean isPresent;
            Cursor cursor = db.query(
                    "allowed_certificates",
                    projection,
                    "name = ? AND domain = ?",
                    new String[]{certificateName, domain},
                    null,
                    null,
                    null
            );
            isPresent = cursor.getCount() != 0;
            cursor.close();

            // not present, thus write into
            if (!isPresent) {
                ContentValues values = new ContentValues();
                values
                        .put("name", certificateName);
                values
                        .put("domain", domain);

                // insert returns -1 on failure; only successful rows are logged, and the loop goes
                // on with the next certificate either way.
                if (wdb.insert(
                        "allowed_certificates",
                        null,
                        values
                ) != -1)
					Log.d("[CLIENT] Registered in shared preferences certificate '", certificateName,
						"' for domain ", domain);
            }
        }
        db.close();
        wdb.close();
    }

    // Checks if the certificates chain is allowed by the user
    private boolean areCertificatesAllowed(X509Certificate[] chain) {
        Log.v("private boolean areCertificatesAllowed(chain='", chain, 
            "')");
        SQLiteDatabase db;

        // check if one of the certificates are present in session recorded
        if (mSessionAllowedCertificates != null && !mSessionAllowedCertificates.isEmpty()) {
            // A session match on any single certificate of the chain is enough, and the database
            // is not opened in that case. For example, with a chain of leaf and intermediate and
            // only the intermediate's name listed for this host, the second inner pass returns
            // true.
            for (AllowedCertificate allowedCertificate : mSessionAllowedCertificates)
                for (X509Certificate currentCert : chain) {
                    AllowedCertificate certificate =
                            new AllowedCertificate(currentCert.getSubjectX500Principal().getName(),
                                    mUrl.getHost());

                    if (allowedCertificate.compare(certificate)) {
                        return true;
                    }
                }
        }

        // open bdd
        SettingsDbHelper settingsDbHelper = new SettingsDbHelper(mContext);
        db = settingsDbHelper.getReadableDatabase();

        String[] projection = {
                "_id",
                "name",
                "domain"
        };

        // the chain is allowed as soon as one of its certificates is recorded
        for (X509Certificate certificate : chain) {
            String certificateName = certificate.getSubjectX500Principal().getName();
            String domain = mUrl.getHost();

            // check if certificate exists
            Cursor cursor = db.query(
                    "allowed_certificates",
                    projection,
                    "name = ? AND domain = ?",
                    new String[]{certificateName, domain},
                    null,
                    null,
                    null
            );

            // if >= 1 certificate is present, it is allowed.
            if (cursor.getCount() != 0) {
                cursor.close();
                settingsDbHelper.close();
                return true;
            }
            cursor.close();
        }
        settingsDbHelper.close();

        return false;
    }
}
