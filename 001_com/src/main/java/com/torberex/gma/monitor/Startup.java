/*
 * Runs at launch to bring embedded runtime components up to date before handing control to
 * ConnectivityService. onCreate checks the external cache directory, creates cache folders, then
 * updateResources queues each installer whose assets are embedded but not installed or failing the
 * MD5 check. Queued installers run one at a time through messages on mHandler: handleMessage pops
 * and executes the next one, its onFinish callback posts the following step, and onProgress drives
 * a shared progress bar. An empty queue leads to start, which passes the launch extras on and
 * closes the activity; a failed installer stops the chain and shows a quit dialog.
 */
package com.torberex.gma.monitor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.torberex.gma.client.widgets.AlertDialog;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.installer.AbstractInstaller;
import com.torberex.gma.installer.ApplicationInstaller;
import com.torberex.gma.installer.FglRunInstaller;
import com.torberex.gma.installer.GbcRuntimeInstaller;

import java.io.IOException;
import java.util.LinkedList;

public class Startup extends AppCompatActivity implements Handler.Callback, AbstractInstaller.Callback {
    // Constants
    private static final int        PROCESS_NEXT_INSTALLER  = 1000;
    /**
     * Both message codes are read only in handleMessage.
     */
    private static final int        PROCESS_START           = 2000;

    // Attributes
    private   LinkedList<AbstractInstaller> mInstallersToRun = new LinkedList<>();

    /**
     * Created while the activity is constructed, so it uses the main thread's Looper and
     * handleMessage runs on the main thread.
     */
    private final      Handler      mHandler                = new Handler(this);
    /**
     * Set to true at the end of start; as a static field it keeps that value for later instances
     * of this activity in the same process.
     */
    public  static     boolean      READY                   = false;
    private            ProgressBar  mProgressBar;
    /**
     * Kept because the queue shrinks as installers are popped, while onProgress needs the original
     * size.
     */
    private            int          mInstallersInitialCount;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");

        // Set the main thread name
        Thread.currentThread().setName("GMA");

