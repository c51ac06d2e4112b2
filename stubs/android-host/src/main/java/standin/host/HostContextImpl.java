/*
 * Host stand-in (see the README): the services part of Android's activity manager. Robolectric
 * only records started and bound services; this shadow of the contexts hands them to AndroidHost,
 * which creates the services and delivers their start commands and bindings.
 */
package standin.host;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.concurrent.Executor;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {

    @Override
    @Implementation
    protected ComponentName startService(Intent service) {
        return AndroidHost.get().startService(service);
    }

    @Override
    @Implementation
    protected ComponentName startForegroundService(Intent service) {
        return AndroidHost.get().startService(service);
    }

    @Override
    @Implementation
    protected boolean stopService(Intent name) {
        return AndroidHost.get().stopService(name);
    }

    @Override
    @Implementation
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        return AndroidHost.get().bindService(service, connection);
    }

    @Override
    @Implementation
    protected boolean bindService(Intent service, int flags, Executor executor, ServiceConnection connection) {
        return AndroidHost.get().bindService(service, connection);
    }

    @Override
    @Implementation
    protected void unbindService(ServiceConnection connection) {
        AndroidHost.get().unbindService(connection);
    }
}
