/*
 * Shows a web page in a WebView with JavaScript, DOM storage and the app cache switched on. The
 * URL comes from the launching Intent's URL string extra. Console messages from the page are
 * written to the app's debug log.
 */
package com.torberex.gma.client.gwc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

public class GeneroWebClientActivity extends AppCompatActivity {

  public static final String URL = "URL";

  private String mUrl;

  /**
   * The lint warning about enabling JavaScript is suppressed because the page is loaded with
   * setJavaScriptEnabled(true) below.
   */
  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.gma_activity_genero_web_client);

    final Intent intent = getIntent();
    // Without the extra, mUrl keeps its default null value.
    if (intent.getExtras() != null && intent.hasExtra(URL)) {
      mUrl = intent.getStringExtra(URL);
    }

    final WebView webView = (WebView) findViewById(R.id.generoWebClientWebView);

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onConsoleMessage(@NonNull ConsoleMessage cm) {
        Log.v("public boolean onConsoleMessage(cm='", cm, "')");
        Log.d("GeneroWebClientActivity onConsoleMessage: ", cm.sourceId(), " - ", cm.lineNumber(), " - ", cm.message());
        // Returning true marks the console message as handled, so the WebView does not run its own
        // default console handling.
        return true;
      }
    });

    final WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setAppCacheEnabled(true);

    webView.loadUrl(mUrl);
  }
}
