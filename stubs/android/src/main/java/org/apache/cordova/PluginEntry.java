/*
 * Replacement for the modified Cordova framework (see the README): a plugin under its service
 * name.
 */
package org.apache.cordova;

public class PluginEntry {
    public final String service;
    public final CordovaPlugin plugin;

    public PluginEntry(String service, CordovaPlugin plugin) {
        this.service = service;
        this.plugin = plugin;
    }
}
