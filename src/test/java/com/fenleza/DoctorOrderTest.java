/*
 * Drives the doctor and order screens under Robolectric against the server reached through Host,
 * and checks both what each screen shows and what it changes in that server's Store. Each test
 * logs in a fresh user where it needs one, seeds orders in a chosen status through server calls,
 * and starts the activity with an Intent. It waits for asynchronous loads with Host.waitFor and
 * follows navigation by consuming the next started Intent. Failures are forced by going offline or
 * adding a path to the server's refused set, and every test that does so clears both in a finally
 * block so later tests see a working server.
 */
package com.fenleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvinia.R;
import com.pulltorefresh.PullToRefreshListView;
import com.unionpay.uppay.PayActivity;

import constant.APP;
import constant.Constants.OrderState;
import constant.SysStaticResource;
import entity.Entity_CalenderItem;
import entity.Entity_Order4List;
import entity.Entity_User;
import launch.Host;
import standin.Store;
import tools.UtilsTools;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The doctor tab, a doctor's page, booking, an order's detail, paying, evaluating, my orders. */
@RunWith(RobolectricTestRunner.class)
public class DoctorOrderTest {
	/**
	 * Counter added to the clock in each generated phone number so that two logins in the same
	 * microsecond still differ; it is static because JUnit builds a new instance for every test.
	 */
	private static int seq;

	private APP app;
	private Store store;

	@Before
	public void setUp() {
		// Read directly so assertions can compare what a screen shows with the data the server
		// actually holds.
		store = Host.server().store;
		// The app's APP instance; its mUser field is the logged-in user that the screens read.
		app = (APP) RuntimeEnvironment.getApplication();
	}

