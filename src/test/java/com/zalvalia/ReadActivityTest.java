/*
 * Drives ReadActivity with books served by the class's BookServer: page turning by touch and keys,
 * the settings menu, VIP chapter purchase and the shelf prompt on leaving. The activity's private
 * state is read by field name through ReflectionHelpers, so renaming those fields breaks these
 * tests. Before each test, setUp turns off the first-read hint and auto-download and sends a
 * sticky battery broadcast; tearDown resets both payment plugins to unpaid. Touches are given as
 * fractions of the screen and scaled by the display size.
 */
package com.zalvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.zalvalia.comp.Common;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.IChapterEntity;
import com.zalvalia.entities.ReadSettingEntity;
import com.zalvalia.entities.User;
import com.zalvalia.local.CommonLocal;
import com.zalvalia.local.UserLocal;
import com.zalvalia.readhelper.DbHelper;
import com.zalvalia.readhelper.PageFactory;
import com.zalvalia.readhelper.PageWidget;
import com.zalvalia.utils.FileHelper;
import com.zalvalia.widget.HintDialog;
import com.zalvalia.widget.SettingStyle;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    @ClassRule
    public static BookServerRule server = new BookServerRule();
    private Application app;
    private DbHelper db;
    /**
     * Screen width and height in pixels. They are static because the static touch helper scales by
     * them, and setUp sets them again for each test.
     */
    private static int W, H;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = DbHelper.Instance(app);
        W = app.getResources().getDisplayMetrics().widthPixels;
        H = app.getResources().getDisplayMetrics().heightPixels;
        // Keeps the first-read hint out of the other tests; firstReadShowsTheHintOnce turns it
        // back on.
        CommonLocal.getInstance().setFirstRead(false);
        new ReadSettingEntity(app).setAutoDownLoadCount(0);
        // Sticky, so a receiver the reader registers later still receives level 80.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
    }

    @After
    public void tearDown() {
        PayTask.setAnswerPaid(false);
        IpaynowPlugin.setAnswerPaid(false);
    }

    /**
     * Sets up the reader for book bid at chapter cid with a fixed book name, without waiting for
     * the chapter to load.
     */
    private ActivityController<ReadActivity> open(int bid, int cid) {
        return Robolectric.buildActivity(ReadActivity.class, new Intent(app, ReadActivity.class).putExtra("bid", bid)
                .putExtra("cid", cid).putExtra("bname", "青石镇剑客")).setup();
    }

    /**
     * Waits because the chapter entity can arrive after setup returns.
     */
    private ReadActivity read(int bid, int cid) {
        ReadActivity a = open(bid, cid).get();
        Wait.until(() -> chapter(a) != null);
        return a;
    }

    /**
     * Generic, so callers get the field in the type they assign it to; a mismatch fails at the
     * cast.
     */
    private static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    private static IChapterEntity chapter(ReadActivity a) {
        return field(a, "entity");
    }

    private static PageFactory factory(ReadActivity a) {
        return field(a, "pagefactory");
    }

    /**
     * Sends one event to the page widget at x·W, y·H. For example, with W of 1080, x 0.9 lands at
     * 972.
     */
    private static boolean touch(ReadActivity a, int action, float x, float y) {
        return ((View) field(a, "mPageWidget")).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * W, y * H, 0));
    }

    /** x and y as parts of the screen */
    private static void tap(ReadActivity a, float x, float y) {
        // UP is sent only when DOWN was handled, as happens for a real gesture.
        if (touch(a, MotionEvent.ACTION_DOWN, x, y))
            touch(a, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Only the up event is delivered, through onKeyUp.
     */
    private static void key(ReadActivity a, int code) {
        a.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Clicks item in the settingMenu grid, building the item's view from the adapter. It returns
     * the content of the popup field named popup, or the grid itself when popup is null.
     */
    private static View menu(ReadActivity a, int item, String popup) {
        GridView grid = (GridView) ((ViewGroup) ((PopupWindow) field(a, "settingMenu")).getContentView()).getChildAt(0);
        grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
        return popup == null ? grid : ((PopupWindow) field(a, popup)).getContentView();
    }

    /**
     * Uses a device id made unique by nanoTime. A positive yuan pays one order of that amount
     * through payNotify before the local login.
     */
    private static void newUser(int yuan) {
        int uId = UserUtils.createUser("reader" + System.nanoTime()).getObjCode();
        if (yuan > 0)
            Common.request(String.class, "payNotify", "out_trade_no", UserUtils.createNewPay(uId, 1, yuan).getObjCode(), "total_fee", yuan);
        User user = new User();
        user.setId(uId);
        user.setuFrom(10);
        UserLocal.getInstance().login(user);
    }

    @Test
    public void opensDownloadedChapterThenLocalCopyAndResumesShelfPosition() {
        // Opening chapter 101 stores it as a file and in the database, with NextChapterId 102. The
        // first chapter starts on the book page.
        ReadActivity a = read(1, 101);
        assertTrue(new FileHelper().isExist(1, 101));
        assertEquals("102", db.selectChapter(101).NextChapterId);
        assertTrue("the first chapter opens on the book page", factory(a).isBookPage());

        // There is no wait here: the stored copy is already loaded when setup returns.
        assertEquals("read from the local copy", 101, chapter(open(1, 101).get()).ID);

        // With book 1 shelved at chapter 101, position 30, opening chapter 103 resumes the shelf
        // place instead.
        db.setBookShelf(1, "", "青石镇剑客", 101, 30, "", "", 0.1f, new Date(), true);
        ActivityController<ReadActivity> c = open(1, 103);
        ReadActivity b = c.get();
        assertEquals(101, chapter(b).ID);
        assertEquals(30, factory(b).getBeginPostion());
        // A page forward moves the begin past 30, and pause writes that position back to the
        // shelf.
        key(b, KeyEvent.KEYCODE_VOLUME_DOWN);
        int begin = factory(b).getBeginPostion();
        assertTrue(begin > 30);
        c.pause();
        assertEquals(begin, db.getBookShelf(1).getPos());
        // A shelved book closes on Back with no add-to-shelf dialog.
        b.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue("a shelf book closes without asking", b.isFinishing());
    }

    @Test
    public void turnsPagesByTouchAndKeysAcrossChapters() {
        ReadActivity a = read(1, 101);
        PageFactory f = factory(a);
        // Taps on the right page forward: the first leaves the book page and the second reaches a
        // begin above 0.
        tap(a, 0.9f, 0.9f);
        assertFalse(f.isBookPage());
        tap(a, 0.9f, 0.9f);
        int second = f.getBeginPostion();
        assertTrue(second > 0);
        // A press at 0.6 lifted further right at 0.95 counts as a drag back, so the page does not
        // change.
        touch(a, MotionEvent.ACTION_DOWN, 0.6f, 0.9f);
        touch(a, MotionEvent.ACTION_UP, 0.95f, 0.9f);
        assertEquals("a drag back cancels the turn", second, f.getBeginPostion());
        // Volume up goes back to begin 0, and a tap on the left returns to the book page.
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(0, f.getBeginPostion());
        tap(a, 0.1f, 0.9f);
        assertTrue(f.isBookPage());

        // Records each page's begin while paging forward until the factory reports its last page.
        // Chapter 102 then arrives after a wait and is saved as a file.
        List<Integer> begins = new ArrayList<>();
        while (!f.isLastPage()) {
            begins.add(f.getBeginPostion());
            key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        Wait.until(() -> chapter(a).ID == 102);
        assertTrue("the next chapter is downloaded", new FileHelper().isExist(1, 102));
        assertEquals(0, f.getBeginPostion());
        // From the first page of 102, volume up returns to the cached chapter 101 without waiting,
        // and down goes to 102 again.
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("back to the last page of the cached chapter", 101, chapter(a).ID);
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(102, chapter(a).ID);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        // Paging back through 101 must land on the recorded begins in reverse. With begins [b0,
        // b1, b2], the loop checks b2, then b1, and the last Up reaches the book page where
        // recording began.
        for (int i = begins.size() - 1; i > 0; i--) {
            assertEquals("pages back on the same bounds", (int) begins.get(i), f.getBeginPostion());
            key(a, KeyEvent.KEYCODE_VOLUME_UP);
        }
        assertTrue(f.isBookPage());
    }

    @Test
    public void menuSetsFontStyleBrightnessNightAndProgress() {
        ReadActivity a = read(1, 101);
        PageFactory f = factory(a);
        ReadSettingEntity s = f.setting;
        // A tap in the middle shows settingMenu. The grid items used below are 0 font, 1 style, 2
        // brightness, 3 night, 4 catalog, 5 progress, 6 auto scroll and 7 settings.
        tap(a, 0.5f, 0.5f);
        assertTrue(((PopupWindow) field(a, "settingMenu")).isShowing());

        ((SeekBar) menu(a, 5, "settingProgress").findViewById(R.id.progressSeekBar)).setProgress(60);
        // Progress 60 jumps past the start, to a place whose reported progress is at most 60.
        int begin = f.getBeginPostion();
        assertTrue(begin > 0 && f.getProgress() <= 60);
        View font = menu(a, 0, "settingFont");
        // fontSizeAdd brings the size to 43 and keeps the same begin position.
        font.findViewById(R.id.fontSizeAdd).performClick();
        assertEquals(43, s.getFontSize());
        assertEquals("a new font keeps the place", begin, f.getBeginPostion());
        ((SeekBar) font.findViewById(R.id.verticalspaceseekbar)).setProgress(20);
        // Bar value 20 gives vertical spacing 40, twice the bar value.
        assertEquals(40, s.getVerticalSpacing());
        font.findViewById(R.id.fontcolorpicker).performClick();
        View picker = field(field(a, "settingFont"), "colorPickerDialog");
        // Picker cells are 32 dp wide. An UP at 1.5 cells across and y 5 hits the second cell of
        // the top row, which after the positive button sets black text.
        float cell = picker.getResources().getDisplayMetrics().density * 32;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell * 1.5f, 5, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted main-thread work so the confirmed colour reaches the settings.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLACK, s.getTextColor());

        View style = menu(a, 1, "settingStyle");
        // Background 2 sets read_bg2 and its paired colour fontClolors[1]. style1 saves page-turn
        // style 1, which a fresh ReadSettingEntity reads back.
        style.findViewById(R.id.rbBg2).performClick();
        assertEquals(R.color.read_bg2, s.backgroudImage);
        assertEquals(SettingStyle.fontClolors[1], s.getTextColor());
        style.findViewById(R.id.style1).performClick();
        assertEquals(1, new ReadSettingEntity(app).getChangePage());

        ((SeekBar) menu(a, 2, "settingBrightness").findViewById(R.id.brightnesssSeekBar)).setProgress(100);
        // Brightness 100 on the bar becomes window brightness 100/255, about 0.392.
        assertEquals(100 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001);

        // The first click turns night mode on and changes the item's label. The second click turns
        // it off and restores the read_bg2 background chosen before.
        assertEquals("日间", ((GridView) menu(a, 3, null)).getAdapter().getItem(3));
        assertTrue(s.IsOnNightMode());
        menu(a, 3, null);
        assertEquals(R.color.read_bg2, s.backgroudImage);

    }

    @Test
    public void menuOpensCatalogAutoScrollAndSettingsAppliedOnReturn() throws InterruptedException {
        ActivityController<ReadActivity> c = open(1, 101);
        ReadActivity a = c.get();
        Wait.until(() -> chapter(a) != null);
        tap(a, 0.5f, 0.5f);

        // The catalog item opens BookDetailChapterMoreActivity at the current chapter 101 with
        // isRead true.
        menu(a, 4, null);
        Intent catalog = shadowOf(a).getNextStartedActivity();
        assertEquals(BookDetailChapterMoreActivity.class.getName(), catalog.getComponent().getClassName());
        assertEquals(101, catalog.getIntExtra("cid", 0));
        assertTrue(catalog.getBooleanExtra("isRead", false));

        tap(a, 0.5f, 0.5f);
        // Auto scroll shrinks the widget height h below the screen height.
        menu(a, 6, null);
        PageWidget w = field(a, "mPageWidget");
        Wait.until(() -> w.h > 0 && w.h < H);
        int shown = factory(a).getBeginPostion();
        // With playheight at the full height, the next step should turn the page. After 300 ms of
        // real time the begin is unchanged, and it changes only during the later wait.
        ReflectionHelpers.setField(a, "playheight", H);
        Thread.sleep(300);
        assertEquals("the timer turns no page off the main thread", shown, factory(a).getBeginPostion());
        Wait.until(() -> factory(a).getBeginPostion() != shown);
        // The screen stays on while scrolling. Back stops the scroll with a toast and restores the
        // full height, and the reader stays open.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("自动滚屏停止", ShadowToast.getTextOfLatestToast());
        assertEquals(H, w.h);
        assertFalse(a.isFinishing());

        tap(a, 0.5f, 0.5f);
        // The settings item starts a fullscreen SettingActivity. Unchecking volumekey and choosing
        // 10 for autoPlayTime take effect when the reader resumes, after which volume down no
        // longer turns the page.
        menu(a, 7, null);
        Intent settings = shadowOf(a).getNextStartedActivity();
        SettingActivity sa = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        assertTrue((sa.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ((CheckBoxPreference) sa.findPreference("volumekey")).setChecked(false);
        ((ListPreference) sa.findPreference("autoPlayTime")).setValue("10");
        c.pause().resume();
        assertEquals(10, factory(a).setting.getAutoPlayTime());
        int begin = factory(a).getBeginPostion();
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("volume keys no longer turn pages", begin, factory(a).getBeginPostion());
    }

    @Test
    public void vipChapterIsOrderedThenAutoBoughtUpToTheLastPage() {
        // After a 1-yuan payment, chapter 104 shows the order dialog. Buying loads the chapter and
        // closes the dialog.
        newUser(1);
        ReadActivity a = open(1, 104).get();
        Wait.until(() -> field(a, "orderAddirmDialog") != null);
        Dialog order = field(a, "orderAddirmDialog");
        assertTrue(order.isShowing());
        order.findViewById(R.id.btnBuy).performClick();
        Wait.until(() -> chapter(a) != null);
        assertEquals(104, chapter(a).ID);
        assertFalse(order.isShowing());

        // Reaching the end loads 105 with no order dialog, and rechargeWayDialog is never created.
        // Paging through 105 then ends with the last-page toast.
        while (!factory(a).isLastPage())
            key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        Wait.until(() -> chapter(a).ID == 105);
        assertFalse("auto-buy skips the order dialog", order.isShowing());
        assertNull(field(a, "rechargeWayDialog"));
        do
            key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        while (!factory(a).isLastPage());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipChapterWithoutMoneyOffersRechargeAndReachesThePayments() {
        // A user who has paid nothing gets the recharge-way dialog for chapter 104. rbZhiFuBao
        // swaps it for the amount dialog, and an unpaid 30 fails and closes it.
        newUser(0);
        ReadActivity a = open(1, 104).get();
        Wait.until(() -> field(a, "rechargeWayDialog") != null);
        Dialog way = field(a, "rechargeWayDialog");
        assertTrue(way.isShowing());
        way.findViewById(R.id.rbZhiFuBao).performClick();
        Dialog amounts = field(a, "chooseDialog");
        assertTrue(amounts.isShowing());
        assertFalse(way.isShowing());
        amounts.findViewById(R.id.money_30).performClick();
        Wait.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(amounts.isShowing());

        // A forward tap on the locked chapter shows the recharge offer again.
        tap(a, 0.9f, 0.9f);
        assertTrue("a turn offers the recharge again", way.isShowing());
        // Paid, amount 50 succeeds. It starts RechargeActivity with fromchannel 1 and brings the
        // recharge offer back.
        PayTask.setAnswerPaid(true);
        way.findViewById(R.id.rbZhiFuBao).performClick();
        amounts.findViewById(R.id.money_50).performClick();
        Wait.until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent success = shadowOf(a).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(1, success.getIntExtra("fromchannel", 0));
        Wait.until(way::isShowing);

        // IpaynowPlugin still answers unpaid, so amount 100 through rbWeiXin ends with a
        // cancellation toast.
        way.findViewById(R.id.rbWeiXin).performClick();
        amounts.findViewById(R.id.money_100).performClick();
        Wait.until(() -> "交易取消".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingAnUnshelvedBookAsksToAddItAndStartsTheCache() {
        // Back on a book not yet shelved asks to add it. Cancel finishes without shelving it or
        // starting any service.
        ReadActivity a = read(1, 101);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(a.isFinishing());
        assertNull(db.getBookShelf(1));
        assertNull(shadowOf(app).getNextStartedService());

        // OK shelves the book at chapter 101 and starts the cache service, addressed by action and
        // this app's package.
        ReadActivity b = open(1, 101).get();
        b.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(b.isFinishing());
        assertEquals(101, db.getBookShelf(1).getChapterid());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.zalvalia.service.action.CACHEBOOK_SERVICE", service.getAction());
        assertEquals(app.getPackageName(), service.getPackage());
    }

    @Test
    public void firstReadShowsTheHintOnce() {
        // With the flag on, the hint appears within a second of opening and clears the flag.
        // Clicking its content closes it.
        CommonLocal.getInstance().setFirstRead(true);
        read(1, 101);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof HintDialog && hint.isShowing());
        assertFalse(CommonLocal.getInstance().isFirstRead());
        ((ViewGroup) hint.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(hint.isShowing());

        // A second open shows no new dialog; the latest dialog is still the first hint.
        read(1, 101);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(hint, ShadowDialog.getLatestDialog());
    }
}
