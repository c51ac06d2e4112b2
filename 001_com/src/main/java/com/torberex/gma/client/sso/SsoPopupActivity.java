/*
 * Shows a popup web view that loads a sign-in page for an HTTP DVM connection that
 * ConnectivityService is still starting; the connection is found by the id in the launching
 * intent. If the connection is missing or is not HTTP, onCreate finishes the activity at once.
 * Server certificate errors are settled on a worker thread by FX509TrustManager, using the
 * connection's allowed certificates. The first navigated URL containing "ua/r" closes the popup,
 * starts the connection with that URL and flushes the webkit cookies. Other URLs load in the same
 * view.
 */
package com.torberex.gma.client.sso;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.torberex.gma.client.AbstractPopupActivity;
import com.torberex.gma.client.ssl.FX509TrustManager;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SsoPopupActivity extends AbstractPopupActivity {
  public static final String DVM_CONNECTION_ID = "DVM_CONNECTION_ID";
  public static final String URL = "URL";
  /**
   * Set once in onCreate and then read by the web view callbacks, which can only fire after the
   * connection is known to be HTTP.
   */
  private HttpDvmConnection mHttpDvmConnection;
  private String mUrl;
  /**
   * Set when the first "ua/r" URL is handled; after that every navigation is swallowed without
   * loading anything.
   */
  private boolean mApplicationIsLoading;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");

    setContentView(R.layout.gma_activity_sso_popup);

    // Outside taps don't close the popup; only Cancel, a NO trust response or the hand-off finish
    // it.
    setFinishOnTouchOutside(false);

    Button buttonCancel = (Button) this.findViewById(R.id.gmaSsoPopupCancel);
    buttonCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.v("public void onClick(v='", v, "')");
        SsoPopupActivity.this.finish();
      }
    });

    Intent intent = getIntent();

    // With no extras at all, nothing is loaded and the activity stays open; only a bundle lacking
    // the id finishes it.
    if (intent.getExtras() != null) {
      if (intent.hasExtra(DVM_CONNECTION_ID)) {
        long connectionId = intent.getLongExtra(DVM_CONNECTION_ID, -1);
        AbstractDvmConnection dvmConnection = ConnectivityService.getInstance().getStartingDvmConnection(connectionId);

        if (dvmConnection == null) {
          Boast.showText(this, "DVM connection not found. Finishing activity");
          this.finish();
          return;
        } else {
          if (dvmConnection instanceof HttpDvmConnection) {
            mHttpDvmConnection = (HttpDvmConnection) dvmConnection;
          } else {
            Boast.showText(this, "DVM connection type isn't HTTP. Finishing activity");
            // A connection of the wrong type is closed before finishing, while the null case has
            // nothing to close.
            dvmConnection.closeConnection();
            this.finish();
            return;
          }
        }

        // Without this extra, mUrl stays null when it is passed to loadUrl below.
        if (intent.hasExtra(URL)) {
          mUrl = intent.getStringExtra(URL);
        }

        WebView webView = (WebView) this.findViewById(R.id.gmaSsoPopupWebView);

        // Clearing the cache and the remembered SSL decisions makes each popup run the certificate
        // check again rather than reuse an earlier proceed or cancel.
        webView.clearCache(true);
        webView.clearSslPreferences();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        String userAgentString = webSettings.getUserAgentString();
        // Every "wv" substring is dropped; the regex then drops "Chrome/" with its run of digits
        // and non-word characters, e.g. "Chrome/90.0.4430.91 Mobile" becomes "Mobile".
        String newString1      = userAgentString.replaceAll("wv", "");
        String newString2      = newString1.replaceAll("(Chrome/[\\d\\W]+)\\s?", "");
        webSettings.setUserAgentString(newString2);

        webView.setWebViewClient(new WebViewClient() {
          @Override
          public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            Log.v("public void onReceivedSslError(view='", view, "', handler='", handler, "', error='", error, "')");

            // The handler gets exactly one call on every path: proceed only when a parsed
            // certificate passes checkServerTrusted, and cancel otherwise.
            Thread thread = new Thread(new Runnable() {
              @Override
              public void run() {
                FX509TrustManager trustManager = null;

                try {
                  // The callback finishes the activity only on NO; other responses leave it open,
                  // and the handler outcome still follows checkServerTrusted.
                  trustManager = new FX509TrustManager(view.getContext(), new URL(error.getUrl()), mHttpDvmConnection.getAllowedCertificates(), new FX509TrustManager.OnResponseCallback() {
                    @Override
                    public void onResponse(X509Certificate[] certificateChain, FX509TrustManager.Response response) {
                      Log.v("public void onResponse(certificateChain='", certificateChain, "', response='", response, "')");
                      switch (response) {
                        case NO:
                          SsoPopupActivity.this.finish();
                          break;
                        default:
                          break;
                      }
                    }
                  });
                }
                catch (NoSuchAlgorithmException|MalformedURLException|KeyStoreException e) {
                  // A failed trust manager build is only logged; trustManager stays null and the
                  // error is cancelled below.
                  Log.e(e);
                }

                if (trustManager != null) {
                  X509Certificate x509Certificate = null;
                  // The certificate is rebuilt from the "x509-certificate" bytes in the saved
                  // state Bundle; missing bytes or a parse failure leave x509Certificate null,
                  // which ends in cancel.
                  byte[] byteArray = SslCertificate.saveState(error.getCertificate()).getByteArray("x509-certificate");
                  if (byteArray != null) {
                    try {
                      CertificateFactory factory = CertificateFactory.getInstance("X.509");
                      x509Certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(byteArray));
                    } catch (CertificateException e) {
                      //Ignore
                    }
                  }

                  if (x509Certificate != null) {
                    try {
                      // Only the single leaf certificate is checked, and its type string is passed
                      // as the auth type.
                      trustManager.checkServerTrusted(new X509Certificate[]{ x509Certificate }, x509Certificate.getType());
                    } catch (CertificateException e) {
                      handler.cancel();
                      return;
                    }
                    handler.proceed();
                  } else {
                    handler.cancel();
                  }
                } else {
                  handler.cancel();
                }
              }
            });
            thread.start();
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.v("public boolean shouldOverrideUrlLoading(view='", view, "', request='", request, "')");
            // Delegates to the String overload, so both callbacks share the same hand-off logic.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            Log.v("public boolean shouldOverrideUrlLoading(view='", view, "', url='", urlString, "')");
            // Returning true on every path means the WebView never loads a URL by itself; this
            // method decides everything.
            if (!mApplicationIsLoading ) {
              if (urlString.contains("ua/r")) {

                //open new Application in old view is prohibited
                mApplicationIsLoading = true;

                // The popup finishes before the connection starts, with the connection's own
                // timeout. A malformed URL only shows its message, and the cookies are flushed
                // either way.
                view.stopLoading();

                SsoPopupActivity.this.finish();

                try {
                  mHttpDvmConnection.start(new java.net.URL(urlString), mHttpDvmConnection.getConnectionTimeoutMillis());
                } catch (MalformedURLException e) {
                  Boast.showText(SsoPopupActivity.this, e.getMessage());
                }

                NetHelper.flushWebkitCookieManager(SsoPopupActivity.this);
              } else {
                // Non-hand-off URLs are loaded explicitly in this same view.
                view.loadUrl(urlString);
              }
            }
            return true;
          }
        });
        webView.loadUrl(mUrl);
      } else {
        Boast.showText(this, "DVM connection id isn't present in the intent extras. Finishing activity");
        this.finish();
      }
    }
  }
}
