/*
 * Displays a book one chapter at a time in a page-turning reader, and asks for purchase or
 * recharge when the server says a chapter must be bought. A chapter is taken from the local
 * database plus its cached file when both exist. Otherwise a background thread fetches it and
 * posts the result to the main-thread handler, which decides between drawing the content, showing
 * a booking or recharge dialog, and reporting a status. Touch, volume keys and the auto-scroll
 * timer move through PageFactory pages and load the neighbouring chapter at a chapter edge, while
 * mChapterState tells showBookContent how to draw and animate that move. A recharge creates an
 * order, pays through the Alipay PayTask or IpaynowPlugin, and on success reloads orderChapterId.
 */
package com.zalvalia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.zalvalia.comp.BookDetailUtils;
import com.zalvalia.comp.CFun;
import com.zalvalia.comp.MyLoading;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppBookingInfo;
import com.zalvalia.entities.AppChapterDetail;
import com.zalvalia.entities.IChapterEntity;
import com.zalvalia.entities.ReadSettingEntity;
import com.zalvalia.entities.ShelfEntity;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.entities.constant.StatusCodeConstant;
import com.zalvalia.local.CommonLocal;
import com.zalvalia.local.UserLocal;
import com.zalvalia.pay.PayResult;
import com.zalvalia.readhelper.DbHelper;
import com.zalvalia.readhelper.PageFactory;
import com.zalvalia.readhelper.PageWidget;
import com.zalvalia.readhelper.TxtPageFactory;
import com.zalvalia.utils.FileHelper;
import com.zalvalia.utils.ImageUtil;
import com.zalvalia.utils.MyUtil;
import com.zalvalia.utils.Tools;
import com.zalvalia.widget.ChooseDenominationDialog;
import com.zalvalia.widget.CommonDialog;
import com.zalvalia.widget.HintDialog;
import com.zalvalia.widget.LoadDialog;
import com.zalvalia.widget.OrderAddirmDialog;
import com.zalvalia.widget.RechargeWayDialog;
import com.zalvalia.widget.SettingBrightness;
import com.zalvalia.widget.SettingFont;
import com.zalvalia.widget.SettingMenu;
import com.zalvalia.widget.SettingMenuTop;
import com.zalvalia.widget.SettingProgress;
import com.zalvalia.widget.SettingStyle;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

