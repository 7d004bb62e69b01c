/*
 * Base for typed stores over one named SharedPreferences file opened in private mode. Subclasses
 * read and write int values through the protected helpers.
 */
package com.zaltatro.showguys.framework.base;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceStore {
	private Context context;
	private String prefName;
	private int mode;

	public PreferenceStore(Context context, String prefName) {
		this.context = context;
		this.prefName = prefName;
		this.mode = Context.MODE_PRIVATE;
	}

	private SharedPreferences getPreferences() {
		// The preferences are looked up by name on every call rather than held.
		SharedPreferences sp = context.getSharedPreferences(prefName, mode);

		return sp;
	}

	protected int getInt2(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	protected boolean putInt2(String key, int value) {
		// commit writes at once and returns whether the write succeeded.
		return getPreferences().edit().putInt(key, value).commit();
	}

}
