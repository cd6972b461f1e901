/*
 * Stand-in for the push service: nothing is sent anywhere. It keeps the alias and tags last set
 * (login sets the tag to the uid, logout to an empty set) so tests can read them back.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static boolean sResumed;
	private static String sLastAlias;
	private static Set<String> sLastTags;

	public static void resumePush(Context context) {
		sResumed = true;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		sLastAlias = alias;
		sLastTags = tags == null ? null : new LinkedHashSet<String>(tags);
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static boolean isResumed() {
		return sResumed;
	}

	public static String getLastAlias() {
		return sLastAlias;
	}

	/** Tags of the last setAliasAndTags call; null if never called since the last reset. */
	public static Set<String> getLastTags() {
		return sLastTags;
	}

	public static void resetForTest() {
		sResumed = false;
		sLastAlias = null;
		sLastTags = null;
	}
}
