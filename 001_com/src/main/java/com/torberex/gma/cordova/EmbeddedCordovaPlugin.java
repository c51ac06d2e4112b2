/*
 * Holds the descriptive fields of an embedded Cordova plugin, all of them strings, and converts
 * them to and from a JSONObject. fromJson and toJson use the same key constants, so an object
 * written by toJson reads back with the same values. Fields that are never set stay null.
 */
package com.torberex.gma.cordova;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbeddedCordovaPlugin {
	public String getId() {
		return mId;
	}

	public String getVersion() {
		return mVersion;
	}

	public String getName() {
		return mName;
	}

	public String getFeatureName() {
		return mFeatureName;
	}

	public String getAndroidPackage() {
		return mAndroidPackage;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public String getKeywords() {
		return mKeywords;
	}

	public String getLicense() {
		return mLicense;
	}

	public String getIssue() {
		return mIssue;
	}

	public String getRepo() {
		return mRepo;
	}
        
        public String getGitVersion() {
                return mGitVersion;
        }

	/**
	 * JSON key names, one for each field. Changing one changes both what fromJson reads and what
	 * toJson writes, so stored JSON that uses the old key would no longer load that field.
	 */
	private static final String ID = "id";
	private static final String VERSION = "version";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String AUTHOR = "author";
	private static final String KEYWORDS = "keywords";
	private static final String LICENSE = "license";
	private static final String ISSUE = "issue";
	private static final String REPO = "repo";
	private static final String FEATURE_NAME = "feature_name";
	private static final String ANDROID_PACKAGE = "android_package";
        private static final String GIT_VERSION = "git_version";

	/**
	 * No field is validated or required; each getter returns whatever was last set, which may be
	 * null.
	 */
	private String mId;
	private String mVersion;
	private String mName;
	private String mDescription;
	private String mAuthor;
	private String mKeywords;
	private String mLicense;
	private String mIssue;
	private String mRepo;
	private String mFeatureName;
	private String mAndroidPackage;
        private String mGitVersion;

	public void setName(String mName) {
		this.mName = mName;
	}

	public void setFeatureName(String mFeatureName) {
		this.mFeatureName = mFeatureName;
	}

	public void setAndroidPackage(String mAndroidPackage) {
		this.mAndroidPackage = mAndroidPackage;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public void setAuthor(String mAuthor) {
		this.mAuthor = mAuthor;
	}

	public void setKeywords(String mKeywords) {
		this.mKeywords = mKeywords;
	}

	public void setLicense(String mLicense) {
		this.mLicense = mLicense;
	}

	public void setIssue(String mIssue) {
		this.mIssue = mIssue;
	}

	public void setRepo(String mRepo) {
		this.mRepo = mRepo;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public void setVersion(String mVersion) {
		this.mVersion = mVersion;
	}
        
        public void setGitVersion(String gitVersion) {
               this.mGitVersion = gitVersion;
        }

	/**
	 * Copies only the keys that are present, and an absent key leaves its field null instead of
	 * failing, so an empty object yields a plugin with every field null. For example
	 * {"id":"x","feature_name":"F"} sets only id and featureName.
	 */
	public static EmbeddedCordovaPlugin fromJson(JSONObject json) throws JSONException
	{
		EmbeddedCordovaPlugin result = new EmbeddedCordovaPlugin();
		if( json.has(ID) ) {
			result.setId(json.getString(ID));
		}
		if( json.has(VERSION) ) {
			result.setVersion(json.getString(VERSION));
		}
		if( json.has(NAME) ) {
			result.setName(json.getString(NAME));
		}
		if( json.has(DESCRIPTION) ) {
			result.setDescription(json.getString(DESCRIPTION));
		}
		if( json.has(AUTHOR) ) {
			result.setAuthor(json.getString(AUTHOR));
		}
		if( json.has(KEYWORDS) ) {
			result.setKeywords(json.getString(KEYWORDS));
		}
		if( json.has(LICENSE) ) {
			result.setLicense(json.getString(LICENSE));
		}
		if( json.has(ISSUE) ) {
			result.setIssue(json.getString(ISSUE));
		}
		if( json.has(REPO) ) {
			result.setRepo(json.getString(REPO));
		}
		if( json.has(FEATURE_NAME) ) {
			result.setFeatureName(json.getString(FEATURE_NAME));
		}
		if( json.has(ANDROID_PACKAGE) ) {
			result.setAndroidPackage(json.getString(ANDROID_PACKAGE));
		}
		if( json.has(GIT_VERSION) ) {
			result.setGitVersion(json.getString(GIT_VERSION));
		}
		return result;
	}

	/**
	 * Writes every field under its key. org.json's put removes the mapping when the value is null,
	 * so unset fields are left out of the result instead of appearing as JSON null, and a round
	 * trip through fromJson leaves them null again.
	 */
	public JSONObject toJson() throws JSONException
	{
		JSONObject result = new JSONObject();
		result.put(ID, getId());
		result.put(VERSION, getVersion());
		result.put(NAME, getName());
		result.put(DESCRIPTION, getDescription());
		result.put(AUTHOR, getAuthor());
		result.put(KEYWORDS, getKeywords());
		result.put(LICENSE, getLicense());
		result.put(ISSUE, getIssue());
		result.put(REPO, getRepo());
		result.put(FEATURE_NAME, getFeatureName());
		result.put(ANDROID_PACKAGE, getAndroidPackage());
		result.put(GIT_VERSION, getGitVersion());
		return result;
	}
}
