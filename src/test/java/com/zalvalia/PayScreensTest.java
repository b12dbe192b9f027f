/*
 * Exercises recharge through both payment plugins, the success page, and the paged pay, order and
 * comment histories. PayTask and IpaynowPlugin each have setAnswerPaid, which decides whether a
 * payment comes back paid. The @After hook resets both to unpaid so a paid answer does not carry
 * into the next test. Orders are completed by calling the payNotify endpoint through
 * Common.request, the same way ReadActivityTest funds its users.
 */
package com.zalvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.pullrefresh.PullToRefreshListView;
import com.zalvalia.comp.BookDetailUtils;
import com.zalvalia.comp.Common;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.User;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.fragment.RechargeDenominationFragment;
import com.zalvalia.fragment.RechargeDenominationFragmentWeiXin;
import com.zalvalia.fragment.RechargeSuccessFragment;
import com.zalvalia.local.UserLocal;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recharge with both payment channels, the success page, and the user's paged histories.
 */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
	@ClassRule
	public static BookServerRule server = new BookServerRule();

	@After
	public void unpaid() {
		PayTask.setAnswerPaid(false);
		IpaynowPlugin.setAnswerPaid(false);
	}

	/**
	 * Creates a server user and logs it in locally with uFrom 10 and the given phone. An empty
	 * phone gives the account that the success page offers to bind.
	 */
	private static int login(String phone) {
		User user = new User();
		user.setId(UserUtils.createUser("device-pay").getObjCode());
		user.setuFrom(10);
		user.setPhone(phone);
		UserLocal.getInstance().login(user);
		return user.getId();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The current recharge step is whichever fragment occupies the container.
	 */
	private static Fragment page(RechargeActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Wait.until(() -> true);
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static ListView listOf(Activity activity) {
		return ((PullToRefreshListView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0))
				.getRefreshableView();
	}

	/**
	 * Builds the row from the adapter rather than reading laid-out children, so rows off screen
	 * can be checked too.
	 */
	private static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void rechargeFailsUnpaidAndSucceedsWhenPaid() {
		login("");
		RechargeActivity activity = open(RechargeActivity.class, null);
		// panelZFB opens the amount page with type 1. panelWieXin below gives type 4.
		click(activity, R.id.panelZFB);
		assertEquals(1, page(activity).getArguments().getInt("type"));
		// Unpaid, amount 30 fails with a toast and stays on the amount page. Once paid, amount 50
		// reaches RechargeSuccessFragment, and Back there finishes the activity.
		click(activity, R.id.money_30);
		Wait.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(page(activity) instanceof RechargeDenominationFragment);
		PayTask.setAnswerPaid(true);
		click(activity, R.id.money_50);
		Wait.until(() -> page(activity) instanceof RechargeSuccessFragment);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		RechargeActivity weixin = open(RechargeActivity.class, null);
		click(weixin, R.id.panelWieXin);
		assertEquals(4, page(weixin).getArguments().getInt("type"));
		// Unpaid, amount 100 ends with a cancelled-state toast and stays on the amount page. Once
		// paid, amount 200 reaches the success page.
		click(weixin, R.id.money_100);
		Wait.until(() -> "交易状态:取消".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(page(weixin) instanceof RechargeDenominationFragmentWeiXin);
		IpaynowPlugin.setAnswerPaid(true);
		click(weixin, R.id.money_200);
		Wait.until(() -> page(weixin) instanceof RechargeSuccessFragment);
		// The last log under tag TAG holds the order parameters; mhtOrderAmt 20000 is the 200
		// amount times 100. The captured order number sent to payNotify with total_fee 200 must
		// answer success.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TAG");
		Matcher order = Pattern.compile("mhtOrderAmt=20000&.*mhtOrderNo=(z\\d+)").matcher(logs.get(logs.size() - 1).msg);
		assertTrue(order.find());
		assertEquals("success", Common.request(String.class, "payNotify", "out_trade_no", order.group(1), "total_fee", 200));
	}

	@Test
	public void successPageOffersBindingOnlyToDeviceAccountWithoutPhone() {
		login("");
		// fromchannel 1 opens the success page directly. With no phone, the binding hint shows,
		// and its button opens LoginActivity with isLogin false and finishes.
		Intent fromReader = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class).putExtra("fromchannel", 1);
		RechargeActivity activity = open(RechargeActivity.class, fromReader);
		assertTrue(page(activity) instanceof RechargeSuccessFragment);
		assertTrue(shown(activity, R.id.hintLayout));
		activity.findViewById(R.id.btnSubmit).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("isLogin", true));
		assertTrue(activity.isFinishing());

		// With a phone, the hint is hidden and btnBackHome finishes without starting anything.
		login("13900000009");
		activity = open(RechargeActivity.class, fromReader);
		assertFalse(shown(activity, R.id.hintLayout));
		activity.findViewById(R.id.btnBackHome).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void historiesShowTheirEmptyHintThenPagedRows() throws Exception {
		int uId = login("");
		// For a user with nothing yet, each history shows no_data and not the error view.
		for (Class<? extends Activity> type : new Class[] { PayHistoryActivity.class, OrderHistoryActivity.class,
				MyCommentActivity.class }) {
			Activity empty = open(type, null);
			Wait.until(() -> shown(empty, R.id.no_data));
			assertFalse(shown(empty, R.id.error));
		}

		// Six recharges of 100, each confirmed through payNotify, plus one bought chapter and one
		// comment.
		for (int i = 0; i < 6; i++) {
			ZheStatus order = UserUtils.createNewPay(uId, 1, 100);
			Common.request(String.class, "payNotify", "out_trade_no", order.getObjCode(), "total_fee", 100);
		}
		BookDetailUtils.BookingChapter(1, 104, uId, 0);
		UserUtils.saveComment("第四章写得真好", uId, 1);

		PayHistoryActivity pays = open(PayHistoryActivity.class, null);
		ListView list = listOf(pays);
		// Each recharge adds two rows, a gift of 1000 and the 10000 paid, so six give 12 rows. The
		// first page holds 10, and selecting row 9 loads the last 2.
		Wait.until(() -> list.getCount() == 10);
		assertEquals("赠送", rowText(list, 0, R.id.type));
		assertEquals("1000书币", rowText(list, 0, R.id.money));
		assertEquals("10000书币", rowText(list, 1, R.id.money));
		list.setSelection(9);
		Wait.until(() -> list.getCount() == 12);

		// Buying chapter 104 shows up as one subscription row of 1 coin.
		ListView orders = listOf(open(OrderHistoryActivity.class, null));
		Wait.until(() -> orders.getCount() == 1);
		assertEquals("章节订阅", rowText(orders, 0, R.id.type));
		assertEquals("1书币", rowText(orders, 0, R.id.money));

		ListView comments = listOf(open(MyCommentActivity.class, null));
		Wait.until(() -> comments.getCount() == 1);
		assertEquals("第四章写得真好", rowText(comments, 0, R.id.commentDetail));
	}

	@Test
	public void listErrorRetriesOnTap() throws Exception {
		login("");
		// With the server stopped, the first load shows the error view. finally restarts the
		// server even if the wait fails, so later tests still reach it. Tapping the error view
		// reloads and now shows no_data.
		server.get().stop();
		MyCommentActivity activity = open(MyCommentActivity.class, null);
		try {
			Wait.until(() -> shown(activity, R.id.error));
		} finally {
			server.get().start();
		}
		activity.findViewById(R.id.error).performClick();
		Wait.until(() -> shown(activity, R.id.no_data));
		assertFalse(shown(activity, R.id.error));
	}
}
