package com.torberex.gma.client;

import com.torberex.gma.core.android.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;

public class CordovaManager
{

    /**
     * Cordova action name constants
     */
    public static final String CORDOVA_CALLBACK_ACTION_NAME = "cordovacallback";

    /**
     * Keep a mapping of cordova id and pending {@link PluginResult}
     */
    private final LinkedHashMap<String, List<PluginResult>> mCordovaPluginsPendingData = new LinkedHashMap<>();

    /**
     * Map of all the current running plugins using their ID as the map key
     */
    private final HashMap<String, CordovaPlugin> mRunningCordovaPlugins = new HashMap<>();


    /**
     * Returns the live map, not a copy, so changes made by the caller alter the pending state.
     */
    public LinkedHashMap<String, List<PluginResult>> getPendingData() {
        return mCordovaPluginsPendingData;
    }

    /**
     * Add a {@link PluginResult} to the following cordovaId
     * @param cordovaId the cordova id
     * @param pluginResult the plugin result to keep pending
     */
    public void addPluginResult(String cordovaId, PluginResult pluginResult)
    {
        Log.d("[CLIENT] Add plugin result: ", cordovaId);
        
        // If the map already contains this cordovaId
        if (mCordovaPluginsPendingData.containsKey(cordovaId))
        {
            // Get the list of plugin result associated to this cordovaId
            List<PluginResult> pluginResults = mCordovaPluginsPendingData.get(cordovaId);

            // Add it if not already there
            if (!pluginResults.contains(pluginResult))
            {
                // The same result (by equals) is queued at most once per cordova ID.
                pluginResults.add(pluginResult);
            }
        } 
    	else
        {
            // Create a new list of PluginResult
            List<PluginResult> pluginResults = new ArrayList<>();

            pluginResults.add(pluginResult);

            // Add the plugin to the map
            mCordovaPluginsPendingData.put(cordovaId, pluginResults);
        }
    }

    /**
     * Get and remove all the pending plugin results from the pending plugin result map
     * @return list of PluginResult
     */
    public List<PluginResult> getAllPluginResults()
    {
        List<PluginResult> allPluginResults = new ArrayList<>();

        // The linked map keeps first-insertion order of IDs, so results come back grouped by ID in
        // that order.
        for (String cordovaId : mCordovaPluginsPendingData.keySet())
        {
            allPluginResults.addAll(mCordovaPluginsPendingData.get(cordovaId));
        }

        // Clear the pending plugin result map
        mCordovaPluginsPendingData.clear();

        return allPluginResults;
    }

    /**
     * Get and remove all the plugins results associating with the following identifier.
     * If an identifier can match several cordova id (e.g. f000_1-0 and getPluginResultsForIdentifier(f000)) all of the matching results are returned
     * @param identifier the identifier of the plugin results to retrieve
     * @return list of PluginResult
     */
    public List<PluginResult> getPluginResultsForIdentifier(String identifier)
    {
        // Keys are gathered first and removed afterwards, since removing from the map while
        // iterating its keySet would throw ConcurrentModificationException.
        List<String> cordovaIdentifierList = new ArrayList<>();

        for (String cordovaId : mCordovaPluginsPendingData.keySet())
        {
            // If cordova id matches identifier exactly
            if (cordovaId.equals(identifier))
            {
                cordovaIdentifierList.add(cordovaId);
            }
            // else if cordova id starts with identifier
            else if (cordovaId.startsWith(identifier))
            {
                // Plain prefix match: "f000" picks up "f000_1-0" but also "f0001".
                cordovaIdentifierList.add(cordovaId);
            }
        }

        List<PluginResult> allPluginResults = new ArrayList<>();

        for (String cordovaId : cordovaIdentifierList)
        {
            // remove returns the stored list and takes the entry out of the map, so each result is
            // handed out once.
            allPluginResults.addAll(mCordovaPluginsPendingData.remove(cordovaId));
        }

        return allPluginResults;
    }

    /**
     * Get the list of all the current running cordova plugins
     * @return a HashMap<String, CordovaPlugin> with cordova plugin identifier as the key and cordova plugin as the value
     */
    public HashMap<String, CordovaPlugin> getRunningPlugins()
    {
        // Live map, not a copy; cleanup calls lifecycle methods on whatever it holds.
        return mRunningCordovaPlugins;
    }

    public boolean hasPendingData()
    {
        return !mCordovaPluginsPendingData.isEmpty();
    }

    /**
     * Destroy cordova plugins
     */
    public void cleanup()
    {
        // foreach running plugins
        for (CordovaPlugin cordovaPlugin : mRunningCordovaPlugins.values())
        {
            // Pause, stop and destroy the plugin
            cordovaPlugin.onPause(false);
            // Stop and destroy follow the pause above, the order Android runs these callbacks.
            // Pending results are then dropped undelivered.
            cordovaPlugin.onStop();
            cordovaPlugin.onDestroy();
        }

        // Clear running plugins
        mRunningCordovaPlugins.clear();

        // Clean pending data
        mCordovaPluginsPendingData.clear();
    }

}
