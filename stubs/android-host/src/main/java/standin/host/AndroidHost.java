/*
 * Host stand-in (see the README): the part of Android that runs an app's components, which
 * Robolectric leaves to its tests. It creates the services that are started or bound and delivers
 * their commands and bindings; it launches the activities that are started, one stack, and ends
 * those that finish; it keeps the app's processes apart where the app ends one with System.exit:
 * the embedded runtime's process (the FglRun service, ":fglrun") dies alone, any other exit ends
 * the app's process with its services and activities, but for an activity that runs in a process
 * of its own; a crash in the runtime's process ends it alone too, one in the app's goes to the
 * uncaught-exception handler that the app installed. run() drives the main looper while the app
 * works.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

public final class AndroidHost {

    /** The name of the embedded runtime's service, whose process the app ends on its own. */
    private static final String FGLRUN = "com.torberex.gma.vm.FglRun";

    /** Thrown on the main thread where the app ends a process. */
    public static final class ProcessExit extends Error {
        private static final long serialVersionUID = 1L;
        final boolean fglrun;

        ProcessExit(String message, boolean fglrun) {
            super(message);
            this.fglrun = fglrun;
        }
    }

    private static AndroidHost instance;

    private final Application application;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Map<ServiceConnection, String> bindings = new HashMap<>();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final java.util.Set<Activity> paused = new java.util.HashSet<>();
    private final List<Intent> otherAppIntents = new ArrayList<>();
    private volatile String appExit;
    private boolean appEnded;
    private int startId;

    private AndroidHost(Application application) {
        this.application = application;
    }

    /** The host of the current app (a new one for each Robolectric environment). */
    public static synchronized AndroidHost get() {
        if (instance == null || instance.application != RuntimeEnvironment.getApplication()) {
            instance = new AndroidHost(RuntimeEnvironment.getApplication());
            ExitTrap.install();
        }
        return instance;
    }

    private void onMain(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            main.post(work);
        }
    }

    private ComponentName resolveService(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = application.getPackageManager().resolveService(intent, 0);
        return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(ComponentName component, Intent intent) {
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        if (controller == null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(type, intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("No service " + component, e);
            }
            services.put(component.getClassName(), controller);
        }
        return controller;
    }

    ComponentName startService(final Intent intent) {
        final ComponentName component = resolveService(intent);
        if (component == null) {
            return null;
        }
        onMain(() -> {
            ServiceController<? extends Service> controller = service(component, intent);
            controller.get().onStartCommand(intent, 0, ++startId);
        });
        return component;
    }

    boolean stopService(final Intent intent) {
        final ComponentName component = resolveService(intent);
        if (component == null || !services.containsKey(component.getClassName())) {
            return false;
        }
        onMain(() -> destroyService(component.getClassName()));
        return true;
    }

    private void destroyService(String className) {
        ServiceController<? extends Service> controller = services.remove(className);
        if (controller != null) {
            controller.destroy();
        }
    }

    boolean bindService(final Intent intent, final ServiceConnection connection) {
        final ComponentName component = resolveService(intent);
        if (component == null) {
            return false;
        }
        onMain(() -> {
            IBinder binder = service(component, intent).get().onBind(intent);
            bindings.put(connection, component.getClassName());
            connection.onServiceConnected(component, binder);
        });
        return true;
    }

    void unbindService(ServiceConnection connection) {
        bindings.remove(connection);
    }

    /** The running service of that class, or null. */
    public <T extends Service> T getService(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /** The activity in front, or null. */
    public Activity getFrontActivity() {
        ActivityController<? extends Activity> front = activities.peek();
        return front == null ? null : front.get();
    }

    /** Intents the app sent to other apps (a browser, a mail app...), in their order. */
    public List<Intent> getOtherAppIntents() {
        return otherAppIntents;
    }

    /** Why the app's process ended, or null while it runs. */
    public String getAppExit() {
        return appExit;
    }

    /** Launches the activity as a launcher does, and runs the app for the time given. */
    public Activity launch(Intent intent, Duration duration) {
        start(intent);
        run(duration);
        return getFrontActivity();
    }

    /**
     * Ends the app as the system does when it stops it: its activities, then its services; the
     * next test starts from nothing.
     */
    public void shutdown() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            controller.get().finish();
        }
        step();
        for (String className : new ArrayList<>(services.keySet())) {
            try {
                destroyService(className);
            } catch (ProcessExit exit) {
                // the embedded runtime's process ends with its service
            }
        }
        bindings.clear();
        step();
    }

    /** Launches the activity as a launcher does. */
    public void start(Intent intent) {
        launchActivity(intent);
    }

    /** Drives the app: its main looper, in step with the clock, and its components. */
    public void run(Duration duration) {
        long end = System.nanoTime() + duration.toNanos();
        do {
            step();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.nanoTime() < end && running());
    }

    /** Runs the app until the condition holds, for up to the time given; whether it held. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, Duration timeout) {
        long end = System.nanoTime() + timeout.toNanos();
        while (System.nanoTime() < end && running()) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    private void step() {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            launchStartedActivities();
            endFinishedActivities();
            for (String className : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(className).get()).isStoppedBySelf()) {
                    destroyService(className);
                }
            }
        } catch (ProcessExit exit) {
            if (exit.fglrun) {
                fglrunDied();
            } else {
                appExit = exit.getMessage();
            }
        } catch (RuntimeException crash) {
            // an uncaught exception ends the process it is thrown in: the runtime's, or the app's
            // through the handler that the app installed, as on a device
            if (!inFglrun(crash)) {
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                if (handler == null || !handler.getClass().getName().startsWith("com.torberex.")) {
                    throw crash;
                }
                try {
                    handler.uncaughtException(Thread.currentThread(), crash);
                } catch (ProcessExit exit) {
                    // the handler ended the app's process
                }
            } else {
                System.err.println("[host] the embedded runtime's process crashed: " + crash);
                fglrunDied();
            }
        }
        if (appExit != null && !appEnded) {
            endAppProcess();
        }
    }

    /** Whether the app still runs: its process, or an activity in a process of its own. */
    private boolean running() {
        return appExit == null || !activities.isEmpty();
    }

    private void launchStartedActivities() {
        // the host hands out the latest first; they start in the order they were asked for
        Deque<Intent> started = new ArrayDeque<>();
        for (Intent intent; (intent = shadowOf(application).getNextStartedActivity()) != null; ) {
            started.push(intent);
        }
        for (Intent intent : started) {
            launchActivity(intent);
        }
    }

    /**
     * The app's process is gone, and with it its services and the activities that run in it (the
     * host ends them, which frees what they held); the activities that it asked for before start.
     */
    private void endAppProcess() {
        appEnded = true;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (inAppProcess(controller.get())) {
                controller.get().finish();
            }
        }
        endFinishedActivities();
        for (String className : new ArrayList<>(services.keySet())) {
            if (!className.equals(FGLRUN)) {
                destroyService(className);
            }
        }
        bindings.clear();
        launchStartedActivities();
    }

    private boolean inAppProcess(Activity activity) {
        try {
            String process = application.getPackageManager().getActivityInfo(activity.getComponentName(), 0).processName;
            return process == null || process.equals(application.getPackageName());
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** Whether the first of the app's frames that threw this is the runtime service's. */
    private static boolean inFglrun(Throwable crash) {
        for (StackTraceElement frame : crash.getStackTrace()) {
            if (frame.getClassName().startsWith("com.torberex.")) {
                return frame.getClassName().startsWith(FGLRUN);
            }
        }
        return false;
    }

    /**
     * The embedded runtime's process is gone: its service, the messages to it, the bindings to it
     * and the holders of its binder, which learn so.
     */
    private void fglrunDied() {
        ServiceController<? extends Service> fglrun = services.remove(FGLRUN);
        if (fglrun != null) {
            Messenger messenger = ReflectionHelpers.getField(fglrun.get(), "mMessenger");
            Handler handler = ReflectionHelpers.getField(ReflectionHelpers.getField(messenger, "mTarget"), "this$0");
            handler.removeCallbacksAndMessages(null);
            // the binder it handed out (its callback) dies with it
            Binder callback = ReflectionHelpers.getField(fglrun.get(), "mCallback");
            for (IBinder.DeathRecipient recipient : shadowOf(callback).getDeathRecipients()) {
                recipient.binderDied();
            }
        }
        for (Map.Entry<ServiceConnection, String> binding : new ArrayList<>(bindings.entrySet())) {
            if (binding.getValue().equals(FGLRUN)) {
                bindings.remove(binding.getKey());
                binding.getKey().onServiceDisconnected(new ComponentName(application, FGLRUN));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launchActivity(Intent intent) {
        ResolveInfo info = application.getPackageManager().resolveActivity(intent, 0);
        String className = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info == null ? null : info.activityInfo.name;
        Class<? extends Activity> type = null;
        if (className != null && (intent.getComponent() == null || application.getPackageName().equals(intent.getComponent().getPackageName()))) {
            try {
                type = (Class<? extends Activity>) Class.forName(className);
            } catch (ClassNotFoundException e) {
                type = null;
            }
        }
        if (type == null) {
            otherAppIntents.add(intent);
            return;
        }
        ActivityController<? extends Activity> front = activities.peek();
        if (front != null && !front.get().isFinishing()) {
            if ((front.get().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
                // one started without history ends once another covers it
                front.get().finish();
            } else if (paused.add(front.get())) {
                front.pause();
            }
        }
        activities.push(Robolectric.buildActivity(type, intent).setup());
    }

    private void endFinishedActivities() {
        boolean ended = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                activities.remove(controller);
                deliverResult(activity, activities.peek());
                if (!paused.remove(activity)) {
                    controller.pause();
                }
                controller.stop().destroy();
                ended = true;
            }
        }
        ActivityController<? extends Activity> front = activities.peek();
        if (ended && front != null && paused.remove(front.get())) {
            front.resume();
        }
    }

    /** An activity that was started for a result gives it to the one that asked, now in front. */
    private static void deliverResult(Activity finished, ActivityController<? extends Activity> caller) {
        if (caller == null) {
            return;
        }
        try {
            shadowOf(caller.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException notForResult) {
            // the caller did not ask for a result with that intent
        }
    }

    /** The app ended a process (System.exit): the embedded runtime's alone, or the app's. */
    void onExit(int status, boolean fglrun) {
        if (fglrun) {
            // before anything else that the main thread has to do
            main.postAtFrontOfQueue(this::fglrunDied);
        } else {
            appExit = "the app exited with status " + status;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new ProcessExit("exit " + status, fglrun);
        }
        // a thread of an ended process runs no more
        while (true) {
            LockSupport.park();
        }
    }

    /** Turns the app's System.exit calls into process ends of the host. */
    static final class ExitTrap extends SecurityManager {
        /** Again after a sandbox of another configuration (its own classes) installed its own. */
        @SuppressWarnings("removal")
        static synchronized void install() {
            if (!(System.getSecurityManager() instanceof ExitTrap)) {
                System.setSecurityManager(new ExitTrap());
            }
        }

        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkPermission(java.security.Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            boolean app = false;
            boolean fglrun = false;
            for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                app |= frame.getClassName().startsWith("com.torberex.");
                fglrun |= frame.getClassName().startsWith(FGLRUN);
            }
            if (app) {
                AndroidHost.get().onExit(status, fglrun);
            }
        }
    }
}