        // When the external cache directory is missing, no folders are created and no installer
        // runs; the error dialog is the only way out.
        if (!Path.doesExternalCacheDirExists(Startup.this)) {
            showErrorDialog(R.string.external_cache_dir_doesnt_exists);
        } else {
            try {
                // An IOException from either step, including missing FGLGWS assets, ends in the
                // same quit dialog.
                Path.createStaticCacheFolders(Startup.this);
                updateResources();
            } catch (final IOException exception) {
                showErrorDialog(exception.getMessage());
            }
        }
    }

    private void showErrorDialog(final int id) {
        Log.v("private void showErrorDialog(id='", id, "')");
        showErrorDialog(getResources().getString(id));
    }

    private void showErrorDialog(final String stringId) {
        Log.v("private void showErrorDialog(stringId='", stringId, "')");
        final AlertDialog dialog = new AlertDialog(Startup.this,
                getResources().getString(R.string.error),
                stringId);
        dialog.setIcon(R.drawable.gma_ic_droid_broken);
        // Quit is the only button; it closes the dialog and finishes the activity.
        dialog.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog,
                                final int which) {
                Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
                dialog.cancel();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Update resources to ensure good version of FGLRun, ApplicationPackage and UR are installed
     *
     * @throws IOException if the embedded FGLGWS is missing
     */
    private void updateResources() throws IOException {
        // Installers are queued in the order FGLRun, application, UR runtime, and pop takes from
        // the front, so they run in that order.
        Log.v("private void updateResources()");

        final FglRunInstaller           fglRunInstaller           = new FglRunInstaller(Startup.this);
        final ApplicationInstaller      applicationInstaller      = new ApplicationInstaller(Startup.this);
        final GbcRuntimeInstaller       gbcRuntimeInstaller       = new GbcRuntimeInstaller(Startup.this);

        // FGLRun is mandatory, stop it if it's not here
        if (!fglRunInstaller.doesExistInAssets()) {
            // Unlike the two optional components, missing FGLRun assets abort startup through
            // onCreate's catch.
            throw new IOException("Embedded FGLGWS doesn't exist");
        } else {
            if (!fglRunInstaller.isInstalled() || !fglRunInstaller.hasSameMD5()) {
                Log.d("[MONITOR][INSTALLER] Ask for FGLGWS installation");
                mInstallersToRun.add(fglRunInstaller);
            }
        }

        // Embedded application is optional
        if (applicationInstaller.doesExistInAssets()) {
            if (!applicationInstaller.isInstalled() || !applicationInstaller.hasSameMD5()) {
                Log.d("[MONITOR][INSTALLER] Ask for applications installation");
                mInstallersToRun.add(applicationInstaller);
            }
        }

        // UR runtime is optional, install it only if it's embedded
        if (gbcRuntimeInstaller.doesExistInAssets()) {
            if (!gbcRuntimeInstaller.isInstalled() || !gbcRuntimeInstaller.hasSameMD5()) {
                Log.d("[MONITOR][INSTALLER] Ask for UR runtime installation");
                mInstallersToRun.add(gbcRuntimeInstaller);
            }
        }

        // Run the pending installers, or start GMA if everything is up to date
        if (mInstallersToRun.size() > 0) {
            // The progress layout is set only when there is work; an up-to-date install goes
            // straight to start with no content view.
            setContentView(R.layout.gma_activity_startup);
            mProgressBar = (ProgressBar) findViewById(R.id.startupProgressBar);
            mProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN);
            // Each installer gets 100 units of the bar, so two queued installers give a maximum of
            // 200.
            mProgressBar.setMax(mInstallersToRun.size() * 100);
            mInstallersInitialCount = mInstallersToRun.size();

            mHandler.sendEmptyMessage(PROCESS_NEXT_INSTALLER);
        } else {
            mHandler.sendEmptyMessage(PROCESS_START);
        }
    }

    /**
     * Start GMA, i.e. start the ConnectivityService or pass it the startup parameters
     */
    private void start() {
        Log.v("private void start()");

        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();

        // When getInstance returns null, the service is started with the extras, or Bundle.EMPTY
        // when the intent has none, under the STARTUP_PARAMETERS key.
        final ConnectivityService connectivityService = ConnectivityService.getInstance();
        if (connectivityService == null) {
            final Intent service = new Intent(Startup.this,  ConnectivityService.class);
            service.putExtra("STARTUP_PARAMETERS", bundle == null ? Bundle.EMPTY : bundle);
            startService(service);
        } else {
            // A running service takes the parameters only when it is not in auto-start mode;
            // otherwise they are logged and dropped.
            if (!connectivityService.isAutoStart()) {
                connectivityService.parseStartupParameters(bundle == null ? Bundle.EMPTY : bundle);
            } else {
                Log.i("Package contains an auto-start application. You haven't right to send startup options");
            }
        }

        finish();
        READY = true;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        Log.v("public boolean handleMessage(msg='", msg, "')");

        switch (msg.what) {
            case PROCESS_NEXT_INSTALLER:
                // Reaching an empty queue here means every installer reported success, because a
                // failure clears pending messages and posts nothing more.
                if (mInstallersToRun.isEmpty()) {
                    Log.d("[MONITOR][INSTALLER] Installation ended");
                    mHandler.sendEmptyMessage(PROCESS_START);
                } else {
                    final AbstractInstaller installer = mInstallersToRun.pop();
                    Log.d("[MONITOR][INSTALLER] Installing ", installer.getName());
                    // The chain continues only when this installer calls onFinish.
                    installer.execute(Startup.this);
                }
                break;

            case PROCESS_START:
                start();
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onFinish(final AbstractInstaller installer, final boolean state) {
        Log.v("public void onFinish(state='", state, "')");
        Log.d("[MONITOR][INSTALLER] ", installer.getName(), " finished to install");

        // Everything's ok, process the next installer
        if (state) {
            mHandler.sendEmptyMessage(PROCESS_NEXT_INSTALLER);
        } else {
            // Something went wrong, stop processing the installers and show an error
            showErrorDialog("Something went wrong when installing " + installer.getName());
            // Removes any queued PROCESS_NEXT_INSTALLER or PROCESS_START so no further step runs
            // after the failure.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onProgress(final AbstractInstaller installer, final int progress) {
        // runOnUiThread runs the update on the main thread whichever thread reported the progress.
        Log.v("public void onProgress(installer='", installer, "', progress='", progress, "')");

        // Set the UI progress bar to the current progress
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The running installer was already popped, so finished installers number initial
                // count minus remaining minus one. With 3 queued and the second running, 1
                // remains: (3 - 2) * 100 = 100, and the installer's own 0–100 progress is added on
                // top.
                final int initialProgress = (mInstallersInitialCount - (mInstallersToRun.size() + 1)) * 100;
                // The animated setProgress overload exists only from API 24; older releases use
                // the plain setter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mProgressBar.setProgress(initialProgress + progress, true);
                } else {
                    mProgressBar.setProgress(initialProgress + progress);
                }
            }
        });
    }
}
