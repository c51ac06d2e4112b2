/*
 * Walks the device's trusted CA certificates one at a time and hands each one out as DER bytes.
 * init loads the platform "AndroidCAStore" key store and takes a one-pass enumeration of its
 * aliases. Each nextCA call then uses up one alias, so init must succeed before the first nextCA.
 */
package com.torberex.gma.vm;

import com.torberex.gma.core.android.Log;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public final class KeyStoreScanner {

	/**
	 * Both stay null until init succeeds, and nextCA uses them without a null check.
	 */
	KeyStore	keyStore;
	Enumeration<String> aliases;

	public KeyStoreScanner() {
        Log.v("public KeyStoreScanner()");

		keyStore = null;
		aliases = null;
    }

	/**
	 * Returns true only when the store has loaded and its aliases have been taken. Any of the four
	 * checked exceptions is logged and gives false.
	 */
	public boolean init() {
        Log.v("public boolean init()");

		boolean result = false;

		try {
			keyStore = KeyStore.getInstance("AndroidCAStore");
			// The Android CA store is loaded without an input stream or password, so both
			// arguments are null.
			keyStore.load(null, null);
			
			aliases = keyStore.aliases();

	    	Log.i("KeyStoreHelper", "Loaded AndroidCAStore");
	    	result = true;
		}
		catch(IOException e) {
			Log.e("[VM] KeyStoreHelper", "IOException" + ":" + e.getMessage());
		}
		catch(NoSuchAlgorithmException e) {
			Log.e("[VM] KeyStoreHelper", "NoSuchAlgorithmException" + ":" + e.getMessage());
		}
		catch(KeyStoreException e) {
			Log.e("[VM] KeyStoreHelper", "KeyStoreException" + ":" + e.getMessage());
		}
		catch(CertificateException e) {
			Log.e("[VM] KeyStoreHelper", "CertificateException" + ":" + e.getMessage());
		}

		return result;
	}

	/**
	 * Returns the next certificate's DER encoding, or null once every alias has been used. An
	 * Enumeration cannot be rewound, so a second pass needs another init.
	 */
	public byte[] nextCA() throws CertificateEncodingException, KeyStoreException {
        Log.v("public nextCA()");
        
		byte[] cert = null;
		
		if ( aliases.hasMoreElements() ) {
			String alias = aliases.nextElement();
			X509Certificate x509cert = (X509Certificate)keyStore.getCertificate(alias); 
			Log.d("[VM] KeyStoreHelper", "Subject DN: " + x509cert.getSubjectDN().getName());
			cert = x509cert.getEncoded();
		}

		return cert;
	}
}
