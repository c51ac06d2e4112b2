/*
 * Builds a three-tab About screen: product name and locale, license text read from an asset, and
 * package details with a button that sends debug information. The details list is computed once in
 * onCreate and reused both as the visible text and as the body of the send intent. Clicking Send
 * creates a public about cache folder, copies the VM stdout and stderr logs into it, dumps logcat
 * there, and attaches all of them through FileProvider to an ACTION_SEND_MULTIPLE intent. That
 * folder is removed again in onDestroy.
 */
package com.torberex.gma.monitor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torberex.gma.client.widgets.AlertDialog;
import com.torberex.gma.client.widgets.TabView;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.DebugHelper;
import com.torberex.gma.core.helpers.FileHelper;
import com.torberex.gma.core.helpers.StringHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends AppCompatActivity
{
	/**
	 * Request code passed with the send intent to startActivityForResult.
	 */
	private static final int SEND_MAIL_REQUEST = 1;

	/**
	 * Asset-relative path that getLicenses reads the whole license text from.
	 */
	private static final String LICENSES_FILE_PATH = "licenses.txt";

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		Log.v("protected void onCreate(bundle='", bundle, "')");

		// The anonymous click listener captures this final list, so the intent body always matches
		// what the details tab shows.
		final List<String> packageInformations = DebugHelper.getPackageInformations(this);

		final TabView tabView = new TabView(this);

		final View aboutMainView = getLayoutInflater().inflate(R.layout.gma_about_main, null);
		TextView aboutMainProductName = (TextView)aboutMainView.findViewById(R.id.aboutMainProductName);
		aboutMainProductName.setText(R.string.app_name);
		TextView aboutMainLocale = (TextView)aboutMainView.findViewById(R.id.aboutMainLocale);
		aboutMainLocale.setText(getString(R.string.locale) + " " + ActivityHelper.getLocaleLanguage(this) + ", " + ActivityHelper.getLocaleWithCountry(this));
		TextView aboutMainProductVersion = (TextView)aboutMainView.findViewById(R.id.aboutMainProductVersion);
		aboutMainProductVersion.setText("1.40.17");
		tabView.addPageWithTitle(R.string.about_main_title, aboutMainView, 0);

		// Inflated with a null root, so padding is set in code from the activity margin dimensions
		// rather than coming from a parent.
		final ScrollView aboutLegalView = (ScrollView)getLayoutInflater().inflate(R.layout.gma_about_legal, null);
		final int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		final int verticalMargin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
		aboutLegalView.setPadding(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		TextView textView = (TextView)aboutLegalView.findViewById(R.id.textView);
		textView.setText(getLicenses(this));
		tabView.addPageWithTitle(R.string.about_legal_title, aboutLegalView, 0);

		final View details = getLayoutInflater().inflate(R.layout.gma_about_details, null);
		final TextView aboutDetailsText = (TextView)details.findViewById(R.id.aboutDetailsText);
		aboutDetailsText.setText(StringHelper.join('\n', packageInformations));
		final Button aboutDetailsSend = (Button)details.findViewById(R.id.aboutDetailsSend);
		aboutDetailsSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.v("public void onClick(v='", v, "')");

				// The folder must exist before the copies and the logcat dump below write into it.
				Path.createAboutCacheFolder(AboutActivity.this);

				final Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.genero_mobile_for_android_debug_info));
				intent.putExtra(Intent.EXTRA_TEXT, StringHelper.join('\n', packageInformations));
				intent.setType("text/plain");

				final ArrayList<Uri> uris = new ArrayList<Uri>();

				final String appDir = Path.getPrivateAppVMLogsCachePath(AboutActivity.this, 0L);
				final File localPublicDirectory = new File(Path.getPublicAboutCachePath(AboutActivity.this));
				// Only these two names are looked for, and only those that exist in appDir are
				// copied and attached.
				final String[] fileNames = { "stdout.log", "stderr.log" };
				File file;
				for (final String fileName : fileNames)
				{
					file = new File(appDir, fileName);
					if (file.exists())
					{
						try
						{
							// The URI is built for the copy in the public about folder, not for
							// the original in appDir. A failed copy is logged and only that file
							// is skipped.
							FileHelper.copy(file, new File(localPublicDirectory, fileName));

							uris.add(FileProvider.getUriForFile(AboutActivity.this, getPackageName() + ".provider", new File(localPublicDirectory, fileName)));
						}
						catch (IOException ioe)
						{
							Log.e("[MONITOR] Unable to copy the ", fileName, " log file", ioe);
						}
					}
				}

				// Adding logcat
				try
				{
					file = new File(localPublicDirectory, "logcat.log");
					if (file.exists())
					{
						// Removes a dump left by an earlier click before logcat writes a new one.
						// A failed delete is only logged.
						if (file.delete())
							Log.i("The file " + file.getName() + " has been deleted");
						else
							Log.w("The file " + file.getName() + " cannot be deleted");
					}
					// "-d" makes logcat dump the current buffer and exit. waitFor holds this
					// handler until the process ends, so the file is complete before its URI is
					// attached.
					Process process = Runtime.getRuntime().exec("logcat -d -f " + file.getPath());
					process.waitFor();

					uris.add(FileProvider.getUriForFile(AboutActivity.this, getPackageName() + ".provider", file));
				}
				catch (IOException ioe)
				{
					Log.e("[MONITOR] Unable to get the logcat output", ioe);
				}
				catch (InterruptedException ie)
				{
					Log.e("[MONITOR] Unable to get the logcat output", ie);
				}

				// The list may be empty, for example when neither log exists and logcat failed.
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

				try
				{
					// ActivityNotFoundException means no installed app accepts
					// ACTION_SEND_MULTIPLE with text/plain. The user then gets an error dialog
					// instead of a crash.
					startActivityForResult(intent, SEND_MAIL_REQUEST);
				}
				catch (ActivityNotFoundException anfe)
				{
					Log.e("[MONITOR] No mail client configured", anfe);
					final AlertDialog alertDialog = new AlertDialog(AboutActivity.this, R.string.error, R.string.no_mail_client_configured);
					alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Log.v("public void onClick(dialog='", dialog, "', which='", which, "')");
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}
		});
		tabView.addPageWithTitle(R.string.about_details_title, details, 0);

		setContentView(tabView);

		// Forces the window to fill the screen in both directions after the content is set.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onDestroy()
	{
		Log.v("public void onDestroy()");

		// Deletes the folder that Send clicks filled with copied logs and the logcat dump. This
		// happens before super.onDestroy.
		Path.deleteAboutCacheFolder(this);

		super.onDestroy();
	}

	/**
	 * Returns the full text of the license asset as one string via FileHelper.
	 */
	public static String getLicenses(Context context)
	{
		return FileHelper.readAsset(context, LICENSES_FILE_PATH);
	}
}
