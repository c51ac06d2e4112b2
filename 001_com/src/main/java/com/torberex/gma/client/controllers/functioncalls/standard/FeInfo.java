/*
 * Answers a front-end information query whose single string argument names a property, matched
 * without regard to case. Each case reports through returnValues or raiseError. Most properties
 * are read at once from the current activity, from Build constants or from helper classes. On API
 * 23 and later, the deviceid, iccid and imei cases first ask for READ_PHONE_STATE, so their answer
 * arrives later from a permission callback, after invoke has already returned.
 */
package com.torberex.gma.client.controllers.functioncalls.standard;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.torberex.gma.client.GeneroURActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.extension.v1.ActivityPermissionsHelper;
import com.torberex.gma.extension.v1.IPermissionsRequester;

import java.util.Formatter;
import java.util.Locale;

public class FeInfo extends AbstractFunctionCall {
  @Override
  public void invoke(Object[] args) throws RuntimeException {
    Log.v("public void invoke(args='", args, "')");

    if (args.length != 1)
      throwIllegalArgumentException(Arg.ONE);

    // A null argument is answered with an error and no value, and the return keeps the switch from
    // calling toLowerCase on null.
    if (args[0] == null) {
      raiseError("No argument given");
      return;
    }

    // Lower-casing with Locale.US makes the match independent of the device locale, so "FEVERSION"
    // and "FeVersion" both reach the "feversion" case. A non-String argument fails here with
    // ClassCastException.
    String property = ((String) args[0]).toLowerCase(Locale.US);

    switch (property) {
      case "fename": {
        returnValues("GMA");
        break;
      }

      case "fepath": {
        // The private directory path is computed by Path from the current activity.
        returnValues(Path.getPrivateFglDirPath(getCurrentActivity()));
        break;
      }

      case "feversion": {
        // Flags 0 ask for no extra package data, only the version name of the running package. A
        // NameNotFoundException is rethrown unchecked, so no value and no error are sent in that
        // case.
        PackageManager packageManager = getCurrentActivity().getPackageManager();

        try {
          PackageInfo applicationInfo = packageManager.getPackageInfo(getCurrentActivity().getPackageName(), 0);
          returnValues(applicationInfo.versionName);
          break;
        } catch (PackageManager.NameNotFoundException e) {
          throw new RuntimeException(e);
        }
      }

      case "freestoragespace": {
        // The number from the helper is sent as a decimal string.
        returnValues(Long.toString(ActivityHelper.getDeviceInternalFreeMemory(getCurrentActivity())));
        break;
      }

      case "ostype": {
        returnValues("ANDROID");
        break;
      }

      case "osversion": {
        returnValues(Build.VERSION.RELEASE);
        break;
      }

      case "numscreens": {
        // A single screen is always reported, whatever the device.
        returnValues("1");
        break;
      }

      case "screenresolution": {
        Point size = new Point();
        // getSize fills the Point with the default display size in pixels, so 1080 by 1920 is sent
        // as "1080x1920".
        getCurrentActivity().getWindowManager().getDefaultDisplay().getSize(size);

        returnValues(Integer.toString(size.x) + "x" + Integer.toString(size.y));

        break;
      }

      case "ip": {
        returnValues(NetHelper.getHostIpAddress(getCurrentActivity()));
        break;
      }

      case "datadirectory": {
        // This is the same public cache path that Fgl_GetFile and Fgl_PutFile use as the root for
        // relative file names.
        returnValues(Path.getPublicAppdataCachePath(getCurrentActivity()));
        break;
      }

      case "devicemodel": {
        returnValues(Build.MODEL);
        break;
      }

      case "deviceid": {
        // Getting the device id need permission request when Android version is Marshmallow
        if (Build.VERSION.SDK_INT >= 23) {
          // askForPermission returns at once. The answer is sent later by onPermissionGranted or
          // onPermissionDenied, which reach this call's returnValues and raiseError through the
          // anonymous requester.
          ActivityPermissionsHelper.askForPermission(getCurrentActivity(), Manifest.permission.READ_PHONE_STATE, new IPermissionsRequester() {
            @Override
            public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
              // This callback only logs. The value or the error comes from the granted or denied
              // callback.
              Log.v("public void onPermissionResult(requestCode='", requestCode, "', permissions='", permissions, "', grantResults='", grantResults, "')");
             }

            @Override
            public void onPermissionGranted(int requestCode, String... permissions) {
              Log.v("public void onPermissionGranted(permissions='", permissions, "')");
              returnValues(ActivityHelper.getDeviceId(getCurrentActivity()));
            }

            @Override
            public void onPermissionDenied(int requestCode, String... permissions) {
              Log.v("public void onPermissionDenied(permissions='", permissions, "')");
              raiseError("Permission 'android.permission.READ_PHONE_STATE' has been denied. Couldn't access to phone informations");
            }
          });
        } else {
          // Below API 23 the permission is granted at install time, so the id is read directly.
          returnValues(ActivityHelper.getDeviceId(getCurrentActivity()));
        }
        break;
      }

      case "udid": {
        // This property always fails. The return has the same effect as break, since nothing
        // follows the switch.
        raiseError("Device UDID isn't accessible");
        return;
      }

      case "iccid": {
        // Getting the device iccid need permission request when Android version is Marshmallow
        if (Build.VERSION.SDK_INT >= 23) {
          ActivityPermissionsHelper.askForPermission(getCurrentActivity(), Manifest.permission.READ_PHONE_STATE, new IPermissionsRequester() {
            @Override
            public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
              Log.v("public void onPermissionResult(requestCode='", requestCode, "', permissions='", permissions, "', grantResults='", grantResults, "')");
             }

            @Override
            public void onPermissionGranted(int requestCode, String... permissions) {
              Log.v("public void onPermissionGranted(permissions='", permissions, "')");

              // A null from the helper means the ICCID could not be read, and it becomes an error
              // rather than a null value.
              String deviceUCCID = ActivityHelper.getDeviceUCCID(getCurrentActivity());

              if (deviceUCCID != null) {
                returnValues(deviceUCCID);
              } else {
                raiseError("Device ICCID isn't accessible");
              }
            }

            @Override
            public void onPermissionDenied(int requestCode, String... permissions) {
              Log.v("public void onPermissionDenied(permissions='", permissions, "')");
              raiseError("Permission 'android.permission.READ_PHONE_STATE' has been denied. Couldn't access to phone informations");
            }
          });
        } else {
          // This is the same null check as the granted callback, without a permission request.
          String deviceUCCID = ActivityHelper.getDeviceUCCID(getCurrentActivity());

          if (deviceUCCID != null) {
            returnValues(deviceUCCID);
          } else {
            raiseError("Device ICCID isn't accessible");
          }
        }
        break;
      }

