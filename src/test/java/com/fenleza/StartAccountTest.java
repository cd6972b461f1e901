/*
 * Drives the launch, login, register, password-reset and More screens under Robolectric against
 * the server from Host. Tests check three places a login lands: APP.mUser, the "user_info" shared
 * preferences holding the phone and an encrypted password, and the push tags recorded by
 * JPushInterface. setUp clears those recorded tags before each test. Tests that need an account
 * sign up a fresh phone number, fill fields with type, and read input-check toasts with tap, then
 * wait with Host.waitFor for toasts and state that depend on the server's answer.
 */
package com.fenleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norvinia.R;

import constant.APP;
import constant.SysConfig;
import entity.Entity_User;
import launch.Host;
import tools.PasswordUtil;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Launch, log in, register, reset password, the More screen and the push tag. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {
	/**
	 * Added to the clock in each phone number so numbers made in the same microsecond differ; it
	 * is static to outlive the per-test instance.
	 */
	private static int seq;

	private APP app;

	@Before
	public void setUp() {
		// Called before any activity starts; its return value is not used here.
		Host.server();
		// Clears the recorded push tags, so getLastTags is null until a login sets them.
		JPushInterface.resetForTest();
		app = (APP) RuntimeEnvironment.getApplication();
	}

	private static String phone() {
		// "159" plus an eight-digit suffix: a microsecond clock of 123456789012 with seq 0 gives
		// "15956789012".
		return "159" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000L);
	}

	private static int uid(String phone) {
		// Throws NullPointerException if the phone has no account.
		return Host.server().store.byPhone(phone).uid;
	}

	private SharedPreferences prefs() {
		// The preferences file that assertLoggedIn checks after a login.
		return app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and returns the toast it shows at once (input checks), or null. */
	private static String tap(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void waitToast(String text) {
		// Waits, unlike tap, for toasts that arrive only after a server answer.
		Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void assertLoggedIn(String phone, String pwd) {
		assertEquals(uid(phone), app.mUser.getUid());
		assertEquals(phone, prefs().getString("name", ""));
		String pass = prefs().getString("pass", "");
		// The saved password must not contain the plain text, yet must decrypt back to it.
		assertFalse(pass.contains(pwd)); // kept encrypted, not in plain text
		assertEquals(pwd, PasswordUtil.decrypt(pass));
		// The push tags must be exactly one tag, the user's id as text.
		assertEquals(Collections.singleton(String.valueOf(uid(phone))), JPushInterface.getLastTags());
	}

	@Test
	public void launchOpensTabsChecksVersionAndLogsInSilently() {
		String phone = phone();
		Host.signUp(phone, "secret1");
		// Saves credentials so MainTabActivity can log in without the login screen.
		prefs().edit().putString("name", phone).putString("pass", "secret1").commit();

		Activity splash = Robolectric.buildActivity(StartGuideActivity.class).setup().get();
		// Nothing starts by 2400 ms and MainTabActivity has started by 2500 ms, so the splash
		// delay lies between the two.
		ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ShadowToast.reset();
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// Waits for both the silent login and the version-check toast, which arrive independently.
		Host.waitFor(() -> app.mUser != null && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(uid(phone), app.mUser.getUid());
		assertEquals(Collections.singleton(String.valueOf(uid(phone))), JPushInterface.getLastTags());

		// Parallel arrays indexed by tab: bottom button, label text, icon, selected and unselected
		// drawables, tab label and content activity.
		int[] bottoms = { R.id.main_bottom_1, R.id.main_bottom_2, R.id.main_bottom_3, R.id.main_bottom_4 };
		int[] tvs = { R.id.main_tv_1, R.id.main_tv_2, R.id.main_tv_3, R.id.main_tv_4 };
		int[] imgs = { R.id.main_img_1, R.id.main_img_2, R.id.main_img_3, R.id.main_img_4 };
		int[] on = { R.drawable.community, R.drawable.doctors, R.drawable.discover, R.drawable.mine };
		int[] off = { R.drawable.community_no, R.drawable.doctors_no, R.drawable.discover_no, R.drawable.mine_no };
		String[] labels = { "社区", "医师", "发现", "我的" };
		Class<?>[] screens = { MainCommunityActivity.class, MainDoctorActivity.class, MainDiscoverActivity.class,
				MainUserActivity.class };
		// Unselected labels use this grey; the selected one is opaque white, 0xffffffff.
		int grey = tabs.getResources().getColor(R.color.grey_dark);
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		// The order 3, 1, 2, 0 makes every click change the tab and ends back on the first.
		for (int i : new int[] { 3, 1, 2, 0 }) {
			tabs.findViewById(bottoms[i]).performClick();
			assertEquals(i, tabs.getTabHost().getCurrentTab());
			TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getCurrentTabSpec();
			assertEquals(labels[i], shadowOf(spec).getIndicatorLabel());
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
			for (int j = 0; j < 4; j++) {
				assertEquals(i == j ? 0xffffffff : grey, ((TextView) tabs.findViewById(tvs[j])).getCurrentTextColor());
				assertEquals(i == j ? on[j] : off[j],
						shadowOf(((ImageView) tabs.findViewById(imgs[j])).getDrawable()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void newerVersionOffersUpdateForcedForType2AndInstallsOnlyLikeSigned() throws Exception {
		// Changes the server's version JSON in place; the finally block restores the version and
		// sets update_type to 0.
		JSONObject version = Host.server().store.app().getJSONObject("version");
		String was = version.getString("version");
		try {
			// update_type 1 offers an update the user can dismiss; 2, below, is not cancelable.
			version.put("version", "9.9").put("update_type", 1);
			Robolectric.buildActivity(MainTabActivity.class).setup();
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("检测到新版本，是否要更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());

			ShadowAlertDialog.reset();
			version.put("update_type", 2);
			// External storage is reported mounted so the download is attempted.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("检测到新版本，需要更新！", shadowOf(dialog).getTitle());
			assertFalse(shadowOf(dialog).isCancelable());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Confirming shows a ProgressDialog, and the test waits for it to close.
			Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			Host.waitFor(() -> !progress.isShowing());
			// the stand-in's APK came down, but it is not signed like this app: deleted, not installed
			assertTrue(progress.getProgress() > 0);
			assertFalse(new File(SysConfig.SDCardPath + "download/norvinia.apk").exists());
			assertNull(shadowOf(tabs).getNextStartedActivity());
		} finally {
			version.put("version", was).put("update_type", 0);
		}
	}

	@Test
	public void loginChecksInputShowsRefusalAndLogsIn() {
		String phone = phone();
		Host.signUp(phone, "secret1");
		Activity a = Robolectric.buildActivity(StartLoginActivity.class).setup().get();

		// The phone with its first digit changed to 2 is refused before any request is sent.
		type(a, R.id.start_login_account_edittext_use, "2" + phone.substring(1));
		type(a, R.id.start_login_password_edittext_use, "secret1");
		assertEquals(a.getString(R.string.err_phone_illegal), tap(a, R.id.start_login_loginButton_textview));
		type(a, R.id.start_login_account_edittext_use, phone);
		// A four-character password is refused.
		type(a, R.id.start_login_password_edittext_use, "1234");
		assertEquals(a.getString(R.string.err_pwd_illegal), tap(a, R.id.start_login_loginButton_textview));

		type(a, R.id.start_login_password_edittext_use, "wrong12");
		tap(a, R.id.start_login_loginButton_textview);
		// The wrong password is refused by the server: no user is set, the screen stays open and
		// no push tags are set.
		waitToast("密码错误");
		assertNull(app.mUser);
		assertFalse(a.isFinishing());
		assertNull(JPushInterface.getLastTags());

		type(a, R.id.start_login_password_edittext_use, "secret1");
		tap(a, R.id.start_login_loginButton_textview);
		Host.waitFor(() -> app.mUser != null);
		assertLoggedIn(phone, "secret1");
		assertTrue(a.isFinishing());

		// the next start logs in silently with the encrypted password
		app.mUser = null;
		Robolectric.buildActivity(MainTabActivity.class).setup();
		Host.waitFor(() -> app.mUser != null);
		assertEquals(uid(phone), app.mUser.getUid());
	}

	@Test
	public void registerChecksInputCountsDownAndLogsIn() {
		String phone = phone();
		Activity a = Robolectric.buildActivity(StartRegisterActivity.class).setup().get();
		// The inputs are fixed one at a time: phone, then password, then a three-digit code, each
		// refused with its own toast.
		type(a, R.id.register_phoneNumber_editText, "1234567");
		type(a, R.id.register_password_editText, "secret2");
		type(a, R.id.register_identifyingCode_editText, "1234");
		assertEquals(a.getString(R.string.err_phone_illegal), tap(a, R.id.register_submit_textView));
		type(a, R.id.register_phoneNumber_editText, phone);
		type(a, R.id.register_password_editText, "1234");
		assertEquals(a.getString(R.string.err_pwd_illegal), tap(a, R.id.register_submit_textView));
		type(a, R.id.register_password_editText, "secret2");
		type(a, R.id.register_identifyingCode_editText, "123");
		assertEquals(a.getString(R.string.err_verify_illegal), tap(a, R.id.register_submit_textView));
		// None of the refused submits created an account.
		assertNull(Host.server().store.byPhone(phone));

		TextView getCode = (TextView) a.findViewById(R.id.register_getVerify_textView);
		tap(a, R.id.register_getVerify_textView);
		// Requesting a code disables the button while a countdown ending in the resend text runs.
		Host.waitFor(() -> !getCode.isEnabled());
		assertEquals("已发送验证请求，请稍候", ShadowToast.getTextOfLatestToast());
		assertTrue(getCode.getText().toString().endsWith("秒后重发"));
		String code = Host.server().verifyCodeOf(phone, 1);
		// After 61 seconds of idle main looper the countdown is over and the button shows its
		// first label again.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertTrue(getCode.isEnabled());
		assertEquals("获取验证码", getCode.getText().toString());

		// The code the server recorded for this phone.
		type(a, R.id.register_identifyingCode_editText, code);
		tap(a, R.id.register_submit_textView);
		Host.waitFor(() -> app.mUser != null);
		assertLoggedIn(phone, "secret2");
		assertTrue(a.isFinishing());
	}

	@Test
	public void resetPasswordChecksInputAndLogsInWithNewPassword() {
		String phone = phone();
		Host.signUp(phone, "oldpwd1");
		Activity a = Robolectric.buildActivity(StartFindPwdActivity.class).setup().get();
		type(a, R.id.start_find_pwd_phoneNumber_editText, "12345");
		// The get-code button also checks the phone before sending.
		assertEquals(a.getString(R.string.err_phone_illegal), tap(a, R.id.start_find_pwd_getVerify_textView));
		type(a, R.id.start_find_pwd_identifyingCode_editText, "1234");
		type(a, R.id.start_find_pwd_password_editText, "newpwd1");
		type(a, R.id.start_find_pwd_RepeatPassword_editText, "newpwd1");
		assertEquals(a.getString(R.string.err_phone_illegal), tap(a, R.id.start_find_pwd_submit_textView));
		type(a, R.id.start_find_pwd_phoneNumber_editText, phone);
		type(a, R.id.start_find_pwd_identifyingCode_editText, "123");
		assertEquals(a.getString(R.string.err_verify_illegal), tap(a, R.id.start_find_pwd_submit_textView));
		type(a, R.id.start_find_pwd_identifyingCode_editText, "1234");
		type(a, R.id.start_find_pwd_password_editText, "new1");
		assertEquals(a.getString(R.string.err_pwd_illegal), tap(a, R.id.start_find_pwd_submit_textView));
		type(a, R.id.start_find_pwd_password_editText, "newpwd1");
		type(a, R.id.start_find_pwd_RepeatPassword_editText, "newpwd2");
		assertEquals(a.getString(R.string.err_pwd_not_same), tap(a, R.id.start_find_pwd_submit_textView));
		// None of the refused submits changed the stored password.
		assertEquals("oldpwd1", Host.server().store.byPhone(phone).password);

		TextView getCode = (TextView) a.findViewById(R.id.start_find_pwd_getVerify_textView);
		tap(a, R.id.start_find_pwd_getVerify_textView);
		Host.waitFor(() -> !getCode.isEnabled());
		// Reads the code the server recorded for this phone, with 2 as the second argument rather
		// than the 1 used in registration.
		type(a, R.id.start_find_pwd_identifyingCode_editText, Host.server().verifyCodeOf(phone, 2));
		type(a, R.id.start_find_pwd_RepeatPassword_editText, "newpwd1");
		tap(a, R.id.start_find_pwd_submit_textView);
		Host.waitFor(() -> app.mUser != null);
		assertLoggedIn(phone, "newpwd1");
		// The server keeps the new password, and the login above used it.
		assertEquals("newpwd1", Host.server().store.byPhone(phone).password);
		assertTrue(a.isFinishing());
	}

	@Test
	public void moreChecksUpdateAndShowsAboutUs() {
		Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		tap(more, R.id.activity_more_checkUpdate_textview);
		// The same up-to-date toast as at launch, since the server's version is unchanged.
		waitToast("已是最新版本");

		tap(more, R.id.activity_more_Contactus_textview);
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(MoreAboutUsActivity.class.getName(), next.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(MoreAboutUsActivity.class, next).setup().get();
		// The about screen shows "1.0", the version that the update test's "9.9" exceeds.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.activity_more_aboutUs_version_textView)).getText().toString());
	}

	@Test
	public void moreFeedbackRefusesEmptyTextAndIsStored() throws Exception {
		String phone = phone();
		app.mUser = new Entity_User(Host.signUp(phone, "secret3"));
		Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		tap(more, R.id.activity_more_feedback_textview);
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(MoreSuggestActivity.class.getName(), next.getComponent().getClassName());

		Activity a = Robolectric.buildActivity(MoreSuggestActivity.class, next).setup().get();
		type(a, R.id.activity_more_suggest_back_edittext, "   ");
		// Whitespace-only feedback is refused and the screen stays open.
		assertEquals(a.getString(R.string.err_feedback_tooshort), tap(a, R.id.activity_more_suggest_submit_imageView));
		assertFalse(a.isFinishing());

		// Adding the phone makes the text unique to this test, so the scan below finds this entry.
		String text = "预约日历希望能显示下个月 " + phone;
		type(a, R.id.activity_more_suggest_back_edittext, text);
		tap(a, R.id.activity_more_suggest_submit_imageView);
		Host.waitFor(a::isFinishing);
		String[] last = null;
		// Keeps the last entry whose text (index 1) matches, then checks that its user id (index
		// 0) is this user's.
		for (String[] f : Host.server().store.feedback) {
			if (f[1].equals(text)) {
				last = f;
			}
		}
		assertEquals(String.valueOf(uid(phone)), last[0]);
	}

	@Test
	public void moreLogsOutThenLeadsToLogin() throws Exception {
		String phone = phone();
		app.mUser = new Entity_User(Host.signUp(phone, "secret4"));
		prefs().edit().putString("name", phone).putString("pass", "secret4").commit();
		// Sets a tag first so the logout can be seen clearing it.
		JPushInterface.setAliasAndTags(app, null, Collections.singleton(String.valueOf(uid(phone))), null);
		Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		TextView button = (TextView) more.findViewById(R.id.activity_more_exitOrLogin_button);
		assertEquals("退出当前账号", button.getText().toString());

		// Logging out clears the user, empties both preferences, leaves an empty (not null) tag
		// set, relabels the button and starts nothing.
		button.performClick();
		assertNull(app.mUser);
		assertEquals("", prefs().getString("name", "x"));
		assertEquals("", prefs().getString("pass", "x"));
		assertTrue(JPushInterface.getLastTags().isEmpty());
		assertEquals("登录/注册", button.getText().toString());
		assertNull(shadowOf(more).getNextStartedActivity());

		// With no user, the same button opens the login screen.
		button.performClick();
		assertEquals(StartLoginActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}
}
