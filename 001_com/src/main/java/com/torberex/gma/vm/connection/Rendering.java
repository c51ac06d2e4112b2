/*
 * Parses a rendering descriptor such as "native+uri='abc'" into a Type plus an optional URL. parse
 * builds the instance, and setUrl also sets the hasUri flag so callers can tell a URL that was set
 * from none at all.
 */
package com.torberex.gma.vm.connection;

import com.torberex.gma.core.android.Log;

public class Rendering {
	public enum Type {
		UNDEFINED, UNKNOWN, NATIVE, UNIVERSAL
	}

	private final Type mType;

	private boolean mHasUri = false;
	private String mUrl;

	Rendering(final Type type) {
		mType = type;
	}

	public static Rendering parse(final String value) {
		Log.v("public Rendering parse(value='", value, "')");

		if (value != null) {
			// Only list[0] and list[1] are read, so a third '+' segment is ignored.
			final String[] list = value.split("\\+");

			final String typeString = list[0];

			try {
				final Type type = Type.valueOf(typeString.toUpperCase());

				final Rendering rendering = new Rendering(type);

				if (list.length > 1) {
					final String[] pair = list[1].split("=");

					// The second segment must split into exactly two parts on '=', and one quote
					// is stripped from each end: "native+uri='abc'" gives NATIVE with URL abc,
					// while "native+a=b=c" leaves no URL.
					if (pair.length == 2) {
						String uri = pair[1];

						if (uri.startsWith("\"") || uri.startsWith("'"))
							uri = uri.substring(1);

						if (uri.endsWith("\"") || uri.endsWith("'"))
							uri = uri.substring(0, uri.length() - 1);

						rendering.setUrl(uri);
					}
				}

				return rendering;
			} catch (final IllegalArgumentException e) {
				Log.w(e);
			}
		}

		return new Rendering(Type.UNKNOWN);
	}

	public void setUrl(final String url) {
		Log.v("public void setRenderingBaseUri(url='", url, "')");

		mHasUri = true;
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean hasUri() {
		return mHasUri;
	}

	public Type getType() {
		return mType;
	}
}
