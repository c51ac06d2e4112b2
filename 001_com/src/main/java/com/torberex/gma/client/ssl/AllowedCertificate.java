/*
 * Holds one user-allowed certificate as a database row id, the certificate's subject name and the
 * host it was allowed for, and can be passed between components as a Parcelable. Parceling writes
 * the three fields as one string array, and the protected constructor reads them back in the same
 * order. compare matches two entries by name and domain and ignores the id.
 */
package com.torberex.gma.client.ssl;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberex.gma.core.android.Log;

public class AllowedCertificate implements Parcelable {
    private long mId;
    private String mName;
    private String mDomain;

    public AllowedCertificate(long id, String name, String domain) {
		Log.v("public AllowedCertificate(id='", id, 
            "', name='", name,
            "', domain='", domain,
            "')");
        mId = id;
        mName = name;
        mDomain = domain;
    }

    /**
     * Used for entries that are not stored in a database, so mId keeps its default of 0.
     */
    public AllowedCertificate(String name, String domain) {
		Log.v("public AllowedCertificate(name='", name,
            "', domain='", domain,
            "')");
		mName = name;
		mDomain = domain;
	}
    
    public String getName() {
        return mName;
    }

    public String getDomain() {
        return mDomain;
    }

    public long getId() {
        return mId;
    }

    /** Parcelable implementation methods and data. */
    protected AllowedCertificate(Parcel in) {
		Log.v("protected AllowedCertificate(in='", in, "')");
        // The array must have the same length of 3 that writeToParcel wrote, and position 0 holds
        // the id as decimal text: an id of 42 travels as "42", and Long.valueOf turns it back into
        // 42.
        String[] data = new String[3];

        in.readStringArray(data);
        mId = Long.valueOf(data[0]);
        mName = data[1];
        mDomain = data[2];
    }

    @Override
    public int describeContents() {
		Log.v("public int describeContents()");
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		Log.v("public void writeToParcel(dest='", dest,
            "', flags='", flags,
			"')");
        dest.writeStringArray(new String[]{String.valueOf(mId), mName, mDomain});
    }

    public static final Parcelable.Creator<AllowedCertificate> CREATOR = new Parcelable.Creator<AllowedCertificate>() {
        @Override
        public AllowedCertificate createFromParcel(Parcel in) {
			Log.v("public AllowedCertificate createFromParcel(in='", in, "')");
            return new AllowedCertificate(in);
        }

        @Override
        public AllowedCertificate[] newArray(int size) {
            return new AllowedCertificate[size];
        }
    };

    /**
     * Helper method: compares certificates by its name and its domain.
     */
    public boolean compare(AllowedCertificate allowedCertificate) {
		Log.v("public boolean compare(allowedCertificate='", allowedCertificate,
			"')");

        // Only the argument's fields are null-checked. If the argument's name or domain is null
        // the result is false, even when this entry's field is null too; two non-null values match
        // only by case-sensitive String.equals.
        return (allowedCertificate.getName() != null && allowedCertificate.getName().equals(mName)) &&
                (allowedCertificate.getDomain() != null && allowedCertificate.getDomain().equals(mDomain));
    }
}
