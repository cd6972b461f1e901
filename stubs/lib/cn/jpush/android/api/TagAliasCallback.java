/*
 * Stand-in for the push service's alias/tag callback (the app always passes null).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
