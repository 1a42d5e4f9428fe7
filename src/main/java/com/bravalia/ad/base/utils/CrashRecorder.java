/*
 * Records the URLs of web pages that are open in a per-instance SharedPreferences file, and on the
 * next start reports any left over from a session that did not end cleanly. init must run first:
 * it stores the context that the other methods read, reports leftover "url_" entries if the
 * "is_running" flag is still set, sets that flag, then deletes the old entries. loadWebPage and
 * releasePager add and remove one "url_<pageId>" entry per page, and finishPage clears the file,
 * flag included. init, loadWebPage, releasePager and finishPage act only when the app's package
 * name matches one fixed name, and they swallow every Throwable.
 */
package com.bravalia.ad.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ad.webtask.AdScheduler;

public final class CrashRecorder {
	/**
	 * One recorder per preferences file name, shared across the process.
	 */
	public static final HashMap instances = new HashMap();
	public final String prefsName;
	public Context context;

	public CrashRecorder(String prefsName) {
		this.prefsName = prefsName;
	}

	/**
	 * Looks up without locking first, then looks again under the class lock before creating, so a
	 * recorder is only put into the map from inside the lock.
	 */
	public static CrashRecorder getOrCreate(String name) {
		CrashRecorder recorder;
		if ((recorder = (CrashRecorder) instances.get(name)) == null) {
			synchronized (CrashRecorder.class) {
				if ((recorder = (CrashRecorder) instances.get(name)) == null) {
					recorder = new CrashRecorder(name);
					instances.put(name, recorder);
				}
			}
		}

		return recorder;
	}

	/**
	 * Uses its own fixed file name; getInstance uses the same name with "2" appended, so the two
	 * recorders keep separate files.
	 */
	public static CrashRecorder getAdxInstance() {
		return getOrCreate("MTc2NjAzNjM1OTYxNA");
	}

	public static CrashRecorder getInstance() {
		return getOrCreate("MTc2NjAzNjM1OTYxNA2");
	}

	/**
	 * Returns false when context is still null, because the resulting exception is caught.
	 */
	public final boolean isTargetPackage() {
		boolean result = false;

		try {
			String packageName = String.format("cn.b%s", new Object[] {"ibledbs"});
			if (packageName.equals(this.context.getPackageName())) {
				result = true;
			}
		} catch (Throwable e) {
			;
		}

		return result;
	}

	/**
	 * Joins every non-empty value stored under a "url_" key, each followed by ";", so two open
	 * pages give "a;b;", and sends "crash： a;b;" to the scheduler's error reporter; nothing is
	 * sent when no such value exists. The order follows HashSet iteration and is not fixed.
	 */
	public final void reportCrashes() {
		try {
			StringBuilder builder = new StringBuilder();

			HashSet keys;
			try {
				keys = new HashSet();
				keys.addAll(this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).getAll().keySet());
			} catch (Throwable e) {
				keys = new HashSet();
			}

			Iterator iterator = keys.iterator();

			while (iterator.hasNext()) {
				String key;
				if ((key = (String) iterator.next()).startsWith(String.format("url_", new Object[0]))) {
					String url = "";

					try {
						url = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).getString(key, "");
					} catch (Throwable e) {
						;
					}

					if (!TextUtils.isEmpty(url)) {
						builder.append(url).append(";");
					}
				}
			}

			String report;
			if (!TextUtils.isEmpty(report = builder.toString())) {
				AdScheduler.getInstance().errorReporter.errorReport("crash： " + report);
			}
		} catch (Throwable e) {
			;
		}

	}

	/**
	 * Clears the is_running flag along with the URLs, so the next init sees a clean exit and
	 * reports nothing.
	 */
	public void finishPage() {
		try {
			if (this.isTargetPackage()) {
				SharedPreferences prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
				prefs.edit().clear().commit();
			}
		} catch (Throwable e) {
			;
		}

	}

	public void init(Context context) {
		if (context != null) {
			try {
				// Keeps the application context rather than the one passed in.
				this.context = context.getApplicationContext();
				if (this.isTargetPackage()) {
					boolean wasRunning = false;

					try {
						wasRunning = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE)
								.getBoolean(String.format("is_%s", new Object[] { "running" }), false);
					} catch (Throwable e) {
						;
					}

					// the flag is still set from the previous session, so report the pages it left open
					if (wasRunning) {
						this.reportCrashes();
					}

					// "i%sng" with "s_runni" formats to "is_running", the same key read above; it
					// stays true until finishPage, so a later init without it counts as an unclean
					// exit.
					try {
						this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit()
								.putBoolean(String.format("i%sng", new Object[] { "s_runni" }), true).commit();
					} catch (Throwable e) {
						;
					}

					// Removed only after reporting, so the same pages are not reported again at
					// the next start.
					Set keys = new HashSet();

					try {
						keys.addAll(this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).getAll().keySet());
					} catch (Throwable e) {
						keys = new HashSet();
					}

					Iterator iterator = keys.iterator();

					while (iterator.hasNext()) {
						String key;
						if ((key = (String) iterator.next()).startsWith(String.format("url_", new Object[0]))) {
							try {
								this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit().remove(key).commit();
							} catch (Throwable e) {
								;
							}
						}
					}
				}
			} catch (Throwable e) {
				;
			}

		}
	}

	/**
	 * A null or empty url is ignored, a repeated pageId overwrites the earlier URL, and a null
	 * pageId is stored under "url_null".
	 */
	public void loadWebPage(String pageId, String url) {
		try {
			if (url != null && !url.isEmpty()) {
				if (this.isTargetPackage()) {
					SharedPreferences prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
					prefs.edit().putString(String.format("url_%s", new Object[] { pageId }), url).commit();
				}
			}
		} catch (Throwable e) {
			;
		}

	}

	/**
	 * Removes the page's entry so that a page closed normally is not reported at the next start.
	 */
	public void releasePager(String pageId) {
		try {
			if (this.isTargetPackage()) {
				String key = String.format("url_%s", new Object[] { pageId });
				SharedPreferences prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
				prefs.edit().remove(key).commit();
			}
		} catch (Throwable e) {
			;
		}

	}
}
