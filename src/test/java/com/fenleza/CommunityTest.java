/*
 * Robolectric tests that drive the community tab, topic detail, praise, replies, asking a
 * question, the big-image viewer and the Discover tab against the server reached through Host.
 * Each test checks both the screens and the server's Store. Each test seeds its own users and
 * posts through server calls, marking content with a fresh tag so that its assertions look for its
 * own rows. Screens are opened with Robolectric controllers, results are awaited with
 * Host.waitFor, and pause followed by resume stands for leaving a screen and coming back. Server
 * failures are forced with Host.server().refused and Host.offline, and both are undone in finally
 * blocks so that later tests see a working server.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenleza.adapter.AdapterMainTopicList;
import com.fenleza.adapter.AdapterTopic4List;
import com.norvinia.R;
import com.pulltorefresh.PullToRefreshScrollView;

import constant.APP;
import constant.SysConfig;

import entity.Entity_Topic_4_List;
import entity.Entity_User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launch.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

import tools.UploadUtil;

/** The community tab, topics, praise, replies, questions, the image viewer and the Discover tab. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	/**
	 * Shared counter behind user() and tag(), advanced by every call. Its random start below
	 * 90000000 leaves room before the modulo in user() wraps.
	 */
	private static int next = new Random().nextInt(90000000);
	/**
	 * The application object; its mUser is the logged-in user, so null means logged out.
	 */
	private APP app;

	/**
	 * Calls Host.server() before anything else, then clears mUser so every test begins logged out.
	 */
	@Before
	public void start() {
		Host.server();
		app = (APP) RuntimeEnvironment.getApplication();
		app.mUser = null;
	}

	@Test
	public void communityTabBannerSectionsPagingAndTap() throws Exception {
		// Seeds one question in section 28 and twelve in section 7; t keeps the twelve tids in
		// posting order.
		Entity_User a = user();
		String tag = tag();
		question(a, "下巴的问题" + tag, "28,");
		int[] t = new int[12];
		for (int i = 0; i < 12; i++) {
			t[i] = question(a, "第" + i + "帖" + tag, "7,");
		}
		ActivityController<MainCommunityActivity> c = Robolectric.buildActivity(MainCommunityActivity.class).setup();
		MainCommunityActivity act = c.get();
		final ViewPager banner = (ViewPager) act.findViewById(R.id.main_viewpager);
		final ListView list = (ListView) act.findViewById(R.id.main_community_listView);
		// Waits until both adapters exist and the list holds exactly one page; row 0 being 第11帖
		// shows that the newest post comes first.
		Host.waitFor(() -> banner.getAdapter() != null && list.getAdapter() != null && list.getAdapter().getCount() == Store.PAGE_SIZE);
		assertTrue(row(list, 0).contains("第11帖" + tag));

		// The first promotion in the server's app data is what banner page 0 must open.
		JSONObject promo = Host.server().store.app().getJSONArray("promotion").getJSONObject(0);
		page(banner, 0).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(promo.getString("link"), web.getStringExtra("Url"));
		assertEquals(promo.getString("title"), web.getStringExtra("Title"));

		// Pull up appends page 2 below page 1; coming back to the tab, and pull down, put page 1 back alone.
		PullToRefreshScrollView pull = (PullToRefreshScrollView) act.findViewById(R.id.main_community_main_scrollView);
		// scrollTo is clamped, so a huge offset leaves the view at its bottom and the negative
		// pull acts as a pull up.
		pull.getRefreshableView().scrollTo(0, Integer.MAX_VALUE / 2);
		Host.pull(pull, -300);
		Host.waitFor(() -> list.getAdapter().getCount() > Store.PAGE_SIZE);
		assertTrue(row(list, 0).contains("第11帖" + tag));
		// This assumes ten rows per page: 第11帖 down to 第2帖 fill page one, so page two starts with
		// 第1帖.
		assertTrue(row(list, Store.PAGE_SIZE).contains("第1帖" + tag));
		// Pausing and resuming stands for leaving the tab and coming back, after which the list
		// must fall back to page one alone.
		c.pause().resume();
		Host.waitFor(() -> list.getAdapter().getCount() == Store.PAGE_SIZE);
		pull.getRefreshableView().scrollTo(0, Integer.MAX_VALUE / 2);
		Host.pull(pull, -300);
		Host.waitFor(() -> list.getAdapter().getCount() > Store.PAGE_SIZE);
		pull.getRefreshableView().scrollTo(0, 0);
		Host.pull(pull, 300);
		Host.waitFor(() -> list.getAdapter().getCount() == Store.PAGE_SIZE);
		assertTrue(row(list, 0).contains("第11帖" + tag));

		// Tapping row 0 must open that topic with the tid of the last post, t[11].
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(t[11], open.getIntExtra("tid", -1));

		// Grid item 4 (下巴) lists only that section.
		((GridView) act.findViewById(R.id.main_gridview)).performItemClick(null, 4, 4);
		// '帖' + tag occurs in every section-7 post but not in the 下巴 question, so finding no match
		// shows that the other section's rows are gone.
		Host.waitFor(() -> rows(list).contains("下巴的问题" + tag));
		assertFalse(rows(list).contains("帖" + tag));
	}

	@Test
	public void topicDetailShowsLandlordAndRepliesAndTogglesHostOnly() {
		// a asks; b writes floor 1, a writes floor 2 (the asker's only reply), and b writes floors
		// 3 to 11, eleven replies in all.
		Entity_User a = user(), b = user();
		String tag = tag();
		int tid = question(a, "楼主的问题" + tag, "7,");
		reply(tid, b, "路人回复一" + tag);
		reply(tid, a, "楼主补充说明" + tag);
		for (int i = 2; i <= 10; i++) {
			reply(tid, b, "路人回复" + i + tag);
		}
		ActivityController<TopicDetailActivity> c = open(tid);
		TopicDetailActivity act = c.get();
		final ListView replies = (ListView) act.findViewById(R.id.topic_detail_listview);
		Host.waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == Store.PAGE_SIZE);
		String landlord = Host.texts(act.findViewById(R.id.topic_detail_landlord));
		// The asker's block must carry a's nick, the content, and the project name for pid 7.
		assertTrue(landlord, landlord.contains(a.getNick_name()) && landlord.contains("楼主的问题" + tag) && landlord.contains("水光嫩肤"));
		// Floors are numbered from 1 in posting order, so row 2 is floor 3, the first of b's nine
		// later replies.
		assertTrue(row(replies, 0).contains("1 楼") && row(replies, 0).contains("路人回复一" + tag));
		assertTrue(row(replies, 2).contains("3 楼") && row(replies, 2).contains(b.getNick_name()));

		// Page 2 appends floor 11; coming back to the topic shows page 1 again.
		PullToRefreshScrollView pull = (PullToRefreshScrollView) act.findViewById(R.id.main_content);
		pull.getRefreshableView().scrollTo(0, Integer.MAX_VALUE / 2);
		Host.pull(pull, -300);
		// With eleven replies, page two holds only floor 11, so the count becomes exactly 11.
		Host.waitFor(() -> replies.getAdapter().getCount() == 11);
		assertTrue(row(replies, Store.PAGE_SIZE).contains("11 楼"));
		c.pause().resume();
		Host.waitFor(() -> replies.getAdapter().getCount() == Store.PAGE_SIZE);

		// 只看楼主 with page 2 shown starts again from the host's first page.
		pull.getRefreshableView().scrollTo(0, Integer.MAX_VALUE / 2);
		Host.pull(pull, -300);
		Host.waitFor(() -> replies.getAdapter().getCount() == 11);
		View hostOnly = act.findViewById(R.id.main_title_opt);
		// Turning host-only on must reload from the start rather than append, leaving a's single
		// reply.
		hostOnly.performClick();
		Host.waitFor(() -> replies.getAdapter().getCount() == 1);
		assertTrue(row(replies, 0).contains("楼主补充说明" + tag));
		// Turning it off again shows all floors from page one.
		hostOnly.performClick();
		Host.waitFor(() -> replies.getAdapter().getCount() == Store.PAGE_SIZE);
	}

	@Test
	public void praiseTopicAndReplyAndTakeBack() {
		// a asks, b replies, and c praises the topic on the server before any screen opens; type 1
		// with the tid as union_id praises a topic.
		Entity_User a = user(), b = user(), c = user();
		int tid = question(a, "求赞的问题" + tag(), "7,");
		final int rid = reply(tid, b, "一条可以点赞的回复");
		Host.call("bbs/praise", "type", "1", "union_id", "" + tid, "ud_id", "" + c.getUid(), "status", "1");
		ActivityController<TopicDetailActivity> ctl = open(tid);
		final TopicDetailActivity act = ctl.get();
		final ListView replies = (ListView) act.findViewById(R.id.topic_detail_listview);
		Host.waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
		final TextView count = (TextView) act.findViewById(R.id.topic_detail_like);
		ImageView icon = (ImageView) act.findViewById(R.id.topic_detail_like_img);
		View like = act.findViewById(R.id.topic_detail_like_ll);
		// While logged out, the icon shows the unpraised state even though c has praised.
		assertEquals(R.drawable.likebig, res(icon));

		// Logged out, praise leads to the login screen; back from it logged in, the topic shows c's earlier praise.
		like.performClick();
		assertEquals(StartLoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		app.mUser = c;
		// Resuming reloads the topic for c, so the earlier praise now shows as praised with a
		// count of 1.
		ctl.pause().resume();
		Host.waitFor(() -> res(icon) == R.drawable.likebig_act);
		assertEquals("1", count.getText().toString().trim());
		like.performClick();
		Host.waitFor(() -> count.getText().toString().trim().equals("0"));
		assertEquals(R.drawable.likebig, res(icon));
		// Each toggle is checked both on screen and in the Store's praisers.
		assertFalse(topic(tid).praisers.contains(c.getUid()));
		like.performClick();
		Host.waitFor(() -> count.getText().toString().trim().equals("1"));
		assertEquals(R.drawable.likebig_act, res(icon));
		assertTrue(topic(tid).praisers.contains(c.getUid()));

		// A reply's praise: the row's count and icon follow.
		rowView(replies, 0).findViewById(R.id.item_consult_detail_user_like_img).performClick();
		Host.waitFor(() -> "已点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(reply(rid).praisers.contains(c.getUid()));
		// rowView draws a fresh row on each call, so the row is drawn again here to see the
		// adapter's updated count and icon.
		View row = rowView(replies, 0);
		assertEquals("1", ((TextView) row.findViewById(R.id.item_consult_detail_user_like)).getText().toString().trim());
		assertEquals(R.drawable.like_act, res((ImageView) row.findViewById(R.id.item_consult_detail_user_like_img)));
		row.findViewById(R.id.item_consult_detail_user_like_img).performClick();
		Host.waitFor(() -> "已取消点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reply(rid).praisers.contains(c.getUid()));

		app.mUser = null;
		rowView(replies, 0).findViewById(R.id.item_consult_detail_user_like_img).performClick();
		assertEquals(StartLoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void replyToTopicWithPhoto() throws Exception {
		Entity_User a = user(), c = user();
		String tag = tag();
		int tid = question(a, "等回复的问题" + tag, "7,");
		// c is logged in before the topic opens, so the reply button leads to the post form
		// instead of login.
		app.mUser = c;
		TopicDetailActivity detail = open(tid).get();
		Host.waitFor(() -> ((ViewGroup) detail.findViewById(R.id.topic_detail_landlord)).getChildCount() > 0);
		detail.findViewById(R.id.topic_detail_reply).performClick();
		Intent i = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserSendPostActivity.class.getName(), i.getComponent().getClassName());
		// mode 4 opens the form as a reply that carries the topic's tid.
		assertEquals(4, i.getIntExtra("mode", -1));
		assertEquals(tid, i.getIntExtra("tid", -1));
		final UserSendPostActivity post = Robolectric.buildActivity(UserSendPostActivity.class, i).setup().get();
		EditText text = (EditText) post.findViewById(R.id.post_content_editText);
		View submit = post.findViewById(R.id.post_submit_textview);
		// Four characters with spaces around them are refused as too short, and submit stays
		// usable.
		text.setText(" 四个字呀 ");
		submit.performClick();
		assertEquals(post.getString(R.string.err_string_tooshort), ShadowToast.getTextOfLatestToast());
		assertTrue(submit.isEnabled());

		// One photo from the gallery, cropped into IMAGE_FILE_Path and uploaded from there.
		File photo = new File(SysConfig.IMAGE_FILE_Path);
		photo.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.MAGENTA);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		post.findViewById(R.id.post_imageView1).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.pop_galler_pic).performClick();
		ShadowActivity shadow = shadowOf(post);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result is handed back as a file Uri, which must start a crop of that same image
		// into IMAGE_FILE_URI.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		assertEquals(SysConfig.IMAGE_FILE_URI, String.valueOf(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		// The crop returns no data intent, and the upload then reads the file.
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
		Host.waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		Store.Image image = null;
		// The Store is read under its own lock, as in every helper; c is a fresh user, so the one
		// image found is this upload.
		synchronized (Host.server().store) {
			for (Store.Image im : Host.server().store.images.values()) {
				if (im.uid == c.getUid()) image = im;
			}
		}
		// Equal lengths show that the bytes on disk were sent as they are.
		assertEquals(photo.length(), image.bytes.length);

		// A refused or unreachable send closes the dialog and lets the user submit again.
		text.setText("术后第三天可以洗脸吗" + tag);
		try {
			// A refused path and an offline server each need their own toast, a closed dialog and
			// an enabled submit.
			Host.server().refused.add("/bbs/postreply");
			submit.performClick();
			Host.waitFor(() -> "服务器暂不可用".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(submit.isEnabled());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			Host.server().refused.clear();
			Host.offline(true);
			submit.performClick();
			Host.waitFor(() -> post.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(submit.isEnabled());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Host.offline(false);
			Host.server().refused.clear();
		}
		submit.performClick();
		Host.waitFor(() -> post.isFinishing());
		Store.Reply r = lastReply(tid);
		assertEquals(c.getUid(), r.uid);
		assertEquals("术后第三天可以洗脸吗" + tag, r.content);
		// The reply must carry the uploaded image's url as its first picture.
		assertEquals(image.url, r.img.get(0));
	}

	@Test
	public void replyToFloorAndToSubReplyAuthor() throws Exception {
		Entity_User a = user(), b = user(), c = user();
		int tid = question(a, "楼层回复的问题" + tag(), "7,");
		int rid = reply(tid, b, "这是二楼的回复");
		// a adds a sub-reply to b's floor; to_id 0 answers the floor itself rather than a person.
		Host.call("bbs/replymessage", "rid", "" + rid, "content", "楼主先来一句", "from_id", "" + a.getUid(), "to_id", "0");
		app.mUser = c;
		TopicDetailActivity act = open(tid).get();
		final ListView replies = (ListView) act.findViewById(R.id.topic_detail_listview);
		Host.waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);

		// Tapping the first line under the floor answers its author.
		ViewGroup subs = (ViewGroup) rowView(replies, 0).findViewById(R.id.item_consult_detail_reply_ll);
		// Child 0 is a's line, so the dialog answers a.
		subs.getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText et = (EditText) dialog.findViewById(R.id.dialog_reply_et);
		View send = dialog.findViewById(R.id.dialog_reply_send);
		// Three characters are refused before anything is sent.
		et.setText("太短了");
		send.performClick();
		assertEquals(act.getString(R.string.err_string_tooshort), ShadowToast.getTextOfLatestToast());
		et.setText("请问楼主恢复了多久");
		send.performClick();
		Host.waitFor(() -> !dialog.isShowing());
		// subs index 0 is a's line, so c's answer is index 1.
		Store.SubReply s = reply(rid).subs.get(1);
		assertEquals(c.getUid(), s.from_id);
		assertEquals(a.getUid(), s.to_id);
		// A sub-reply to a person shows as the sender's nick, 回复, the recipient's nick, a colon,
		// and then the content.
		assertTrue(rows(replies).contains(c.getNick_name() + "回复" + a.getNick_name() + ":请问楼主恢复了多久"));

		// The floor's own reply button answers the floor (to_id 0), not the last author tapped.
		rowView(replies, 0).findViewById(R.id.item_consult_detail_user_discuss).performClick();
		// et and send come from the dialog found earlier, so the floor button must reopen that
		// same dialog.
		et.setText("我也想知道答案");
		send.performClick();
		Host.waitFor(() -> reply(rid).subs.size() == 3 && !dialog.isShowing());
		assertEquals(0, reply(rid).subs.get(2).to_id);
		String shown = rows(replies);
		// A sub-reply to the floor shows only the sender's nick and the content, and the discuss
		// count covers all three sub-replies.
		assertTrue(shown, shown.contains(c.getNick_name() + ":我也想知道答案"));
		assertEquals("3", ((TextView) rowView(replies, 0).findViewById(R.id.item_consult_detail_user_discuss)).getText().toString());
	}

	@Test
	public void askQuestionThroughProjectSelect() {
		MainCommunityActivity tab = Robolectric.buildActivity(MainCommunityActivity.class).setup().get();
		tab.findViewById(R.id.main_title_ask).performClick();
		assertEquals(StartLoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		Entity_User c = user();
		app.mUser = c;
		tab.findViewById(R.id.main_title_ask).performClick();
		Intent i = shadowOf(tab).getNextStartedActivity();
		assertEquals(ProjectSelectActivity.class.getName(), i.getComponent().getClassName());

		ProjectSelectActivity select = Robolectric.buildActivity(ProjectSelectActivity.class, i).setup().get();
		View done = select.findViewById(R.id.consult_index_complete_imageView);
		done.performClick();
		// With nothing chosen, done only shows a toast and starts nothing.
		assertEquals(select.getString(R.string.err_ask_item_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(select).getNextStartedActivity());
		ListView items = (ListView) select.findViewById(R.id.consult_index_listView);
		items.performItemClick(null, 0, 0); // 玻尿酸垫下巴, code 28
		// Positions 0 and 33 share code 28, so the second tap is refused with a toast.
		items.performItemClick(null, 33, 33); // 玻尿酸填下巴, the same code: refused
		assertEquals("已经选择过此项", ShadowToast.getTextOfLatestToast());
		items.performItemClick(null, 12, 12); // 水光嫩肤, code 7
		done.performClick();
		Intent send = shadowOf(select).getNextStartedActivity();
		assertEquals(UserSendPostActivity.class.getName(), send.getComponent().getClassName());
		assertEquals(3, send.getIntExtra("mode", -1));
		// The codes were tapped as 28 then 7, yet pid lists 7 first, with each code ending in a
		// comma; mode 3 is the new-question form.
		assertEquals("7,28,", send.getStringExtra("pid"));

		final UserSendPostActivity post = Robolectric.buildActivity(UserSendPostActivity.class, send).setup().get();
		String content = "注射玻尿酸后多久能消肿" + tag();
		((EditText) post.findViewById(R.id.post_content_editText)).setText(content);
		post.findViewById(R.id.post_submit_textview).performClick();
		Host.waitFor(() -> post.isFinishing());
		// The topic is found by its tagged content; it must belong to c, be of type 1, and list
		// both codes.
		Store.Topic t = null;
		synchronized (Host.server().store) {
			for (Store.Topic x : Host.server().store.topics.values()) {
				if (x.content.equals(content)) t = x;
			}
		}
		assertEquals(c.getUid(), t.uid);
		assertEquals(1, t.type);
		assertEquals("[7, 28]", t.pids.toString());
	}

	@Test
	public void bigImagesFromLandlordWithDots() throws Exception {
		Entity_User a = user();
		// A small temp file is uploaded three times, and each response's result.id is joined with
		// commas into img_id; for example, ids x, y and z become "x,y,z".
		File f = File.createTempFile("pic", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		}
		String ids = "";
		for (int i = 0; i < 3; i++) {
			String r = UploadUtil.uploadFile(f, SysConfig.SendImageAPI + "?type=3&uid=" + a.getUid());
			ids += (i > 0 ? "," : "") + new JSONObject(r).getJSONObject("result").getString("id");
		}
		int tid = Integer.parseInt(new JSONObject(Host.call("bbs/postquestion", "uid", "" + a.getUid(), "content",
				"三张照片看看效果" + tag(), "pid", "7,", "img_id", ids)).getString("tid"));
		TopicDetailActivity detail = open(tid).get();
		Host.waitFor(() -> ((ViewGroup) detail.findViewById(R.id.topic_detail_landlord)).getChildCount() > 0);
		// Tapping the second picture opens the viewer with all three urls, in the topic's order.
		detail.findViewById(R.id.item_consult_landlord_img_2).performClick();
		Intent i = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowBigImgActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getStringArrayExtra("imgData").length);
		assertEquals(topic(tid).img.get(1), i.getStringArrayExtra("imgData")[1]);

		ShowBigImgActivity big = Robolectric.buildActivity(ShowBigImgActivity.class, i).setup().get();
		ViewPager pager = (ViewPager) big.findViewById(R.id.showBigImgViewPager);
		ViewGroup dots = (ViewGroup) big.findViewById(R.id.showBigImgDotLayout);
		assertEquals(3, pager.getAdapter().getCount());
		// The viewer starts on the tapped picture, index 1, and its dots follow the pager.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, dots.getChildCount());
		assertEquals("no focus no", dots(dots));
		pager.setCurrentItem(2);
		assertEquals("no no focus", dots(dots));
	}

	@Test
	public void communityTabFailedPullUpStopsSpinnersAndKeepsPage() throws Exception {
		Entity_User a = user();
		String tag = tag();
		for (int i = 0; i < 12; i++) {
			question(a, "第" + i + "帖" + tag, "7,");
		}
		MainCommunityActivity act = Robolectric.buildActivity(MainCommunityActivity.class).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.main_community_listView);
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == Store.PAGE_SIZE);
		PullToRefreshScrollView pull = (PullToRefreshScrollView) act.findViewById(R.id.main_community_main_scrollView);
		try {
			// Refused, then unreachable: each time the dialog and the pull line go away.
			Host.server().refused.add("/bbs/list");
			pull.getRefreshableView().scrollTo(0, Integer.MAX_VALUE / 2);
			Host.pull(pull, -300);
			Host.waitFor(() -> "服务器暂不可用".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The pull footer's 正在加载 text must be gone once the failure is shown.
			assertFalse(Host.texts(pull).contains("正在加载"));
			Host.server().refused.clear();
			Host.offline(true);
			pull.getRefreshableView().scrollTo(0, Integer.MAX_VALUE / 2);
			Host.pull(pull, -300);
			Host.waitFor(() -> act.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(Host.texts(pull).contains("正在加载"));
		} finally {
			Host.offline(false);
			Host.server().refused.clear();
		}
		// The next pull up still brings page 2.
		pull.getRefreshableView().scrollTo(0, Integer.MAX_VALUE / 2);
		Host.pull(pull, -300);
		Host.waitFor(() -> list.getAdapter().getCount() > Store.PAGE_SIZE);
		// A failed pull must not advance the page, so page two still starts with 第1帖.
		assertTrue(row(list, Store.PAGE_SIZE).contains("第1帖" + tag));
	}

	@Test
	public void topicDetailTapsBeforeLoadAndFailedReplyAndPraise() throws Exception {
		Entity_User a = user(), b = user(), c = user();
		int tid = question(a, "断网时的问题" + tag(), "7,");
		reply(tid, b, "一条等回复的回复");
		app.mUser = c;
		ActivityController<TopicDetailActivity> ctl;
		try {
			// The topic has not come (the load fails): praise and reply do nothing.
			Host.offline(true);
			ctl = open(tid);
			ctl.get().findViewById(R.id.topic_detail_like_ll).performClick();
			ctl.get().findViewById(R.id.topic_detail_reply).performClick();
			assertNull(shadowOf(ctl.get()).getNextStartedActivity());
			Host.waitFor(() -> ctl.get().getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Host.offline(false);
		}
		// Back online, resuming the same controller loads the topic.
		TopicDetailActivity act = ctl.pause().resume().get();
		final ListView replies = (ListView) act.findViewById(R.id.topic_detail_listview);
		Host.waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);

		// A sub-reply and a reply's praise that cannot reach the server close the dialog and say so.
		rowView(replies, 0).findViewById(R.id.item_consult_detail_user_discuss).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_reply_et)).setText("请问恢复了多久");
		try {
			Host.offline(true);
			// The like-image view is taken when the array is built, before the send tap.
			for (View tap : new View[] { dialog.findViewById(R.id.dialog_reply_send),
					rowView(replies, 0).findViewById(R.id.item_consult_detail_user_like_img) }) {
				// Counting toasts first lets the wait see a new toast even when its text matches
				// the previous network error.
				int toasts = ShadowToast.shownToastCount();
				tap.performClick();
				Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
				assertEquals(act.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			Host.offline(false);
		}
	}

	@Test
	public void recycledTopicRowsDropThePreviousTagsAndImages() {
		// A bare Activity gives the adapters a context without any screen logic.
		Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
		String img = "\"http://img.app.example/1.jpg\"";
		// Row 0 has the project 玻尿酸 and two images, row 1 has neither, and row 2 has one project
		// and one image.
		ArrayList<Entity_Topic_4_List> l = new ArrayList<>(Arrays.asList(topicRow("\"玻尿酸\"", img + "," + img),
				topicRow("", ""), topicRow("\"水光嫩肤\"", img)));
		AdapterMainTopicList main = new AdapterMainTopicList(ctx, l);
		View row = main.getView(0, null, null);
		assertTrue(Host.texts(row).contains("玻尿酸"));
		// Row 0's view is handed back as convertView for row 1, and its old project tag must not
		// remain.
		assertFalse(Host.texts(main.getView(1, row, null)).contains("玻尿酸"));

		AdapterTopic4List four = new AdapterTopic4List(ctx, l);
		row = four.getView(0, null, null);
		View second = row.findViewById(R.id.item_consult_main_img_2);
		assertEquals(View.VISIBLE, second.getVisibility());
		// Reusing the two-image view for a one-image row hides the second slot but keeps its
		// space; a row with no images hides the whole strip.
		four.getView(2, row, null);
		assertEquals(View.INVISIBLE, second.getVisibility());
		four.getView(1, row, null);
		assertEquals(View.GONE, row.findViewById(R.id.item_consult_main_img_ll).getVisibility());
	}

	@Test
	public void discoverPageJumpOpensWebViewOnlyFromDiscoverHost() throws Exception {
		MainDiscoverActivity act = Robolectric.buildActivity(MainDiscoverActivity.class).setup().get();
		WebView web = (WebView) act.findViewById(R.id.main_discover_webview);
		// The tab loads the Discover url with JavaScript on, so the page can call the jump bridge.
		assertEquals(SysConfig.Discover, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The page's first article link, as its onclick calls the bridge.
		String page;
		try (InputStream in = new URL(SysConfig.Discover).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Matches calls such as jump.Jump('u','t'), capturing u as group 1 and t as group 2.
		Matcher m = Pattern.compile("jump\\.Jump\\('([^']*)','([^']*)'\\)").matcher(page);
		assertTrue(m.find());
		MainDiscoverActivity.JsInterface jump = (MainDiscoverActivity.JsInterface) shadowOf(web).getJavascriptInterface("jump");

		// The WebView reports the page it starts, as it would when loading it.
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		jump.Jump(m.group(1), m.group(2));
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(m.group(1), i.getStringExtra("Url"));
		assertEquals(m.group(2), i.getStringExtra("Title"));
		WebViewActivity article = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		assertEquals(m.group(2), ((TextView) article.findViewById(R.id.webview_title)).getText().toString());
		assertEquals(m.group(1), shadowOf((WebView) article.findViewById(R.id.webview_webview)).getLastLoadedUrl());

		// A page of another host gets no bridge.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://elsewhere.example/page", null);
		jump.Jump(m.group(1), m.group(2));
		// After a start on another host, the same call starts nothing.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	/* ---------- helpers ---------- */

	private static Entity_User user() {
		// Signs up with an 11-digit number from the counter; for example, next 1234 gives
		// 13500001234, which passes isMobileNO.
		return new Entity_User(Host.signUp(String.format("135%08d", next++ % 100000000), "secret1"));
	}

	private static String tag() {
		// A short marker added to content so that checks find this test's rows; for example, next
		// 1234567 gives #34567.
		return "#" + (next++ % 100000);
	}

	private static int question(Entity_User u, String content, String pid) {
		try {
			// Posts through bbs/postquestion and returns the new tid; pid is a comma-ended code
			// list such as "7,". Checked failures are rethrown unchecked.
			return new JSONObject(Host.call("bbs/postquestion", "uid", "" + u.getUid(), "content", content, "pid", pid)).getInt("tid");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static int reply(int tid, Entity_User u, String content) {
		try {
			// Returns the new reply's rid; ud_id names the author.
			return new JSONObject(Host.call("bbs/postreply", "tid", "" + tid, "ud_id", "" + u.getUid(), "content", content)).getInt("rid");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Entity_Topic_4_List topicRow(String projects, String imgs) {
		// Builds a list entity from JSON with zero counts. projects and imgs are spliced in as the
		// inner text of the project and img arrays, so an empty string gives an empty array.
		return new Entity_Topic_4_List("{\"tid\":1,\"type\":\"1\",\"content\":\"帖\",\"add_time\":\"0\",\"fee\":\"0\",\"overall\":\"0\","
				+ "\"nick_name\":\"某人\",\"phone\":\"\",\"avator\":\"\",\"reply_num\":\"0\",\"praise_num\":\"0\",\"img\":[" + imgs
				+ "],\"project\":[" + projects + "]}");
	}

	private static Store.Topic topic(int tid) {
		synchronized (Host.server().store) {
			return Host.server().store.topics.get(tid);
		}
	}

	private static Store.Reply reply(int rid) {
		synchronized (Host.server().store) {
			return Host.server().store.replies.get(rid);
		}
	}

	private static Store.Reply lastReply(int tid) {
		// Returns the last reply to tid in the map's iteration order, or null when there is none.
		Store.Reply last = null;
		synchronized (Host.server().store) {
			for (Store.Reply r : Host.server().store.replies.values()) {
				if (r.tid == tid) last = r;
			}
		}
		return last;
	}

	private static ActivityController<TopicDetailActivity> open(int tid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("tid", tid);
		// setup takes the activity through create, start and resume, so it is resumed and visible
		// on return.
		return Robolectric.buildActivity(TopicDetailActivity.class, i).setup();
	}

	/** The row as the list's adapter draws it at this position. */
	private static View rowView(ListView list, int position) {
		// A null convertView gives a fresh view on each call, so a view taken before a change
		// keeps its old content.
		return list.getAdapter().getView(position, null, list);
	}

	private static String row(ListView list, int position) {
		return Host.texts(rowView(list, position));
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Rows are joined with no separator, so a check can match text that spans two rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(row(list, i));
		}
		return sb.toString();
	}

	/** The banner's page view at this position (the pager adds its pages in order from 0). */
	private static View page(ViewPager pager, int position) {
		return pager.getChildAt(position);
	}

	/** The drawable resource that the image view shows. */
	private static int res(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static String dots(ViewGroup dots) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dots.getChildCount(); i++) {
			int id = res((ImageView) dots.getChildAt(i));
			// Each dot becomes focus, no, or ? for any other drawable; three dots with the middle
			// one focused give "no focus no".
			sb.append(i > 0 ? " " : "").append(id == R.drawable.main_dot_focus ? "focus" : id == R.drawable.main_dot_no ? "no" : "?");
		}
		return sb.toString();
	}
}
