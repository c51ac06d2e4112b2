/*
 * Immutable holder for one fcm_registrations row. FCMUtils.getRegistration fills it from the first
 * row, or with null ids and version 0 when the table is empty. Callers check the project id for
 * null or empty before using it.
 */
package com.torberex.gma.client.fcm;

import com.torberex.gma.core.android.Log;

public class FcmRegistration
{
    //region Members

    final String mProjectId;
    /**
     * The fields are package-private and final, so classes in this package can read them directly
     * but can't change them.
     */
    final String mRegistrationToken;
    final int mAppVersion;

    //endregion

    //region Constructors

    public FcmRegistration( final String projectId, final String registrationToken, final int appVersion )
    {
        Log.v( "public FcmRegistration(projectId='", projectId, "', registrationToken='", registrationToken,
                "', appVersion='", appVersion, "')" );

        mProjectId = projectId;
        mRegistrationToken = registrationToken;
        mAppVersion = appVersion;
    }

    //endregion

    //region Getters

    public String getProjectId()
    {
        return mProjectId;
    }

    @SuppressWarnings( "unused" )
    public int getAppVersion()
    {
        return mAppVersion;
    }

    public String getRegistrationToken()
    {
        return mRegistrationToken;
    }

    //endregion
}
