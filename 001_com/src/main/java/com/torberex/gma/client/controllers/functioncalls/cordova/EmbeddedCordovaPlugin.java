/*
 * Reads the app's config.xml resource and fills a static map from Cordova feature names to the
 * android-package value of each feature's param children, which fromName then queries. Keys are
 * lowercased with Locale.US, so lookups ignore case. fromName returns null until
 * lookForEmbeddedCordovaPlugins has filled the map, and for unknown names.
 */
package com.torberex.gma.client.controllers.functioncalls.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class EmbeddedCordovaPlugin {
  private static final HashMap<String, String> mLookup = new HashMap<>();

  public static void lookForEmbeddedCordovaPlugins(final Context context) {
    Log.v("public void lookForEmbeddedCordovaPlugins(context='", context, "')");

    final int id = ActivityHelper.getIdentifier(context, "config", "xml");
    // A non-positive id means no config xml resource was found, so only the error is logged.
    if (id > 0) {

      final XmlResourceParser xmlReader = context.getResources().getXml(id);
      String pluginName;

      try {
        for (int eventType = xmlReader.next();
            eventType != XmlResourceParser.END_DOCUMENT;
            eventType = xmlReader.next()) {

          if ((eventType == XmlResourceParser.START_TAG)
              && xmlReader.getName().equalsIgnoreCase("feature")) {

            pluginName = xmlReader.getAttributeValue(null, "name");

            // Read the consecutive <param> children of this <feature>
            for (eventType = xmlReader.next();
                eventType != XmlResourceParser.END_DOCUMENT;
                eventType = xmlReader.next()) {

              // The first event that is not a param start tag ends this feature's params; the
              // outer loop then resumes from the following event.
              if ((eventType == XmlResourceParser.START_TAG)
                  && xmlReader.getName().equalsIgnoreCase("param")) {
                if (xmlReader
                    .getAttributeValue(null, "name")
                    .equalsIgnoreCase("android-package")) {

                  // A later feature with the same name, in any letter case, overwrites the earlier
                  // entry.
                  mLookup.put(
                      pluginName.toLowerCase(Locale.US),
                      xmlReader.getAttributeValue(null, "value"));
                } else {
                  // A param not named android-package aborts the whole parse. The exception is
                  // caught below, and entries already added stay in the map.
                  throw new XmlPullParserException(
                      "feature tag should contain one child with name 'param', and have the"
                          + " attribute 'name' with the value 'android-package'");
                }
              } else {
                break;
              }
            }
          }
        }
      } catch (final XmlPullParserException XPPE) {
        Log.e(XPPE);
      } catch (final IOException IOE) {
        Log.e(IOE);
      } finally {
        xmlReader.close();
      }
    } else {
      Log.e("Couldn't load cordova config.xml");
    }
  }

  public static String fromName(String name) {
    Log.v("public EmbeddedCordovaPlugin fromName(name='", name, "')");
    // Lowercases the same way as the stored keys; a null name throws NullPointerException.
    return (mLookup.get(name.toLowerCase(Locale.US)));
  }
}
