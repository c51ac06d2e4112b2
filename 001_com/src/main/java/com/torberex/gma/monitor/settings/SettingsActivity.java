/*
 * Settings screen that hosts a preference fragment, finds its preferences by key, gives them icons
 * and ties them to running services. Switch states are seeded from live service state rather than
 * only from stored values. Two broadcast receivers keep those switches in step as the debug
 * service and the remote server start or stop. Every stored change passes through
 * onSharedPreferenceChanged, which validates the URL, starts or stops the debug service, changes
 * the log level, toggles logcat recording or starts and stops the remote server. The change
 * listener is active from onCreate until onPause and again after each onResume, while the
 * receivers live until onDestroy.
 */
package com.torberex.gma.monitor.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.torberex.gma.client.ur.URRuntimeConnectionType;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.graphics.GeneroIconicsDrawable;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.ConnectivityHelper;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.installer.GbcRuntimeInstaller;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.monitor.debug.DebugService;
import com.torberex.gma.vm.server.RemoteFglServer;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * These keys are used both to look up preferences in the fragment and as case labels in
	 * onSharedPreferenceChanged, so a key renamed in one place silently stops that setting from
	 * working.
	 */
	public static final String KEY_PREF_FRONTENDS_TOGGLE_UR = "settings_frontends_toggle_ur_switch";
	public static final String KEY_PREF_UR_RUNTIME_CONNECTION_TYPE = "settings_ur_runtime_connection_type_list";
	public static final String KEY_PREF_UR_EXTERNAL_HTTP_URL = "settings_ur_external_http_server_url";
	public static final String KEY_PREF_ADVANCED_TOGGLE_DEBUG_SERVICE = "settings_advanced_toggle_debug_service_switch";
	public static final String KEY_PREF_ADVANCED_TOGGLE_LOG_VERBOSITY = "settings_advanced_toggle_log_verbosity_switch";
	public static final String KEY_PREF_ADVANCED_TOGGLE_RECORD_LOGCAT = "settings_advanced_toggle_record_logcat_switch";
	public static final String KEY_PREF_ADVANCED_TOGGLE_FGL_SERVICES = "settings_advanced_toggle_fgl_service_switch";
	public static final String KEY_PREF_ADVANCED_CLEAR_COOKIES = "settings_advanced_clear_cookies";
	public static final String KEY_PREF_ADVANCED_CLEAR_CACHE = "settings_advanced_clear_cache";
	public static final String KEY_PREF_SECURITY_MANAGE_CERTIFICATES = "settings_security_manage_allowed_certificates";

	private SharedPreferences mSharedPreferences;
	private BroadcastReceiver mRemoteFglServerReceiver;
	private BroadcastReceiver mDebugServiceReceiver;

	private EditTextPreference mUrHttpServerUrlSwitch;
	/**
	 * Held as a field because onSharedPreferenceChanged enables or disables it whenever the debug
	 * service switch flips, and the debug receiver also updates it.
	 */
	private SwitchPreference mAdvancedToggleRecordLogcatSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.v( "protected void onCreate(savedInstanceState='", savedInstanceState, "')" );

		// The fragment inflates its preferences in its own onCreate, which runs only once this
		// transaction executes, so the lookups below depend on the executePendingTransactions
		// call.
		SettingsPreferencesFragment settingsPreferenceFragment = new SettingsPreferencesFragment();
		getFragmentManager().beginTransaction().replace( android.R.id.content, settingsPreferenceFragment ).commit();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences( this );
		// Registered before the switches are seeded below, so a setChecked that changes a stored
		// value can re-enter onSharedPreferenceChanged and act on it.
		mSharedPreferences.registerOnSharedPreferenceChangeListener( this );

		// To be sure the resources (ListPreference, etc ...) are not null
		getFragmentManager().executePendingTransactions();

		// 50 dp converted to pixels: density 2.0 gives 100 px and density 1.5 gives 75 px. Every
		// icon in onCreate uses this size; the error dialog icon does not.
		final int iconSize = Math.round( 50 * getResources().getDisplayMetrics().density );

		// Each key must resolve to a preference of the cast type; otherwise the setIcon and
		// setChecked calls below fail.
		final SwitchPreference urSwitch = (SwitchPreference)settingsPreferenceFragment.findPreference( KEY_PREF_FRONTENDS_TOGGLE_UR );
		final ListPreference urRuntimeConnectionTypeList = (ListPreference)settingsPreferenceFragment.findPreference( KEY_PREF_UR_RUNTIME_CONNECTION_TYPE );
		mUrHttpServerUrlSwitch = (EditTextPreference)settingsPreferenceFragment.findPreference( KEY_PREF_UR_EXTERNAL_HTTP_URL );
		final SwitchPreference advancedToggleDebugServiceSwitch = (SwitchPreference)settingsPreferenceFragment.findPreference( KEY_PREF_ADVANCED_TOGGLE_DEBUG_SERVICE );
		final SwitchPreference advancedToggleLogVerbositySwitch = (SwitchPreference)settingsPreferenceFragment.findPreference( KEY_PREF_ADVANCED_TOGGLE_LOG_VERBOSITY );
		mAdvancedToggleRecordLogcatSwitch = (SwitchPreference)settingsPreferenceFragment.findPreference( KEY_PREF_ADVANCED_TOGGLE_RECORD_LOGCAT );
		final SwitchPreference advancedToggleFglServicesSwitch = (SwitchPreference)settingsPreferenceFragment.findPreference( KEY_PREF_ADVANCED_TOGGLE_FGL_SERVICES );
		final Preference advancedClearCookies = (Preference)settingsPreferenceFragment.findPreference( KEY_PREF_ADVANCED_CLEAR_COOKIES );
		final Preference advancedClearCache = (Preference)settingsPreferenceFragment.findPreference( KEY_PREF_ADVANCED_CLEAR_CACHE );
		final Preference manageCertificates = (Preference)settingsPreferenceFragment.findPreference( KEY_PREF_SECURITY_MANAGE_CERTIFICATES );


		mUrHttpServerUrlSwitch.setIcon(
			new GeneroIconicsDrawable( SettingsActivity.this ).icon( MaterialDesignIconic.Icon.gmi_dns )
				.color( ActivityHelper.getColor( SettingsActivity.this, R.color.accent ) ).sizePx( iconSize ) );

		urSwitch.setIcon(
			new GeneroIconicsDrawable( SettingsActivity.this ).icon( MaterialDesignIconic.Icon.gmi_view_web )
				.color( ActivityHelper.getColor( SettingsActivity.this, R.color.accent ) ).sizePx( iconSize ) );

		urRuntimeConnectionTypeList.setIcon(
			new GeneroIconicsDrawable( SettingsActivity.this ).icon( MaterialDesignIconic.Icon.gmi_cloud_circle )
				.color( ActivityHelper.getColor( SettingsActivity.this, R.color.accent ) ).sizePx( iconSize ) );

		new GbcRuntimeInstaller( SettingsActivity.this );

		// The order of this list fixes both the displayed titles and the stored values: index 0 is
		// DEFAULT and index 1 is HTTP.
		final List<URRuntimeConnectionType> runtimeConnectionTypeList = new ArrayList<>();

		runtimeConnectionTypeList.add( URRuntimeConnectionType.DEFAULT );
		runtimeConnectionTypeList.add( URRuntimeConnectionType.HTTP );

		final String[] runtimeConnectionTypeListTitle = new String[runtimeConnectionTypeList.size()];
		final String[] runtimeConnectionTypeListValues = new String[runtimeConnectionTypeList.size()];

		// indexOf gives each element's position, which is correct only while the list holds no
		// duplicates.
		for( final URRuntimeConnectionType connectionType : runtimeConnectionTypeList )
			runtimeConnectionTypeListTitle[runtimeConnectionTypeList.indexOf( connectionType )] = connectionType.getText( this );

		// Stored values are enum names, so a saved string maps back to its constant with valueOf.
		for( final URRuntimeConnectionType connectionType : runtimeConnectionTypeList )
			runtimeConnectionTypeListValues[runtimeConnectionTypeList.indexOf( connectionType )] = connectionType.name();

		urRuntimeConnectionTypeList.setEntries( runtimeConnectionTypeListTitle );
		urRuntimeConnectionTypeList.setEntryValues( runtimeConnectionTypeListValues );
		urRuntimeConnectionTypeList.setDefaultValue( URRuntimeConnectionType.DEFAULT.name() );

		// Reflects whether the service runs now, not the stored value, so a stale stored true is
		// overwritten with false.
		advancedToggleDebugServiceSwitch.setChecked( DebugService.isRunning() );
		advancedToggleDebugServiceSwitch.setIcon(
			new GeneroIconicsDrawable( SettingsActivity.this ).icon( MaterialDesignIconic.Icon.gmi_bug )
				.color( ActivityHelper.getColor( SettingsActivity.this, R.color.accent ) ).sizePx( iconSize ) );

		// Checked means LOG_LEVEL is INFO; onSharedPreferenceChanged sets INFO when this is
		// checked and DEBUG when it is unchecked.
		advancedToggleLogVerbositySwitch.setChecked( Log.LOG_LEVEL == android.util.Log.INFO );
		advancedToggleLogVerbositySwitch.setIcon(
			new GeneroIconicsDrawable( SettingsActivity.this ).icon( MaterialDesignIconic.Icon.gmi_assignment )
				.color( ActivityHelper.getColor( SettingsActivity.this, R.color.accent ) ).sizePx( iconSize ) );

		// The && short-circuits, so getInstance() is consulted only while the service runs;
		// recording can be toggled only in that state.
		mAdvancedToggleRecordLogcatSwitch.setChecked( DebugService.isRunning() && DebugService.getInstance().isRecordingLogcat() );
		mAdvancedToggleRecordLogcatSwitch.setEnabled( DebugService.isRunning() );
		mAdvancedToggleRecordLogcatSwitch.setIcon(
			new GeneroIconicsDrawable( SettingsActivity.this ).icon( MaterialDesignIconic.Icon.gmi_play_circle )
				.color( ActivityHelper.getColor( SettingsActivity.this, R.color.accent ) ).sizePx( iconSize ) );

		advancedToggleFglServicesSwitch.setChecked( ConnectivityHelper.isRemoteFglServerRunning() );
		advancedToggleFglServicesSwitch.setIcon(
			new GeneroIconicsDrawable( SettingsActivity.this ).icon( MaterialDesignIconic.Icon.gmi_layers )
				.color( ActivityHelper.getColor( SettingsActivity.this, R.color.accent ) ).sizePx( iconSize ) );

		advancedClearCookies.setIcon(
			new GeneroIconicsDrawable( SettingsActivity.this ).icon( MaterialDesignIconic.Icon.gmi_collection_text )
				.color( ActivityHelper.getColor( SettingsActivity.this, R.color.accent ) ).sizePx( iconSize ) );

		// Returning true from each click listener marks the click as handled.
		advancedClearCookies.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference p )
			{
				Log.v( "public boolean onPreferenceClick(preference='", p, "')" );

				NetHelper.clearAllCookies( SettingsActivity.this );
				Boast.showText( SettingsActivity.this, R.string.cookies_cleared, Toast.LENGTH_SHORT );

				return true;
			}
		} );

		advancedClearCache.setIcon(
			new GeneroIconicsDrawable( SettingsActivity.this ).icon( MaterialDesignIconic.Icon.gmi_archive )
				.color( ActivityHelper.getColor( SettingsActivity.this, R.color.accent ) ).sizePx( iconSize ) );

		advancedClearCache.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference p )
			{
				Log.v( "public boolean onPreferenceClick(preference='", p, "')" );

				ActivityHelper.clearCache( SettingsActivity.this );
				return true;
			}
		} );

		manageCertificates.setIcon(
			new GeneroIconicsDrawable( SettingsActivity.this ).icon( MaterialDesignIconic.Icon.gmi_shield_security )
				.color( ActivityHelper.getColor( SettingsActivity.this, R.color.accent ) ).sizePx( iconSize ) );

		manageCertificates.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference p )
			{
				Log.v( "public boolean onPreferenceClick(preference='", p, "')" );

				Intent i = new Intent( SettingsActivity.this, ManageAllowedCertificatesActivity.class );
				startActivity( i );

				return true;
			}
		} );

		// Mirrors IS_STARTED onto the remote server switch; intents with no extras or without that
		// key are ignored.
		mRemoteFglServerReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive( Context context, Intent intent )
			{
				Log.v( "public void onReceive(context='", context, "', intent='", intent, "')" );

				Bundle extras = intent.getExtras();

				if( extras != null )
				{
					if( extras.containsKey( "IS_STARTED" ) )
					{
						final boolean isStarted = extras.getBoolean( "IS_STARTED" );
						advancedToggleFglServicesSwitch.setChecked( isStarted );
					}
				}
			}
		};

		// Local broadcasts stay within this process and must be unregistered through the same
		// LocalBroadcastManager, as onDestroy does.
		LocalBroadcastManager.getInstance( this ).registerReceiver( mRemoteFglServerReceiver, new IntentFilter( "com.torberex.gma.vm.server.RemoteFglServer.RECEIVER_NOTIFICATION" ) );

		mDebugServiceReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive( Context context, Intent intent )
			{
				Log.v( "public void onReceive(context='", context, "', intent='", intent, "')" );

				Bundle extras = intent.getExtras();

				if( extras != null )
				{
					if( extras.containsKey( "IS_STARTED" ) )
					{
						final boolean isStarted = extras.getBoolean( "IS_STARTED" );
						advancedToggleDebugServiceSwitch.setChecked( isStarted );

						// Unchecking verbosity stores false, which, while the listener is
						// registered, sets LOG_LEVEL back to DEBUG.
						if( isStarted )
							mAdvancedToggleRecordLogcatSwitch.setEnabled( true );
						else
						{
							advancedToggleLogVerbositySwitch.setChecked( false );
							mAdvancedToggleRecordLogcatSwitch.setChecked( false );
							mAdvancedToggleRecordLogcatSwitch.setEnabled( false );
						}
					}
					else if( extras.containsKey( "IS_RECORD_LOGCAT_STARTED" ) )
					{
						final boolean isRecordLogcatStarted = extras.getBoolean( "IS_RECORD_LOGCAT_STARTED" );
						mAdvancedToggleRecordLogcatSwitch.setChecked( isRecordLogcatStarted );
					}
				}
			}
		};

		// Registered on the context rather than on LocalBroadcastManager, so onDestroy must
		// unregister it on the context.
		registerReceiver( mDebugServiceReceiver, new IntentFilter( "com.torberex.gma.debugservice.DebugService.RECEIVER" ) );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.v( "protected void onResume()" );

		if( mSharedPreferences != null )
			mSharedPreferences.registerOnSharedPreferenceChangeListener( this );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.v( "protected void onPause()" );

		// The receivers stay registered while paused, so their setChecked calls still change
		// stored values, but no handler runs for those changes until the next resume.
		if( mSharedPreferences != null )
			mSharedPreferences.unregisterOnSharedPreferenceChangeListener( this );

	}

	@Override
	public void onDestroy()
	{
		Log.v( "public void onDestroy()" );

		// The null checks cover an onCreate that ended before these fields were set, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		if( mDebugServiceReceiver != null )
			unregisterReceiver( mDebugServiceReceiver );

		if( mRemoteFglServerReceiver != null )
			LocalBroadcastManager.getInstance( this ).unregisterReceiver( mRemoteFglServerReceiver );

		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
	{
		Log.v( "public void onSharedPreferenceChanged(sharedPreferences='", sharedPreferences, "', key='", key, "')" );

		// Only the keys listed here trigger work; any other key passes through with no effect.
		switch( key )
		{
			// These UR settings are only stored; no immediate action is taken here.
			case KEY_PREF_FRONTENDS_TOGGLE_UR:
			case KEY_PREF_UR_RUNTIME_CONNECTION_TYPE:
			{
				break;
			}

			case KEY_PREF_UR_EXTERNAL_HTTP_URL:
			{
				// With a null default, a missing value counts as invalid, since isValidUrl rejects
				// null and empty strings.
				final String urServerUrl = sharedPreferences.getString( key, null );

				// The invalid value stays stored and only a dialog is shown. For example, "abc"
				// shows the message followed by " (abc)", while an empty value shows the message
				// alone.
				if( !URLUtil.isValidUrl( urServerUrl ) )
					showError( getString( R.string.ur_http_url_isnt_valid ) + ( urServerUrl != null && !urServerUrl.isEmpty() ? " (" + urServerUrl + ")" : "" ) );

				break;
			}

			case KEY_PREF_ADVANCED_TOGGLE_DEBUG_SERVICE:
			{
				final boolean toggle = sharedPreferences.getBoolean( key, false );

				if( toggle )
				{
					// A running service gets no extra start request.
					if( !DebugService.isRunning() )
					{
						Intent intent = new Intent( this, DebugService.class );
						startService( intent );
					}
				}
				else
				{
					// Stopping is requested by a broadcast action rather than by stopService.
					sendBroadcast( new Intent( "com.torberex.gma.debugservice.DebugService.STOP" ) );
				}

				// Set at once from the switch value, before the debug receiver reports the
				// service's actual state.
				mAdvancedToggleRecordLogcatSwitch.setEnabled( toggle );

				break;
			}

			case KEY_PREF_ADVANCED_TOGGLE_LOG_VERBOSITY:
			{
				final boolean toggle = sharedPreferences.getBoolean( key, false );
				Boast.showText( this, getString( toggle ? R.string.log_verbosity_enabled : R.string.log_verbosity_disabled ), Toast.LENGTH_SHORT );
				// Checked gives INFO and unchecked gives DEBUG, matching how onCreate derives the
				// switch state from LOG_LEVEL.
				Log.LOG_LEVEL = toggle ? android.util.Log.INFO : android.util.Log.DEBUG;

				break;
			}

			case KEY_PREF_ADVANCED_TOGGLE_RECORD_LOGCAT:
			{
				// With no running instance, the stored value changes but no recording starts or
				// stops.
				final DebugService debugService = DebugService.getInstance();

				if( debugService != null )
					debugService.recordLogcat( sharedPreferences.getBoolean( key, false ) );

				break;
			}

			case KEY_PREF_ADVANCED_TOGGLE_FGL_SERVICES:
			{
				final ConnectivityService connectivityService = ConnectivityService.getInstance();

				if( connectivityService == null )
				{
					Boast.showText( this, R.string.connectivity_service_isnt_available, Toast.LENGTH_SHORT );
					// The stored value stays changed even though nothing was started or stopped;
					// return and break behave alike here because this is the last case.
					return;
				}

				if( sharedPreferences.getBoolean( key, false ) )
				{
					// Skipped when the server already runs, for example when the change came from
					// the receiver checking the switch for a server that has just started.
					if( !ConnectivityHelper.isRemoteFglServerRunning() )
					{
						try
						{
							connectivityService.startRemoteFglServer();
						}
						catch( IOException e )
						{
							Log.e( e );
							// The switch stays checked after a failed start; the exception message
							// fills the string's placeholder.
							Boast.showText( this, getString( R.string.couldnt_start_remote_fgl_server, e.getMessage() ), Toast.LENGTH_SHORT );
						}
					}
				}
				else
				{
					final RemoteFglServer remoteFglServer = connectivityService.getRemoteFglServer();

					if( remoteFglServer != null )
						remoteFglServer.stop();
					else
						Boast.showText( this, R.string.remote_fgl_server_isnt_available, Toast.LENGTH_SHORT );
				}

				break;
			}
		}
	}

	/**
	 * Shows an alert with a single OK button that dismisses it; only the invalid UR URL case calls
	 * this. The icon has no explicit size, unlike the preference icons.
	 */
	private void showError( String message )
	{
		Log.v( "private void showError(message='", message, "')" );

		AlertDialog.Builder builder = new AlertDialog.Builder( this );

		builder.setIcon( new GeneroIconicsDrawable( this ).icon( MaterialDesignIconic.Icon.gmi_alert_circle ).color( ActivityHelper.getColor( this, R.color.accent ) ) );
		builder.setTitle( R.string.error );
		builder.setMessage( message );
		builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				Log.v( "public void onClick(dialog='", dialog, "', which='", which, "')" );

				dialog.dismiss();
			}
		} );

		builder.show();
	}
}
