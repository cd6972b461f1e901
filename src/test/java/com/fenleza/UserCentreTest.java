/*
 * Robolectric tests that drive the user-centre screens against the in-process server reached
 * through Host, whose Store they also read and write directly under the store's lock. Each test
 * makes fresh users with user(), logs in by loading app.mUser from the server, builds an activity,
 * and waits with Host.waitFor for its background loads before asserting on view text, started
 * intents, toasts and store contents. The helpers share one pattern: tap and tapRow click and
 * return the next started activity, list, waitRows and row read pull-to-refresh lists, and spin
 * turns a NumberPicker so its listener fires. pullUpFails exercises the offline and refused paths
 * and always restores the server state in a finally block.
 */
package com.fenleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.caltario.cityPicker.ChooseLocalActivity;
import com.norvinia.R;
import com.pulltorefresh.PullToRefreshListView;

import constant.APP;
import constant.Constants.ImageType;
import constant.SysConfig;
import entity.Entity_User;
import launch.Host;
import standin.Store;
import tools.UploadUtil;
import tools.UtilsTools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Me tab, edit profile with the city picker, my messages, my consultations, my reviews. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
	/**
	 * Added to the microsecond count so two users made within the same microsecond still get
	 * different phone numbers; it is static, so it keeps counting across tests.
	 */
	private static int seq;
	private APP app;

	@Before
	public void setUp() {
		// The same Host.server() supplies the store and the refused-path set that later steps read
		// and change.
		Host.server();
		// Cast to APP so tests can set and read mUser, the user the screens treat as logged in.
		app = (APP) RuntimeEnvironment.getApplication();
	}

	/** A new user at the stand-in; its uid. */
	private static int user() {
		// "158" plus eight digits: microseconds plus seq, reduced modulo 100000000 and
		// zero-padded. For example, 1234567890123 µs with seq 0 gives 67890123, so the phone is
		// "15867890123".
		String phone = "158" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000L);
		try {
			// Any signup or parse failure is rethrown unchecked, so tests calling user() need no
			// throws clause for it.
			return new JSONObject(Host.signUp(phone, "secret1")).getInt("uid");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void logIn(int uid) {
		// Builds the user from the server's own getinfobyid reply, so app.mUser carries whatever
		// earlier consuminfo calls stored. Tests that skip this run logged out.
		app.mUser = new Entity_User(Host.call("user/getinfobyid", "uid", "" + uid));
	}

	private static int id(String json, String key) throws Exception {
		return new JSONObject(json).getInt(key);
	}

	private static Store store() {
		return Host.server().store;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns the activity it starts, with its extras. */
	private static Intent tap(Activity a, View v) {
		v.performClick();
		// Takes the intent off the shadow's queue, so each call sees only what the latest click
		// started. It returns null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	private static ListView list(Activity a, int id) {
		// PullToRefreshListView wraps the real list; adapters and item clicks belong to the
		// refreshable view.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static void waitRows(ListView lv, int n) {
		// Waits for an exact count, so it also waits out an append (10 rows growing to 11) or a
		// replace back to one page.
		Host.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
	}

	private static String row(ListView lv, int i) {
		// Inflates a fresh row with a null convertView instead of reading a laid-out child, so it
		// works without measuring the list.
		return Host.texts(lv.getAdapter().getView(i, null, lv));
	}

	private static Intent tapRow(Activity a, ListView lv, int i) {
		// Passes the row's view, position and id so the list's item-click listener runs as it
		// would for a finger tap.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> screen, Intent next) {
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	/** Turns a wheel as a finger would: the value changes and the wheel's listener hears it. */
	private static void spin(NumberPicker np, int value) {
		// setValue does not notify the OnValueChangeListener, so the private setValueInternal is
		// called with notify set to true.
		ReflectionHelpers.callInstanceMethod(np, "setValueInternal", ClassParameter.from(int.class, value),
				ClassParameter.from(boolean.class, true));
		// Runs the work the listener posted before the next wheel is turned.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The nickname the stand-in gave this user. */
	private static String nick(int uid) {
		// The server's threads change the store, so reads hold its lock.
		synchronized (store()) {
			return store().nick(uid);
		}
	}

	/** Pull-ups cut off from the server, then refused at this path: each stops its indicator with a message, and the
	 *  page field, when given, is back at 1. */
	private static void pullUpFails(Activity a, int id, String path, String page) throws Exception {
		View ptr = a.findViewById(id);
		try {
			// Two rounds: first with no connection, then connected but with this path refused.
			for (boolean off : new boolean[] { true, false }) {
				Host.offline(off);
				if (!off) {
					// Refusing the path turns the next request into a server error, which the
					// screen reports as unavailable.
					Host.server().refused.add(path);
				}
				// Cleared so the wait below sees this round's toast, not the previous round's.
				ShadowToast.reset();
				// A negative drag pulls up to load the next page; the consultations test pulls
				// down with +300.
				Host.pull(ptr, -300);
				// The loading indicator shows as soon as the drag ends, before any reply arrives.
				assertTrue(Host.texts(ptr).contains("正在加载"));
				Host.waitFor(() -> ShadowToast.shownToastCount() > 0);
				assertFalse(Host.texts(ptr).contains("正在加载"));
				// Only the refused round has a known message; the offline round needs only some
				// toast.
				if (!off) {
					assertEquals("服务器暂不可用", ShadowToast.getTextOfLatestToast());
				}
				if (page != null) {
					// The screen's page counter, read by reflection, must not have advanced after
					// a failed load.
					assertEquals(1, (int) ReflectionHelpers.getField(a, page));
				}
			}
		} finally {
			// Restored even when an assertion fails, so later tests find the server online and
			// nothing refused.
			Host.offline(false);
			Host.server().refused.clear();
		}
	}

	@Test
	public void meTabRefreshesHeaderAndOpensRows() {
		int uid = user();
		logIn(uid);
		// Province and city ids are stored without names; the header later shows names for these
		// ids.
		Host.call("user/consuminfo", "uid", "" + uid, "nick_name", "小美", "gender", "2", "birthday", "1995-06-01",
				"province_id", "130000", "city_id", "130200");
		Activity me = Robolectric.buildActivity(MainUserActivity.class).setup().get();
		// The header fills after a background load, so the test waits on the nickname before
		// reading the other fields.
		Host.waitFor(() -> "小美".equals(text(me, R.id.activity_main_user_head_nickname_textView)));
		// The age is full years between birthday and today, so it rises only once the birthday has
		// passed in the current year.
		assertEquals(String.valueOf(Period.between(LocalDate.of(1995, 6, 1), LocalDate.now()).getYears()),
				text(me, R.id.activity_main_user_head_age_textView));
		assertEquals("河北省 · 唐山市", text(me, R.id.activity_main_user_head_loacl_textView));
		// Gender "2" must pick the female drawable.
		assertEquals(R.drawable.main_user_female, shadowOf(((ImageView) me
				.findViewById(R.id.activity_main_user_head_gender_imageView)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, me.findViewById(R.id.activity_main_user_head_containlinearlayout_use).getVisibility());
		// The refresh also writes the fetched profile back into app.mUser.
		assertEquals("小美", app.mUser.getNick_name());
		// Rows and screens pair by index; the nickname, the last entry, opens the profile editor.
		int[] rows = { R.id.activity_main_user_myOrder_linearlayout_use, R.id.activity_main_user_lineatlayout_use,
				R.id.activity_main_user_myReview_linearlayout_use, R.id.activity_main_user_myConsult_linearlayout_use,
				R.id.activity_main_user_lineatlayout_use2, R.id.activity_main_user_head_nickname_textView };
		Class<?>[] screens = { UserOrderListActivity.class, UserMsgActivity.class, UserShareActivity.class,
				UserConsultActivity.class, MoreActivity.class, UserInfoActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertOpens(screens[i], tap(me, me.findViewById(rows[i])));
		}
	}

	@Test
	public void meTabLoggedOutSendsToLogin() {
		// No logIn, so the header shows the login prompt and its info strip stays invisible.
		Activity me = Robolectric.buildActivity(MainUserActivity.class).setup().get();
		assertEquals("登录/注册", text(me, R.id.activity_main_user_head_nickname_textView));
		assertEquals(View.INVISIBLE, me.findViewById(R.id.activity_main_user_head_containlinearlayout_use).getVisibility());
		// Each row, plus the avatar, leads to the login screen instead of its own page.
		int[] rows = { R.id.activity_main_user_myOrder_linearlayout_use, R.id.activity_main_user_lineatlayout_use,
				R.id.activity_main_user_myReview_linearlayout_use, R.id.activity_main_user_myConsult_linearlayout_use,
				R.id.activity_main_user_head_nickname_textView, R.id.activity_main_user_head_imageView };
		for (int r : rows) {
			assertOpens(StartLoginActivity.class, tap(me, me.findViewById(r)));
		}
	}

	// Nickname, gender, birthday wheels, and the city picker's choice reaching UserInfoActivity
	@Test
	public void editProfileWithCityPickerAndSubmit() {
		int uid = user();
		logIn(uid);
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
		UserInfoActivity info = c.get();
		((EditText) info.findViewById(R.id.activity_user_info_nickname_editText)).setText("新昵称");
		// The woman button stores gender 2, as the store check at the end shows.
		info.findViewById(R.id.activity_user_info_genderCheck_imageView_woman).performClick();

		// The wheels open on today (the host's clock starts in 1970: set it to today, as on a phone);
		// opened on an April day the day wheel ends at 30; confirmed unturned, the year they show is the one set.
		SystemClock.setCurrentTimeMillis(LocalDate.now().minusYears(1).withMonth(4).withDayOfMonth(15)
				.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
		// The clock is set to a 15 April, so the day wheel, opening on that date, must end at 30.
		info.findViewById(R.id.activity_user_info_birthday_textview).performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		assertEquals(30, ((NumberPicker) wheels.findViewById(R.id.np3)).getMaxValue());
		wheels.findViewById(R.id.tv_cancel).performClick();
		// Puts the device clock back on the host's time, so the wheels open on today.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		info.findViewById(R.id.activity_user_info_birthday_textview).performClick();
		wheels = ShadowDialog.getLatestDialog();
		// Read before confirming, so this is the year the unturned wheel showed.
		int shown = ((NumberPicker) wheels.findViewById(R.id.np1)).getValue();
		wheels.findViewById(R.id.tv_sure).performClick();
		assertEquals(LocalDate.now().getYear(), shown);
		assertEquals(LocalDate.now().toString(), text(info, R.id.activity_user_info_birthday_textview));
		// Day 31, then February: the day wheel clamps to 28 and that day is the one kept.
		info.findViewById(R.id.activity_user_info_birthday_textview).performClick();
		wheels = ShadowDialog.getLatestDialog();
		// Year 1995, January, day 31, then February: 1995 is not a leap year, so day 31 must fall
		// to 28.
		spin((NumberPicker) wheels.findViewById(R.id.np1), 1995);
		spin((NumberPicker) wheels.findViewById(R.id.np2), 1);
		spin((NumberPicker) wheels.findViewById(R.id.np3), 31);
		spin((NumberPicker) wheels.findViewById(R.id.np2), 2);
		wheels.findViewById(R.id.tv_sure).performClick();
		assertEquals("1995-02-28", text(info, R.id.activity_user_info_birthday_textview));
		info.findViewById(R.id.activity_user_info_birthday_textview).performClick();
		wheels = ShadowDialog.getLatestDialog();
		// Set back to 1995-06-01, the birthday the final store check expects.
		spin((NumberPicker) wheels.findViewById(R.id.np1), 1995);
		spin((NumberPicker) wheels.findViewById(R.id.np2), 6);
		spin((NumberPicker) wheels.findViewById(R.id.np3), 1);
		wheels.findViewById(R.id.tv_sure).performClick();
		assertEquals("1995-06-01", text(info, R.id.activity_user_info_birthday_textview));

		Intent pick = tap(info, info.findViewById(R.id.activity_user_local_textview));
		assertOpens(ChooseLocalActivity.class, pick);
		// Paused as the editor would be while the picker covers it.
		c.pause();
		// Built from the captured intent so the picker gets the extras the editor sent.
		Activity local = Robolectric.buildActivity(ChooseLocalActivity.class, pick).setup().get();
		ViewGroup picker = (ViewGroup) local.findViewById(R.id.citypicker);
		spin((NumberPicker) picker.getChildAt(0), 2); // 河北省
		spin((NumberPicker) picker.getChildAt(1), 1); // 唐山市
		local.findViewById(R.id.tv_sure).performClick();
		// Lets the picker's result and finish go through before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(local.isFinishing());
		// Once resumed, the editor must show the picked province and city.
		c.resume();
		assertEquals("河北省 · 唐山市", text(info, R.id.activity_user_local_textview));

		ShadowToast.reset();
		info.findViewById(R.id.activity_user_info_submit_imageView).performClick();
		Host.waitFor(() -> info.isFinishing());
		assertEquals("修改成功啦！", ShadowToast.getTextOfLatestToast());
		assertEquals("新昵称", app.mUser.getNick_name());
		assertEquals("唐山市", app.mUser.getCityName());
		synchronized (store()) {
			Store.User u = store().users.get(uid);
			// Joined with "|" so one assertion checks every saved field, including the city id.
			assertEquals("新昵称|2|1995-06-01|河北省|唐山市|130200",
					u.nick_name + "|" + u.gender + "|" + u.birthday + "|" + u.provinceName + "|" + u.cityName + "|" + u.city_id);
		}
	}

	// A one-character nickname shows in its field and survives a submit of another change
	@Test
	public void oneCharacterNicknameIsKept() {
		int uid = user();
		// Saved before logIn, so the loaded user already has the one-character nickname.
		Host.call("user/consuminfo", "uid", "" + uid, "nick_name", "美", "gender", "1");
		logIn(uid);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("美", text(info, R.id.activity_user_info_nickname_editText));
		info.findViewById(R.id.activity_user_info_genderCheck_imageView_woman).performClick();
		info.findViewById(R.id.activity_user_info_submit_imageView).performClick();
		Host.waitFor(() -> info.isFinishing());
		// The store still holds "美" after a submit that changed only the gender.
		assertEquals("美", nick(uid));
	}

	/** Taps the avatar on the profile editor, then this source in its popup; the request that starts. */
	private IntentForResult avatarSource(Activity info, int button) {
		info.findViewById(R.id.activity_user_info_head_imageView).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		// The popup starts its source for a result; the tests later feed that result back.
		return shadowOf(info).getNextStartedActivityForResult();
	}

	/** The crop writes its square to the app's temp file; it is uploaded with type 1 and becomes the user's avatar. */
	private static void cropIsUploaded(Activity info, IntentForResult crop, int uid) throws Exception {
		// The app's image path is where the crop writes; its parent may not exist on the host.
		File out = new File(SysConfig.IMAGE_FILE_Path);
		out.getParentFile().mkdirs();
		// A 300×300 JPEG stands in for the cropped square.
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", out);
		ShadowToast.reset();
		// No data intent: the screen reads the square from the file itself.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
		Host.waitFor(() -> "修改成功啦！".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (store()) {
			// The user is new, so the first image tied to this uid is the upload.
			Store.Image im = store().images.values().stream().filter(i -> i.uid == uid).findFirst().get();
			assertEquals(ImageType.type_userhead, im.type);
			// Equal byte counts show the file went up unchanged.
			assertEquals(out.length(), im.bytes.length);
			assertEquals(im.url, store().avatar(uid));
			assertTrue(store().avatar(uid).endsWith(".jpg"));
		}
	}

	// The avatar, gallery → crop → upload type 1
	@Test
	public void avatarFromGalleryIsUploaded() throws Exception {
		int uid = user();
		logIn(uid);
		Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		IntentForResult gallery = avatarSource(info, R.id.pop_galler_pic);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = File.createTempFile("picked", ".jpg");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		// The picked file's URI comes back as the result data.
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// The crop must start from exactly the picked image.
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		cropIsUploaded(info, crop, uid);
	}

	// The avatar, camera → compress → crop → upload type 1
	@Test
	public void avatarFromCameraIsUploaded() throws Exception {
		int uid = user();
		logIn(uid);
		Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		IntentForResult camera = avatarSource(info, R.id.pop_camera_pic);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// the camera writes its picture to the app's output file
		File out = new File(SysConfig.IMAGE_FILE_Path);
		// The picture is written where the camera would save it, before the result arrives.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", out);
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(out), crop.intent.getData());
		// 800 px wide, halved to 400, then scaled by 0.8 gives 320.
		assertEquals(320, ImageIO.read(out).getWidth()); // compressed: half, then 0.8
		cropIsUploaded(info, crop, uid);
	}

	@Test
	public void messagesListRepliesAndPraisesAndOpenTheReply() throws Exception {
		int me = user(), other = user();
		logIn(me);
		// "pid" is given as "7," with a trailing comma, as the server calls here expect.
		int tid = id(Host.call("bbs/postquestion", "uid", "" + me, "content", "热玛吉做完多久能化妆？", "pid", "7,"), "tid");
		Host.call("bbs/postreply", "tid", "" + tid, "ud_id", "" + other, "content", "一般三天以后就可以正常化妆了");
		Host.call("bbs/praise", "type", "1", "union_id", "" + tid, "ud_id", "" + other, "status", "1");
		// My own reply on my topic; its rid carries the later sub-reply and praise.
		int rid = id(Host.call("bbs/postreply", "tid", "" + tid, "ud_id", "" + me, "content", "楼主补充：是面部热玛吉"), "rid");
		Host.call("bbs/replymessage", "rid", "" + rid, "content", "面部的话也是三天左右", "from_id", "" + other,
				"from_status", "1", "to_id", "0", "to_status", "1");

		Activity msgs = Robolectric.buildActivity(UserMsgActivity.class).setup().get();
		ListView lv = list(msgs, R.id.myMsg_listView);
		// Three messages, newest first: the sub-reply, the praise, then the first reply.
		waitRows(lv, 3);
		String from = nick(other);
		assertEquals(from + "\n回复了你\n刚刚\n面部的话也是三天左右\n", row(lv, 0));
		assertEquals(from + "\n为你点赞\n刚刚\n", row(lv, 1));
		// Longer content keeps its first 11 characters followed by "...".
		assertEquals(from + "\n回复了你\n刚刚\n一般三天以后就可以正常...\n", row(lv, 2));
		Intent topic = tapRow(msgs, lv, 2);
		assertOpens(TopicDetailActivity.class, topic);
		assertEquals(tid, topic.getIntExtra("tid", 0));
		// A reply message opens the single-reply screen rather than the topic.
		Intent reply = tapRow(msgs, lv, 0);
		assertOpens(UserMsgForReplyActivity.class, reply);

		Activity one = Robolectric.buildActivity(UserMsgForReplyActivity.class, reply).setup().get();
		ListView rl = (ListView) one.findViewById(R.id.user_msg_4_reply_listView);
		waitRows(rl, 1);
		View floor = rl.getAdapter().getView(0, null, rl);
		assertTrue(Host.texts(floor).contains("楼主补充：是面部热玛吉\n" + from + ":面部的话也是三天左右"));
		// Praising the floor from this screen must report success with a toast.
		floor.findViewById(R.id.item_consult_detail_user_like_img).performClick();
		Host.waitFor(() -> "已点赞".equals(ShadowToast.getTextOfLatestToast()));
		// Opened again from My messages, the reply shows this user's praise.
		Activity again = Robolectric.buildActivity(UserMsgForReplyActivity.class, reply).setup().get();
		ListView al = (ListView) again.findViewById(R.id.user_msg_4_reply_listView);
		waitRows(al, 1);
		assertEquals(R.drawable.like_act, shadowOf(((ImageView) al.getAdapter().getView(0, null, al)
				.findViewById(R.id.item_consult_detail_user_like_img)).getDrawable()).getCreatedFromResId());
		// Uses the first screen's floor, whose listeners belong to `one`, and whose list is read
		// afterwards.
		floor.findViewById(R.id.item_consult_detail_user_discuss).performClick();
		Dialog answer = ShadowDialog.getLatestDialog();
		((EditText) answer.findViewById(R.id.dialog_reply_et)).setText("谢谢，那我放心了");
		answer.findViewById(R.id.dialog_reply_send).performClick();
		// The dialog closes only after the send completes.
		Host.waitFor(() -> !answer.isShowing());
		assertTrue(row(rl, 0).contains(":谢谢，那我放心了"));
		synchronized (store()) {
			Store.Reply r = store().replies.get(rid);
			assertTrue(r.praisers.contains(me));
			// Two sub-replies: the other user's and this one.
			assertEquals(2, r.subs.size());
		}
		// The bottom bar leads to the whole topic by tid.
		Intent bottom = tap(one, one.findViewById(R.id.user_msg_4_reply_bottom));
		assertOpens(TopicDetailActivity.class, bottom);
		assertEquals(tid, bottom.getIntExtra("tid", 0));
	}

	// A reused row of a sender with no avatar shows the default head, a message with neither tid nor rid opens
	// nothing, failed pull-ups stop and keep the page
	@Test
	public void messageRowsAndFailedPulls() throws Exception {
		int me = user(), pic = user(), bare = user();
		logIn(me);
		File jpg = File.createTempFile("head", ".jpg");
		ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		// Only `pic` gets an avatar; `bare` keeps the default head.
		UploadUtil.uploadFile(jpg, SysConfig.SendImageAPI + "?type=1&uid=" + pic);
		synchronized (store()) {
			// Written straight into the store under its lock, not through a server call.
			store().message(me, bare, 2, 0, 0, "在吗");
			store().message(me, pic, 1, 9, 0, "");
		}
		Activity msgs = Robolectric.buildActivity(UserMsgActivity.class).setup().get();
		ListView lv = list(msgs, R.id.myMsg_listView);
		waitRows(lv, 2);
		View r = lv.getAdapter().getView(0, null, lv);
		ImageView head = (ImageView) r.findViewById(R.id.item_myMsg_head_img);
		// Row 0 is pic's message; the wait ends when its avatar replaces the default head.
		Host.waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.head);
		// Row 0's view is reused for bare's row: the adapter must reset the image, or pic's avatar
		// would stay.
		lv.getAdapter().getView(1, r, lv);
		assertEquals(R.drawable.head, shadowOf(head.getDrawable()).getCreatedFromResId());
		// This row starts no activity, so the next started intent is null.
		assertNull(tapRow(msgs, lv, 1));
		pullUpFails(msgs, R.id.myMsg_listView, "/user/message", "pageIndex");
	}

	// My consultations, with the empty placeholder and paging (page 2 appends, pull down replaces)
	@Test
	public void consultationsListPagedAndOpenTopic() throws Exception {
		logIn(user());
		Activity none = Robolectric.buildActivity(UserConsultActivity.class).setup().get();
		// A user with no questions must see the empty placeholder once loading ends.
		Host.waitFor(() -> none.findViewById(R.id.myConsult_list_empty).getVisibility() == View.VISIBLE);

		int uid = user();
		logIn(uid);
		int last = 0;
		// Eleven questions, one more than a page: the oldest lands at index PAGE_SIZE of the 11
		// rows, so PAGE_SIZE is 10.
		for (int i = 1; i <= 11; i++) {
			last = id(Host.call("bbs/postquestion", "uid", "" + uid, "content", "第" + i + "个问题：玻尿酸能维持多久？", "pid", "7,"), "tid");
		}
		Activity a = Robolectric.buildActivity(UserConsultActivity.class).setup().get();
		ListView lv = list(a, R.id.myConsult_listView);
		waitRows(lv, Store.PAGE_SIZE);
		assertTrue(row(lv, 0).contains("第11个问题"));
		// Scrolled to the last row and settled so the list accepts a pull-up.
		lv.setSelection(Store.PAGE_SIZE - 1);
		Host.settle(100);
		Host.pull(a.findViewById(R.id.myConsult_listView), -300);
		waitRows(lv, 11);
		assertTrue(row(lv, Store.PAGE_SIZE).contains("第1个问题"));
		lv.setSelection(0);
		Host.settle(100);
		// Pulling down from the top reloads page 1, replacing the 11 rows with one page.
		Host.pull(a.findViewById(R.id.myConsult_listView), 300);
		waitRows(lv, Store.PAGE_SIZE);
		Intent topic = tapRow(a, lv, 0);
		assertOpens(TopicDetailActivity.class, topic);
		// Rows are newest first, so the top row is the last question posted.
		assertEquals(last, topic.getIntExtra("tid", 0));
		lv.setSelection(Store.PAGE_SIZE - 1);
		Host.settle(100);
		// This screen's page field is not checked, so none is named.
		pullUpFails(a, R.id.myConsult_listView, "/bbs/list4user", null);
	}

	// A review written by evaluating a finished order
	@Test
	public void reviewsListSharesAndOpenTopic() throws Exception {
		int uid = user();
		logIn(uid);
		LocalDate day = LocalDate.now().plusDays(1);
		synchronized (store()) {
			// Searches up to 60 days ahead for a day doctor 5 can be booked, since order/add needs
			// one.
			while (!store().bookable(store().doctor(5), day) && day.isBefore(LocalDate.now().plusDays(60))) {
				day = day.plusDays(1);
			}
		}
		int oid = id(Host.call("order/add", "did", "5", "uid", "" + uid, "appoint_time",
				UtilsTools.String_to_Timestamp3(day.toString())), "id");
		// Paid, started and completed in turn, so the order can take a review.
		Host.call("order/pay", "oid", "" + oid, "fee", "3000", "project", "7,");
		Host.call("order/start", "oid", "" + oid, "fee", "3000", "pay_type", "1");
		Host.call("order/complete", "oid", "" + oid);
		int tid = id(Host.call("bbs/postcomment", "uid", "" + uid, "oid", "" + oid, "content", "医生很耐心，效果自然",
				"effect", "5", "price", "4", "service", "5", "opacity", "4", "facility", "5", "fee", "3000"), "tid");
		Activity a = Robolectric.buildActivity(UserShareActivity.class).setup().get();
		ListView lv = list(a, R.id.myShare_listView);
		waitRows(lv, 1);
		assertTrue(row(lv, 0).contains("医生很耐心，效果自然"));
		Intent topic = tapRow(a, lv, 0);
		assertOpens(TopicDetailActivity.class, topic);
		assertEquals(tid, topic.getIntExtra("tid", 0));
		// The reviews screen keeps its page in mPage, which must stay at 1.
		pullUpFails(a, R.id.myShare_listView, "/bbs/list4user", "mPage");
	}
}