      case "imei": {
        // Getting the device imei need permission request when Android version is Marshmallow
        if (Build.VERSION.SDK_INT >= 23) {
          ActivityPermissionsHelper.askForPermission(getCurrentActivity(), Manifest.permission.READ_PHONE_STATE, new IPermissionsRequester() {
            @Override
            public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
              Log.v("public void onPermissionResult(requestCode='", requestCode, "', permissions='", permissions, "', grantResults='", grantResults, "')");
            }

            @Override
            public void onPermissionGranted(int requestCode, String... permissions) {
              Log.v("public void onPermissionGranted(permissions='", permissions, "')");

              // A null IMEI from the helper is turned into an error, as in the ICCID case.
              String deviceIMEI = ActivityHelper.getDeviceIMEI(getCurrentActivity());

              if (deviceIMEI != null) {
                returnValues(deviceIMEI);
              } else {
                raiseError("Device IMEI isn't accessible");
              }
            }

            @Override
            public void onPermissionDenied(int requestCode, String... permissions) {
              Log.v("public void onPermissionDenied(permissions='", permissions, "')");
              raiseError("Permission 'android.permission.READ_PHONE_STATE' has been denied. Couldn't access to phone informations");
            }
          });
        } else {
          String deviceIMEI = ActivityHelper.getDeviceIMEI(getCurrentActivity());

          if (deviceIMEI != null) {
            returnValues(deviceIMEI);
          } else {
            raiseError("Device IMEI isn't accessible");
          }
        }
        break;
      }

      case "isactivex": {
        // The value is a constant "0".
        returnValues("0");
        break;
      }

      case "ppi": {
        final DisplayMetrics dm = getCurrentActivity().getResources().getDisplayMetrics();

        // Inside GeneroURActivity the density is truncated to int before it is multiplied, so a
        // density of 2.75 gives 2 * 96 = 192 and a density below 1 gives 0. Otherwise densityDpi,
        // such as 440, is sent as "440". The first branch passes an int, the second a String.
        if (getCurrentActivity() instanceof GeneroURActivity) {
          // For GeneroURActivity, return 96 dpi scaled by the integer part of the density
          returnValues((int) dm.density * 96);
        } else {
          // Otherwise return real dpi
          returnValues(Integer.toString(dm.densityDpi));
        }

        break;
      }
      case "target": {
        // A fixed string with two comma-separated entries is sent; nothing in it comes from the
        // device.
        returnValues("d32a040,d32x040");
        break;
      }

      case "userpreferredlang": {
        returnValues(ActivityHelper.getLocaleWithCountry(getCurrentActivity()));
        break;
      }

      case "windowsize": {
        // This is the same measurement as screenresolution, formatted with "%dx%d", so the text
        // has the same "widthxheight" form.
        Display display =  getCurrentActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Formatter formatter = new Formatter();
        String resolution = formatter.format("%dx%d", size.x, size.y).toString();
        returnValues(resolution);
        break;
      }

      default: {
        // The error echoes the lower-cased name, so "Foo" gives "Property: foo unknown".
        raiseError("Property: " + property + " unknown");
        break;
      }
    }
  }
}