	private Entity_User login() {
		// Builds "137" plus an eight-digit suffix from the microsecond clock plus seq, modulo 10^8
		// and zero-padded: 123456789012 microseconds with seq 0 gives 56789012, so "13756789012".
		// Repeated calls give different numbers unless the suffix wraps.
		String phone = "137" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000L);
		// Signs up through Host and sets app.mUser directly, which skips the login screen for
		// tests that only need a user present.
		app.mUser = new Entity_User(Host.signUp(phone, "secret1"));
		return app.mUser;
	}

	/** Books the doctor on the first day the stand-in takes, then moves the order to the status through the server. */
	private static int order(int uid, int did, int status) throws Exception {
		// Tries tomorrow, then each following day up to 119 days ahead, and stops at the first day
		// the server books.
		int oid = 0;
		for (int i = 1; oid == 0 && i < 120; i++) {
			// Turns the ISO date text of today plus i days into the server's appoint_time format.
			String at = UtilsTools.String_to_Timestamp3(LocalDate.now().plusDays(i).toString());
			try {
				// Host.call is expected to throw AssertionError when the server refuses a booking,
				// and the catch below treats that as an unbookable day.
				oid = new JSONObject(Host.call("order/add", "did", "" + did, "uid", "" + uid, "appoint_time", at)).getInt("id");
			} catch (AssertionError e) {
				// day not bookable: try the next
			}
		}
		String o = "" + oid;
		// Cancel is checked first, so its numeric value never reaches the greater-than tests
		// below. Unpaid and cancelled orders stop after booking.
		if (status == OrderState.Order_Cancle) {
			Host.call("order/cancel", "oid", o);
		} else if (status > OrderState.Order_unPayed) {
			// Project "7," is the one orderDetailActsByStatus expects to see named on a paid
			// order.
			Host.call("order/pay", "oid", o, "fee", "100", "project", "7,");
			Host.call("order/start", "oid", o, "fee", "100", "pay_type", "1");
			// Finished and evaluated orders are also marked complete.
			if (status > OrderState.Order_Payed) {
				Host.call("order/complete", "oid", o);
			}
			// Only evaluated orders get a posted review with fixed ratings and fee.
			// doctorDetailShowsProfileReviewsAndCalendar counts these reviews.
			if (status == OrderState.Order_Evaluated) {
				Host.call("bbs/postcomment", "uid", "" + uid, "oid", o, "content", "术后恢复得很好，很满意", "effect", "4", "price", "3",
						"service", "5", "opacity", "4", "facility", "5", "fee", "5000");
			}
		}
		return oid;
	}

	/**
	 * setup() takes the activity through create, start and resume and makes it visible, so its
	 * first load has already been started.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Consumes the next started Intent rather than peeking at it, so each call moves on to the
	 * following one. It fails if nothing was started or the wrong class was.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Resets first so the result comes only from this click. It catches toasts shown synchronously
	 * by the click handler, such as input checks; it returns null when the handler shows none.
	 */
	private static String tap(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static ListView list(Activity a, int id) {
		// PullToRefreshListView wraps the real ListView, whose adapter holds the rows.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static int count(AdapterView<?> v) {
		// Returns -1 while no adapter is set, so a wait for a row count cannot mistake "not loaded
		// yet" for an empty list.
		return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
	}

	private static void click(AdapterView<?> v, int pos) {
		// Passes a null view, so it works only with item listeners that use the position or id and
		// not the clicked view.
		v.performItemClick(null, pos, v.getAdapter().getItemId(pos));
	}

	/** The order ids that the list shows, in order. */
	private static List<Integer> oids(ListView lv) {
		List<Integer> l = new ArrayList<Integer>();
		// Yields an empty list while no adapter is set. Each item must be an Entity_Order4List.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			l.add(((Entity_Order4List) lv.getAdapter().getItem(i)).getOid());
		}
		return l;
	}

	private static AlertDialog dialog() {
		// Fails when no AlertDialog has been shown since the last ShadowAlertDialog reset.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		return d;
	}

	/** A failed load shows its toast and leaves neither the loading dialog nor the pull's "正在加载..." line. */
	private static void failed(String toast, View v) {
		Host.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// Assumes a loading dialog was shown for this load; getLatestDialog would be null
		// otherwise.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(Host.texts(v).contains("正在加载..."));
		// Resets so a following call to failed cannot match the same toast again.
		ShadowToast.reset();
	}

	private static void pullUp(PullToRefreshListView ptr) {
		// Selecting the last row puts the list at its end, so the upward drag of -300 asks for the
		// next page rather than a refresh. settle gives the layout time to follow.
		ptr.getRefreshableView().setSelection(ptr.getRefreshableView().getCount() - 1);
		Host.settle(100);
		Host.pull(ptr, -300);
	}

	@Test
	public void doctorTabListsPagesAndOpensADoctor() {
		// The controller is kept so the test can pause and resume the activity later.
		ActivityController<MainDoctorActivity> c = Robolectric.buildActivity(MainDoctorActivity.class).setup();
		MainDoctorActivity a = c.get();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.main_doctorlistView);
		ListView lv = ptr.getRefreshableView();
		// The waits below reach n after a single page-2 load, so the store's doctor list must fit
		// within two pages.
		int n = store.doctors().length();
		Host.waitFor(() -> count(lv) == Store.PAGE_SIZE);
		// The city title shows its toast synchronously on tap.
		assertEquals("目前仅开放北京市！", tap(a, R.id.main_title_city));
		click(lv, 1);
		// Row 1 opens the doctor at index 1 of store.doctors(), which shows that the list keeps
		// the server's order.
		assertEquals(store.doctors().optJSONObject(1).optInt("did"), next(a, DoctorDetailActivity.class).getIntExtra("Did", -1));
		// pull up: page 2 appends the rest; back from a doctor, page 1 alone again
		lv.setSelection(Store.PAGE_SIZE - 1);
		Host.settle(100);
		Host.pull(ptr, -300);
		Host.waitFor(() -> count(lv) == n);
		// Pausing and resuming reloads page 1 alone and drops the appended page.
		c.pause().resume();
		Host.waitFor(() -> count(lv) == Store.PAGE_SIZE);
		// pull down: page 1 replaces the list
		lv.setSelection(Store.PAGE_SIZE - 1);
		Host.settle(100);
		Host.pull(ptr, -300);
		Host.waitFor(() -> count(lv) == n);
		lv.setSelection(0);
		Host.settle(100);
		// A positive drag at the top is a pull-down, which replaces the list with page 1.
		Host.pull(ptr, 300);
		Host.waitFor(() -> count(lv) == Store.PAGE_SIZE);
		assertTrue(Host.texts(lv).contains("王丽华"));
	}

	@Test
	public void doctorTabStopsAndStepsBackOnFailedLoads() throws Exception {
		try {
			// Offline before setup, so the very first load fails.
			Host.offline(true);
			ShadowToast.reset();
			ActivityController<MainDoctorActivity> c = Robolectric.buildActivity(MainDoctorActivity.class).setup();
			PullToRefreshListView ptr = (PullToRefreshListView) c.get().findViewById(R.id.main_doctorlistView);
			failed(app.getString(R.string.network_error), ptr);
			Host.offline(false);
			// Back online, resuming reloads the first page.
			c.pause().resume();
			Host.waitFor(() -> count(ptr.getRefreshableView()) == Store.PAGE_SIZE);
			// a refused and a cut-off pull-up; the next one still brings page 2
			Host.server().refused.add("/doctor/list4user");
			pullUp(ptr);
			failed("服务器暂不可用", ptr);
			Host.server().refused.clear();
			Host.offline(true);
			pullUp(ptr);
			failed(app.getString(R.string.network_error), ptr);
			Host.offline(false);
			pullUp(ptr);
			// After two failed pull-ups the next one still brings page 2, so a failed load does
			// not skip a page.
			Host.waitFor(() -> count(ptr.getRefreshableView()) == store.doctors().length());
		} finally {
			Host.offline(false);
			Host.server().refused.clear();
		}
	}

	@Test
	public void doctorDetailShowsProfileReviewsAndCalendar() throws Exception {
		int uid = login().getUid();
		// Two evaluated orders give doctor 1 reviews to show. Clearing mUser afterwards opens the
		// page logged out.
		order(uid, 1, OrderState.Order_Evaluated);
		order(uid, 1, OrderState.Order_Evaluated);
		app.mUser = null;
		// Expected values are read after the orders are seeded, so the review count includes them.
		JSONObject d = store.doctor(1);
		List<Store.Topic> reviews = store.reviews(1);
		DoctorDetailActivity a = start(DoctorDetailActivity.class, new Intent().putExtra("Did", 1));
		// A non-empty name marks the end of the asynchronous load.
		Host.waitFor(() -> text(a, R.id.doctor_name).length() > 0);
		assertEquals("王丽华", text(a, R.id.doctor_name));
		assertEquals("预约金 ￥：200", text(a, R.id.doctor_fee));
		assertEquals("" + store.ratings(d)[0], text(a, R.id.doctor_ev1));
		assertEquals("" + store.ratings(d)[1], text(a, R.id.doctor_ev2));
		assertEquals("用户点评 " + reviews.size(), text(a, R.id.doctor_eva_title));
		assertEquals("整形成单 " + store.succNum(d), text(a, R.id.doctor_success_proj_num));
		// The full shown text doubles as the failure message, so a failing check prints what the
		// page showed.
		String shown = Host.texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("鼻部塑形 320") && shown.contains("鼻梁填充") && shown.contains("￥4800") && shown.contains("￥6800"));
		// this month's calendar: blanks before the 1st, past days closed, later days as the server books them
		AdapterView<?> gv = (AdapterView<?>) a.findViewById(R.id.doctor_cal_gv1);
		LocalDate today = LocalDate.now();
		// The grid starts on Monday. A month whose 1st falls on a Wednesday (value 3) gets 2 blank
		// cells, and one starting on a Monday gets none.
		int blanks = today.withDayOfMonth(1).getDayOfWeek().getValue() - 1;
		// A 31-day month starting on a Wednesday has 2 + 31 = 33 cells.
		assertEquals(blanks + today.lengthOfMonth(), count(gv));
		for (int day = 1; day <= today.lengthOfMonth(); day++) {
			// Day d sits at position blanks + d - 1.
			Entity_CalenderItem c = (Entity_CalenderItem) gv.getAdapter().getItem(blanks + day - 1);
			assertEquals("" + day, c.getDay());
			// A day is open (1) only if it is after today and the store calls it bookable; today
			// and earlier days are 0. The message names the failing day.
			assertEquals("day " + day, day > today.getDayOfMonth() && store.bookable(d, today.withDayOfMonth(day)) ? 1 : 0, c.getState());
		}
		// a blank cell's view reused for a day shows the day's state icon
		if (blanks > 0) {
			ListAdapter cells = (ListAdapter) gv.getAdapter();
			// Builds a blank cell's view and passes it as convertView for the 1st, so the adapter
			// must restore the state icon on a recycled view.
			View v = cells.getView(blanks, cells.getView(0, null, gv), gv);
			assertEquals(View.VISIBLE, v.findViewById(R.id.item_calender_state).getVisibility());
		}
		// the latest review opens its topic
		((ViewGroup) a.findViewById(R.id.doctor_eva_ll)).getChildAt(0).performClick();
		assertEquals(reviews.get(0).tid, next(a, TopicDetailActivity.class).getIntExtra("tid", -1));
		// "more" lists all reviews of this doctor
		a.findViewById(R.id.doctor_eva_more).performClick();
		Intent more = next(a, UserShareActivity.class);
		assertTrue(more.getBooleanExtra("isFromDoctorInfo", false));
		assertEquals(1, more.getIntExtra("Did", -1));
		UserShareActivity share = start(UserShareActivity.class, more);
		ListView sl = list(share, R.id.myShare_listView);
		// The shared list shows at most one page of the doctor's reviews.
		Host.waitFor(() -> count(sl) == Math.min(reviews.size(), Store.PAGE_SIZE));
	}

	@Test
	public void doctorPageClosesItsDialogWhenTheLoadFails() throws Exception {
		try {
			Host.offline(true);
			ShadowToast.reset();
			DoctorDetailActivity a = start(DoctorDetailActivity.class, new Intent().putExtra("Did", 1));
			// The failure check runs on the page's scroll view, where the loading line must not
			// remain.
			failed(app.getString(R.string.network_error), a.findViewById(R.id.doctor_scrollview));
			Host.offline(false);
			Host.server().refused.add("/doctor/details4user");
			// A second activity, so this load hits the refused path while online.
			DoctorDetailActivity b = start(DoctorDetailActivity.class, new Intent().putExtra("Did", 1));
			failed("服务器暂不可用", b.findViewById(R.id.doctor_scrollview));
			// a result without its fields leaves the page empty
			b.initView("{}");
			assertEquals("", text(b, R.id.doctor_name));
		} finally {
			Host.offline(false);
			Host.server().refused.clear();
		}
	}

	@Test
	public void bookADayAndSeeTheNewOrder() throws Exception {
		// With no user set, the order button below leads to login instead of booking.
		DoctorDetailActivity a = start(DoctorDetailActivity.class, new Intent().putExtra("Did", 5));
		AdapterView<?> gv = (AdapterView<?>) a.findViewById(R.id.doctor_cal_gv1);
		Host.waitFor(() -> count(gv) > 0);
		ListAdapter cells = (ListAdapter) gv.getAdapter();
		// logged out: to the login screen
		a.findViewById(R.id.doctor_order).performClick();
		next(a, StartLoginActivity.class);
		// Logging in sets app.mUser under the same open activity, which reads it when the button
		// is next clicked.
		int uid = login().getUid();
		// a blank cell before the 1st and a closed day pick nothing
		for (int p = 0; p < cells.getCount(); p++) {
			Entity_CalenderItem c = (Entity_CalenderItem) cells.getItem(p);
			if (c == null || c.getState() == 0) {
				click(gv, p);
			}
		}
		assertEquals("先选择预约日期吧", tap(a, R.id.doctor_order));
		// the month's last open day; on its last day none is open, as today and earlier days are closed
		int pick = -1;
		// Scans backwards for the last cell in state 1.
		for (int p = cells.getCount() - 1; pick < 0 && p >= 0; p--) {
			if (cells.getItem(p) != null && ((Entity_CalenderItem) cells.getItem(p)).getState() == 1) {
				pick = p;
			}
		}
		// No open day is accepted only on the month's last day; the test checks that this is the
		// case and then ends.
		if (pick < 0) {
			assertEquals(LocalDate.now().lengthOfMonth(), LocalDate.now().getDayOfMonth());
			return;
		}
		// A child index is the adapter position minus the first visible position. The cell must
		// fit inside the grid's height to be clickable.
		View cell = gv.getChildAt(pick - gv.getFirstVisiblePosition());
		assertTrue("day not on screen", cell != null && cell.getBottom() <= gv.getHeight());
		Entity_CalenderItem day = (Entity_CalenderItem) cells.getItem(pick);
		click(gv, pick);
		// Clicking marks the item object itself as selected (state 2).
		assertEquals(2, day.getState());
		// refused or cut off, the booking's dialog closes
		try {
			Host.server().refused.add("/order/add");
			// tap resets the toast first, so failed waits only for the toast of this attempt.
			tap(a, R.id.doctor_order);
			failed("服务器暂不可用", gv);
			Host.server().refused.clear();
			Host.offline(true);
			a.findViewById(R.id.doctor_order).performClick();
			failed(a.getString(R.string.network_error), gv);
		} finally {
			Host.offline(false);
			Host.server().refused.clear();
		}
		// Counted after the failed attempts, so the +1 below also shows those attempts added no
		// order.
		int before = store.orders.size();
		a.findViewById(R.id.doctor_order).performClick();
		// Booking is asynchronous. peek leaves the Intent for next() to consume.
		Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("预约成功"));
		Intent i = next(a, OrderStartActivity.class);
		int oid = i.getIntExtra("Oid", -1);
		assertEquals(before + 1, store.orders.size());
		Store.Order o = store.orders.get(oid);
		// The chosen cell's day in the current month, as ISO text, compared below with Store.day
		// of the stored appoint_time.
		String date = LocalDate.now().withDayOfMonth(Integer.parseInt(day.getDay())).toString();
		assertEquals(uid, o.uid);
		assertEquals(5, o.did);
		assertEquals(OrderState.Order_unPayed, o.status);
		assertEquals(date, Store.day(o.appoint_time).toString());
		// the new order: hospital, time, hotline; pay now → its detail; back to main closes both screens
		OrderStartActivity s = start(OrderStartActivity.class, i);
		Host.waitFor(() -> text(s, R.id.order_start_subOrganization_textView_use).length() > 0);
		assertEquals(store.doctor(5).optString("hospital_name"), text(s, R.id.order_start_subOrganization_textView_use));
		assertEquals(date, text(s, R.id.order_start_appointmentTime_textView_use));
		assertEquals(store.doctor(5).optString("hotline"), text(s, R.id.order_start_phone_textView_use));
		s.findViewById(R.id.order_start_paynow_textView).performClick();
		assertEquals(oid, next(s, OrderDetailActivity.class).getIntExtra("Oid", -1));
		// Back-to-main finishes the start screen. Its result code is then delivered to the doctor
		// page, which must finish as well.
		s.findViewById(R.id.order_start_backmain_textView).performClick();
		assertTrue(s.isFinishing());
		shadowOf(a).receiveResult(i, shadowOf(s).getResultCode(), null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void orderDetailActsByStatus() throws Exception {
		// not loaded (no id): the bottom button and the hotline do nothing
		OrderDetailActivity n = start(OrderDetailActivity.class, new Intent());
		n.findViewById(R.id.order_detail_opt_tv).performClick();
		n.findViewById(R.id.order_detail_phone).performClick();
		n.findViewById(R.id.order_detail_phone_img).performClick();
		// getNextStartedActivity consumes, so null here means none of the three taps started
		// anything.
		assertNull(shadowOf(n).getNextStartedActivity());
		int uid = login().getUid();
		// Two orders for doctor 2, one unpaid and one paid.
		int unpaid = order(uid, 2, OrderState.Order_unPayed), paid = order(uid, 2, OrderState.Order_Payed);
		// unpaid: pay leads to the item picker; cancel only after the dialog's yes
		OrderDetailActivity a = start(OrderDetailActivity.class, new Intent().putExtra("Oid", unpaid));
		Host.waitFor(() -> text(a, R.id.order_detail_oderState_use).length() > 0);
		assertEquals("待付款", text(a, R.id.order_detail_oderState_use));
		assertEquals("李志远", text(a, R.id.order_detail_doctorName));
		assertEquals("" + unpaid, text(a, R.id.order_detail_oderNum_use));
		// The order time is today's date followed by HH:mm, because the order was just created.
		assertTrue(text(a, R.id.order_detail_oderTime_use).matches(LocalDate.now() + " \\d\\d:\\d\\d"));
		assertEquals(Store.day(store.orders.get(unpaid).appoint_time).toString(), text(a, R.id.order_detail_appointmentTime_use));
		assertEquals("立即付款", text(a, R.id.order_detail_opt_tv));
		a.findViewById(R.id.order_detail_opt_tv).performClick();
		assertEquals(unpaid, next(a, ProjectSelectActivity.class).getIntExtra("Oid", -1));
		a.findViewById(R.id.order_detail_cancleorder).performClick();
		// The negative button must leave the order unpaid. settle gives any call it might have
		// sent time to arrive.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle(300);
		assertEquals(OrderState.Order_unPayed, store.orders.get(unpaid).status);
		a.findViewById(R.id.order_detail_cancleorder).performClick();
		// The message includes its leading and trailing newlines.
		assertEquals("\n亲爱的，真的要取消订单么？\n", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> a.isFinishing());
		assertEquals(OrderState.Order_Cancle, store.orders.get(unpaid).status);
		// Reopened to see the cancelled state, which hides both the bottom button and cancel.
		OrderDetailActivity c = start(OrderDetailActivity.class, new Intent().putExtra("Oid", unpaid));
		Host.waitFor(() -> text(c, R.id.order_detail_oderState_use).equals("已取消"));
		assertEquals(View.GONE, c.findViewById(R.id.order_detail_opt_tv).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.order_detail_cancleorder).getVisibility());
		// paid: confirm the surgery done, then it can be evaluated
		OrderDetailActivity b = start(OrderDetailActivity.class, new Intent().putExtra("Oid", paid));
		Host.waitFor(() -> text(b, R.id.order_detail_opt_tv).equals("完成手术"));
		assertEquals("已付款", text(b, R.id.order_detail_oderState_use));
		// The project name is the one for id 7, the project order() paid for.
		assertEquals(Store.projectNames(Arrays.asList(7)).get(0), text(b, R.id.order_detail_project));
		b.findViewById(R.id.order_detail_opt_tv).performClick();
		// Confirming the surgery finishes the screen and marks the order finished.
		Host.waitFor(() -> b.isFinishing());
		assertEquals(OrderState.Order_Finished, store.orders.get(paid).status);
		OrderDetailActivity e = start(OrderDetailActivity.class, new Intent().putExtra("Oid", paid));
		Host.waitFor(() -> text(e, R.id.order_detail_opt_tv).equals("发表评论"));
		assertEquals(View.GONE, e.findViewById(R.id.order_detail_cancleorder).getVisibility());
		e.findViewById(R.id.order_detail_opt_tv).performClick();
		assertEquals(paid, next(e, OrderEvaluateActivity.class).getIntExtra("Oid", -1));
	}

	private static void pay(OrderPayActivity a, String result) {
		// With null, PayActivity keeps its default result; otherwise the given result is set for
		// the next run.
		if (result != null) {
			PayActivity.setNextResultForTest(result);
		}
		a.findViewById(R.id.order_pay_ok).performClick();
		// The pay call is asynchronous, so the test waits before consuming the started Intent.
		Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = next(a, PayActivity.class);
		// Only create() is run. PayActivity must already be finishing, and its result code and
		// Intent are fed back to the order pay screen as its activity result.
		PayActivity p = Robolectric.buildActivity(PayActivity.class, i).create().get();
		assertTrue(p.isFinishing());
		shadowOf(a).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void payIsUnpaidUnlessTheStandInSaysSuccess() throws Exception {
		int oid = order(login().getUid(), 3, OrderState.Order_unPayed);
		OrderDetailActivity d = start(OrderDetailActivity.class, new Intent().putExtra("Oid", oid));
		Host.waitFor(() -> text(d, R.id.order_detail_oderState_use).equals("待付款"));
		d.findViewById(R.id.order_detail_opt_tv).performClick();
		ProjectSelectActivity p = start(ProjectSelectActivity.class, next(d, ProjectSelectActivity.class));
		// With no item picked, the complete button refuses with the empty-item toast.
		assertEquals(p.getString(R.string.err_ask_item_empty), tap(p, R.id.consult_index_complete_imageView));
		ListView items = (ListView) p.findViewById(R.id.consult_index_listView);
		// Picks rows 0 and 5, whose codes the test reads from SysStaticResource.askCode.
		click(items, 0);
		click(items, 5);
		p.findViewById(R.id.consult_index_complete_imageView).performClick();
		Intent i = next(p, OrderPayActivity.class);
		int[] codes = { SysStaticResource.askCode[0], SysStaticResource.askCode[5] };
		Arrays.sort(codes);
		// The pid extra lists both codes in ascending order, each followed by a comma: codes 12
		// and 3 would give "3,12,".
		assertEquals(codes[0] + "," + codes[1] + ",", i.getStringExtra("pid"));
		assertEquals(oid, i.getIntExtra("Oid", -1));
		OrderPayActivity a = start(OrderPayActivity.class, i);
		Host.waitFor(() -> text(a, R.id.order_pay_doctorName).equals("张敏"));
		// An empty amount is refused with the minimum-amount toast, and so are "5" and "." below.
		assertEquals("亲爱的，最少30元！", tap(a, R.id.order_pay_ok));
		for (String low : new String[] { "5", "." }) {
			((EditText) a.findViewById(R.id.order_pay_edittext)).setText(low);
			assertEquals("亲爱的，最少30元！", tap(a, R.id.order_pay_ok));
		}
		((EditText) a.findViewById(R.id.order_pay_edittext)).setText("100");
		// by default the payment stand-in answers unpaid: the dialog says so and the order stays unpaid
		ShadowAlertDialog.reset();
		pay(a, null);
		Store.Order o = store.orders.get(oid);
		// A transaction number and the picked project ids are stored even though the payment was
		// not completed.
		assertFalse(o.tn.isEmpty());
		assertEquals(Arrays.asList(codes[0], codes[1]), o.pids);
		assertEquals("您已取消了支付", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(500);
		assertEquals(OrderState.Order_unPayed, o.status);
		// Confirming the unpaid dialog keeps the screen open for another try.
		assertFalse(a.isFinishing());
		// paid only when the test sets the stand-in so: order/start marks it paid and the screen closes
		pay(a, "success");
		assertEquals("支付成功！", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> a.isFinishing());
		assertEquals(OrderState.Order_Payed, o.status);
		// The stored fee is the amount typed, "100".
		assertEquals("100", o.fee);
	}

	@Test
	public void evaluateChecksInputAndPostsAReview() throws Exception {
		int uid = login().getUid();
		int oid = order(uid, 4, OrderState.Order_Finished);
		OrderEvaluateActivity a = start(OrderEvaluateActivity.class, new Intent().putExtra("Oid", oid));
		EditText price = (EditText) a.findViewById(R.id.activity_order_evaluate_price_editText);
		EditText content = (EditText) a.findViewById(R.id.activity_order_evaluate_evaluation_editText);
		// Counted before the refused submits so the test can show that they posted nothing.
		int topics = store.topics.size();
		content.setText("效果很自然，医生很专业");
		// The content is long enough, so the refusal is for the missing price.
		assertEquals(a.getString(R.string.err_money_empty), tap(a, R.id.activity_order_evaluate_submit_imageView));
		price.setText("8000");
		// A padded two-character text is refused as too short.
		content.setText(" 很好 ");
		assertEquals(a.getString(R.string.err_string_tooshort), tap(a, R.id.activity_order_evaluate_submit_imageView));
		Host.settle(300);
		assertEquals(topics, store.topics.size());
		content.setText("效果很自然，医生很专业");
		// One star tap per row: effect 3, evaluate 2, price 4, transparent 1. The facility row is
		// never tapped.
		a.findViewById(R.id.effect_star_imageView3).performClick();
		a.findViewById(R.id.evaluate_star_imageView2).performClick();
		a.findViewById(R.id.price_star_imageView4).performClick();
		a.findViewById(R.id.transparent_star_imageView1).performClick();
		a.findViewById(R.id.activity_order_evaluate_submit_imageView).performClick();
		Host.waitFor(() -> a.isFinishing());
		Store.Order o = store.orders.get(oid);
		assertEquals(OrderState.Order_Evaluated, o.status);
		// o.tid links the evaluated order to the topic that holds the review.
		Store.Topic t = store.topics.get(o.tid);
		assertEquals(2, t.type);
		assertEquals(uid, t.uid);
		assertEquals(4, t.did);
		assertEquals("效果很自然，医生很专业", t.content);
		assertEquals(8000, t.fee);
		// The asserted (effect, price, service, opacity, facility) is (3, 2, 4, 1, 5). The
		// evaluate row's tap gives price 2, the price row's gives service 4, and the untapped
		// facility is 5.
		assertEquals(Arrays.asList(3, 2, 4, 1, 5), Arrays.asList(t.effect, t.price, t.service, t.opacity, t.facility));
		// The new review comes first among doctor 4's reviews.
		assertEquals(t.tid, store.reviews(4).get(0).tid);
	}

	@Test
	public void myOrdersByStatusTab() throws Exception {
		int uid = login().getUid();
		// One order in each of the five statuses, all for doctor 5 and created in this order.
		int unpaid = order(uid, 5, OrderState.Order_unPayed), paid = order(uid, 5, OrderState.Order_Payed),
				done = order(uid, 5, OrderState.Order_Finished), rated = order(uid, 5, OrderState.Order_Evaluated),
				cancelled = order(uid, 5, OrderState.Order_Cancle);
		UserOrderListActivity a = start(UserOrderListActivity.class, new Intent());
		ListView lv = list(a, R.id.order_list_listView);
		// The default tab shows only the unpaid order.
		Host.waitFor(() -> oids(lv).equals(Arrays.asList(unpaid)));
		// a tap opens the order; the row button pays
		click(lv, 0);
		assertEquals(unpaid, next(a, OrderDetailActivity.class).getIntExtra("Oid", -1));
		// getView with a null convertView builds a fresh row so its button can be clicked apart
		// from the row's item click.
		TextView opt = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_order_opt);
		assertEquals("付款", opt.getText().toString());
		opt.performClick();
		assertEquals(unpaid, next(a, ProjectSelectActivity.class).getIntExtra("Oid", -1));
		a.findViewById(R.id.order_list_ongoing_textView).performClick();
		Host.waitFor(() -> oids(lv).equals(Arrays.asList(paid)));
		opt = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_order_opt);
		assertEquals("已支付", opt.getText().toString());
		opt.performClick();
		// The paid row's button starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		// completed: finished and evaluated orders, newest first; the finished one can be evaluated
		a.findViewById(R.id.order_list_completed_textView).performClick();
		// The finished order is listed after the evaluated one because it was created earlier, so
		// the list shows the newest first.
		Host.waitFor(() -> oids(lv).equals(Arrays.asList(rated, done)));
		assertEquals("已评价", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_order_opt)).getText().toString());
		opt = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.item_order_opt);
		assertEquals("评论", opt.getText().toString());
		opt.performClick();
		assertEquals(done, next(a, OrderEvaluateActivity.class).getIntExtra("Oid", -1));
		a.findViewById(R.id.order_list_cancle_textView).performClick();
		Host.waitFor(() -> oids(lv).equals(Arrays.asList(cancelled)));
		// The cancelled tab shows its one order, with the list visible.
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	@Test
	public void myOrdersStopThePullAndStepBackOnFailedLoads() throws Exception {
		int uid = login().getUid();
		// PAGE_SIZE + 1 orders, so the second page holds exactly one.
		for (int i = 0; i <= Store.PAGE_SIZE; i++) {
			order(uid, 6, OrderState.Order_unPayed);
		}
		UserOrderListActivity a = start(UserOrderListActivity.class, new Intent());
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.order_list_listView);
		Host.waitFor(() -> count(ptr.getRefreshableView()) == Store.PAGE_SIZE);
		try {
			Host.server().refused.add("/order/list4user");
			ShadowToast.reset();
			pullUp(ptr);
			failed("服务器暂不可用", ptr);
			Host.server().refused.clear();
			Host.offline(true);
			pullUp(ptr);
			failed(a.getString(R.string.network_error), ptr);
			Host.offline(false);
			pullUp(ptr);
			// After a refused and an offline pull-up, the third brings the single order of page 2.
			Host.waitFor(() -> count(ptr.getRefreshableView()) == Store.PAGE_SIZE + 1);
		} finally {
			Host.offline(false);
			Host.server().refused.clear();
		}
	}
}
