package com.torberex.gma.client.controllers;

import android.graphics.drawable.Drawable;

import com.torberex.gma.core.android.Log;

/**
 * IActionBarTitler is implemented by controllers that provide the content of the ActionBar.
 */
public interface IActionBarTitler {
	//returns the action bar entry for this controller.
	Entry getActionBarEntry();

    /**
     * Entry holds three fields:
     * drawable,
     * title,
     * subTitle
     */
    public final class Entry {
    	  /**
         * icon displayed in the Action Bar.
         */
        private Drawable mDrawable;
        /**
         * title displayed in the Action Bar.
         */
        private String mTitle;
        /**
         * sub title displayed in the Action Bar.
         */
        private String mSubTitle;
        
    	/**
    	 * All three fields start as null, so callers of the getters must handle null until a
    	 * setter has run.
    	 */
    	public Entry() {
            Log.v("public Entry()");            
            mDrawable = null;
	        mTitle = null;
	        mSubTitle = null;
		}

		/**
		 * Values are stored as given; null is accepted for any of them.
		 */
		public Entry(Drawable drawable, String title, String subTitle) {
            Log.v("public Entry(drawable='", drawable, "', title='", title, "', subTitle='", subTitle, "')");
            mDrawable = drawable;
	        mTitle = title;
	        mSubTitle = subTitle;
		}

		/**
         * icon displayed in the Action Bar
         * @return the icon
         */
        public Drawable getDrawable() {
            return mDrawable;
        }
        /**
         * icon displayed in the Action Bar
         * @param drawable the icon to set
         */
        public void setDrawable(Drawable drawable) {
        	Log.v("public void setDrawable(drawable='", drawable, "')");
            mDrawable = drawable;
        }
        
        /**
         * title displayed in the Action Bar
         * @return the title
         */
        public String getTitle() {
            return mTitle;
        }
        /**
         * title displayed in the Action Bar
         * @param title the title text to set
         */
        public void setTitle(String title) {
        	Log.v("public void setTitle(title='", title, "')");
            mTitle = title;
        }
        
        /**
         * sub title displayed in the Action Bar
         * @return the sub title
         */
        public String getSubTitle() {
            return mSubTitle;
        }
        /**
         * sub title displayed in the Action Bar
         * @param subTitle the sub title to set
         */
        public void setSubTitle(String subTitle) {
        	Log.v("public void setSubTitle(subTitle='", subTitle, "')");
            mSubTitle = subTitle;
        }
    }	
}
