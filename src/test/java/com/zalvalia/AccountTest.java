/*
 * Robolectric tests that drive the account screens against a BookServerRule backend: registration,
 * password reset, SMS login, phone binding, switching to another account, password login, and the
 * account page's head image and logout. Small helpers type into and click views by id, read
 * toasts, and move the main looper's clock so countdowns can be checked without real waiting. SMS
 * logins end through enterCode, which reads the code the server issued for the phone and expects
 * the screen to finish with result 102. Each test uses its own phone number.
 */
package com.zalvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvalia.comp.CFun;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppUserInfo;
import com.zalvalia.entities.User;
import com.zalvalia.local.UserLocal;
import com.zalvalia.widget.CommonDialog;
import com.zalvalia.widget.SelectPickDialog;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@ClassRule
	public static BookServerRule server = new BookServerRule();

	/**
	 * EditText fields work here too, since EditText extends TextView.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Resolves a string resource with format arguments, so the expected texts follow the app's
	 * resources.
	 */
	private static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/**
	 * Polls until the most recent toast matches, for toasts that only appear after a server round
	 * trip.
	 */
	private static void waitToast(String text) {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Moves the paused main looper's clock forward n seconds and runs the delayed posts that fall
	 * due, such as countdown ticks.
	 */
	private static void idleSeconds(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	private static LoginActivity login(boolean isLogin) {
		// isLogin picks LoginActivity's mode: the tests see the bind-phone title with false and
		// the fast-login title with no extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isLogin", isLogin);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void enterPhone(LoginActivity a, String phone) {
		type(a, R.id.etPhone, phone);
		click(a, R.id.btnNext);
	}

	private static void enterCode(LoginActivity a, String phone) {
		// The captcha field exists only after the phone step, so the test waits for it before
		// typing.
		Wait.until(() -> a.findViewById(R.id.etCaptcha) != null);
		type(a, R.id.etCaptcha, server.get().smsCode(phone));
		click(a, R.id.btnLogin);
		Wait.until(a::isFinishing);
		// Result code 102 is what both login screens are expected to set on success.
		assertEquals(102, shadowOf(a).getResultCode());
	}

	/**
	 * Registers an account keyed by the app's UUID and logs it in locally, which gives the bind
	 * and switch tests a current user without a phone.
	 */
	private static int deviceUser() {
		int id = UserUtils.createUser(CFun.getUUID(RuntimeEnvironment.getApplication())).getObjCode();
		User user = new User();
		user.setId(id);
		user.setUsername(CFun.makeUserName(id));
		UserLocal.getInstance().login(user);
		return id;
	}

	@Test
	public void registerRefusesMismatchedConfirmation() {
		UserRegister a = Robolectric.buildActivity(UserRegister.class).setup().get();
		type(a, R.id.etPhone, "13900000001");
		type(a, R.id.etPass1, "secret1");
		type(a, R.id.etPass2, "secret2");
		click(a, R.id.btnSubmit);
		// The mismatch is caught before any request, so the toast is already there and no wait is
		// needed.
		assertEquals(string(R.string.check_affirm_password), ShadowToast.getTextOfLatestToast());
		type(a, R.id.etPass2, "secret1");
		click(a, R.id.btnSubmit);
		// With the confirmation fixed the same form submits, and the final password login proves
		// the server stored the password.
		Wait.until(a::isFinishing);
		assertEquals(string(R.string.register_success), ShadowToast.getTextOfLatestToast());
		assertTrue(UserUtils.loginPassword("13900000001", "secret1", "m") instanceof AppUserInfo);
	}

	@Test
	public void resetPasswordWithSmsCodeAfterCountdown() {
		String phone = "13900000002";
		UserUtils.registerUser(phone, "oldpass", "m");
		UserGetPass a = Robolectric.buildActivity(UserGetPass.class).setup().get();
		type(a, R.id.etPhone, phone);
		click(a, R.id.tvGetChkCode);
		// This is the loading dialog opened for the code request, and its closing marks the
		// request as done.
		Dialog loading = ShadowDialog.getLatestDialog();
		Wait.until(() -> !loading.isShowing());
		String code = server.get().smsCode(phone);
		idleSeconds(1);
		// After one idle second the label shows the 60-second countdown.
		assertEquals("60秒后获取", text(a, R.id.tvGetChkCode));
		click(a, R.id.tvGetChkCode);
		// A second tap during the countdown must not start another request, so the loading dialog
		// stays hidden.
		assertFalse(loading.isShowing());
		// Sixty-one seconds cover the whole 60-second countdown, after which the label returns to
		// its normal text.
		idleSeconds(61);
		assertEquals(string(R.string.register_get_captcha), text(a, R.id.tvGetChkCode));
		type(a, R.id.etPass1, "newpass");
		type(a, R.id.etCode, code);
		click(a, R.id.btnSubmit);
		Wait.until(a::isFinishing);
		assertEquals(string(R.string.password_success), ShadowToast.getTextOfLatestToast());
		assertTrue(UserUtils.loginPassword(phone, "newpass", "m") instanceof AppUserInfo);
	}

	@Test
	public void smsLoginRefusesWrongCodeResendsAndStoresUser() {
		String phone = "13900000003";
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(string(R.string.fast_login), text(a, R.id.tvTitle));
		enterPhone(a, phone);
		Wait.until(() -> a.findViewById(R.id.etCaptcha) != null);
		assertEquals(string(R.string.send_captcha_to_phone, phone), text(a, R.id.tvReceiveSmsPhone));
		// A guessed code is expected to be refused, with the screen left open.
		type(a, R.id.etCaptcha, "00000");
		click(a, R.id.btnLogin);
		waitToast("验证码错误。");
		assertFalse(a.isFinishing());
		click(a, R.id.tvReceiveSmsTime);
		// While the resend countdown runs, a tap on the label opens no loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		idleSeconds(61);
		assertEquals(string(R.string.re_send_captcha), text(a, R.id.tvReceiveSmsTime));
		click(a, R.id.tvReceiveSmsTime);
		// Waits until the countdown for the resent code has restarted at 60.
		Wait.until(() -> text(a, R.id.tvReceiveSmsTime).equals(string(R.string.receive_sms_time, 60)));
		enterCode(a, phone);
		User user = UserLocal.getInstance().getUser();
		assertEquals(phone, user.getPhone());
		assertTrue(user.getId() > 0);
	}

	@Test
	public void bindPhoneToDeviceAccount() {
		int id = deviceUser();
		LoginActivity a = login(false);
		assertEquals(string(R.string.bind_mobile), text(a, R.id.tvTitle));
		enterPhone(a, "13900000004");
		enterCode(a, "13900000004");
		User user = UserLocal.getInstance().getUser();
		assertEquals(id, user.getId());
		assertEquals("13900000004", user.getPhone());
		assertEquals(10, user.getuFrom());
	}

	@Test
	public void phoneOfAnotherAccountOffersSwitch() {
		String phone = "13900000005";
		int other = UserUtils.registerUser(phone, "secret1", "m").getObjCode();
		deviceUser();
		LoginActivity a = login(false);
		enterPhone(a, phone);
		// A phone that already belongs to another account brings up a confirm dialog, and OK
		// continues the login into that account.
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		enterCode(a, phone);
		assertEquals(other, UserLocal.getInstance().getUser().getId());

		deviceUser();
		LoginActivity b = login(false);
		// Keeps the dialog that is latest at this point, so the wait below only accepts a newly
		// shown confirm dialog.
		Dialog first = ShadowDialog.getLatestDialog();
		enterPhone(b, phone);
		Wait.until(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof CommonDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		// Cancel ends the screen with RESULT_CANCELED instead of the login result.
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
	}

	@Test
	public void passwordLoginAndItsLinks() {
		String phone = "13900000006";
		UserUtils.registerUser(phone, "secret1", "m");
		LoginActivityOther a = Robolectric.buildActivity(LoginActivityOther.class).setup().get();
		click(a, R.id.btnRight);
		assertEquals(UserRegister.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.getPass);
		assertEquals(UserGetPass.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		type(a, R.id.etUser, phone);
		type(a, R.id.etPassWord, "wrongpw");
		click(a, R.id.btnLogin);
		waitToast("密码不正确");
		type(a, R.id.etPassWord, "secret1");
		click(a, R.id.btnLogin);
		Wait.until(a::isFinishing);
		assertEquals(102, shadowOf(a).getResultCode());
		assertEquals(phone, UserLocal.getInstance().getUser().getPhone());

		LoginActivityOther b = Robolectric.buildActivity(LoginActivityOther.class).setup().get();
		click(b, R.id.tvLogin);
		Intent sms = shadowOf(b).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), sms.getComponent().getClassName());
		// FLAG_ACTIVITY_FORWARD_RESULT passes the SMS login's result on to whoever started this
		// screen, which finishes itself.
		assertTrue((sms.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		assertTrue(b.isFinishing());
	}

	/**
	 * Opens the head-image picker, picks gallery or camera by viewId and checks the launched
	 * intent's action. It then feeds back a result and waits until the stored head URL changes,
	 * and returns the bitmap now shown. It needs a logged-in user with a non-null head URL,
	 * because before.equals is called on it.
	 */
	private static Bitmap newHead(UserInfoActivity a, int viewId, String action, Intent result) {
		click(a, R.id.usericon_setup);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SelectPickDialog);
		dialog.findViewById(viewId).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		String before = UserLocal.getInstance().getUser().getHeadportraitUrl();
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
		Wait.until(() -> !before.equals(UserLocal.getInstance().getUser().getHeadportraitUrl()));
		ImageView head = (ImageView) a.findViewById(R.id.headportrait);
		return ((BitmapDrawable) head.getDrawable()).getBitmap();
	}

	@Test
	public void accountPageHeadImageAndLogout() {
		UserInfoActivity none = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// With no logged-in user, the account page starts password login and closes itself.
		assertEquals(LoginActivityOther.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		assertTrue(none.isFinishing());

		String phone = "13900000007";
		UserUtils.registerUser(phone, "secret1", "m");
		AppUserInfo info = (AppUserInfo) UserUtils.loginPassword(phone, "secret1", "m");
		LoginActivity.saveUser(info);
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals(info.getniceName(), text(a, R.id.tvNickname));
		assertEquals(phone, text(a, R.id.tvPhone));

		// A 3 by 5 PNG is served through the shadow content resolver, so a height of 5 on the
		// shown head proves this image was decoded and used.
		Bitmap picked = Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picked.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		assertEquals(5, newHead(a, R.id.tvPick, Intent.ACTION_GET_CONTENT, new Intent().setData(uri)).getHeight());
		String url = UserLocal.getInstance().getUser().getHeadportraitUrl();
		// The head URL stored locally must equal the logo URL the server now returns for this
		// user.
		assertEquals(url, ((AppUserInfo) UserUtils.getUserInfo(info.getuId())).getLogoUrl());

		Bitmap photo = Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888);
		// The camera result carries its bitmap in the data extra, and height 6 tells it apart from
		// the gallery image.
		assertEquals(6, newHead(a, R.id.tvCamera, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", photo)).getHeight());

		click(a, R.id.changeAccount);
		assertTrue(a.isFinishing());
		// After logout the local user has id 0.
		assertEquals(0, UserLocal.getInstance().getUser().getId());
	}
}
