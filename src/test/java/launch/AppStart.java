package launch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.fenleza.MainCommunityActivity;
import com.fenleza.MainDiscoverActivity;
import com.fenleza.MainDoctorActivity;
import com.fenleza.MainTabActivity;
import com.fenleza.MainUserActivity;
import com.fenleza.StartGuideActivity;
import com.norvinia.R;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way the phone would: `mvn -B test -Dtest=AppStart`. The launcher's splash opens
 * the tab screen; as Robolectric's TabActivity leaves its embedded activities unstarted, this starts each
 * tab's activity as the tab host would. Prints each screen's texts and writes target/screens/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void launch() throws Exception {
		System.out.println("Server stand-in on port " + Host.server().getPort());
		// A user of the community has asked a question before this start.
		String uid = new JSONObject(Host.signUp("13800138000", "secret1")).getString("uid");
		Host.call("bbs/postquestion", "uid", uid, "content", "水光嫩肤一次能保持多久？", "pid", "7,");
		Activity splash = Robolectric.buildActivity(StartGuideActivity.class).setup().get();
		show(splash, "0-splash");
		ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		Activity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		Host.settle(1500);
		show(tabs, "1-tabs");
		Class<?>[] screens = { MainCommunityActivity.class, MainDoctorActivity.class, MainDiscoverActivity.class,
				MainUserActivity.class };
		String[] names = { "2-community", "3-doctors", "4-discover", "5-me" };
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			Activity tab = Robolectric.buildActivity((Class<Activity>) screens[i], new Intent(tabs, screens[i]))
					.setup().get();
			Host.settle(2500);
			show(tab, names[i]);
			View web = tab.findViewById(R.id.main_discover_webview);
			if (web != null) {
				// Robolectric's WebView draws no page: say which page it holds
				System.out.println("WebView page: " + Shadows.shadowOf((WebView) web).getLastLoadedUrl());
			}
		}
	}

	private static void show(Activity activity, String name) throws Exception {
		System.out.println("==== " + name + " (" + activity.getClass().getSimpleName() + ") → "
				+ Host.screenshot(activity.getWindow().getDecorView(), name));
		System.out.println(Host.texts(activity.getWindow().getDecorView()));
	}
}
