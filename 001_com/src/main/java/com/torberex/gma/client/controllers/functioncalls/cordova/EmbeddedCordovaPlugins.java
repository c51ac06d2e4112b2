/*
 * Keeps a process-wide list of bundled Cordova plugin descriptions, read from two raw JSON
 * resources. lookForEmbeddedCordovaPlugins fills the list from each resource that exists. Each
 * resource holds a JSON array of objects, and each object becomes one plugin. The other methods
 * only read the list: one finds a plugin by any of its three names, the other lists one display
 * name per plugin.
 */
package com.torberex.gma.client.controllers.functioncalls.cordova;

import android.content.Context;

import com.torberex.gma.cordova.EmbeddedCordovaPlugin;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmbeddedCordovaPlugins {

    /**
     * Read in this order, so entries from the first resource come first and win lookups on names
     * that appear in both.
     */
    private static final String[] CORDOVA_PLUGINS_CONFIG_FILES = {"scaffold_cordova_plugins", "embedded_cordova_plugins"};
    private static final List<EmbeddedCordovaPlugin> CORDOVA_PLUGINS = new ArrayList<>();

    public static void lookForEmbeddedCordovaPlugins(Context context) {
        Log.v("public void lookForEmbeddedCordovaPlugins(context='", context, "')");
        // Cleared first, so calling this again rebuilds the list instead of adding duplicates.
        CORDOVA_PLUGINS.clear();

        for (String cordovaJsonFileName: CORDOVA_PLUGINS_CONFIG_FILES) {
            int cordovaJsonFileID = ActivityHelper.getIdentifier(context, cordovaJsonFileName, "raw");

            // Any non-positive id is taken to mean the resource is missing. That is logged, and
            // the next file is still read.
            if (cordovaJsonFileID > 0) {
                InputStream configInputStream = context.getResources().openRawResource(cordovaJsonFileID);
                BufferedReader reader = new BufferedReader(new InputStreamReader(configInputStream));

                StringBuilder out = new StringBuilder();
                String line;
                try {
                    // Lines are joined without line breaks, which is enough to rebuild the JSON
                    // text.
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                    }

                    JSONArray array = new JSONArray(out.toString());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        EmbeddedCordovaPlugin plugin = EmbeddedCordovaPlugin.fromJson(jsonObject);
                        CORDOVA_PLUGINS.add(plugin);
                    }
                } catch (Exception e) {
                    Log.e("[CLIENT][CONTROLLER] Raised exception when reading cordova plugins JSON file: ", e);
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("[CLIENT][CONTROLLER] Raised exception when closing cordova plugins JSON file: ", e);
                    }
                }

            } else {
                Log.e("[CLIENT][CONTROLLER] Couldn't load cordova plugins JSON file");
            }
        }
    }

    public static EmbeddedCordovaPlugin getCordovaPluginFromName(String featureName) {
        Log.v("public EmbeddedCordovaPlugins getCordovaPluginFromName(featureName='", featureName, "')");
        for (EmbeddedCordovaPlugin cordovaPlugin : CORDOVA_PLUGINS) {
            // Case-insensitive match against feature name, id or name, with the first hit in list
            // order returned. For example, "camera" matches a plugin whose id is "Camera".
            if (cordovaPlugin.getFeatureName() != null && cordovaPlugin.getFeatureName().equalsIgnoreCase(featureName) ||
                    cordovaPlugin.getId() != null && cordovaPlugin.getId().equalsIgnoreCase(featureName) ||
                    cordovaPlugin.getName() != null && cordovaPlugin.getName().equalsIgnoreCase(featureName)) {
                return cordovaPlugin;
            }
        }

        return null;
    }

    /**
     * Uses the first of feature name, id and name that is not null, and skips plugins where all
     * three are null.
     */
    static List<String> listNames() {
        List<String> names = new ArrayList<>();
        for (EmbeddedCordovaPlugin cordovaPlugin : CORDOVA_PLUGINS) {
            String name = cordovaPlugin.getFeatureName();
            name = name != null ? name : cordovaPlugin.getId();
            name = name != null ? name : cordovaPlugin.getName();
            if (name != null) {
                names.add(name);
            }
        }

        return names;
    }

}
