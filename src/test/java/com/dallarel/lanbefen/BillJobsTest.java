/*
 * Drives the bill screen under Robolectric against the stub server store. Each test reaches
 * ViewBill through the home button, then compares its texts and list rows with the records the
 * store holds for that user. Login, fresh accounts, settled clicks and text lookups come from
 * GiftJobsTest. The tests cover paged coin records, expanding and paging ticket kinds, an empty
 * ticket list, a refused first load retried from its tab, and a guest stopped at a login dialog.
 */
package com.dallarel.lanbefen;

import static com.dallarel.lanbefen.GiftJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.dallarel.lanbefen.global.Global;

import stub.Store;

/** Issue 7: the bill (coins and gift tickets), from ViewHome on. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {

	@Before
	public void setUp() throws Exception {
		Screens.start();
	}

	/**
	 * The click only records an intent. The activity is built from getNextStartedActivity and then
	 * settled, so its first load has completed before any assertion.
	 */
	static ViewBill bill(ViewHome home) throws Exception {
		home.findViewById(R.id.home_bt_bill).performClick();
		ViewBill b = Robolectric.buildActivity(ViewBill.class, shadowOf(home).getNextStartedActivity()).setup().get();
		Screens.settle(500);
		return b;
	}

	/** The tickets tab (AntiVirbrate wants a second between taps). */
	static ViewGroup tickets(ViewBill b) throws Exception {
		// Two seconds of main-looper time pass first, clearing the tap guard's one-second window,
		// so the tab click that follows is not ignored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		click(b.findViewById(R.id.bill_tv_menu_2));
		return (ViewGroup) b.findViewById(R.id.bill_list);
	}

	@Test
	public void coinBalanceAndRecordsPaged() throws Exception {
		ViewBill b = bill(login("13800000001", "<password1>"));
		Store.User u = store("13800000001");
		assertEquals("剩余" + u.balance() + "天会宝", text(b.getWindow().getDecorView(), R.id.bill_tv_left));
		ListView lv = (ListView) b.findViewById(R.id.bill_listview);
		assertEquals(11, lv.getAdapter().getCount());	// 10 条 + 加载行
		View r = lv.getAdapter().getView(0, null, lv);
		assertEquals(u.bills.get(0).get("description"), text(r, R.id.bill_item_money_name));
		assertEquals(String.valueOf(u.bills.get(0).get("thb")), text(r, R.id.bill_item_money_left));
		// Building the view at position 10, the loading row, is what requests the next page; the
		// settle lets that page arrive.
		lv.getAdapter().getView(10, null, lv);
		Screens.settle(500);
		// With 25 stored records, two pages give 20 rows plus the loading row, 21 in all; with 14
		// records the count is 15.
		int n = Math.min(u.bills.size(), 20);
		assertEquals(n + 1, lv.getAdapter().getCount());
		for (int i = 0; i < n; i++) {
			long c = (Long) u.bills.get(i).get("count");
			r = lv.getAdapter().getView(i, null, lv);
			// Width 6 with the space flag: 5 shows as five spaces then 5, and -30 as three spaces
			// then -30.
			assertEquals(String.format("%1$ 6d", c), text(r, R.id.bill_item_money_cost));
			assertEquals(c < 0 ? R.drawable.icon_arrow_out : R.drawable.icon_arrow_in,
					shadowOf(r.findViewById(R.id.bill_item_iv).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void ticketsExpandMoreAndCollapse() throws Exception {
		ViewGroup list = tickets(bill(login("13800000001", "<password1>")));
		Store.User u = store("13800000001");
		assertEquals(10 + 1, list.getChildCount());	// 10 种 + "获得更多"
		// Tapping the last child, the get-more row, loads another kind, so child 10 then becomes a
		// ticket row titled 超市礼券.
		click(list.getChildAt(10));
		assertEquals("超市礼券", text(list.getChildAt(10), R.id.bill_item_title_name));
		View t1 = list.getChildAt(0);
		assertEquals("有" + u.ticketCount(1) + "个礼券", text(t1, R.id.bill_item_title_money));
		click(t1.findViewById(R.id.bill_item_title_btn));
		ViewGroup rows = (ViewGroup) t1.findViewById(R.id.bill_item_title_ll_children);
		assertEquals("获得日期", text(rows.getChildAt(0), R.id.bill_item_content_indate));
		assertEquals(1 + 2 * 10 + 1, rows.getChildCount());	// 表头, 10 条 (各带分隔线), "获得更多"
		click(rows.getChildAt(rows.getChildCount() - 1));
		assertEquals(1 + 2 * 11 + 1, rows.getChildCount());
		// The money column is five wide, so 2 shows as four spaces then 2.
		assertEquals("    2", text(rows.getChildAt(22), R.id.bill_item_content_money));
		click(t1.findViewById(R.id.bill_item_title_btn));
		assertEquals(View.GONE, rows.getVisibility());
	}

	@Test
	public void noTicketsMoreRemovesTheButton() throws Exception {
		ViewBill b = bill(freshUser(30, 0));
		assertEquals("剩余30天会宝", text(b.getWindow().getDecorView(), R.id.bill_tv_left));
		ViewGroup list = tickets(b);
		// Only the get-more row is present; tapping it when there is nothing more to load removes
		// it and leaves no children.
		assertEquals(1, list.getChildCount());
		click(list.getChildAt(0));
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void failedCoinLoadIsAskedAgainOnTheTab() throws Exception {
		ViewHome home = freshUser(30, 0);
		// Taking the user out of the stub store makes the server refuse the first load. The record
		// is put back afterwards so the retry from the coin tab succeeds.
		Store.User u = TestServer.start().store().users.remove(Global.User.username);	// 第一次加载被拒
		ViewBill b = bill(home);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		TestServer.start().store().users.put(u.username, u);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		click(b.findViewById(R.id.bill_tv_menu_1));
		assertEquals("剩余30天会宝", text(b.getWindow().getDecorView(), R.id.bill_tv_left));
	}

	@Test
	public void guestGetsTheLoginDialog() throws Exception {
		ViewHome home = login(null, null);
		home.findViewById(R.id.home_bt_bill).performClick();
		assertEquals("请登录后查看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// No activity starts and the login flag stays false, so the dialog alone keeps a guest out
		// of the bill screen.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(Global.User.is_login);
	}
}
