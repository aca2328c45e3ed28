/*
 * Exercises the gift screens under Robolectric against the stub server store, reaching ViewGift
 * from ViewHome and checking titles, rows, toasts and the store afterwards. The static helpers are
 * shared with BillJobsTest. login and freshUser set up a session, click and back drive the UI and
 * then settle the main looper, row and scrollTo fetch list rows, and exchange fills and confirms
 * the exchange dialog. store reads the server's record for a user, and the tests use it to check
 * balances, favourites, bills and exchanges after the UI acts.
 */
package com.dallarel.lanbefen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.dallarel.lanbefen.api.User;
import com.dallarel.lanbefen.global.Global;

import stub.Store;

/** Issue 7: the gift screens (catalog, favourites, exchange, history), from ViewLogin on. */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {

	/**
	 * The counter starts from the clock, so each run numbers its new accounts from a different
	 * point.
	 */
	static int seq = (int) (System.nanoTime() % 9000);

	@Before
	public void setUp() throws Exception {
		Screens.start();
	}

	/** Logs in on ViewLogin (a null user: as a guest) and opens ViewHome. */
	static ViewHome login(String user, String pwd) throws Exception {
		ViewLogin l = Robolectric.buildActivity(ViewLogin.class).setup().get();
		// A guest taps the guest button, and the intent that records is built. For a named user,
		// the intent returned by LoginJobsTest.login is built directly.
		if (user == null)
			l.findViewById(R.id.bt_guest).performClick();
		else
			return Robolectric.buildActivity(ViewHome.class, LoginJobsTest.login(l, user, pwd, false)).setup().get();
		return Robolectric.buildActivity(ViewHome.class, shadowOf(l).getNextStartedActivity()).setup().get();
	}

	/** A new account (pay password = login password) with coins and tickets of kind 1, logged in. */
	static ViewHome freshUser(long coins, long tickets) throws Exception {
		// The name is 1370700 plus a four-digit number: seq is incremented first, then taken
		// modulo 9000 and added to 1000. For example, seq 41 becomes 42 and gives 13707001042.
		String name = "1370700" + (1000 + ++seq % 9000);
		// Registration goes through the User API against the test server; it must report success 1
		// before the store holds the record.
		assertEquals(1L, (long) new User().registration_rh(name, "pw" + name, null).getSuccess());
		Store.User u = store(name);
		// Coins arrive as a single 充值 bill, and one kind-1 ticket entry holds the ticket count,
		// even when that count is zero.
		u.bill("充值", coins);
		u.tickets.add(new HashMap<String, Object>(Map.of("ticket", 1L, "count", tickets)));
		return login(name, "pw" + name);
	}

	static Store.User store(String name) throws Exception {
		// The record returned reflects later changes, so a User fetched before an exchange shows
		// the new balance afterwards.
		return TestServer.start().store().user(name);
	}

	static ViewGift gift(ViewHome home) throws Exception {
		home.findViewById(R.id.home_bt_gift).performClick();
		ViewGift g = Robolectric.buildActivity(ViewGift.class, shadowOf(home).getNextStartedActivity()).setup().get();
		Screens.settle(500);
		return g;
	}

	/** Clicks a view of the screen (tab, button) and lets the load finish. */
	static void click(View v) throws Exception {
		v.performClick();
		// Settling 400 ms lets a load started by the click reply and refresh the screen before any
		// assertion.
		Screens.settle(400);
	}

	/** Row i of the shown list, as its adapter builds it (with its listeners). */
	static View row(ViewGift g, int i) {
		ListView lv = (ListView) g.findViewById(R.id.gift_lv);
		// Asks the adapter for a fresh view, so the row exists with its listeners even when it is
		// off screen; scrollTo instead returns the real child.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Scrolls the shown list a screen at a time, as a finger does, until position i shows: rows scrolled off come back for it. */
	static View scrollTo(ViewGift g, int i) {
		ListView lv = (ListView) g.findViewById(R.id.gift_lv);
		// Switches the view root into touch mode through a hidden method, as a finger's first
		// touch would.
		ReflectionHelpers.callInstanceMethod(lv.getViewRootImpl(), "ensureTouchModeLocally", ClassParameter.from(boolean.class, true));
		while (lv.getLastVisiblePosition() < i)
			lv.scrollListBy(lv.getHeight() - 1);
		while (lv.getFirstVisiblePosition() > i)
			lv.scrollListBy(1 - lv.getHeight());
		// Children are indexed from the first visible position; for example, position 5 with first
		// visible position 3 is child 2.
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(ViewGift g, int id) {
		return text(g.findViewById(R.id.mainContent), id);
	}

	static void back(ViewGift g) throws Exception {
		// Sends the back key to onKeyDown directly, which steps the gift screen up one level, as
		// the browsing test shows.
		g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.settle(500);
	}

	/** Opens the exchange dialog of the shown detail, fills fields (id, text or true to tick, ...) and confirms. */
	static String exchange(ViewGift g, Object... fields) throws Exception {
		g.findViewById(R.id.gift_detail_btn_exchange).performClick();
		// Only the most recent dialog is filled, so the exchange button click above must open a
		// new one.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Fields come in pairs of view id and value: a Boolean ticks that CheckBox, and any other
		// value must be a String set as text. An odd count runs past the array's end.
		for (int i = 0; i < fields.length; i += 2)
			if (fields[i + 1] instanceof Boolean)
				((CheckBox) d.findViewById((Integer) fields[i])).setChecked(true);
			else
				((TextView) d.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		click(d.getButton(AlertDialog.BUTTON_POSITIVE));
		// The result is the latest toast, so it carries whatever message the confirmation
		// produced.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Catalog tab → category cat → item's detail. */
	static void detail(ViewGift g, int cat, int item) throws Exception {
		// second_txt3 is the catalog tab; cat and item are row positions, first in the category
		// list and then within that category.
		click(g.findViewById(R.id.second_txt3));
		click(row(g, cat));
		click(row(g, item));
	}

	static String title(ViewGift g) {
		return text(g, R.id.txt_comment);
	}

	@Test
	public void guestBrowsesCatalogCategoryDetailAndStepsBack() throws Exception {
		ViewGift g = gift(login(null, null));
		assertEquals("共有3类商品", title(g));
		// A non-back key is not consumed and starts nothing.
		assertFalse(g.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertNull(shadowOf(g).getNextStartedActivity());
		assertEquals("精品礼品(6)", text(row(g, 1), R.id.item_txt1));
		click(row(g, 1));
		assertEquals("共有6商品", title(g));
		// Row 5 of category 1 is out of stock: its label carries 无货 and tapping it only shows a
		// toast.
		View none = row(g, 5);
		assertEquals("电影票两张(无货)", text(none, R.id.item_txt1));
		click(none);
		assertEquals("该商品无货，请选择其他商品", ShadowToast.getTextOfLatestToast());
		// For a guest, the row's button shows a toast instead of adding a favourite.
		click(row(g, 0).findViewById(R.id.item_bt));
		assertEquals("登录后即可添加收藏", ShadowToast.getTextOfLatestToast());
		click(row(g, 0));
		assertEquals("不锈钢保温杯", text(g, R.id.gift_detail_txt_name));
		assertEquals("120", text(g, R.id.gift_detail_txt_money_all));
		click(g.findViewById(R.id.gift_detail_btn_exchange));
		assertEquals("登录后即可兑换奖品", ShadowToast.getTextOfLatestToast());
		// Each back steps up one level: from the detail to the category, then from the category to
		// the catalog.
		back(g);
		assertEquals("共有6商品", title(g));
		back(g);
		assertEquals("共有3类商品", title(g));
		// 退回目录后三个标签仍然响应
		click(g.findViewById(R.id.second_txt3));
		assertEquals("共有3类商品", title(g));
		// 在类别内点全部礼品标签后也一样
		click(row(g, 1));
		click(g.findViewById(R.id.second_txt3));
		assertEquals("共有3类商品", title(g));
		click(g.findViewById(R.id.second_txt1));
		assertEquals("登录后即可查看", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "h270dp")	// 小屏: 列表只显示一两行
	public void scrolledRowsShowAndOpenTheirOwnEntry() throws Exception {
		ViewGift g = gift(login(null, null));
		// On the short screen row 2 starts off screen, so scrollTo gets a recycled row; its text
		// and click must belong to position 2.
		View r = scrollTo(g, 2);
		assertEquals("充值卡(4)", text(r, R.id.item_txt1));
		click(r);
		assertEquals("共有4商品", title(g));
		back(g);
		click(row(g, 1));
		r = scrollTo(g, 5);
		assertEquals("电影票两张(无货)", text(r, R.id.item_txt1));
		click(r);
		assertEquals("该商品无货，请选择其他商品", ShadowToast.getTextOfLatestToast());
		assertNull(scrollTo(g, 3).getBackground());	// 无货行的灰底不留给有货的商品
	}

	@Test
	public void favouritesAddOpenAndRemove() throws Exception {
		ViewGift g = gift(freshUser(0, 0));
		assertEquals("您没有收藏，系统为您提供如下推荐", title(g));
		detail(g, 2, 0);
		click(g.findViewById(R.id.gift_detail_btn_fav));
		assertEquals("已将 \"移动话费充值卡30元\" 添加至我的收藏!", ShadowToast.getTextOfLatestToast());
		back(g);
		// Back lands on category 2's list, whose row 1 is the 50-yuan card; its row button adds it
		// straight away.
		click(row(g, 1).findViewById(R.id.item_bt));
		assertEquals("已将 \"联通话费充值卡50元\" 添加至我的收藏!", ShadowToast.getTextOfLatestToast());
		click(g.findViewById(R.id.second_txt1));
		// Both additions now appear on the favourites tab. Row 1 is the first one added, so the
		// newest comes first.
		assertEquals("您共有 2个收藏", title(g));
		click(row(g, 1));
		assertEquals("移动话费充值卡30元", text(g, R.id.gift_detail_txt_name));
		back(g);
		row(g, 0).findViewById(R.id.item_bt).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("真的要取消收藏\"联通话费充值卡50元\"", shadowOf(d).getMessage().toString());
		click(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("已将 联通话费充值卡50元 移出我的收藏", ShadowToast.getTextOfLatestToast());
		assertEquals("您共有 1个收藏", title(g));
		assertEquals("[301]", store(Global.User.username).favourites.toString());
	}

	@Test
	public void refusedListsShowTheServersMessage() throws Exception {
		ViewGift g = gift(freshUser(0, 0));
		TestServer.start().store().users.remove(Global.User.username);	// 服务器拒绝, 回复里没有列表
		click(g.findViewById(R.id.second_txt2));
		// Both the history tab and the favourites tab show the refusal's message as a toast.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		click(g.findViewById(R.id.second_txt1));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "h270dp")	// 小屏: 列表只显示一两行
	public void favouritesSecondPageAndOutOfStockRow() throws Exception {
		ViewHome home = freshUser(0, 0);
		// Eleven favourites, one more than a page: the first load shows 10 rows, and the loading
		// row at position 10 fetches the 11th.
		for (long id : new long[] { 101, 102, 103, 201, 202, 203, 204, 205, 206, 301, 302 })
			store(Global.User.username).favourites.add(id);
		ViewGift g = gift(home);
		assertEquals("您共有 10个收藏", title(g));
		View r = scrollTo(g, 8);
		assertEquals("电影票两张(无货)", text(r, R.id.item_txt1));
		click(r);
		assertEquals("该商品无货，请选择其他商品", ShadowToast.getTextOfLatestToast());
		scrollTo(g, 10);	// 加载行显示时取下一页
		Screens.settle(500);
		assertEquals("您共有 11个收藏", title(g));
		assertTrue(((ListView) g.findViewById(R.id.gift_lv)).getFirstVisiblePosition() > 0);	// 没有跳回顶部
		r = scrollTo(g, 10);
		assertEquals("联通话费充值卡50元", text(r, R.id.item_txt1));
		assertNull(r.getBackground());	// 无货行的灰底不留给有货的商品
	}

	@Test
	public void exchangeEachTypeThenHistory() throws Exception {
		ViewGift g = gift(freshUser(2000, 0));
		String pwd = "pw" + Global.User.username;
		detail(g, 0, 1);
		assertEquals("天会宝余额：2000天会宝", text(g, R.id.gift_detail_txt_money_left));
		assertEquals("兑换成功！！", exchange(g, R.id.gift_exchange_dialog_txt_air_vipcard_id, "123456789012",
				R.id.gift_exchange_dialog_txt_air_first, "LI", R.id.gift_exchange_dialog_txt_air_last, "SI",
				R.id.gift_exchange_dialog_et_pwd, pwd));
		detail(g, 1, 0);
		assertEquals("兑换成功！！", exchange(g, R.id.gift_exchange_dialog_chk_saved, true, R.id.gift_exchange_dialog_et_name, "李四",
				R.id.gift_exchange_dialog_et_telephone, "13912345678", R.id.gift_exchange_dialog_et_address, "北京市东城区1号",
				R.id.gift_exchange_dialog_et_zip, "100010", R.id.gift_exchange_dialog_et_pwd, pwd));
		detail(g, 2, 0);
		assertEquals("兑换成功！！", exchange(g, R.id.gift_exchange_dialog_et_air_card, "13912345678",
				R.id.gift_exchange_dialog_et_pwd, pwd));
		Store.User u = store(Global.User.username);
		// One deduction per exchange, in the order made: 2000 - 200 - 120 - 60 = 1620.
		assertEquals(2000 - 200 - 120 - 60, u.balance());
		// Bills are newest first: index 0 is the card exchange and index 1 the cup.
		assertEquals("兑换 不锈钢保温杯 ×1", u.bills.get(1).get("description"));
		// Ticking the save box stored the delivery address, zip included, on the account.
		assertEquals("100010", u.delivery.get("zip"));
		click(g.findViewById(R.id.second_txt2));
		assertEquals("您有3兑换记录", title(g));
		View r = row(g, 0);
		// Settling after building the row lets its image load before the drawable is checked.
		Screens.settle(300);
		assertEquals("移动话费充值卡30元", text(r, R.id.item_txt_name));
		assertEquals("面值:30", text(r, R.id.item_txt1));
		// Exchanges are newest first as well, so index 0 is the card, whose password the row
		// shows.
		assertEquals("密码:" + u.exchanges.get(0).get("password"), text(r, R.id.item_txt2));
		assertNotNull(((ImageView) r.findViewById(R.id.item_img)).getDrawable());
	}

	@Test
	public void exchangeRefusalsShowTheCodesMessages() throws Exception {
		ViewGift g = gift(freshUser(150, 0));
		String pwd = "pw" + Global.User.username;
		detail(g, 0, 0);
		// Each refusal's toast carries its own message: a too-short card number, then a wrong pay
		// password, then 150 coins not covering the item.
		assertEquals("兑换失败!卡号无效", exchange(g, R.id.gift_exchange_dialog_txt_air_vipcard_id, "12345",
				R.id.gift_exchange_dialog_et_pwd, pwd));
		assertEquals("支付密码错误!", exchange(g, R.id.gift_exchange_dialog_txt_air_vipcard_id, "123456789012",
				R.id.gift_exchange_dialog_et_pwd, "wrong"));
		assertEquals("天会宝余额不足!", exchange(g, R.id.gift_exchange_dialog_txt_air_vipcard_id, "123456789012",
				R.id.gift_exchange_dialog_et_pwd, pwd));
		// 收件人姓名为空, 服务器拒绝 (代码 0)
		detail(g, 1, 0);
		assertEquals("兑换失败!", exchange(g, R.id.gift_exchange_dialog_et_telephone, "13912345678",
				R.id.gift_exchange_dialog_et_address, "北京市东城区1号", R.id.gift_exchange_dialog_et_pwd, pwd));
		// After the refusals nothing has been charged or recorded.
		assertEquals(150, store(Global.User.username).balance());
		assertTrue(store(Global.User.username).exchanges.isEmpty());
	}

	@Test
	public void quantityCouponsAndDonationSetTheCost() throws Exception {
		ViewGift g = gift(freshUser(500, 5));
		Store.User u = store(Global.User.username);
		detail(g, 1, 0);
		((Spinner) g.findViewById(R.id.gift_detail_sp_number)).setSelection(1);
		Screens.settle(100);
		// Spinner position 1 is quantity 2, doubling the 120 cost to 240.
		assertEquals("240", text(g, R.id.gift_detail_txt_money_all));
		g.findViewById(R.id.gift_detail_btn_exchange).performClick();
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("需要花费：240天会宝", text(d.getWindow().getDecorView(), R.id.gift_exchange_dialog_txt_cost));
		assertEquals("你有5礼券可用，请输入要使用的数量", ((EditText) d.findViewById(R.id.gift_exchange_dialog_et_gift)).getHint().toString());
		// An oversized coupon or donation count is refused with its own message.
		assertEquals("礼券数量无效!", exchange(g, R.id.gift_exchange_dialog_et_gift, "99999999999"));
		assertEquals("捐赠数量无效!", exchange(g, R.id.gift_exchange_dialog_et_donate, "99999999999"));
		assertEquals("兑换成功！！", exchange(g, R.id.gift_exchange_dialog_et_name, "李四", R.id.gift_exchange_dialog_et_telephone, "139",
				R.id.gift_exchange_dialog_et_address, "上海", R.id.gift_exchange_dialog_et_gift, "5",
				R.id.gift_exchange_dialog_et_donate, "10", R.id.gift_exchange_dialog_et_pwd, "pw" + Global.User.username));
		// Five tickets take 5 off the 240 cost and the 10 donated are charged on top, so 500 - 235
		// - 10 = 255.
		assertEquals(500 - (240 - 5) - 10, u.balance());
		assertEquals(0, u.ticketCount(-1));
	}

	@Test
	@Config(qualifiers = "h270dp")	// 小屏: 列表只显示一两行
	public void storedAirCardIsLockedAndHistoryPages() throws Exception {
		ViewGift g = gift(login("13800000001", "<password1>"));
		detail(g, 0, 0);
		g.findViewById(R.id.gift_detail_btn_exchange).performClick();
		// This account has a stored card number, which the dialog fills in and disables.
		EditText card = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gift_exchange_dialog_txt_air_vipcard_id);
		assertEquals("880012345678", card.getText().toString());
		assertFalse(card.isEnabled());
		int n = store("13800000001").exchanges.size();
		click(g.findViewById(R.id.second_txt2));
		// History shows at most ten records at first; reaching the loading row at position 10
		// brings it up to twenty.
		assertEquals("您有" + Math.min(n, 10) + "兑换记录", title(g));
		scrollTo(g, 10);
		Screens.settle(500);
		assertEquals("您有" + Math.min(n, 20) + "兑换记录", title(g));
		assertTrue(((ListView) g.findViewById(R.id.gift_lv)).getFirstVisiblePosition() > 0);	// 没有跳回顶部
	}
}
