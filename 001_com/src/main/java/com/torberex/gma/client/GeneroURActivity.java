package com.torberex.gma.client;

import android.os.Bundle;
import android.view.View;

import com.torberex.gma.client.ur.URApplication;
import com.torberex.gma.client.ur.URNativeAction;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

/**
 * GeneroNativeUR client window wrapping a UR (native UI made with HTML5/CSS3/Javascript)
 */
public class GeneroURActivity extends AbstractClientActivity
{
    /**
     * Store the URApplication interfacing with the UR
     */
    private URApplication mURApplication;

    // ---------------------------------------------------------------------//
    // Activity Lifecycle
    // ---------------------------------------------------------------------//

    /* (non-Javadoc)
     * @see com.torberex.gma.client.AbstractClientActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");

        super.onCreate(savedInstanceState);

        // Set the content view
        setContentView(R.layout.gma_activity_browser);
        // onPause, onResume and onBackPressed dereference mURApplication, so it has to be assigned
        // here in onCreate.
        Log.d("[CLIENT][UR] Created activity");

        // Instantiate the URApplication to interface with the UR
        mURApplication = new URApplication(this);

        // Bootstrap the activity
        bootstrapInteractivity();
    }

    /**
     * Return the UR application
     * @return the URApplication
     */
    public URApplication getURApplication()
    {
        // Null until onCreate has run.
        return mURApplication;
    }

    // ---------------------------------------------------------------------//
    // Activity Overridden Methods
    // ---------------------------------------------------------------------//

    @Override
    public void onBackPressed()
    {
        Log.v("public void onBackPressed()");

        // Back goes to the UR only once it is ready. Before that, Back closes the activity, so it
        // is never swallowed while loading.
        if (mURApplication.isURReady())
        {
            // Notify the UR
            mURApplication.sendNativeAction(URNativeAction.BACK, BACK_ACTIONS);
        }
        else
        {
            Log.d("[CLIENT][UR] Finish the activity as UR isn't ready");
            // Go back to the previous activity
            finish();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Log.v("public void onPause()");

        // Suspends web view processing while the activity is in the background; onResume restarts
        // it.
        mURApplication.getWebView().onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Log.v("public void onResume()");

        mURApplication.getWebView().onResume();

        // Make sure the web view is visible
        mURApplication.getWebView().setVisibility(View.VISIBLE);
    }
}
