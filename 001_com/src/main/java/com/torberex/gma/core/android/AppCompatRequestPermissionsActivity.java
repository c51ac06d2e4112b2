/*
 * Records which requesters are waiting on each permission name and, when the activity receives
 * runtime permission results, passes each result back to them. requestPermission only adds the
 * requester to mPermissionRequesters and does not ask the system for anything.
 * onRequestPermissionsResult sorts the returned permissions into granted and denied, removes each
 * matching registration, and groups the permissions by requester. It then calls
 * onPermissionResult, onPermissionGranted and onPermissionDenied, in that order. Both methods run
 * under mLock, so a registration and a dispatch never interleave.
 */
package com.torberex.gma.core.android;

import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

import com.torberex.gma.extension.v1.IPermissionsRequester;
import com.torberex.gma.extension.v1.IRequestPermissionsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Add Runtime Permission behaviour for AppCompatActivity
 */
public abstract class AppCompatRequestPermissionsActivity extends AppCompatActivity implements IRequestPermissionsHelper {

    /**
     * Guards mPermissionRequesters, so a registration from another thread waits until a dispatch
     * that is already running has finished.
     */
    private final Object mLock = new Object();

    /**
     * Maps a permission name to the requesters waiting on it, in registration order. A requester
     * that registers twice for one permission appears twice in the list.
     */
    private HashMap<String, List<IPermissionsRequester>> mPermissionRequesters = new HashMap<>();

    /**
     * Register the requester to be notified of the result for the given permission
     * @param permissionRequester The permission requester
     * @param permission The permission to request
     */
    @Override
    public void requestPermission(IPermissionsRequester permissionRequester, String permission) {
        Log.v("public void requestPermission(permissionRequester='", permissionRequester, "', permission='", permission, "')");
        synchronized (mLock) {
            // requestCode plays no part in registration: entries are keyed only by permission
            // name, so any later result for that permission reaches this requester.
            if (mPermissionRequesters.get(permission) != null) {
                mPermissionRequesters.get(permission).add(permissionRequester);
            } else {
                List<IPermissionsRequester> listRequesters = new ArrayList<IPermissionsRequester>();
                listRequesters.add(permissionRequester);
                mPermissionRequesters.put(permission, listRequesters);
            }
        }
    }

    /**
     * Handle results of permission request.
     * Dispatches the result back to the registered PermissionRequesters
     * by calling PermissionRequester.onPermissionResult, PermissionRequester.onPermissionGranted or PermissionRequester.onPermissionDenied
     * @param requestCode The request code use during the permission request
     * @param permissions An array of the permission requested
     * @param grantResults An array of the permission authorisations
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.v("public void onRequestPermissionsResult(requestCode='", requestCode, "', grantResults='", grantResults, "')");
        // Callbacks below run while mLock is held. A requester may call requestPermission from a
        // callback on the same thread because the lock is reentrant, and the new registration is
        // kept because dispatch iterates only the local maps.
        synchronized (mLock) {
            ArrayList<String> desimissAllowedPermissions = new ArrayList<>();
            ArrayList<String> denyPermissions = new ArrayList<>();
            // Reads permissions and grantResults by the same index, so grantResults must have at
            // least permissions.length entries. Any value other than PERMISSION_GRANTED counts as
            // denied.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                Log.d("[CORE] Got new request permission result: ", permission);
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    Log.d("[CORE] Permission '", permission, "' granted");
                    desimissAllowedPermissions.add(permission);
                } else {
                    Log.d("[CORE] Permission '", permission, "' denied");
                    denyPermissions.add(permission);
                }
            }

            // Builds a map from each requester to its granted permissions, and skips permissions
            // nobody registered for. Example: A and B registered CAMERA, A also registered
            // LOCATION, and both were granted; this gives A -> [CAMERA, LOCATION] and B ->
            // [CAMERA].
            HashMap<IPermissionsRequester, List<String>> requesterWithAllowed = new HashMap<>();
            for (String allowedPermission : desimissAllowedPermissions) {
                // remove() both reads and clears the registration, so each registration is
                // answered at most once and must be made again to hear a later result.
                List<IPermissionsRequester> permissionRequesters = mPermissionRequesters.remove(allowedPermission);
                if (permissionRequesters != null) {
                    for (IPermissionsRequester requester : permissionRequesters) {
                        if (requesterWithAllowed.get(requester) != null) {
                            requesterWithAllowed.get(requester).add(allowedPermission);
                        } else {
                            List<String> tmpList = new ArrayList<>();
                            tmpList.add(allowedPermission);
                            requesterWithAllowed.put(requester, tmpList);
                        }
                    }
                }
            }

            // Groups denied permissions the same way. A requester appears in both maps when its
            // permissions got mixed answers.
            HashMap<IPermissionsRequester, List<String>> requesterWithDenied = new HashMap<>();
            for (String deniedPermission : denyPermissions) {
                List<IPermissionsRequester> permissionRequesters = mPermissionRequesters.remove(deniedPermission);
                if (permissionRequesters != null) {
                    for (IPermissionsRequester requester : permissionRequesters) {
                        if (requesterWithDenied.get(requester) != null) {
                            requesterWithDenied.get(requester).add(deniedPermission);
                        } else {
                            List<String> tmpList = new ArrayList<>();
                            tmpList.add(deniedPermission);
                            requesterWithDenied.put(requester, tmpList);
                        }
                    }
                }
            }

            // Every requester registered for at least one returned permission gets
            // onPermissionResult once. Each one receives the full permissions and grantResults arrays,
            // not just its own entries.
            for (IPermissionsRequester requester : requesterWithAllowed.keySet()) {
                requester.onPermissionResult(requestCode, permissions, grantResults);
            }
            for (IPermissionsRequester requester : requesterWithDenied.keySet()) {
                // Skips requesters already called in the loop above, so a requester with both
                // granted and denied permissions gets onPermissionResult only once.
                if (!requesterWithAllowed.containsKey(requester)) {
                    requester.onPermissionResult(requestCode, permissions, grantResults);
                }
            }

            // Each array holds only that requester's own permissions, for example A receives
            // {CAMERA, LOCATION}. The order between requesters follows HashMap iteration and is
            // not defined.
            for (IPermissionsRequester requester : requesterWithAllowed.keySet()) {
                List<String> allowedList = requesterWithAllowed.get(requester);
                if (allowedList.size() > 0) {
                    requester.onPermissionGranted(requestCode, allowedList.toArray(new String[allowedList.size()]));
                }
            }

            for (IPermissionsRequester requester : requesterWithDenied.keySet()) {
                List<String> deniedList = requesterWithDenied.get(requester);
                if (deniedList.size() > 0) {
                    requester.onPermissionDenied(requestCode, deniedList.toArray(new String[deniedList.size()]));
                }
            }
        }
    }
}
