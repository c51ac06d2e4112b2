/*
 * Lets the user browse the private and public application folders and launch a program file ending
 * in .xcf, .42r or .42m in embedded mode. A null mCurrentFolder means the top level, which lists
 * whichever of the two root folders exist. Otherwise the list shows a null ".." entry first, then
 * subfolders that hold a program somewhere below them, then program files. Each click either
 * changes mCurrentFolder and calls createGeneroAppsBrowser again to rebuild the adapter, or
 * launches the file. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * drives the refresh spinner from the IS_RUNNING extra.
 */
package com.torberex.gma.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.graphics.GeneroIconicsDrawable;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ApplicationsBrowserActivity extends AppCompatActivity
{
	/**
	 * File chosen for launch. It is cleared right after startEmbedded hands it on.
	 */
	private File mApplication = null;
	/**
	 * Folder being listed; null stands for the top-level list of roots.
	 */
	private File mCurrentFolder = null;
	/**
	 * Together with mExtAppsFolder, lets browserGeneroAppOneLevelUp detect when going up should
	 * return to the top level.
	 */
	private File mAppsFolder = null;
	private File mExtAppsFolder = null;
	private ListView mFileList;
	/**
	 * Kept so onDestroy can unregister the same instance.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");

		setContentView(R.layout.gma_activity_monitor_applications_browser_popup);

		mFileList = (ListView)findViewById(R.id.monitorApplicationsList);
		final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.monitorRefreshLayout);
		// Swiping is disabled, so the spinner changes only through the broadcast below.
		swipeRefreshLayout.setEnabled(false);
		swipeRefreshLayout.setColorSchemeResources(R.color.primary);

		// Shows the refresh indicator according to the IS_RUNNING notification extra
		mRefreshBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.v("public void onReceive(context='", context, "', intent='", intent, "')");

				// Broadcasts without IS_RUNNING leave the spinner unchanged. The false default is
				// never used, because the extra is known to be present.
				if (intent.hasExtra("IS_RUNNING"))
				{
					final boolean active = intent.getBooleanExtra("IS_RUNNING", false);
					swipeRefreshLayout.post(new Runnable()
					{
						@Override
						public void run()
						{
							swipeRefreshLayout.setRefreshing(active);
						}
					});
				}
			}
		};
		// The receiver stays registered until onDestroy.
		registerReceiver(mRefreshBroadcastReceiver, new IntentFilter("RECEIVER_NOTIFICATION"));

		resetGeneroAppsBrowser();
	}

	private void resetGeneroAppsBrowser()
	{
		Log.v("private void resetGeneroAppsBrowser()");

		// Clearing the folder makes the rebuild show the top-level root list.
		mCurrentFolder = null;
		mAppsFolder = new File(Path.getPrivateAppsPath(this));
		mExtAppsFolder = new File(Path.getPublicAppsPath(this));
		createGeneroAppsBrowser();
	}

	private void createGeneroAppsBrowser()
	{
		Log.v("private void createGeneroAppsBrowser()");

		final List<File> filesList = new ArrayList<File>();
		if (mCurrentFolder == null)
		{
			// A missing root folder is simply left out. If neither root exists, the list is empty.
			if (mAppsFolder != null && mAppsFolder.exists() && mAppsFolder.isDirectory() == true)
				filesList.add(mAppsFolder);
			if (mExtAppsFolder != null && mExtAppsFolder.exists() && mExtAppsFolder.isDirectory() == true)
				filesList.add(mExtAppsFolder);
		}
		else
		{
			// Null is the ".." entry. Both getView and the click handler treat null as "go to the
			// parent".
			filesList.add(null);

			// listFiles returns null when the folder can't be read, and this falls back to an
			// empty array, leaving only "..".
			final File[] children = mCurrentFolder.listFiles();
			for (final File child : children != null ? children : new File[0])
			{
				// A subfolder is listed only if a program exists at some depth below it, which
				// costs a recursive scan of each subfolder on every rebuild.
				if (child.isDirectory() == true && containsExecutable(child) == true)
					filesList.add(child);
				else
				{
					if (isExecutable(child) == true)
						filesList.add(child);
				}
			}
		}

		// Directories first, then ascending sort by name
		Collections.sort(filesList, new Comparator<File>()
		{
			@Override
			public int compare(File lhs, File rhs)
			{
				Log.v("public int compare(lhs='", lhs, "', rhs='", rhs, "')");

				// ".." always at start
				if (lhs == null)
					return -1;
				if (rhs == null)
					return 1;

				// Both are directories or files
				if ((lhs.isDirectory() == true && rhs.isDirectory() == true) || (lhs.isFile() == true && rhs.isFile() == true))
					return lhs.getName().toLowerCase(Locale.getDefault()).compareTo(rhs.getName().toLowerCase(Locale.getDefault()));
				// Mixed pair: the directory sorts before the file.
				if (lhs.isDirectory() == true)
					return -1;
				return 1;
			}
		});

		ArrayAdapter<File> adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_activated_1, filesList)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Recycled rows are reused, and a new row is inflated only when none is passed in.
				if (convertView == null)
				{
					LayoutInflater inflater = (LayoutInflater)getLayoutInflater();
					convertView = inflater.inflate(R.layout.gma_monitor_applications_list_item_program, null);
				}

				TextView generoMobileApplicationText = (TextView)convertView.findViewById(R.id.monitorListItemProgramText);
				ImageView generoMobileApplicationIcon = (ImageView)convertView.findViewById(R.id.monitorListItemProgramIcon);

				// The icon and text come from the item: null shows a back arrow and "..", a
				// directory shows a folder icon, and anything else shows a play icon with the file
				// name.
				final File item = (File)mFileList.getItemAtPosition(position);
				if (item == null)
				{
					generoMobileApplicationIcon.setImageDrawable(new GeneroIconicsDrawable(ApplicationsBrowserActivity.this).icon(MaterialDesignIconic.Icon.gmi_arrow_back).color(getResources().getColor(R.color.primary_dark)));
					generoMobileApplicationText.setText("..");
				}
				else if (item.isDirectory() == true)
				{
					generoMobileApplicationIcon.setImageDrawable(new GeneroIconicsDrawable(ApplicationsBrowserActivity.this).icon(MaterialDesignIconic.Icon.gmi_folder).color(getResources().getColor(R.color.primary_dark)));
					generoMobileApplicationText.setText(item.getName());
				}
				else
				{
					generoMobileApplicationIcon.setImageDrawable(new GeneroIconicsDrawable(ApplicationsBrowserActivity.this).icon(MaterialDesignIconic.Icon.gmi_play_circle_outline).color(getResources().getColor(R.color.primary_dark)));
					generoMobileApplicationText.setText(item.getName());
				}
				return (convertView);
			}
		};

		mFileList.setAdapter(adapter);
		// Single choice, so the activated row is highlighted.
		mFileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mFileList.setDivider(null);

		mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View currentView, int position, long arg3)
			{
				Log.v("public void onItemClick(arg0='", arg0, "', currentView='", currentView, "', position='", position, "', arg3='", arg3, "')");

				// Null goes one level up, a directory becomes the current folder and is listed,
				// and a file is launched.
				File item = (File)(mFileList.getAdapter().getItem(position));
				if (item == null)
					browserGeneroAppOneLevelUp();
				else
				{
					if (item.isDirectory() == true)
					{
						mCurrentFolder = item;
						createGeneroAppsBrowser();
					}
					else
					{
						mApplication = item;
						startEmbedded();
					}
				}
			}
		});
	}

	// Starting Genero application
	private void startEmbedded()
	{
		Log.v("private void startApplication()");

		// mApplication is null only if startEmbedded runs without a fresh selection. In that case
		// the activity closes.
		if (mApplication == null)
			finish();
		else
		{
			// Only the file path is passed, along with two null arguments. The browser stays open
			// after the launch.
			ConnectivityService.getInstance().startApplication(AbstractDvmConnection.Type.EMBEDDED, mApplication.getPath(), null, null);
			mApplication = null;
		}
	}

	private boolean isExecutable(File file)
	{
		// Matching is by case-sensitive suffix, so "main.42m" matches but "MAIN.42M" does not.
		return (file.getName().endsWith(".xcf") || file.getName().endsWith(".42r") || file.getName().endsWith(".42m"));
	}

	/**
	 * Depth-first search that stops at the first program found anywhere below parentFile. A null
	 * or unreadable folder yields false.
	 */
	private boolean containsExecutable(File parentFile)
	{
		Log.v("private boolean containsExecutable(parentFile='", parentFile, "')");

		boolean containsExecutable = false;

		if (parentFile != null)
		{
			File[] children = parentFile.listFiles();
			for (File child : children != null ? children : new File[0])
			{
				// A subfolder's result is checked first. If the subfolder held nothing, the
				// child's own name is still tested with isExecutable.
				if (child.isDirectory())
					containsExecutable = containsExecutable(child);

				if (containsExecutable)
					break;
				else
				{
					if (isExecutable(child))
						return true;
				}
			}
		}

		return containsExecutable;
	}

	private void browserGeneroAppOneLevelUp()
	{
		Log.v("private void browserGeneroAppOneLevelUp()");

		// At either root, ".." returns to the top-level list instead of climbing above the roots.
		// mCurrentFolder is non-null here, because ".." appears only below the top level.
		if (mCurrentFolder.getAbsolutePath().equals(mAppsFolder.getAbsolutePath()) == true)
			mCurrentFolder = null;
		else if (mCurrentFolder.getAbsolutePath().equals(mExtAppsFolder.getAbsolutePath()) == true)
			mCurrentFolder = null;
		else
			mCurrentFolder = mCurrentFolder.getParentFile();
		createGeneroAppsBrowser();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		Log.v("public void onDestroy()");

		// Guards against onCreate having stopped before the receiver was assigned.
		if (mRefreshBroadcastReceiver != null)
			unregisterReceiver(mRefreshBroadcastReceiver);
	}
}