// 阅读界面
public class ReadActivity extends StatefulActivity implements OrderAddirmDialog.OrderAffirm,
        RechargeWayDialog.RechargeWay, ChooseDenominationDialog.ChooseDenomination, PageWidget.CancelChangePage,
        ReceivePayResult {
    /**
     * Copied into the pre-sign message's appId by creatPayMessage.
     */
    private static final String mAppID = "YOUR_IPAYNOW_APP_ID";
    /**
     * Replaced with the order status's remark on each MSG_PAY of type 4, before GetMessage signs
     * with it; being static, its value is shared by every instance of this activity.
     */
    private static String md5Key = "";
    private PageWidget mPageWidget;
    /**
     * The current and next page are rendered into these bitmaps through the matching canvases, and
     * the pair is handed to mPageWidget for the turn animation.
     */
    private Bitmap mCurPageBitmap = null;
    private Bitmap mNextPageBitmap = null;
    protected Canvas mCurPageCanvas = null;
    protected Canvas mNextPageCanvas = null;
    private PageFactory pagefactory;
    private RechargeWayDialog rechargeWayDialog;
    private ChooseDenominationDialog chooseDialog;
    private OrderAddirmDialog orderAddirmDialog;
    private CommonDialog exitDialog;
    private Drawable drawable;
    private int bookId;
    /**
     * Chapter requested through the intent; firstLoadChapter may override it with the shelf's
     * saved chapter, and the menu's chapter list falls back to it while entity is null.
     */
    private int chapterId;
    /**
     * Last chapter passed to loadChapter, kept so onActivityResult can retry it after a successful
     * login.
     */
    private int LoginChapterId;
    private int uId;
    private String bookName;
    private String author;
    private int bookStatus;
    private int lastChapterId;
    private String cover;
    /**
     * When true and the book is on the shelf, reading resumes at the shelf's saved chapter and
     * offset instead of the intent's chapter.
     */
    private boolean continueread = true;
    /**
     * Saved reading offset, applied once by showBookContent and then reset to 0 so later chapters
     * open at their start.
     */
    private int pos = 0;
    /**
     * Whether the book is on the shelf; it lets onPause save the position and lets the back key
     * close without asking to add the book.
     */
    private boolean isBookshelf = false;
    private IpaynowPlugin mIpaynowplugin;
    private PreSignMessageUtil mPreSign = new PreSignMessageUtil(); // 预签名
    private IpaynowLoading mLoadingDialog; // 加载框
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Auto-scroll progress in pixels, counted from 0 up to screenHeight, after which the next page
     * is prepared.
     */
    private int playheight;
    private boolean timerIsRuning = false;
    private SettingMenu settingMenu;
    private SettingMenuTop settingMenuTop;
    private SettingFont settingFont;
    private SettingStyle settingStyle;
    private SettingProgress settingProgress;
    private SettingBrightness settingBrightness;
    /**
     * Screen size in pixels, filled by getStatusHeight before the page factory and bitmaps are
     * built from it.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Bounds of the middle third of the screen, where a tap opens the menu instead of turning a
     * page.
     */
    private int swMin;
    private int swMax;
    private int shMin;
    private int shMax;
    private int sbarHeight;
    private DbHelper db = null;
    private FileHelper fileHelper = new FileHelper();
    private IChapterEntity entity = null;
    private Dialog dialog;
    private int money;
    private int type;
    /**
     * Nonzero means chapters that need buying are bought without the confirm dialog; read from the
     * shelf entry and set back to 0 and stored whenever the balance is too low.
     */
    private int BookshowViped = 0;
    private AppBookingInfo bookingInfo;
    /**
     * Chapter that the pending booking or recharge is for; a successful payment reloads it.
     */
    private int orderChapterId;
    /**
     * Stays true until the first battery broadcast has redrawn the page; onResume re-reads the
     * settings only after that.
     */
    private boolean isFirst = true;

    /**
     * Why a chapter is being loaded, so showBookContent knows where to position the new chapter
     * and whether it must start the turn animation itself.
     */
    private enum ChapterState {
        CHAPTER_NONE, CHAPTER_UP, CHAPTER_UP_LOAD, CHAPTER_NEXT, CHAPTER_NEXT_LOAD, CHAPTER_AUTO
    }

    private ChapterState mChapterState = ChapterState.CHAPTER_NONE;
    /**
     * Last object parsed from a server fetch, kept so a page turn without an entity can show the
     * same prompt again and a login can retry the fetch.
     */
    private Object curLoadData = null;
    private boolean isFistRead;

    /**
     * Arguments for setScreenOffTime: 0 restores the system timeout, 2 uses the reading
     * preference, -1 keeps the screen on.
     */
    private static final int SCREENOFFTIME_SYSTEM_DEFAULT = 0;
    private static final int SCREENOFFTIME_READ_PRE = 2;
    private static final int SCREENOFFTIME_ON = -1;
    /**
     * System screen-off timeout read at startup, in milliseconds, written back on pause.
     */
    private int SYSTEM_SCREENOFFTIME = SCREENOFFTIME_SYSTEM_DEFAULT;

    /**
     * Message codes that background threads post to the handler so UI work runs on the main
     * thread.
     */
    private static final int MSG_SHOW_TOAST = 1;
    private static final int MSG_PARSE_DATA = 2;
    private static final int MSG_PRE_DOWN_LOAD = 3;
    private static final int MSG_STOP_AUTO = 4;
    private static final int MSG_SHOW_BOOK_CONTENT = 5;
    private static final int MSG_DISMISS_DIALOG = 6;
    private static final int MSG_PAY = 7;
    private static final int MSG_PARSE_ALIPAY = 8;
    private static final int MSG_NO_MONEY = 9;
    private static final int MSG_LOAD_DATA = 10;
    /**
     * Created on the main thread during construction, so handleMessage runs there; worker threads
     * and timer ticks reach the UI only through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 界面已经关闭时不再处理数据
            if (isFinishing()) {
                if (dialog != null)
                    dialog.dismiss();
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_TOAST:
                    // Senders pass either a literal text or a string resource id as an Integer, so
                    // both forms are accepted.
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    } else {
                        showToast((int) msg.obj);
                    }
                    break;
                case MSG_PRE_DOWN_LOAD:
                    // Preloading is skipped while the reader is moving back to a previous chapter,
                    // because it would fetch chapters ahead of one the user is leaving.
                    if (mChapterState != ChapterState.CHAPTER_UP
                            && mChapterState != ChapterState.CHAPTER_UP_LOAD) {
                        preLoadChapter((int) msg.obj);
                    }
                    break;
                case MSG_STOP_AUTO:
                    stopAutoChange();
                    break;
                case MSG_SHOW_BOOK_CONTENT:
                    // buy posts the auto-buy flag in arg1 and the saved chapter in obj; the
                    // confirm dialog is closed before the bought chapter is drawn.
                    BookshowViped = msg.arg1;
                    entity = (IChapterEntity) msg.obj;
                    if (orderAddirmDialog != null) {
                        orderAddirmDialog.dismiss();
                    }
                    showBookContent();
                    break;
                case MSG_DISMISS_DIALOG:
                    dialog.dismiss();
                    break;
                case MSG_PAY:
                    // type is the recharge method chosen in the denomination dialog; type 1 passes
                    // the status remark to Alipay as the order string, type 4 builds an ipaynow
                    // order from the object code and uses the remark as signing key.
                    ZheStatus status = (ZheStatus) msg.obj;
                    if (type == 1) {
                        alipay(status.getErrRemark());
                    } else if (type == 4) {
                        // Order number for the plugin is "z" followed by the server's object code;
                        // for example object code 1234 gives "z1234".
                        String mhtOrderNo = "z" + status.getObjCode();
                        int orderAmt = money;
                        md5Key = status.getErrRemark();
                        creatPayMessage(mhtOrderNo, orderAmt);
                        GetMessage gm = new GetMessage();
                        // Signing runs in GetMessage off the main thread; its onPostExecute then
                        // starts the plugin payment.
                        gm.execute(mPreSign.generatePreSignMessage());
                    }
                    break;
                case MSG_PARSE_ALIPAY:
                    String result = (String) msg.obj;
                    parseAlipayData(result);
                    break;
                case MSG_NO_MONEY:
                    // Auto-buy is turned off and stored before the recharge dialog opens, so the
                    // next paid chapter asks again.
                    if (BookshowViped != 0) {
                        BookshowViped = 0;
                        db.setShowviped(bookId, BookshowViped);
                    }
                    showRechargeWay(bookingInfo);
                    break;
                case MSG_LOAD_DATA:
                    int id = (int) msg.obj;
                    // loadChapter posts this instead of calling getFromWeb directly, so the fetch
                    // starts after the current touch or key event is finished.
                    getFromWeb(id);
                    break;
                case MSG_PARSE_DATA:
                    // Stored before parsing so pageNext, pageUp and onActivityResult can reuse the
                    // same server answer.
                    curLoadData = msg.obj;
                    parseChapterData(curLoadData);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All reader setup happens in initBookPage; the first chapter load is started at its end.
        initBookPage();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initBookPage() {
        // Reads the saved reading settings, which decide background, full screen, page-turn mode
        // and brightness below.
        ReadSettingEntity settingEntity = new ReadSettingEntity(this);
        int bgint;

        if (settingEntity.IsOnNightMode()) {
            bgint = R.color.read_bg;
        } else {
            bgint = settingEntity.backgroudImage;
            // getColor is used as a probe: if the saved background id is not a color resource it
            // throws, and the image background reading_bg_4 is used instead.
            if (bgint != R.drawable.reading_bg_4) {
                try {
                    getResources().getColor(bgint);
                } catch (Resources.NotFoundException e) {
                    bgint = R.drawable.reading_bg_4;
                    e.printStackTrace();
                }

            }
        }
        // The image background is decoded into a bitmap drawable; every other id is a color and
        // becomes a ColorDrawable.
        if (bgint == R.drawable.reading_bg_4) {
            drawable = new BitmapDrawable(getResources(), ImageUtil.getImageFromResource(this, bgint, 0, 0));
        } else {
            drawable = new ColorDrawable(getResources().getColor(bgint));
        }
        getWindow().setBackgroundDrawable(drawable);

        // DbHelper.Instance gives the shared database helper used for chapters, shelf entries and
        // the auto-buy flag.
        db = DbHelper.Instance(this);

        isFistRead = CommonLocal.getInstance().isFirstRead();
        if (UserLocal.getInstance().getUser() != null)
            uId = UserLocal.getInstance().getUser().getId();
        // The caller must pass these extras; bid and cid name the book and start chapter, the rest
        // feed the shelf entry and the chapter-list screen.
        Bundle bundle = getIntent().getExtras();
        bookId = bundle.getInt("bid");
        chapterId = bundle.getInt("cid");
        bookName = bundle.getString("bname");
        cover = bundle.getString("cover");
        continueread = bundle.getBoolean("continueread", true);
        lastChapterId = bundle.getInt("lastChapterId", 0);
        bookStatus = bundle.getInt("bookStatus", 0);
        if (bundle.containsKey("author")) {
            author = bundle.getString("author");
        }

        dialog = new LoadDialog(this, R.style.dialog2);
        // Must run before the page factory and bitmaps are created, because it also fills
        // screenWidth, screenHeight and the tap zone.
        sbarHeight = getStatusHeight(settingEntity.getShowfullscreen());
        pagefactory = new TxtPageFactory(this, screenWidth, screenHeight, settingEntity, sbarHeight);
        pagefactory.setBookName(bookName);
        pagefactory.setAuthor("");

        // Two full-screen bitmaps are allocated here, so screen size must already be known.
        createBitmap();

        mPageWidget = new PageWidget(this, settingEntity.getChangePage());
        mPageWidget.setWidthAndHeight(screenWidth, screenHeight);
        mPageWidget.setBg(pagefactory.getBg());

        setContentView(mPageWidget);

        // The touch listener prepares both page bitmaps on ACTION_DOWN before PageWidget handles
        // the gesture; setCancelChangePage routes a cancelled turn back to pageBackOriginal.
        mPageWidget.setOnTouchListener(pageOnTouchListener);
        mPageWidget.setCancelChangePage(this);

        firstLoadChapter(chapterId);
        // The system timeout is read once here, with 10 minutes as fallback when the setting is
        // missing, so onPause can write it back.
        SYSTEM_SCREENOFFTIME = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                10 * 60 * 1000);// 默认10分钟
        // On a first read brightness is left as the system has it.
        if (!isFistRead)// 首次阅读时不设置亮度
            setBrightness(pagefactory.setting.getBrightness());
    }

    /**
     * 首次打开书籍,控制章节的显示，进度条的更新显示
     */
    private void firstLoadChapter(int chapterId) {

        // A shelf entry marks the book as on the shelf, restores the auto-buy flag, and when
        // continueread is set replaces the start chapter and offset with the saved ones; a saved
        // chapter id of 0 or less keeps the intent's chapter.
        ShelfEntity shelf = db.getBookShelf(bookId);

        if (shelf != null) {
            MApplication.isBookshelfChange = true;
            isBookshelf = true;
            // 虽然该本书已经在书架里，但是他有vip却没有阅读的情况。
            BookshowViped = shelf.getShowviped();

            if (continueread) {
                int SchapterId = shelf.getChapterid();
                if (SchapterId > 0) {
                    chapterId = SchapterId;
                    pos = shelf.getPos();
                }
            }
        }

        loadChapter(chapterId);
    }

    /**
     * 加载章节内容
     */
    private boolean loadChapter(int chapterId) {

        // Returns true only when the chapter was drawn right away from the cache; false means a
        // fetch was queued and the caller must not animate now.
        LoginChapterId = chapterId;
        IChapterEntity item = db.selectChapter(chapterId);

        // 如果小说章节存在,且本地缓存文件存在
        if (item != null && fileHelper.isExist(bookId, chapterId)) {
            // 如果下一章不存在(0)看是否还有下一章，（重新检查下一章）
            if (item.NextChapterId.equals("0")) {
                handler.sendMessage(handler.obtainMessage(MSG_LOAD_DATA, chapterId));
            } else {
                // 如果有下一章，就直接显示
                entity = item;
                // 如果当前章购买(非Vip免费章节或者Vip言情章节免费)了但是下一章没有购买,下载下一章
                if (entity.IsVipChapter == 0 || (entity.IsVipChapter == 1 && entity.noBooking == 1)) {
                    handler.sendMessage(handler.obtainMessage(MSG_PRE_DOWN_LOAD, Integer.parseInt(item.NextChapterId)));
                }
                return showBookContent();

            }

        }
        // 如果小说章节不存在或者本地缓存文件不存在，
        else {
            handler.sendMessage(handler.obtainMessage(MSG_LOAD_DATA, chapterId));
        }
        return false;

    }

    /**
     * 从服务器获取章节内容
     */
    private void getFromWeb(final int chapterId) {
        // Without a network it only shows a toast and leaves the state as it was.
        if (!Tools.IsConnectNet(ReadActivity.this)) {
            showToast("您的网络连接异常，不能下载下一章节");
        } else {
            MyUtil.log("下载章节：" + chapterId);
            // A turn that needed a download has already ended its gesture, so the state moves to
            // the matching *_LOAD value and showBookContent starts the animation itself;
            // auto-scroll is stopped and treated as a forward load.
            switch (mChapterState) {
                case CHAPTER_UP:
                    mChapterState = ChapterState.CHAPTER_UP_LOAD;
                    break;
                case CHAPTER_NEXT:
                    mChapterState = ChapterState.CHAPTER_NEXT_LOAD;
                    break;
                case CHAPTER_AUTO:
                    stopAutoChange();
                    mChapterState = ChapterState.CHAPTER_NEXT_LOAD;
                default:
                    break;
            }
            // Closed by parseChapterData, or by buy's thread through MSG_DISMISS_DIALOG when an
            // automatic purchase is started.
            dialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The result is a chapter, a booking prompt, a status or null on failure;
                    // parseChapterData tells them apart on the main thread.
                    Object object = BookDetailUtils.GetChapterDetail(bookId, chapterId, uId);
                    handler.sendMessage(handler.obtainMessage(MSG_PARSE_DATA, object));
                }
            }).start();
        }

    }

    /**
     * 预下载下一章节
     */
    private void preLoadChapter(final int nextChapterId) {
        // Walks forward up to the auto-download count: cached chapters are skipped by following
        // their next id, missing ones are fetched, saved and counted; for example with count 3
        // from chapter 101, a cached 101 uses one step, then 102 and 103 are fetched.
        if (nextChapterId <= 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    int chapterId = nextChapterId;
                    int autoDownLoadCount = pagefactory.setting.getAutoDownLoadCount();
                    for (int i = 0; i < autoDownLoadCount; i++) {
                        // Stops at a non-positive id, which marks the end of the book, and when
                        // the screen is closing.
                        if (chapterId <= 0 || isFinishing()) {
                            MyUtil.log("预下载章节失败：最后一章了" + chapterId);
                            return;
                        }

                        IChapterEntity item = db.selectChapter(chapterId);
                        if (item != null && fileHelper.isExist(bookId, chapterId)) {
                            MyUtil.log("预下载章节失败：已存在" + chapterId);
                            chapterId = Integer.parseInt(item.NextChapterId);
                        } else {
                            Object object = BookDetailUtils.GetChapterDetail(bookId, chapterId, uId);
                            if (object == null || isFinishing()) {
                                MyUtil.log("预下载章节失败：网络异常" + chapterId);
                                return;
                            }
                            // Any non-chapter answer, such as a booking prompt, means the chapter
                            // must be bought, so preloading ends there.
                            if (!(object instanceof AppChapterDetail)) {
                                MyUtil.log("预下载章节失败：需订购章节");
                                return;
                            } else {
                                AppChapterDetail chapterDetail = (AppChapterDetail) object;
                                IChapterEntity chapt = new IChapterEntity();
                                chapt.ID = chapterDetail.Id;
                                chapt.BookID = chapterDetail.BId;
                                chapt.NextChapterId = String.valueOf(chapterDetail.NextChapterId);
                                chapt.PreviousChapterId = String.valueOf(chapterDetail.PreChapterId);
                                chapt.ChapterName = chapterDetail.Title;
                                chapt.IsVipChapter = chapterDetail.Vip;
                                chapt.noBooking = chapterDetail.NoBooking;
                                // An empty error string means the file was written; only then is
                                // the chapter added to the database, so database rows point to
                                // existing files.
                                String errorMessage = fileHelper.createLocalChapter(bookId, chapterDetail.Id,
                                        chapterDetail.Content);
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    MyUtil.log("预下载章节保存本地文件失败。" + chapterId);
                                    return;
                                } else {
                                    db.insertChapter(chapt);
                                    MyUtil.log("预下载章节成功：" + chapterId);
                                    chapterId = chapterDetail.NextChapterId;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /*
     * 创建签名消息
     */
    private void creatPayMessage(String order, int money) {
        // Fills the ipaynow pre-sign message for the order; GetMessage signs it afterwards.
        mIpaynowplugin = IpaynowPlugin.getInstance().init(context);
        mIpaynowplugin.unCkeckEnvironment();
        mLoadingDialog = new MyLoading(mIpaynowplugin.getDefaultLoading());// 加载框
        mPreSign.appId = mAppID;
        mPreSign.mhtOrderNo = order;
        mPreSign.mhtOrderName = "金币";
        // The plugin takes the amount in the smallest currency unit, so money 5 becomes "500".
        mPreSign.mhtOrderAmt = String.valueOf(money * 100);
        mPreSign.mhtOrderDetail = "金币";
        // Order start time is the device's current time written as yyyyMMddHHmmss.
        mPreSign.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        mPreSign.mhtReserved = "123";
        mPreSign.notifyUrl = "http://pay.example/payment/weixinreturn.aspx";
        mPreSign.mhtOrderType = "01";
        mPreSign.mhtCurrencyType = "156";
        mPreSign.mhtOrderTimeOut = "3600";
        mPreSign.mhtCharset = "UTF-8";
        mPreSign.payChannelType = "13";
        mPreSign.consumerId = "456123";
        mPreSign.mhtSubAppId = "";
        mPreSign.consumerName = "";
        mPreSign.mhtLimitPay = "no_credit";
    }

    // 支付返回接口
    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        // Called by IpaynowPlugin with the final result; "00" follows the same success path as
        // parseAlipayData and reloads the ordered chapter, other codes only show a toast.
        String respCode = responseParams.respCode;
        String errorCode = responseParams.errorCode;
        String errorMsg = responseParams.respMsg;

        StringBuilder temp = new StringBuilder();
        if (respCode.equals("00")) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();

            if (chooseDialog != null) {
                chooseDialog.dismiss();
            }
            // A user with uFrom 10 and an empty phone is sent to RechargeActivity with fromchannel
            // 1 after paying.
            if (UserLocal.getInstance().getUser() != null && UserLocal.getInstance().getUser().getuFrom() == 10
                    && UserLocal.getInstance().getUser().getPhone().equals("")) {
                Intent successTip = new Intent(this, RechargeActivity.class);
                successTip.putExtra("fromchannel", 1);
                startActivity(successTip);
            }
            loadChapter(orderChapterId);

        } else if (respCode.equals("02")) {
            temp.append("交易取消");
        } else if (respCode.equals("01")) {
            temp.append("交易失败").append("\n").append("错误码:").append(errorCode).append("原因:" + errorMsg);
        } else if (respCode.equals("03")) {
            temp.append("未知错误").append("\n").append("原因:" + errorMsg);
        } else {
            temp.append("respCode=").append(respCode).append("\n").append("respMsg=").append(errorMsg);
        }
        // The builder is empty only on success, which shows its own toast.
        if (!temp.toString().equals("")) {
            showToast(temp.toString());// 显示支付结果
        }
    }

    /**
     * 处理获取的章节内容
     */
    private void parseChapterData(Object object) {

        // 需要订阅的图书，弹出确认订阅对话框
        if (object instanceof AppBookingInfo) {
            // A booking answer records which chapter is being bought and stores the balance
            // locally before choosing between auto-buy, recharge and the confirm dialog.
            bookingInfo = (AppBookingInfo) object;
            orderChapterId = bookingInfo.CId;
            // 有可用的充值币和赠点总数
            int totalAvailable = bookingInfo.MoneyAvailable + bookingInfo.MoneyGiveAvailable;

            CFun.saveMoney(bookingInfo.MoneyAvailable, bookingInfo.MoneyGiveAvailable, "");

            // BookshowViped 不为0且余额充足时直接订阅
            if (BookshowViped != 0 && bookingInfo.Price <= totalAvailable) {
                // The loading dialog stays open here; buy's thread closes it when the purchase
                // answer arrives.
                buy(BookshowViped);
            } else {
                if (bookingInfo.Price > totalAvailable) {
                    // 若金额不足，则显示充值方式
                    if (BookshowViped != 0) {
                        BookshowViped = 0;
                        db.setShowviped(bookId, BookshowViped);
                    }

                    showRechargeWay(bookingInfo);
                } else {
                    // 若金额充足，则显示订阅确认框
                    showOrderAffirm(bookingInfo);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }

            // null comes from a failed fetch.
            if (object == null) {
                showToast("下载章节错误，请检查网络后重试！");
                return;
            }

            // 得到章节内容
            if (object instanceof AppChapterDetail) {
                AppChapterDetail chapterDetail = (AppChapterDetail) object;

                MyUtil.log("获取到章节内容");
                IChapterEntity chapt = new IChapterEntity();

                chapt.ID = chapterDetail.Id;
                chapt.BookID = chapterDetail.BId;
                chapt.NextChapterId = String.valueOf(chapterDetail.NextChapterId);
                chapt.PreviousChapterId = String.valueOf(chapterDetail.PreChapterId);
                chapt.ChapterName = chapterDetail.Title;
                chapt.IsVipChapter = chapterDetail.Vip;
                chapt.noBooking = chapterDetail.NoBooking;

                // Same preload rule as in loadChapter: only a free or no-booking chapter leads to
                // fetching the chapters after it.
                if (chapterDetail.Vip == 0 || (chapterDetail.Vip == 1 && chapterDetail.NoBooking == 1)) { // 如果当前章购买(非Vip免费章节或者Vip言情章节免费)了但是下一章没有购买,下载下一章
                    handler.sendMessage(handler.obtainMessage(MSG_PRE_DOWN_LOAD, chapterDetail.NextChapterId));
                }
                // The file is written before the database row, so a failed write leaves no row and
                // the chapter is fetched again next time.
                String errorMessage = fileHelper.createLocalChapter(bookId, chapt.ID, chapterDetail.Content);
                if (TextUtils.isEmpty(errorMessage)) {
                    db.insertChapter(chapt);

                    entity = chapt;
                    showBookContent(); // 章节显示
                } else {
                    showToast(errorMessage);
                }

            } else if (object instanceof ZheStatus) {
                ZheStatus status = (ZheStatus) object;
                switch (status.getErrStatus()) {
                    // 未登录
                    case 2:
                        startActivityForResult(new Intent(this, LoginActivityOther.class), 10);
                        break;
                    case 11:
                        showToast("请求章节不存在！");
                        break;
                    default:
                        showToast(status.getErrorMessage());
                        break;
                }
            }

        }
    }

    /**
     * The recharge dialog is built once and reused; its book info is refreshed on each call.
     */
    private void showRechargeWay(AppBookingInfo bookInfo) {

        if (rechargeWayDialog == null)
            rechargeWayDialog = new RechargeWayDialog(this, R.style.dialog);
        rechargeWayDialog.setBookInfo(bookInfo.Title, bookInfo.Words, bookInfo.Price, bookInfo.MoneyAvailable,
                bookInfo.MoneyGiveAvailable);
        if (!rechargeWayDialog.isShowing())
            rechargeWayDialog.show();

    }

    /**
     * Callback from the recharge dialog: it closes that dialog and opens the denomination choice
     * for the chosen type.
     */
    @Override
    public void showChooseDenomination(int type) {
        rechargeWayDialog.dismiss();
        if (chooseDialog == null)
            chooseDialog = new ChooseDenominationDialog(this, R.style.dialog);
        chooseDialog.setType(type);
        if (!chooseDialog.isShowing())
            chooseDialog.show();

    }

    /**
     * 立即充值
     */
    @Override
    public void goToRecharge(int type, int money) {
        // Ignored when no user is logged in; type and money are kept for the MSG_PAY step.
        if (uId != 0) {
            this.type = type;
            this.money = money;
            creatNewOrder();
        }

    }

    /**
     * 创建充值订单
     */
    private void creatNewOrder() {
        // The order is created off the main thread; a status of 200 continues to payment, a null
        // result or any other status only shows a toast.
        dialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                ZheStatus zheStatus = null;
                zheStatus = UserUtils.createNewPay(uId, type, money);
                if (zheStatus == null) {
                    handler.sendMessage(
                            handler.obtainMessage(MSG_SHOW_TOAST, ReadActivity.this.context.getString(R.string.error_not_network)));
                } else {
                    if (zheStatus.getErrStatus() == 200) {
                        handler.sendMessage(handler.obtainMessage(MSG_PAY, zheStatus));
                    } else {
                        handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, zheStatus.getErrorMessage()));
                    }
                }
                // Posted after the result message, so the handler handles MSG_PAY or the toast
                // before the loading dialog closes.
                handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
            }
        }).start();

    }

    /**
     * 充值接口调用(阿里支付)
     */

    private void alipay(final String payInfo) {
        // An empty order string means the server created no usable order, so no payment is
        // started.
        if (TextUtils.isEmpty(payInfo)) {
            Toast.makeText(this, "创建订单失败", Toast.LENGTH_LONG).show();
            return;
        }
        // PayTask.pay blocks until the payment screen returns, so it runs on a worker thread and
        // its result goes back through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ReadActivity.this);
                // 调用支付接口
                String result = alipay.pay(payInfo, true);
                handler.sendMessage(handler.obtainMessage(MSG_PARSE_ALIPAY, result));
            }
        }).start();
    }

    /**
     * Closes the denomination dialog first, then interprets the Alipay result status; only "9000"
     * reloads the ordered chapter.
     */
    private void parseAlipayData(String result) {
        chooseDialog.dismiss();
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(this, "支付失败，可能是网络问题。", Toast.LENGTH_LONG).show();
        } else {
            PayResult payResult = new PayResult(result);
            // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
                if (chooseDialog != null) {
                    chooseDialog.dismiss();
                }

                if (UserLocal.getInstance().getUser() != null && UserLocal.getInstance().getUser().getuFrom() == 10
                        && UserLocal.getInstance().getUser().getPhone().equals("")) {
                    Intent successTip = new Intent(this, RechargeActivity.class);
                    successTip.putExtra("fromchannel", 1);
                    startActivity(successTip);
                }
                loadChapter(orderChapterId);
            } else {
                // 判断resultStatus 为非“9000”则代表可能支付失败
                // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(this, "支付结果确认中", Toast.LENGTH_LONG).show();
                } else {
                    // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                    Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Built once and reused; each call updates the title, word count, price and balance shown.
     */
    private void showOrderAffirm(AppBookingInfo bookInfo) {
        if (orderAddirmDialog == null)
            orderAddirmDialog = new OrderAddirmDialog(this, R.style.dialog);
        orderAddirmDialog.setBookInfo(bookInfo.Title, bookInfo.Words, bookInfo.Price, bookInfo.MoneyAvailable,
                bookInfo.MoneyGiveAvailable);
        if (!orderAddirmDialog.isShowing())
            orderAddirmDialog.show();
    }

    /**
     * 确认订阅
     */
    @Override
    public void buy(final int showVip) {

        // The purchase call runs on a worker thread; the finally block always posts the dialog
        // dismissal before the outcome, even when the call throws.
        new Thread() {
            @Override
            public void run() {
                Object c = null;
                try {
                    c = BookDetailUtils.BookingChapter(bookId, orderChapterId, uId, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
                    // A null result covers both a thrown exception and a failed request.
                    if (c == null || isFinishing()) {
                        handler.sendMessage(
                                handler.obtainMessage(MSG_SHOW_TOAST, "订购失败，可能是网络问题！"));
                    } else {
                        if (c instanceof AppChapterDetail) {
                            AppChapterDetail chapterDetail = (AppChapterDetail) c;
                            MyUtil.log("获取到章节内容");
                            IChapterEntity chapt = new IChapterEntity();
                            chapt.ID = chapterDetail.Id;
                            chapt.BookID = chapterDetail.BId;
                            chapt.NextChapterId = String.valueOf(chapterDetail.NextChapterId);
                            chapt.PreviousChapterId = String.valueOf(chapterDetail.PreChapterId);
                            chapt.ChapterName = chapterDetail.Title;
                            chapt.IsVipChapter = chapterDetail.Vip;
                            chapt.noBooking = chapterDetail.NoBooking;

                            String errorMessage = fileHelper.createLocalChapter(bookId, chapt.ID, chapterDetail.Content);
                            if (TextUtils.isEmpty(errorMessage)) {
                                db.insertChapter(chapt);
                                // Storing showVip on the shelf entry makes later paid chapters of
                                // this book buy themselves while the balance lasts.
                                db.setShowviped(bookId, showVip);
                                // arg1 carries the auto-buy flag, which the handler copies into
                                // BookshowViped.
                                handler.sendMessage(handler.obtainMessage(MSG_SHOW_BOOK_CONTENT, showVip, 0, chapt));
                            } else {
                                handler.sendMessage(
                                        handler.obtainMessage(MSG_SHOW_TOAST, errorMessage));
                            }

                        } else if (c instanceof ZheStatus) {
                            ZheStatus z = (ZheStatus) c;
                            if (z.getErrStatus() == 6) {// 余额不足
                                handler.sendEmptyMessage(MSG_NO_MONEY);
                            } else {
                                handler.sendMessage(
                                        handler.obtainMessage(MSG_SHOW_TOAST, "未知错误，稍后重试！"));
                            }
                        }

                    }
                }
            }
        }.start();
    }

    /**
     * 显示内容
     */
    private boolean showBookContent() {
        // Opens entity's cached file in the page factory, positions it by pos or by mChapterState,
        // then draws; returns false when the file cannot be opened or moved, so callers do not
        // animate.
        try {
            // On the very first read the hint dialog is shown half a second later and the
            // first-read flag is stored as cleared.
            if (isFistRead) {
                isFistRead = false;
                dialog.dismiss();
                CommonLocal.getInstance().setFirstRead(false);
                new Handler().postDelayed(new Runnable() { // 延迟500ms显示对话框
                    @Override
                    public void run() {
                        HintDialog d = new HintDialog(ReadActivity.this, false);
                        d.show();
                    }
                }, 500);
                MyUtil.log("显示引导框");
            }
            // A previous id of "0" marks the first chapter of the book.
            pagefactory.setFirstChapter("0".equals(entity.PreviousChapterId));

            pagefactory.openBook(fileHelper.getFilePath(bookId, entity.ID));
            if (pos > 0) {
                pagefactory.setBeginPos(pos);
                pos = 0;
            } else {
                // Only a fresh open (CHAPTER_NONE) passes true to reset; chapter changes pass
                // false.
                pagefactory.reset(mChapterState == ChapterState.CHAPTER_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyUtil.log("pagefactory.openBook() 异常");
            return false;
        }
        pagefactory.setChapterName(entity.ChapterName);
        // CHAPTER_NONE draws the page into both bitmaps without animation; CHAPTER_UP and
        // CHAPTER_NEXT only draw the next canvas because the touch handler animates; the *_LOAD
        // states start the animation from a bottom corner.
        switch (mChapterState) {
            case CHAPTER_NONE:
                pagefactoryOnDraw(mCurPageCanvas);
                mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
                mPageWidget.postInvalidate();
                break;
            case CHAPTER_UP:
                try {
                    // Moves to the end of the previous chapter so turning back shows its last
                    // page.
                    pagefactory.preChapter();
                } catch (IOException e) {
                    e.printStackTrace();
                    MyUtil.log("pagefactory.preChapter() 异常");
                    return false;
                }
                pagefactoryOnDraw(mNextPageCanvas);
                break;

            case CHAPTER_UP_LOAD:
                try {
                    pagefactory.preChapter();
                } catch (IOException e) {
                    e.printStackTrace();
                    MyUtil.log("pagefactory.preChapter() 异常");
                    return false;
                }
                pagefactoryOnDraw(mNextPageCanvas);
                mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
                // For example with a 1080x1920 screen the turn starts at x 216, y 1728, near the
                // bottom left, which animates a backward turn.
                mPageWidget.startAction((float) (screenWidth * 0.2), (float) (screenHeight * 0.9));
                break;
            case CHAPTER_NEXT:
                pagefactoryOnDraw(mNextPageCanvas);
                break;
            case CHAPTER_NEXT_LOAD:
                pagefactoryOnDraw(mNextPageCanvas);
                mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
                // At 90% of width and height, e.g. 972, 1728 on 1080x1920, so the turn runs
                // forward from the bottom-right corner.
                mPageWidget.startAction((float) (screenWidth * 0.9), (float) (screenHeight * 0.9));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 设置屏幕亮度
     */
    public void setBrightness(int brightness) {
        // -1 leaves the system brightness; 0 to 255 is scaled to the window's 0 to 1 range, e.g.
        // 128 gives about 0.50.
        if (brightness != -1) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();

            lp.screenBrightness = brightness / 255.0f;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Besides the status bar height, it sets full-screen mode and refreshes the screen size and
     * tap zone; in full screen, or when the reflective lookup fails, it returns 0.
     */
    private int getStatusHeight(boolean isFull) {
        int statusHeight = 0;
        if (isFull) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        // For a 1080x1920 screen swMin 360, swMax 720, shMin 640 and shMax 1280.
        swMin = screenWidth / 3;
        swMax = (screenWidth / 3) << 1;
        shMin = screenHeight / 3;
        shMax = (screenHeight / 3) << 1;

        if (!isFull) {
            try {
                // The status bar height is looked up by reflection as the internal dimension
                // status_bar_height and turned into pixels.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return statusHeight;
    }

    /**
     * 创建bitmap
     */
    private void createBitmap() {
        // Each bitmap is RGB_565, 2 bytes per pixel, so 1080x1920 needs about 4.1 MB; on
        // out-of-memory the bitmap is null and a Canvas with no bitmap is kept so draw calls still
        // have a target.
        try {
            // 得到当前界面的图像
            Bitmap.Config conf = Bitmap.Config.RGB_565;

            // 采用缓存方式优化界面图片显示
            mCurPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight, conf);
            mCurPageCanvas = new Canvas(mCurPageBitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            MyUtil.log("创建mCurPageBitmap出现异常");
            mCurPageBitmap = null;
            mCurPageCanvas = new Canvas();
        }

        try {
            Bitmap.Config conf = Bitmap.Config.RGB_565;

            // 采用缓存方式优化界面图片显示
            mNextPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight, conf);
            mNextPageCanvas = new Canvas(mNextPageBitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            MyUtil.log("创建mNextPageBitmap出现异常");
            mNextPageBitmap = null;
            mNextPageCanvas = new Canvas();
        }

    }

    /**
     * 释放bitmap的内存
     */
    private void recycleBitmap() {
        // Also releases the page factory and sets it to null, so nothing may draw after this;
        // onDestroy calls it last.
        if (mCurPageBitmap != null && !mCurPageBitmap.isRecycled()) {
            mCurPageBitmap.recycle();
        }
        mCurPageBitmap = null;
        if (mNextPageBitmap != null && !mNextPageBitmap.isRecycled()) {
            mNextPageBitmap.recycle();
        }
        mNextPageBitmap = null;
        pagefactory.recycleBitmap();
        pagefactory = null;
    }

    /**
     * 显示菜单状态处理
     */
    private void showMenu() {
        // Auto-scroll is stopped before the menu opens; menus are created once and reused.
        stopAutoChange();
        if (settingMenu == null) {
            settingMenu = new SettingMenu(this, pagefactory.setting);
            // Dismissing the bottom menu also closes the top bar and any open settings window.
            settingMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // 菜单隐藏时关闭顶部栏和各设置窗口
                    settingMenuTop.dismiss();
                    removeAllSettingWindows();
                }
            });
        }
        if (settingMenuTop == null) {
            settingMenuTop = new SettingMenuTop(this, bookName);
        }
        if (pagefactory.setting.IsOnNightMode()) {
            settingMenu.setMode(true, false);
        }
        settingMenu.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, 0);
        // The top bar sits below the status bar by sbarHeight, which is 0 in full screen.
        settingMenuTop.showAtLocation(mPageWidget, Gravity.TOP, 0, sbarHeight);
    }

    /**
     * 各菜单按钮事件 0:显示字体大小设置菜单； 1:显示背景设置菜单； 2:显示亮度设置； 3:显示夜间模式和正常模式切换
     */
    public void settingMenuItemClick(int position) {
        // Positions 0, 1, 2 and 5 toggle their settings window and close the others before opening
        // one; 4 opens the chapter list, 6 starts auto-scroll, 7 opens the settings screen.
        switch (position) {
            case 0:

                if (settingFont == null) {
                    settingFont = new SettingFont(context, pagefactory.setting);
                }

                if (settingFont.isShowing()) {
                    settingFont.dismiss();
                } else {
                    removeAllSettingWindows();
                    // Placed above the bottom menu by offsetting with its layout height.
                    settingFont.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, settingMenu.getLayoutHeight());
                }
                break;
            case 1:

                if (settingStyle == null) {
                    settingStyle = new SettingStyle(context, pagefactory.setting);
                }

                if (settingStyle.isShowing()) {
                    settingStyle.dismiss();
                } else {
                    removeAllSettingWindows();
                    settingStyle.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, settingMenu.getLayoutHeight());
                }
                break;
            case 2:

                if (settingBrightness == null) {
                    settingBrightness = new SettingBrightness(context, pagefactory.setting);
                }

                if (settingBrightness.isShowing()) {
                    settingBrightness.dismiss();
                } else {
                    removeAllSettingWindows();
                    settingBrightness.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, settingMenu.getLayoutHeight());
                }
                break;
            case 3:

                // 白天与晚上模式切换
                settingMenu.setMode(!pagefactory.setting.IsOnNightMode(), true);
                // Redraws the current page with the new mode's colors.
                reloadPage();
                break;
            case 4:
                removeAllSettingWindows();
                settingMenu.dismiss();
                Intent it = new Intent(this, BookDetailChapterMoreActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRead", true);
                bundle.putBoolean("isFull", pagefactory.setting.getShowfullscreen());
                bundle.putString("bname", bookName);
                bundle.putString("author", author);
                bundle.putString("cover", cover);
                bundle.putInt("bid", bookId);
                bundle.putInt("lastChapterId", lastChapterId);
                bundle.putInt("bookStatus", bookStatus);
                // Before any chapter has been shown the intent's chapter id is passed.
                if (entity == null) {
                    bundle.putInt("cid", chapterId);
                } else {
                    bundle.putInt("cid", entity.ID);
                }
                it.putExtras(bundle);
                startActivity(it);
                break;
            case 5:

                if (settingProgress == null) {
                    settingProgress = new SettingProgress(context, pagefactory);
                }

                if (settingProgress.isShowing()) {
                    settingProgress.dismiss();
                } else {
                    removeAllSettingWindows();
                    settingProgress.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, settingMenu.getLayoutHeight());
                }
                break;
            case 6:
                // 自动滚屏
                if (entity != null) {
                    removeAllSettingWindows();
                    settingMenu.dismiss();
                    setScreenOffTime(SCREENOFFTIME_ON);
                    showToast("自动滚屏开始,开启屏幕常亮");
                    autoChangePage(true);
                }

                break;
            case 7:
                removeAllSettingWindows();
                settingMenu.dismiss();
                Intent it2 = new Intent(context, SettingActivity.class);
                it2.putExtra("isFull", pagefactory.setting.getShowfullscreen());
                startActivity(it2);
                break;
        }

    }

    /**
     * Closes only the settings windows that were created; the bottom menu and top bar are left
     * open.
     */
    private void removeAllSettingWindows() {
        if (settingFont != null) {
            settingFont.dismiss();
        }
        if (settingStyle != null) {
            settingStyle.dismiss();
        }
        if (settingBrightness != null) {
            settingBrightness.dismiss();
        }
        if (settingProgress != null) {
            settingProgress.dismiss();
        }
    }

    /**
     * 阅读界面背景颜色设置
     */
    public void setStyle(int position) {
        // Picking a style leaves night mode, then copies the background and text colors at that
        // index from SettingStyle's parallel arrays.
        if (pagefactory.setting.IsOnNightMode()) {
            settingMenu.setMode(false, false);
        }

        pagefactory.setting.setBackgroudImage(SettingStyle.backImages[position]);
        pagefactory.setting.setTextColor(SettingStyle.fontClolors[position]);
        pagefactory.setting.setInfoTextColor(SettingStyle.fontClolors[position]);
        reloadPage();
    }

    /**
     * 设置翻页模式
     */
    public void setChangePage(int change_page) {
        // Applies the new page-turn mode to the widget only; onResume reads it back from the
        // settings.
        mPageWidget.setChangePage(change_page);
    }

    /**
     * 下页内容
     */
    private boolean pageNext() {
        // Returns true when the next page is drawn into mNextPageCanvas and the caller may
        // animate; false when the page is unchanged or a chapter fetch is queued.
        try {
            pagefactory.nextPage();
        } catch (IOException e1) {
            e1.printStackTrace();
            handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, R.string.read_file_fail));
            return false;
        }
        // Reaching the last page after nextPage means the chapter edge, so the next chapter is
        // loaded with CHAPTER_NEXT.
        if (pagefactory.isLastPage()) {
            if (entity != null && !TextUtils.isEmpty(entity.NextChapterId)) {
                int id = Integer.parseInt(entity.NextChapterId.trim());
                if (id > 0) {
                    mChapterState = ChapterState.CHAPTER_NEXT;
                    MyUtil.log("下一章节");
                    return loadChapter(id);
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, "已经是最后一页"));
                    return false;
                }
            } else {
                // With no chapter shown, the last server answer is parsed again, e.g. the booking
                // prompt reappears; if there is none the file could not be read and the screen
                // closes.
                if (curLoadData == null) {
                    handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, R.string.read_file_fail));
                    finish();
                    return false;
                }
                parseChapterData(curLoadData);
                return false;
            }
        } else {
            pagefactoryOnDraw(mNextPageCanvas);
            return true;
        }
    }

    /**
     * 上页内容（仿真翻页按钮功能）
     */
    private boolean pageUp() {
        // Mirror of pageNext for going back; when the previous id is not positive and the factory
        // is not on a book page, it falls through and draws like a normal page.
        try {
            pagefactory.prePage();
        } catch (IOException e1) {
            e1.printStackTrace();
            handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, R.string.read_file_fail));
            return false;
        }
        if (pagefactory.isFirstPage()) {
            if (entity != null && !TextUtils.isEmpty(entity.PreviousChapterId)) {
                int id = Integer.parseInt(entity.PreviousChapterId.trim());
                if (id > 0) {
                    mChapterState = ChapterState.CHAPTER_UP;
                    MyUtil.log("上一章节");
                    return loadChapter(id);
                } else if (pagefactory.isBookPage()) {
                    handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, "已经是第一页"));
                    return false;
                }
            } else {
                if (curLoadData == null) {
                    handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, R.string.read_file_fail));
                    finish();
                    return false;
                }
                parseChapterData(curLoadData);
                return false;
            }
        }
        pagefactoryOnDraw(mNextPageCanvas);
        return true;
    }

    /**
     * 遇到购买翻回原界面
     */
    @Override
    public void pageBackOriginal(boolean isUp) {
        // Called when PageWidget cancels a turn: the page factory step is undone in the other
        // direction, and if that crosses a chapter edge the chapter that was showing is reopened
        // from the cache.
        try {
            if (isUp) {
                pagefactory.nextPage();
                if (pagefactory.isLastPage()) {
                    loadContent(Integer.parseInt(entity.NextChapterId), isUp);
                }
            } else {
                pagefactory.prePage();
                if (pagefactory.isFirstPage()) {
                    loadContent(Integer.parseInt(entity.PreviousChapterId), isUp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works only from the database; an uncached chapter leaves entity and the page factory as they
     * are, and a failed file open throws to pageBackOriginal.
     */
    private void loadContent(int chapterId, boolean isUp) throws Exception {
        IChapterEntity chapterEntity = db.selectChapter(chapterId);
        if (chapterEntity != null) {
            entity = chapterEntity;
            pagefactory.setFirstChapter("0".equals(entity.PreviousChapterId));

            pagefactory.openBook(fileHelper.getFilePath(bookId, entity.ID));
            pagefactory.setChapterName(entity.ChapterName);

            // isUp reopens the chapter at its start; otherwise preChapter places it at its end.
            if (isUp) {
                pagefactory.reset(false);
            } else {
                pagefactory.preChapter();
            }
        }
    }

    /**
     * Every page draw goes through this, so the page factory must still exist when it runs.
     */
    private void pagefactoryOnDraw(Canvas canvas) {
        pagefactory.onDrawText(canvas);
    }

    /**
     * 触摸事件
     */
    private View.OnTouchListener pageOnTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Only ACTION_DOWN decides the turn; later move and up events go straight to
            // doTouchEvent.
            boolean ret = false;
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                float x = e.getX();
                float y = e.getY();
                // A tap in the middle third with a chapter shown opens the menu and is not passed
                // on to the page widget.
                if (entity != null && x >= swMin && x <= swMax && y >= shMin && y <= shMax) { // 点击屏幕中间
                    // 弹出设置框
                    showMenu();
                    return ret;
                } else {
                    stopAutoChange();
                }

                mPageWidget.calcCornerXY(e.getX(), e.getY());
                // The visible page is drawn into the current bitmap before the factory moves, so
                // the animation starts from what is on screen.
                pagefactoryOnDraw(mCurPageCanvas);
                if (mPageWidget.DragToRight()) {
                    // When no new page is ready, e.g. a chapter fetch was queued, the event is not
                    // passed on and no turn starts.
                    if (!pageUp())
                        return ret;
                } else {
                    if (!pageNext())
                        return ret;
                }
                // Stops any running animation before both bitmaps are handed to the widget for the
                // new gesture.
                mPageWidget.abortAnimation();
                mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
            }

            ret = mPageWidget.doTouchEvent(e);
            return ret;
        }
    };

    /**
     * 自动滚屏
     */
    protected void autoChangePage(boolean autoNextPage) {
        // Switches the widget to change-page mode 4 while scrolling; stopAutoChange restores the
        // configured mode.
        mPageWidget.setChangePage(4);
        if (autoNextPage) {
            autoChangePageNextPage();
        }

        timerIsRuning = true;
        if (timer == null) {
            timer = new Timer();
        }
        // A fresh task is created each time, and the timer is kept between runs; ticks arrive on
        // the timer thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // 每一步都交给主线程执行；自动滚屏停止后才到的步丢弃
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!timerIsRuning)
                            return;
                        playheight++;
                        mPageWidget.h = playheight;
                        mPageWidget.postInvalidate();
                        if (playheight >= screenHeight) {
                            autoChangePageNextPage();
                        }
                    }
                });
            }
        };

        // The setting is seconds per screen, turned into milliseconds per pixel; for example 30 s
        // on a 1920-pixel screen gives 30000 / 1920 = 15 ms.
        int autoplaytime = pagefactory.setting.getAutoPlayTime() * 1000 / screenHeight;

        timer.schedule(timerTask, 1, autoplaytime);

    }

    /**
     * Draws the visible page, advances one page and draws the next; at a chapter edge it loads the
     * next chapter, and if that needs a fetch, is the end or fails, auto-scroll is stopped.
     */
    private void autoChangePageNextPage() {
        pagefactoryOnDraw(mCurPageCanvas);

        try {
            pagefactory.nextPage();
        } catch (IOException e1) {
            e1.printStackTrace();
            handler.sendEmptyMessage(MSG_STOP_AUTO);
            return;
        }

        if (pagefactory.isLastPage()) {
            if (entity != null && !TextUtils.isEmpty(entity.NextChapterId)) {
                int id = Integer.parseInt(entity.NextChapterId.trim());
                if (id > 0) {
                    mChapterState = ChapterState.CHAPTER_AUTO;
                    if (!loadChapter(id)) {
                        handler.sendEmptyMessage(MSG_STOP_AUTO);
                        return;
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, "已经是最后一章"));
                    handler.sendEmptyMessage(MSG_STOP_AUTO);
                    return;
                }
            } else {
                handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, R.string.read_file_fail));
                handler.sendEmptyMessage(MSG_STOP_AUTO);
                return;
            }
        }
        pagefactoryOnDraw(mNextPageCanvas);
        mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
        // The new page starts scrolling from the top of the screen.
        playheight = 0;
    }

    /**
     * 停止自动滚屏
     */
    private void stopAutoChange() {
        // Only acts while the timer is running, so repeated calls do nothing; it resets the scroll
        // height, the turn mode and the screen timeout.
        if (timerIsRuning) {
            if (timerTask != null) {
                showToast("自动滚屏停止");
                timerTask.cancel();
                timerIsRuning = false;
                mPageWidget.h = screenHeight;
                mPageWidget.invalidate();
                playheight = 0;
                mPageWidget.setChangePage(pagefactory.setting.getChangePage());
                setScreenOffTime(SCREENOFFTIME_READ_PRE);
            }
        }
    }

    /**
     * true hands button backlight back to the system, false switches it off.
     */
    private void setButtonLight(boolean value) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (value) {
            attrs.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            attrs.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
        }
        getWindow().setAttributes(attrs);

    }

    // 重新加载内容的样式
    public void reloadPage() {
        // Re-reads the settings into the page factory and redraws the current page into both
        // bitmaps, so a settings change shows without a turn.
        pagefactory.initSetting();
        pagefactoryOnDraw(mCurPageCanvas);
        mPageWidget.setBg(pagefactory.getBg());
        mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
        setBrightness(pagefactory.setting.getBrightness());
        mPageWidget.invalidate();
    }

    // 设置屏幕熄灭时间
    // -1：屏幕常亮
    // 0：恢复系统默认设置
    // 2：使用阅读设置中的熄屏时间
    // 其他：自定义的熄屏时间
    private void setScreenOffTime(int delay) {
        // delay 2 is replaced by the reading preference first; -1 only keeps the window awake,
        // other values clear that flag and write the system timeout, with 0 meaning the value
        // saved at startup.
        if (delay == SCREENOFFTIME_READ_PRE) {
            delay = pagefactory.setting.getScreenOffTime();
        }
        MyUtil.log("delay：" + delay + " SYSTEM_SCREENOFFTIME：" + SYSTEM_SCREENOFFTIME);
        if (delay == SCREENOFFTIME_ON) {
            // 常亮
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (delay == SCREENOFFTIME_SYSTEM_DEFAULT) {
                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                        SYSTEM_SCREENOFFTIME);
            } else {
                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, delay);
            }
        }
    }

    /**
     * Saves chapter, offset and progress to the shelf; nothing is saved without a shown chapter,
     * nor for a book not on the shelf unless isAdd adds it.
     */
    private void savePos(boolean isAdd) {
        if (entity == null || (!isBookshelf && !isAdd))
            return;
        try {
            db.setBookShelf(bookId, author, bookName, entity.ID, pagefactory.getBeginPostion(), entity.ChapterName,
                    cover, pagefactory.nprogress(), new Date(), isAdd);
            // Adding the book also clears its update mark.
            if (isAdd) {
                db.updateBookShelfClearNeedUpdate(bookId);
            }
            MyUtil.log("保存指针成功");
        } catch (Exception ex) {
            ex.printStackTrace();
            MyUtil.log("保存指针失败");
        }
    }

    /**
     * Feeds the battery level to the page factory for its status line; the first broadcast also
     * redraws the page and ends isFirst.
     */
    public BroadcastReceiver batterChangerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                pagefactory.level = intent.getIntExtra("level", 0);
                if (isFirst) {
                    isFirst = false;
                    pagefactoryOnDraw(mCurPageCanvas);
                }
            }
        }
    };

    /**
     * OK starts the chapter cache service, adds the book to the shelf and saves the position; both
     * buttons close the reader.
     */
    private void exitToShelf() {
        if (exitDialog == null) {
            exitDialog = new CommonDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_ok) {
                        Intent in = new Intent("com.zalvalia.service.action.CACHEBOOK_SERVICE");
                        in.setPackage(getPackageName());
                        startService(in);
                        MApplication.isBookshelfChange = true;
                        isBookshelf = true;
                        savePos(true);
                    }
                    exitDialog.dismiss();
                    finish();
                }
            });
            exitDialog.setMsgTitle(R.string.hints_is_add_bookshelf);
            exitDialog.setMessages(R.string.msg_add_bookshelf);
        }
        exitDialog.show();

    }

    /**
     * The free chapters are listed before their rows are deleted, so their files can then be
     * removed; it runs on a worker thread.
     */
    private void deleteFreeChapter() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<IChapterEntity> list = db.getFreeChapters();
                db.deleteFreeChapters();
                MyUtil.log("文件数量：" + list.size());
                for (IChapterEntity e : list) {
                    fileHelper.deleteChapter(e.BookID, e.ID);
                }

            }
        }).start();

    }

    /**
     * 按键弹起事件处理
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // When volume keys turn pages, down goes forward and up goes back, with the animation
        // starting 10 pixels inside the matching bottom corner.
        if (pagefactory.setting.getVolumekey()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                pagefactoryOnDraw(mCurPageCanvas);
                if (pageNext()) {
                    mPageWidget.abortAnimation();
                    mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
                    mPageWidget.startAction(screenWidth - 10, screenHeight - 10);
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                pagefactoryOnDraw(mCurPageCanvas);
                if (pageUp()) {
                    mPageWidget.abortAnimation();
                    mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
                    mPageWidget.startAction(10, screenHeight - 10);
                }
                return true;
            } else {
                return super.onKeyUp(keyCode, event);
            }

        } else {
            return super.onKeyUp(keyCode, event);
        }

    }

    /**
     * 按键按下事件处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key-down of a page-turning volume key is consumed so the system volume does not
        // change.
        if (pagefactory.setting.getVolumekey()
                && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            return true;
        }
        // 监听返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first stops auto-scroll; otherwise a shelf book closes, an unsaved book with a
            // shown chapter asks to add it, and anything else closes.
            if (timerIsRuning) {
                stopAutoChange();
            } else if (isBookshelf) {
                finish();
            } else if (entity != null) {
                exitToShelf();
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(batterChangerReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // After the first battery broadcast, settings may have changed in the settings screen, so
        // they are read again and the page redrawn.
        if (!isFirst) {
            pagefactory.setting.readSetting();
            boolean isFull = pagefactory.setting.getShowfullscreen();
            sbarHeight = getStatusHeight(isFull);
            pagefactory.setSbarHeight(sbarHeight);
            mPageWidget.setChangePage(pagefactory.setting.getChangePage());
            reloadPage();
        }

        // 设置是否不是自动关闭按键灯
        if (pagefactory.setting.getDisableLight()) {
            setButtonLight(false);
        }

        // Screen-off time follows the reading preference while this screen is in front.
        setScreenOffTime(SCREENOFFTIME_READ_PRE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == StatusCodeConstant.LOGIN_RESULT_CODE
                && UserLocal.getInstance().getUser() != null) {
            uId = UserLocal.getInstance().getUser().getId();
            if (curLoadData != null && curLoadData instanceof ZheStatus) {
                ZheStatus status = (ZheStatus) curLoadData;
                if (status.getErrStatus() == 2) { // 未登录
                    curLoadData = null;
                    loadChapter(LoginChapterId);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Auto-scroll stops first so its screen-off change happens before the system timeout is
        // written back below.
        stopAutoChange();
        super.onPause();
        savePos(false);
        unregisterReceiver(batterChangerReceiver);

        // 设置是否不是自动关闭按键灯
        if (pagefactory.setting.getDisableLight()) {
            setButtonLight(true);
        }

        setScreenOffTime(SCREENOFFTIME_SYSTEM_DEFAULT);

    }

    @Override
    protected void onDestroy() {

        // Queued messages and timer tasks are removed before recycleBitmap sets the page factory
        // to null, so no late handler step or tick draws with it.
        deleteFreeChapter();
        drawable.setCallback(null);
        dialog.dismiss();
        handler.removeCallbacksAndMessages(null);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        recycleBitmap();
        System.gc();
        super.onDestroy();
    }

    /**
     * Adds an MD5 signature of the message plus "&" and md5Key off the main thread, then starts
     * the ipaynow payment with the signed message.
     */
    public class GetMessage extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... args) {
            String msg = args[0];
            // The signature is appended as two more fields, so the result reads
            // message&mhtSignature=...&mhtSignType=MD5.
            String needcheckmsg = "mhtSignature=" + CFun.MD5(msg + "&" + md5Key) + "&mhtSignType=MD5";
            return msg + "&" + needcheckmsg;
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the plugin loading dialog set up in creatPayMessage before payment starts.
            mLoadingDialog.dismiss();
            String requestMessage = result;

            // The reserved field value is URL-encoded where it appears in the message.
            if (!TextUtils.isEmpty(mPreSign.mhtReserved) && requestMessage.contains(mPreSign.mhtReserved)) {
                requestMessage = requestMessage.replace(mPreSign.mhtReserved,
                        URLEncoder.encode(mPreSign.mhtReserved));
            }
            Log.i("TAG", requestMessage);
            // 调用 IpaynowPlugin 的 pay 方法，传入订单预签名消息。
            // setCallResultReceiver(ReceivePayResult接口的实现类)，实现onIpaynowTransResult，支付结果通知方法。获取最终支付结果
            mIpaynowplugin.setCustomLoading(mLoadingDialog).setCallResultReceiver(ReadActivity.this)
                    .pay(requestMessage);
        }
    }
}
