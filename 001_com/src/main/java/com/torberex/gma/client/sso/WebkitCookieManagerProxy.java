/*
 * Backs java.net cookie handling with the Android webkit CookieManager singleton, so that code
 * using this handler shares cookies with WebViews. put copies each Set-Cookie and Set-Cookie2
 * value into webkit for the response URI. get returns webkit's cookie string for a URI as a single
 * "Cookie" header. getCookieStore always throws.
 */
package com.torberex.gma.client.sso;

import com.torberex.gma.core.android.Log;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebkitCookieManagerProxy extends CookieManager {

  private android.webkit.CookieManager mWebkitCookieManager;

  public WebkitCookieManagerProxy(CookieStore store, CookiePolicy policy) {
    // The store argument is only logged; the superclass receives null with the policy.
    super(null, policy);
    Log.v("public WebkitCookieManagerProxy(store='", store, "', cookiePolicy='", policy, "')");
    mWebkitCookieManager = android.webkit.CookieManager.getInstance();
  }

  @Override
  public void put(final URI uri, final Map<String, List<String>> responseHeaders) {
    Log.v("public void put(uri='", uri, "', responseHeaders='", responseHeaders, "')");
    // pre-condition check
    if (uri == null || responseHeaders == null) {
      // Null arguments are silently ignored here, whereas get throws for them.
      return;
    }

    // save cookies into WebView
    String url = uri.toString();

    for (String headerKey : responseHeaders.keySet()) {
      // only Set-Cookie and Set-Cookie2 headers carry cookies
      if (headerKey == null ||
          !(headerKey.equalsIgnoreCase("Set-Cookie2") || headerKey.equalsIgnoreCase("Set-Cookie"))) {
        // Header names match case-insensitively, and a null key is skipped.
        continue;
      }

      List<String> headerValues = responseHeaders.get(headerKey);
      // sets cookie
      for (String headerValue : headerValues) {
        Log.d("[CLIENT][HTTP-DEBUG] Set cookie for URL=", url);
        // Each value is set separately; two Set-Cookie values give two setCookie calls on the same
        // URL.
        mWebkitCookieManager.setCookie(url, headerValue);
      }
    }
  }

  @Override
  public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
    if (uri == null || requestHeaders == null) {
      throw new IllegalArgumentException("Argument is null");
    }

    String url = uri.toString();
    Map<String, List<String>> cookieMap = new HashMap<>();

    // Webkit returns every cookie for the URL as one "a=1; b=2" string. A null result gives an
    // empty map, and requestHeaders is never merged in.
    String cookie = mWebkitCookieManager.getCookie(url);
    if (cookie != null) {
      Log.d("[CLIENT][HTTP-DEBUG] Get cookies for url ", uri);
      cookieMap.put("Cookie", Collections.singletonList(cookie));
    }

    return cookieMap;
  }

  @Override
  public CookieStore getCookieStore() {
    throw new UnsupportedOperationException("Cannot get the cookie store: this cookie manager is a proxy manager which use the webkit one");
  }

}
