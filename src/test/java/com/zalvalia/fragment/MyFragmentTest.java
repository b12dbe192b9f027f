package com.zalvalia.fragment;

import static com.zalvalia.fragment.MenuPagesTest.openMenu;
import static com.zalvalia.fragment.MenuPagesTest.page;
import static com.zalvalia.fragment.MenuPagesTest.started;
import static com.zalvalia.fragment.MenuPagesTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.zalvalia.FeedBackActivity;
import com.zalvalia.LoginActivity;
import com.zalvalia.LoginActivityOther;
import com.zalvalia.MainActivity;
import com.zalvalia.MyCommentActivity;
import com.zalvalia.OrderHistoryActivity;
import com.zalvalia.PayHistoryActivity;
import com.zalvalia.R;
import com.zalvalia.RechargeActivity;
import com.zalvalia.UserInfoActivity;
import com.zalvalia.Wait;
import com.zalvalia.BookServerRule;
import com.zalvalia.comp.CFun;
import com.zalvalia.comp.Common;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.User;
import com.zalvalia.local.UserLocal;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The my page in MainActivity's menu: account, coins, unread badge and entries.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
	@ClassRule
	public static BookServerRule server = new BookServerRule();

	private static String text(View p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	@Test
	public void deviceAccountCreatedThenEntriesAndLoginRules() throws Exception {
		CFun.getUUID(RuntimeEnvironment.getApplication());
		MainActivity a = openMenu();
		tab(a, R.id.radio_my);
		View p = page(a);
		p.findViewById(R.id.recharge).performClick();
		started(a, UserInfoActivity.class);

		p.findViewById(R.id.btnCreateUser).performClick();
		Wait.until(() -> text(p, R.id.tvUsername).startsWith("书友"));
		User user = UserLocal.getInstance().getUser();
		assertEquals(View.GONE, p.findViewById(R.id.btnCreateUser).getVisibility());
		assertEquals(10, user.getuFrom());
		assertEquals("书友" + user.getId(), text(p, R.id.tvUsername));
		assertEquals(String.format(a.getString(R.string.coin), 0, 0), text(p, R.id.tvCoin));

		Object[][] entries = { { R.id.recharge, RechargeActivity.class }, { R.id.myOrder, OrderHistoryActivity.class },
				{ R.id.payHistory, PayHistoryActivity.class }, { R.id.myComment, MyCommentActivity.class },
				{ R.id.feedback, FeedBackActivity.class } };
		for (Object[] entry : entries) {
			p.findViewById((Integer) entry[0]).performClick();
			started(a, (Class<?>) entry[1]);
		}

		// The login rules read the user the page loaded on its last resume.
		tab(a, R.id.radio_search);
		tab(a, R.id.radio_my);
		page(a).findViewById(R.id.login).performClick();
		started(a, LoginActivityOther.class);
		page(a).findViewById(R.id.userInfo).performClick();
		started(a, LoginActivityOther.class);

		int order = UserUtils.createNewPay(user.getId(), 1, 10).getObjCode();
		Common.request(String.class, "payNotify", "out_trade_no", order, "total_fee", 10);
		tab(a, R.id.radio_search);
		tab(a, R.id.radio_my);
		View again = page(a);
		Wait.until(() -> text(again, R.id.tvCoin).equals(String.format(a.getString(R.string.coin), 1000, 0)));
		again.findViewById(R.id.login).performClick();
		assertFalse(started(a, LoginActivity.class).getBooleanExtra("isLogin", true));
	}

	@Test
	public void phoneUserRefreshedWithUnreadBadge() throws Exception {
		String mCode = CFun.getUUID(RuntimeEnvironment.getApplication());
		int uId = UserUtils.registerUser("13900000001", "secret1", mCode).getObjCode();
		User user = new User();
		user.setId(uId);
		UserLocal.getInstance().login(user);
		assertEquals(200, UserUtils.replyMessage("找不到书", uId, mCode).getErrStatus());
		server.get().answerFeedback(uId, "已上架");

		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		a.findViewById(R.id.btnRight).performClick();
		tab(a, R.id.radio_my);
		View p = page(a);
		Wait.until(() -> p.findViewById(R.id.tvNoteMessage).getVisibility() == View.VISIBLE);
		assertEquals("1", text(p, R.id.tvNoteMessage));
		assertEquals("1", ((TextView) a.findViewById(R.id.tvFootShowMessage)).getText().toString());
		assertEquals("13900000001", UserLocal.getInstance().getUser().getPhone());
		assertEquals("书友" + uId, text(p, R.id.tvUsername));

		p.findViewById(R.id.login).performClick();
		Robolectric.buildActivity(UserInfoActivity.class, started(a, UserInfoActivity.class)).setup().get()
				.findViewById(R.id.changeAccount).performClick();
		c.pause().resume();
		assertEquals(View.VISIBLE, p.findViewById(R.id.btnCreateUser).getVisibility());
		assertEquals("点击登录", text(p, R.id.tvUsername));
	}
}
