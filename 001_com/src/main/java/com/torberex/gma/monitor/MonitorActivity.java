/*
 * Hosts the monitor screen: a list of launch actions (demo, server URL, embedded apps, settings,
 * about, and an optional extension test) above a list of status events that say where the remote
 * FGL server listens. The screen is tied to ConnectivityService. onCreate starts the service and
 * closes the screen when no instance exists, onResume closes the screen once the service is gone,
 * and finish stops the service. Event rows are rebuilt from scratch by generateEvents on each
 * resume and on every server or connectivity broadcast. Server URLs all go through launchUrl,
 * whether typed, picked from a history kept in shared preferences, or read back from a barcode
 * scanner in onActivityResult.
 */
package com.torberex.gma.monitor;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberex.gma.client.widgets.AlertDialog;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.AppCompatRequestPermissionsActivity;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.graphics.GeneroIconicsDrawable;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.ConnectivityHelper;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.core.helpers.NotificationsHelper;
import com.torberex.gma.extension.v1.ActivityPermissionsHelper;
import com.torberex.gma.extension.v1.IPermissionsRequester;
import com.torberex.gma.monitor.settings.SettingsActivity;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class MonitorActivity extends AppCompatRequestPermissionsActivity {
    /**
     * Name of the shared-preferences file used as URL history. Each key is a launched server URL,
     * and its value is the time in milliseconds when it was saved.
     */
    private static final String RUN_ON_SERVER_URLS = "RUN_ON_SERVER_URLS";
    /**
     * Intent action for an external barcode scanner. Its result arrives in onActivityResult, whose
     * extras are read with the two keys below.
     */
    private static final String SCAN_INTENT_ACTION = "com.google.zxing.client.android.SCAN";
    private static final String SCAN_RESULT = "SCAN_RESULT";
    private static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";
    /**
     * Fully qualified class name of an optional activity. The extension action is only listed when
     * this class is found at run time, and the class is then loaded reflectively on click.
     */
    private static final String TEXT_EXTENSION_PACKAGE_CLASS = "com.meldazo.extension.activities.TestExtensionActivity";

    /**
     * Holds both the action rows and the event rows. It is created in onCreate only when the
     * recycler view is found, and it is refilled by generateEvents.
     */
    private MonitorRecyclerViewAdapter mMonitorRecyclerViewAdapter;
    /**
     * Both receivers stay null until registerBroadcasts runs, which onCreate skips when it returns
     * early, so onDestroy checks them before unregistering.
     */
    private BroadcastReceiver mRemoteFglServerReceiver;
    private BroadcastReceiver mConnectivityStateChangedReceiver;

    //
    // Activity lifecycle
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(
                "protected void onCreate(savedInstanceState='", savedInstanceState,
                "')"
        );

        // Without a running service the monitor has nothing to show, so the activity closes and
        // starts the service instead. finish() is called while getInstance() is still null, so the
        // overridden finish() skips its stopService branch and leaves the service started just
        // below alone.
        if (ConnectivityService.getInstance() == null) {
            Log.d("[MONITOR] Connectivity service not running");

            finish();

            // Start the connectivity service
            Intent serviceIntent = new Intent(this, ConnectivityService.class);
            serviceIntent.putExtra(
                    "STARTUP_PARAMETERS", Bundle.EMPTY);
            startService(serviceIntent);
            return;
        }

        setContentView(R.layout.gma_activity_monitor);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.monitorCollapsingToolBar);
        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setTitle(getString(R.string.activity_monitor_title,
                                                       getString(R.string.deploy_package_title)));
        }

        // All action setup depends on this view; if the layout lacks it, no adapter is created.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.monitorRecyclerView);
        if (recyclerView != null) {
            // A fixed size lets the list skip re-measuring itself when rows change, and padding is
            // not clipped so rows can scroll into it.
            recyclerView.setHasFixedSize(true);
            recyclerView.setClipToPadding(false);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);

            mMonitorRecyclerViewAdapter = new MonitorRecyclerViewAdapter(this);

            // Each action row gets a label, an icon tinted with the accent colour and a click
            // handler. Rows appear in the order they are added below.
            MonitorActionItem startDemoItem = new MonitorActionItem();
            startDemoItem.setText(getString(R.string.start_demo));
            startDemoItem.setDrawable(new GeneroIconicsDrawable(this).icon(MaterialDesignIconic.Icon.gmi_globe).color(ActivityHelper.getColor(this, R.color.accent)));
            startDemoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("public void onClick(v='", v, "')");
                    // Launches a fixed demo application URL through the same HTTP connection path
                    // as user-entered URLs.
                    launchUrl("https://demo.example/gas/ua/r/phonemain");
                }
            });

            MonitorActionItem runHttpItem = new MonitorActionItem();
            runHttpItem.setText(getString(R.string.connection_type_http));
            runHttpItem.setDrawable(new GeneroIconicsDrawable(this).icon(MaterialDesignIconic.Icon.gmi_cloud).color(ActivityHelper.getColor(this, R.color.accent)));
            runHttpItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("public void onClick(v='", v, "')");
                    // Opens the dialog for typing, scanning or choosing a server URL.
                    runOnServer();
                }
            });

            MonitorActionItem runEmbeddedItem = new MonitorActionItem();
            runEmbeddedItem.setText(getString(R.string.connection_type_embedded));
            runEmbeddedItem.setDrawable(new GeneroIconicsDrawable(this).icon(MaterialDesignIconic.Icon.gmi_play_circle).color(ActivityHelper.getColor(this, R.color.accent)));
            runEmbeddedItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("public void onClick(v='", v, "')");
                    // From API 23, storage access is granted at run time, so read and write
                    // permissions are both requested before the embedded browser opens. Older
                    // versions skip the request and go straight on.
                    if (Build.VERSION.SDK_INT >= 23) {
                        ActivityPermissionsHelper.askForPermissions(MonitorActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new IPermissionsRequester() {
                            @Override
                            public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                                Log.v("public void onPermissionResult(requestCode='", requestCode, "', permissions='", permissions, "', grantResults='", grantResults, "')");
                            }

                            @Override
                            public void onPermissionGranted(int requestCode, String... permissions) {
                                Log.v("public void onPermissionGranted(permissions='", permissions, "')");
                                // Proceeds only when both requested permissions arrive in the same
                                // granted callback; a partial grant does nothing here.
                                if (permissions.length == 2) {
                                    createStaticFoldersAndStartBrowser();
                                }
                            }

                            @Override
                            public void onPermissionDenied(int requestCode, String... permissions) {
                                // A denial only logs, and the user stays on the monitor.
                                Log.v("public void onPermissionDenied(permissions='", permissions, "')");
                                Log.e("Permission '" + Manifest.permission.WRITE_EXTERNAL_STORAGE + ", " + Manifest.permission.READ_EXTERNAL_STORAGE + "' has been denied. Couldn't read or write to external storage");
                            }
                        });
                    } else {
                        createStaticFoldersAndStartBrowser();
                    }
                }
            });

            MonitorActionItem settingsItem = new MonitorActionItem();
            settingsItem.setText(getString(R.string.settings));
            settingsItem.setDrawable(new GeneroIconicsDrawable(this).icon(MaterialDesignIconic.Icon.gmi_settings).color(ActivityHelper.getColor(this, R.color.accent)));
            settingsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("public void onClick(v='", v, "')");
                    Intent intent = new Intent(MonitorActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }
            });

            MonitorActionItem aboutItem = new MonitorActionItem();
            aboutItem.setText(getString(R.string.about));
            aboutItem.setDrawable(new GeneroIconicsDrawable(this).icon(MaterialDesignIconic.Icon.gmi_info).color(ActivityHelper.getColor(this, R.color.accent)));
            aboutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("public void onClick(v='", v, "')");
                    Intent intent = new Intent(MonitorActivity.this, AboutActivity.class);
                    startActivity(intent);
                }
            });

            // Launch actions are added first, then settings and about, then the optional extension
            // action.
            mMonitorRecyclerViewAdapter.addAction(startDemoItem);
            mMonitorRecyclerViewAdapter.addAction(runHttpItem);
            mMonitorRecyclerViewAdapter.addAction(runEmbeddedItem);

            mMonitorRecyclerViewAdapter.addAction(settingsItem);
            mMonitorRecyclerViewAdapter.addAction(aboutItem);

            // The class is checked here and looked up again on click. A ClassNotFoundException at
            // click time is shown as a toast rather than thrown.
            if (ActivityHelper.hasClass(TEXT_EXTENSION_PACKAGE_CLASS)) {
                MonitorActionItem testExtensionItem = new MonitorActionItem();
                testExtensionItem.setText("Test extension");
                testExtensionItem.setDrawable(
                        new GeneroIconicsDrawable(this)
                                .icon(MaterialDesignIconic.Icon.gmi_collection_plus)
                                .color(ActivityHelper.getColor(this, R.color.accent))
                );
                testExtensionItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("public void onClick(v='", v, "')");
                        try {
                            Intent testExtensionActivityIntent = new Intent(
                                    MonitorActivity.this,
                                    Class.forName(TEXT_EXTENSION_PACKAGE_CLASS)
                            );
                            startActivity(testExtensionActivityIntent);
                        } catch (ClassNotFoundException e) {
                            Boast.showText(MonitorActivity.this, e.getMessage());
                        }
                    }
                });
                mMonitorRecyclerViewAdapter.addAction(testExtensionItem);
            }

            // The adapter is attached after every action is added, so the first layout already
            // shows the full list.
            recyclerView.setAdapter(mMonitorRecyclerViewAdapter);
        }

        // Receivers are registered only on this path, after the service check.
        registerBroadcasts();
    }

    //
    // LifeCycle
    //
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(
                "public void onActivityResult(resultCode='", resultCode,
                "', data='", data,
                "')"
        );
        // Only the barcode scan result is expected here, so requestCode is not checked. A success
        // launches the scanned text as a URL, a cancel is silent, and any other result code is
        // reported in a toast.
        if (resultCode == RESULT_OK) {
            String contents = data.getStringExtra(SCAN_RESULT);
            String format = data.getStringExtra(SCAN_RESULT_FORMAT);
            Log.d("onActivityResult RESULT: " + contents);
            Log.d("onActivityResult FORMAT: " + format);
            launchUrl(contents);
        }
        else if (resultCode != RESULT_CANCELED) {
            Boast.showText(this, "Error with barcode scanner, code: " + resultCode, Toast.LENGTH_LONG);
        }
    }

    private void createStaticFoldersAndStartBrowser() {
        Log.v("private void createStaticFoldersAndStartBrowser()");
        // Static folders are created first so they exist before the browser activity starts. The
        // no-history flag keeps the browser out of the back stack once the user leaves it.
        Path.createStaticFolders(this);

        Intent intent = new Intent(this, ApplicationsBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("protected void onStart()");
        // Focus is requested for the list each time the activity becomes visible.
        View monitorRecyclerView = findViewById(R.id.monitorRecyclerView);
        if (monitorRecyclerView != null) {
            monitorRecyclerView.requestFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("protected void onResume()");
        // The service may stop while the activity is in the background, and without it there is
        // nothing to monitor. Otherwise the event rows are rebuilt to reflect the current server
        // and network state.
        if (ConnectivityService.getInstance() == null) {
            // Abort the monitor display when we don't have any service any more
            finish();
        } else {
            generateEvents();
        }
    }

    /**
     * Rebuilds the event rows from scratch. It clears them, then adds in order an optional
     * Wi-Fi-off row, an optional emulator hint row, and finally the status row that says where the
     * server listens or that it is not running. Because it runs on every resume and from both
     * receivers, the clear must come before any add, or rows would pile up.
     */
    private void generateEvents() {
        Log.v("private void generateEvents()");
        ConnectivityService serviceLocal = ConnectivityService.getInstance();

        mMonitorRecyclerViewAdapter.clearEvents();

        // One listener is shared by all event rows. It shows the clicked row's text in a dialog,
        // reading it back from the row's own text view.
        View.OnClickListener generateEventsOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("public void onClick(v='", v, "')");

                String title = getString(R.string.monitor_events_title);
                AlertDialog dialog = new AlertDialog(MonitorActivity.this);
                // Drops the final character of the title resource, so a title of n characters is
                // shown as its first n-1.
                dialog.setTitle(title.substring(0, title.length() - 1));
                dialog.setMessage(((TextView) v.findViewById(R.id.monitorListItemEventText)).getText());
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };

        // Despite its name, this holds the status message shown in the last row, not a launchable
        // URL.
        String url;
        if (ConnectivityHelper.isRemoteFglServerRunning()) {

            // -1 means no port is known. It stays -1 when the service instance has gone, and that
            // selects the not-running message below.
            int port = -1;
            if (serviceLocal != null) {
                port = serviceLocal.getRemoteFglServer().getServerSocket().getLocalPort();
            }

            // A null address means no usable network address was found. A Wi-Fi-off row is added
            // and the message falls back to localhost.
            String formatHostname = NetHelper.getHostIpAddress(this);
            if (formatHostname == null) {
                // We are in case which we don't have any wifi access point connected and 0.0.0.0 address exist
                MonitorEventItem wifiItem = new MonitorEventItem();
                wifiItem.setText(getResources().getText(R.string.wifi_off).toString());
                wifiItem.setOnClickListener(generateEventsOnClickListener);
                mMonitorRecyclerViewAdapter.addEvent(wifiItem);
                formatHostname = "localhost";
            }

            if (port != -1) {
                url = getString(R.string.waiting_genero_vm_on, formatHostname + ":" + port);
                // A product name containing sdk or vbox is treated as an emulator, and an extra
                // row explains how to reach the server from the host. The checks are exclusive, so
                // at most one such row is added.
                if (Build.PRODUCT.contains("sdk")) {
                    MonitorEventItem emulatorItem = new MonitorEventItem();
                    emulatorItem.setText(getString(R.string.emulator_redirection));
                    emulatorItem.setOnClickListener(generateEventsOnClickListener);
                    mMonitorRecyclerViewAdapter.addEvent(emulatorItem);
                } else if (Build.PRODUCT.contains("vbox")) {
                    MonitorEventItem genyMotionItem = new MonitorEventItem();
                    genyMotionItem.setText(getString(R.string.genymotion_address));
                    genyMotionItem.setOnClickListener(generateEventsOnClickListener);
                    mMonitorRecyclerViewAdapter.addEvent(genyMotionItem);
                }
            } else {
                url = "FGL service isn't running";
            }
        } else {
            url = "FGL service isn't running";
        }

        // Every path ends here, so the status row is added last, after any hint rows.
        MonitorEventItem eventItem = new MonitorEventItem();
        eventItem.setText(url);
        eventItem.setOnClickListener(generateEventsOnClickListener);
        mMonitorRecyclerViewAdapter.addEvent(eventItem);
    }

    /**
     * Both receivers only rebuild the events. The server notification arrives through
     * LocalBroadcastManager within this process, while connectivity changes are system broadcasts
     * registered on the context. Each receiver must be unregistered through the same channel in
     * onDestroy.
     */
    private void registerBroadcasts() {
        Log.v("private void registerBroadcasts()");
        mRemoteFglServerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.v(
                        "public void onReceive(context='", context,
                        "', intent='", intent,
                        "')"
                );

                generateEvents();
            }
        };

        mConnectivityStateChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.v(
                        "public void onReceive(context='", context,
                        "', intent='", intent,
                        "')"
                );

                generateEvents();
            }
        };

        IntentFilter remoteFglServerIntentFilter = new IntentFilter("com.torberex.gma.vm.server.RemoteFglServer.RECEIVER_NOTIFICATION");
        IntentFilter connectivityStateChangedIntentFilter = new IntentFilter();
        connectivityStateChangedIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        LocalBroadcastManager.getInstance(this).registerReceiver(mRemoteFglServerReceiver, remoteFglServerIntentFilter);
        super.registerReceiver(mConnectivityStateChangedReceiver, connectivityStateChangedIntentFilter);
    }

    /**
     * Closing the monitor also stops the connectivity service when an instance exists, so leaving
     * the screen shuts the service down with it.
     */
    @Override
    public void finish() {
        Log.v("public void finish()");
        if (ConnectivityService.getInstance() != null) {
            // Stop the connectivity service
            Intent serviceIntent = new Intent(this, ConnectivityService.class);
            stopService(serviceIntent);
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("public void onDestroy()");
        // Finalize the connectivity monitor broadcast receiver
        if (mRemoteFglServerReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRemoteFglServerReceiver);
        }
        // This receiver was registered on the context, not through LocalBroadcastManager, so it is
        // removed the same way.
        if (mConnectivityStateChangedReceiver != null) {
            super.unregisterReceiver(mConnectivityStateChangedReceiver);
        }
    }

    //
    // Utils
    //
    private void launchUrl(String url) {
        Log.v("private void launchUrl(url='", url, "')");
        try {
            // Builds an HTTP connection on the running service and starts it. When the connection
            // closes with recorded exceptions, they are reported through a notification. Text that
            // does not parse as a URL is caught and shown as a toast, so callers can pass raw user
            // or scanner text.
            new HttpDvmConnection.Builder(ConnectivityService.getInstance(), new URL(url)).setOnConnectionStateChanged(new AbstractDvmConnection.OnConnectionStateChanged() {
                @Override
                public void onConnectionClosed(AbstractDvmConnection connection) {
                    Log.v("public void onConnectionClosed(abstractDvmConnection='", connection, "')");
                    if (connection.raisedExceptions()) {
                        NotificationsHelper.onException((HttpDvmConnection) connection);
                    }
                }
            }).start();
        } catch (MalformedURLException malformedURLException) {
            Boast.showText(this, R.string.malformed_url, Toast.LENGTH_LONG);
        }
    }

    /**
     * Shows the server URL dialog: a text field that suggests entries from the saved history, a
     * list of the same history, and Scan, OK and Cancel buttons. The history list loaded here is
     * shared by both adapters and all listeners, so any change to it is seen everywhere in the
     * dialog.
     */
    private void runOnServer() {
        final SharedPreferences sharedPreferences = MonitorActivity.this.getSharedPreferences(RUN_ON_SERVER_URLS, Context.MODE_PRIVATE);
        final List<String> runOnServerUrlHistory = new ArrayList<>();

        //noinspection unchecked
        final Map<String, Long> sharedPreferenceUrlMap = (Map<String, Long>) sharedPreferences.getAll();
        Set<String> sharedPreferenceUrlSet = new TreeSet<>(sharedPreferenceUrlMap.keySet());
        runOnServerUrlHistory.addAll(sharedPreferenceUrlSet);

        // Declared final so the list's tap listener can dismiss it after launching.
        final AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.setTitle(R.string.app_url);

        final LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.gma_monitor_run_on_server, null);

        // Autocomplete adapter whose rows come from its own filtered list rather than from the
        // ArrayAdapter's backing list, which is empty. This is why getCount and getItem are
        // overridden.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1) {

            private LinkedList<String> mFilteredHistory = new LinkedList<>();

            @Override
            public Filter getFilter() {
                return new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        Log.v("protected FilterResults performFiltering(constraint='", constraint, "')");
                        FilterResults filterResults = new FilterResults();

                        LinkedList<String> filteredHistory = new LinkedList<>();
                        for (String item : runOnServerUrlHistory) {
                            if (item.contains(constraint)) {
                                filteredHistory.addFirst(item);
                            }
                        }

                        filterResults.values = filteredHistory;
                        filterResults.count = filteredHistory.size();

                        return filterResults;
                    }

                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        Log.v("protected void publishResults(constraint='", constraint, "', results='", results, "')");
                        // Null values keep the previous suggestions, and an empty result
                        // invalidates the dropdown instead of refreshing it.
                        if (results.values != null) {
                            //noinspection unchecked
                            mFilteredHistory = (LinkedList<String>) results.values;
                        }
                        if (results.count > 0) {
                            notifyDataSetChanged();
                        } else {
                            notifyDataSetInvalidated();
                        }
                    }
                };
            }

            @Override
            public int getCount() {
                return mFilteredHistory.size();
            }

            @Override
            public String getItem(int position) {
                return mFilteredHistory.get(position);
            }
        };

        // History list shown in the dialog body in light grey text. ArrayAdapter keeps the given
        // list as its data, so removing from runOnServerUrlHistory and then notifying refreshes
        // the rows.
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, runOnServerUrlHistory) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(Color.LTGRAY);
                return textView;
            }
        };

        // Both views come from the inflated layout, which becomes the dialog body through setView
        // below.
        final AutoCompleteTextView textView = (AutoCompleteTextView) layout.findViewById(R.id.runOnServerUrl);
        final ListView listView = (ListView) layout.findViewById(R.id.runOnServerList);

        // AutoCompleteTextView treats a threshold below 1 as 1, so suggestions start after the
        // first typed character.
        textView.setThreshold(0);
        textView.setAdapter(adapter);
        textView.setText("");
        textView.setHint("http://");

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("public void onItemClick(parent='", parent, "', view='", view, "', position='", position, "', id='", id, "')");
                // A tap launches the stored URL unchanged and closes the outer dialog.
                launchUrl(runOnServerUrlHistory.get(position));
                alertDialog.dismiss();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("public boolean onItemLongClick(parent='", parent, "', view='", view, "', position='", position, "', id='", id, "')");
                // A confirmation dialog removes the entry from both the preferences and the
                // in-memory list, then refreshes the list view. Returning true below marks the
                // long press as handled.
                final String gasUrlToRemove = runOnServerUrlHistory.get(position);

                AlertDialog alertDialog = new AlertDialog(MonitorActivity.this, "Remove GAS URL", "Do you want to remove the GAS url '" + gasUrlToRemove + "'");

                alertDialog.setIcon(new GeneroIconicsDrawable(MonitorActivity.this).icon(MaterialDesignIconic.Icon.gmi_delete).color(ActivityHelper.getColor(MonitorActivity.this, R.color.accent)));

                alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
                        dialog.dismiss();
                    }
                });
                alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.remove(gasUrlToRemove);
                        editor.apply();
                        runOnServerUrlHistory.remove(gasUrlToRemove);
                        listAdapter.notifyDataSetChanged();
                    }
                });
                alertDialog.show();
                return true;
            }
        });

        alertDialog.setView(layout);
        // Scan starts the external scanner with request code 0, and its result is delivered to
        // onActivityResult, which launches the scanned URL. When no app handles the action, a
        // toast is shown instead.
        alertDialog.setNeutralButton(R.string.scan, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
                try {
                    Intent intent = new Intent(SCAN_INTENT_ACTION);
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    // on catching the exception Display an message box for Barcode Scanner installation
                    Boast.showText(MonitorActivity.this, "Zxing Barcode Scanner application isn't installed. Please install it from the PlayStore", Toast.LENGTH_LONG);
                }
            }
        });
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
                dialog.dismiss();
                String url = textView.getText().toString();
                if (!url.isEmpty()) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    launchUrl(url);
                    // Only URLs not already in the history are stored, keyed by URL with the
                    // current time in milliseconds. The in-memory history is not updated, so the
                    // new entry appears the next time the dialog opens.
                    if (!runOnServerUrlHistory.contains(url)) {
                        final SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong(url, System.currentTimeMillis());
                        editor.apply();
                    }
                }
                // Hide the soft keyboard later on
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        ActivityHelper.hideSoftKeyboard(MonitorActivity.this);
                    }
                });
            }
        });
        // Cancel only closes the dialog and hides the keyboard; nothing is saved or launched.
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
                dialog.dismiss();
                // Hide the soft keyboard later on
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        ActivityHelper.hideSoftKeyboard(MonitorActivity.this);
                    }
                });
            }
        });
        // The dialog is shown last, after its view and all three buttons are set.
        alertDialog.show();
    }
}
