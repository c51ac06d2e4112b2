/*
 * Answers a location request with one fix or a failure message. invoke takes no arguments and, on
 * Android M and later, asks for coarse and fine location permissions before calling getLocation;
 * earlier versions call getLocation directly. getLocation registers one shared listener with the
 * GPS and network providers and arms a timer on mHandler, and whichever fires first settles the
 * call. A first fix cancels the timer and returns "ok" with latitude and longitude, while the
 * timer removes the listener and returns the NOK message with two nulls. mHandler and
 * mTimedOutCode are the state both paths share.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.extension.v1.ActivityPermissionsHelper;
import com.torberex.gma.extension.v1.IPermissionsRequester;

public class GetGeolocation extends AbstractFunctionCall {
    private static final String NOK = "location services not enabled";
    /**
     * Used twice: as the minimum interval between updates from each provider and as the delay
     * before the timeout gives up, so a call that gets no fix within 10000 ms ends with NOK.
     */
    private static final long MIN_SEARCH_TIME = 10000; // 10s
    /**
     * Minimum movement in metres between updates, passed to each provider registration.
     */
    private static final float DISTANCE_IN_M = 10;
    private Handler mHandler;
    /**
     * Pending timeout task; it sets this to null once it has run, and onLocationChanged cancels it
     * only while it is non-null.
     */
    private Runnable mTimedOutCode;

    @Override
    public void invoke(Object[] arguments) throws RuntimeException {
        Log.v("public void invoke(args='", arguments, "')");
        if (arguments.length != 0) {
            throwIllegalArgumentException(Arg.NO);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityPermissionsHelper.askForPermissions(getCurrentActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new IPermissionsRequester() {
                @Override
                public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                    Log.v("public void onPermissionResult(requestCode='", requestCode, "', permissions='", permissions, "', grantResults='", grantResults, "')");
                }

                @Override
                public void onPermissionDenied(int requestCode, String... deniedPermissions) {
                    Log.v("public void onPermissionDenied(permissions='", deniedPermissions, "')");
                    raiseError("Permission 'android.permission-group.LOCATION' has been denied. Couldn't access to location feature");
                }

                @Override
                public void onPermissionGranted(int requestCode, String... grantedPermissions) {
                    Log.v("public void onPermissionGranted(permissions='", grantedPermissions, "')");
                    // getLocation runs only when both requested permissions come back granted; for
                    // example, coarse granted but fine refused gives length 1, and no lookup
                    // starts from here.
                    if (grantedPermissions.length == 2) { // Requesting two permissions in one step
                        getLocation();
                    }
                }
            });
        } else {
            getLocation();
        }
    }

    private void getLocation() {
        // Counts the providers that accepted the listener; zero means no timer is armed and the
        // call fails at once.
        int count = 0;
        final LocationManager locationManager = getLocationManager();

        // Define a listener that responds to location updates
        final LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.v("public void onLocationChanged(location='", location, "')");
                // Called when a new location is found by a location provider.
                getLocationManager().removeUpdates(this);

                if (mTimedOutCode != null) {
                    // Cancelling the pending timeout keeps it from also returning NOK after this
                    // success.
                    mHandler.removeCallbacks(mTimedOutCode);
                }

                returnValues("ok", location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.v("public void onProviderDisabled(provider='", provider, "')");
                Log.i(provider);
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.v("public void onProviderEnabled(provider='", provider, "')");
                Log.i(provider);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.v("public void onStatusChanged(provider='", provider, "', status='", status, "', extras='", extras, "')");
                Log.i(provider + " : " + status);
            }
        };

        // Register the listener with the Location Manager to receive location updates
        mHandler = new Handler();
        // new Handler() binds to the looper of the calling thread, so the timeout runs there; it
        // removes the listener before returning NOK so no fix can follow the failure.
        mTimedOutCode = new Runnable() {
            @Override
            public void run() {
                getLocationManager().removeUpdates(locationListener);
                mTimedOutCode = null;
                returnValues(NOK, null, null);
            }
        };

        // GPS
        try {
            // requestLocationUpdates throws IllegalArgumentException for a provider the device
            // doesn't have; catching it per provider lets the other one still be tried.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    MIN_SEARCH_TIME,
                    DISTANCE_IN_M,
                    locationListener);
            count++;
        } catch (IllegalArgumentException e) {
            Log.w("GPS not available");
        }

        // Network
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    MIN_SEARCH_TIME,
                    DISTANCE_IN_M,
                    locationListener);
            count++;
        } catch (IllegalArgumentException e) {
            Log.w("Network location not available");
        }

        // With at least one provider registered the timeout starts now; for example, GPS missing
        // and network registered gives count 1 and a 10 s wait.
        if (count != 0) {
            mHandler.postDelayed(mTimedOutCode, MIN_SEARCH_TIME);
        } else {
            returnValues(NOK, null, null);
        }
    }

    private LocationManager getLocationManager() {
        // Fetched from getCurrentActivity on every call; nothing caches the manager.
        return (LocationManager) getCurrentActivity().getSystemService(Context.LOCATION_SERVICE);
    }
}
