/*
 * Shows one book's details, fetched on a background thread by the id in the "bid" intent extra,
 * with a preview of its comments, a paged grid of related books, a bookshelf toggle and buttons to
 * read, list chapters or write a comment. Worker threads store their result in a field or in a
 * message object and post a code to the single Handler, which dismisses the loading dialog and
 * acts on the main thread. Handling the book-info message fills in detail, bName, cover and
 * firstId, and then starts the comment load, fills the related grid, saves a local book record and
 * may fetch the first chapter. The buttons depend on those fields, so most of them do nothing
 * useful until the book info has arrived. Liking a comment is locked through the position field
 * until its reply has been handled.
 */
package com.zalvalia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvalia.adapter.BookCommentAdapter;
import com.zalvalia.adapter.BookDetailGridImgAdapter;
import com.zalvalia.comp.BookDetailUtils;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppBookDetail;
import com.zalvalia.entities.AppBookDetailMore;
import com.zalvalia.entities.AppChapterDetail;
import com.zalvalia.entities.AppComment;
import com.zalvalia.entities.AppCommentDetail;
import com.zalvalia.entities.IBookEntity;
import com.zalvalia.entities.IChapterEntity;
import com.zalvalia.entities.User;
import com.zalvalia.entities.ZheStatus;
import com.zalvalia.entities.constant.MyConstant;
import com.zalvalia.entities.constant.StatusCodeConstant;
import com.zalvalia.local.CatalogLocal;
import com.zalvalia.local.UserLocal;
import com.zalvalia.readhelper.DbHelper;
import com.zalvalia.utils.FileHelper;
import com.zalvalia.utils.HtmlUtil;
import com.zalvalia.utils.MyUtil;
import com.zalvalia.widget.DefaultLoadDialog;
import com.zalvalia.widget.LoadDialog;

import java.util.Date;
import java.util.List;

import org.jsoup.helper.StringUtil;

/**
 * 书籍详情页面
 *
 */
public class BookDetailActivity extends FragmentActivity implements
        View.OnClickListener {
    /**
     * The same value is the threshold that the HANDLER_BOOK_DESC_CHANGE case compares the laid-out
     * line count against when it decides whether to show the expand toggle.
     */
    private final int maxLines = 8;// 默认显示行数
    /**
     * Each constant is a msg.what value that handleMessage switches on, so the codes must stay
     * distinct; the worker threads and onActivityResult send them.
     */
    private static final int HANDLER_INIT_BOOK_INFO = 1;
    private static final int HANDLER_INIT_COMMENT = 2;
    private static final int HANDLER_GOTO_WRITE_COMMENT = 3;
    private static final int HANDLER_BOOK_DESC_CHANGE = 4;
    private static final int HANDLER_PARSE_COMMEND = 5;

    /**
     * Read from the "bid" extra with a default of 0. Every fetch and database call is keyed on it,
     * and a value of 0 or less shows the error view instead of loading.
     */
    private int bid;
    private String bName, cover;
    /**
     * This is a 1-based page of the related-book grid. The "more" button increments it, and
     * initRelateBook wraps it back to 1 once it runs past the list.
     */
    private int currentRelatePage = 1;
    /**
     * The worker in initBookInfo writes this field, and the main thread reads it only after
     * HANDLER_INIT_BOOK_INFO. It stays null until then, and it also stays null when the fetch
     * fails.
     */
    private AppBookDetailMore detail;
    private BookDetailGridImgAdapter relateAdapter;
    private BookCommentAdapter bookCommentAdapter;
    private Button readFav;
    private GridView relateList;
    private TextView tvBookDesc;
    private TextView tvMoreComment;
    private TextView tvDispay;
    /**
     * Copied from detail.FirstCid in CreatePageInfo. It stays 0 before that, and both the
     * free-read button and downFirstChapter treat 0 as "not ready".
     */
    private int firstId;
    private DbHelper dbHelper;
    FileHelper fileHelper = new FileHelper();
    /**
     * dlog covers page loads and is dismissed on every handler message. loadDialog covers a like
     * request in progress.
     */
    private Dialog dlog;
    private Dialog loadDialog;
    private View errorView;
    private View noCommentView, moreCommentView;
    private ScrollView sPanel;
    /**
     * Holds the adapter index of the comment whose like request is in flight. While it is at or
     * above 0, onClick ignores further like taps, and parseCommendData uses it and then resets it
     * to -1.
     */
    private int position = -1;
    /**
     * Stays true until the first comment result is handled. onResume skips reloading comments
     * while it is true, because CreatePageInfo starts that first load itself.
     */
    private boolean isFirst = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is dismissed for every message code, including the description
            // and like messages, so any reply ends the page-loading indicator.
            dlog.dismiss();
            // Once the activity is finishing, the result is dropped without touching any views,
            // and the like dialog is closed as well.
            if (isFinishing()) {
                loadDialog.dismiss();
                return;
            }
            switch (msg.what) {
                case HANDLER_INIT_BOOK_INFO:
                    // A null detail or a null Name counts as a failed fetch. The error view is
                    // shown, and tapping it hides it and calls initBookInfo again.
                    if (detail == null || detail.Name == null) {
                        sPanel.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        return;
                    }
                    errorView.setVisibility(View.GONE);
                    sPanel.setVisibility(View.VISIBLE);
                    CreatePageInfo();
                    break;
                case HANDLER_INIT_COMMENT:
                    CreateComment(msg.obj);
                    break;
                case HANDLER_GOTO_WRITE_COMMENT:
                    goToWriteComment();
                    break;
                case HANDLER_BOOK_DESC_CHANGE:
                    // getLineCount is only meaningful after layout, which is why CreatePageInfo
                    // sends this message through tvBookDesc.post. Only text longer than maxLines
                    // gets the toggle and an end ellipsis.
                    if (tvBookDesc.getLineCount() > maxLines) {
                        tvDispay.setVisibility(View.VISIBLE);
                        tvBookDesc.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        tvDispay.setVisibility(View.GONE);
                    }
                    break;
                case HANDLER_PARSE_COMMEND://点赞
                    parseCommendData(msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookdetail);

        dbHelper = DbHelper.Instance(this);
        loadDialog = new LoadDialog(this, R.style.dialog);
        sPanel = (ScrollView) findViewById(R.id.scrollPanel);
        // The panel stays hidden until valid book info arrives, so none of its buttons can be
        // tapped while detail is still null.
        sPanel.setVisibility(View.GONE);
        tvBookDesc = (TextView) findViewById(R.id.bookDesc);
        tvBookDesc.setMaxLines(maxLines);
        tvMoreComment = (TextView) findViewById(R.id.txtMoreComment);
        tvDispay = (TextView) findViewById(R.id.display);
        // The tag holds the expanded state as a Boolean. The click handler unboxes it, so it must
        // be set before any click can happen.
        tvDispay.setTag(false);// 默认收起
        tvDispay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isDisply = (Boolean) tvDispay.getTag();
                Drawable drawable;
                if (isDisply) {// 收起
                    tvBookDesc.setMaxLines(maxLines);
                    tvDispay.setText(getString(R.string.display));
                    drawable = getResources().getDrawable(R.drawable.arrow_d);
                } else {
                    // The expanded state uses a fixed cap of 100 lines rather than removing the
                    // limit.
                    tvBookDesc.setMaxLines(100);// 全显示
                    tvDispay.setText(getString(R.string.retract));
                    drawable = getResources().getDrawable(R.drawable.arrow_t);
                }
                // / 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                tvDispay.setCompoundDrawables(null, null, drawable, null);

                tvDispay.setTag(!isDisply);// 取反
            }
        });

        findViewById(R.id.btnMoreRelateBook).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Moves to the next page of related books. Because initRelateBook wraps
                        // past the end, repeated taps cycle through the list.
                        currentRelatePage++;
                        initRelateBook();
                    }
                });

        findViewById(R.id.btnFreeRead).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both ids are needed to open the reader. firstId is still 0 until CreatePageInfo
                // has run, so an early tap only shows the toast, and a nonzero firstId also means
                // detail is set for the reads below.
                if (bid > 0 && firstId > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("cid", firstId);
                    intent.putExtra("bid", bid);
                    intent.putExtra("cover", cover);
                    intent.putExtra("bname", bName);
                    intent.putExtra("author", detail.Author);
                    intent.putExtra("lastChapterId", detail.LastCid);
                    intent.putExtra("bookStatus", detail.Status);
                    intent.putExtra("continueread", true);
                    intent.setClass(BookDetailActivity.this, ReadActivity.class);
                    // CLEAR_TOP means that if a ReadActivity is already in the task, the
                    // activities above it are closed and it receives this intent instead of a
                    // second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Toast.makeText(BookDetailActivity.this, "书籍信息获取错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
        readFav = (Button) findViewById(R.id.btnAddBookshelf);
        readFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The button label doubles as the toggle state. isBookShelf sets it from the
                // database on each resume, and this handler updates it after each change.
                String c = readFav.getText().toString();
                if (c.equals(getString(R.string.NoFaved))) {
                    // bName and cover are set only in CreatePageInfo, so null means the info
                    // hasn't loaded yet. A book whose CoverBigUrl is null can't be added either.
                    if (bName == null || cover == null) {
                        Toast.makeText(BookDetailActivity.this, "请稍后",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The shelf entry records firstId as its chapter, and the next call stores the
                    // book's status and last chapter id for that entry.
                    dbHelper.setBookShelf(bid, detail.Author, bName, firstId, 0, "",
                            cover, 0.1f, new Date(), true);
                    dbHelper.updateBookShelfNeedUpdate(bid, detail.Status,detail.LastCid);
                    Toast.makeText(BookDetailActivity.this, "已加入书架",
                            Toast.LENGTH_SHORT).show();
                    readFav.setText(R.string.Faved);
                    // 启动缓存服务
                    Intent in = new Intent("com.zalvalia.service.action.CACHEBOOK_SERVICE");
                    in.setPackage(getPackageName());
                    startService(in);
                } else {
                    dbHelper.deleteShelfBook(bid);
                    Toast.makeText(BookDetailActivity.this, "成功从书架上删除",
                            Toast.LENGTH_SHORT).show();
                    readFav.setText(R.string.NoFaved);
                    // Removing the book also drops its cached catalog entry.
                    CatalogLocal.getInstance().remove(bid);
                }
                // The shared application flag is set in both branches, so any change to the shelf
                // is recorded.
                MApplication.isBookshelfChange = true;
            }

        });
        // The activity is passed as a second argument. Its onClick expects views with id
        // tvCommends whose tag holds the Integer row position.
        bookCommentAdapter = new BookCommentAdapter(this, this);
        ListView cmtList = (ListView) findViewById(R.id.commentList);
        cmtList.setAdapter(bookCommentAdapter);
        cmtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index,
                                    long arg3) {
                Intent intent = new Intent(BookDetailActivity.this,
                        BookCommentDetailActivity.class);
                // The comment item is sent as an extra, so its type has to be Serializable or
                // Parcelable for this putExtra overload to apply.
                intent.putExtra("data", bookCommentAdapter
                        .getItem(index));
                startActivity(intent);
            }
        });
        relateList = (GridView) findViewById(R.id.relateBookList);
        relateAdapter = new BookDetailGridImgAdapter(this);
        relateList.setAdapter(relateAdapter);
        relateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int relatePosition, long arg3) {
                Intent intent = new Intent();
                // Opens another instance of this same activity for the related book. No flags are
                // set, so detail pages stack and Back returns through them.
                intent.putExtra("bid", relateAdapter
                        .getItem(relatePosition).getBId());
                intent.setClass(BookDetailActivity.this, BookDetailActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnMoreChapter).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("bid", bid);
                        intent.putExtra("bname", bName);
                        // detail is read directly here, which relies on the button sitting inside
                        // sPanel, and that panel is shown only after detail has loaded.
                        intent.putExtra("author", detail.Author);
                        intent.putExtra("lastChapterId", detail.LastCid);
                        intent.putExtra("bookStatus", detail.Status);
                        intent.putExtra("cover", cover);
                        intent.setClass(BookDetailActivity.this,
                                BookDetailChapterMoreActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        // 没评论和更多评论
        moreCommentView = findViewById(R.id.btnMoreComment);
        // Opens the full comment list for this book. The view is shown only when the preview has
        // at least one comment.
        moreCommentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("bid", bid);
                intent.putExtra("bname", bName);
                intent.setClass(BookDetailActivity.this,
                        BookCommentListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Shown in place of the comment list when the preview is empty; tapping it goes through
        // the same login gate as the write button.
        noCommentView = findViewById(R.id.noComment);
        noCommentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToWriteComment();
            }
        });
        findViewById(R.id.writeComment).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToWriteComment();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.bookdetails);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BookDetailActivity.this.finish();
            }
        });
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.bookshelf);
        // Returns to MainActivity with toBookshelf set; CLEAR_TOP closes the screens stacked above
        // it.
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BookDetailActivity.this,
                        MainActivity.class);
                intent.putExtra("toBookshelf", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Created before initBookInfo is first called, because handleMessage dismisses dlog for
        // every message.
        dlog = new DefaultLoadDialog(this, R.style.loading_dialog);
        errorView = findViewById(R.id.error);
        // This retry path hides the error view, shows the loader and fetches again with the same
        // bid.
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                errorView.setVisibility(View.GONE);
                dlog.show();
                initBookInfo();
            }
        });
        // A missing extra gives 0, which goes straight to the error view; with a bid of 0 the
        // retry path fetches with 0 as well.
        bid = getIntent().getIntExtra("bid", 0);
        if (bid > 0) {
            dlog.show();
            initBookInfo();
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A logged-out user is sent to login first. onActivityResult then opens the write screen when
     * the login result code comes back.
     */
    private void goToWriteComment() {
        if (UserLocal.getInstance().getUser() == null) {
            startActivityForResult(new Intent(this, LoginActivity.class),
                    StatusCodeConstant.LOGIN_REQUEST_CODE);
        } else {
            Intent intent = new Intent(this, WriteCommentActivity.class);
            intent.putExtra("bookId", bid);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // The shelf label is re-read from the database on every resume. On later resumes, such as
        // coming back from writing a comment, the preview list is also refreshed.
        isBookShelf();
        if (!isFirst) {
            initComment();
        }
        super.onResume();
    }

    private void isBookShelf() {
        // A null shelf row means the book isn't on the shelf.
        boolean flag = dbHelper.getBookShelf(bid) == null;
        if (flag)
            readFav.setText(R.string.NoFaved);
        else
            readFav.setText(R.string.Faved);
    }

    private void initBookInfo() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // This is a blocking fetch on the worker thread. The result goes into the field
                // rather than the message, and the handler reads it from there.
                detail = BookDetailUtils.getBookDetail(bid);
                handler.sendMessage(handler.obtainMessage(HANDLER_INIT_BOOK_INFO));
            }
        }).start();
    }

    private void initComment() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // This asks for page 1 with the preview's comments; the full list opens in
                // BookCommentListActivity.
                Object object = BookDetailUtils.getComment(bid, 1,
                        MyConstant.BOOK_DETAIL_COMMENT_SHOW_NUM);
                // The result, which may be null or an unexpected type, travels as msg.obj, and
                // CreateComment checks it before use.
                handler.sendMessage(handler.obtainMessage(HANDLER_INIT_COMMENT,
                        object));
            }
        }).start();
    }

    private void CreatePageInfo() {
        // These three fields are cached here because the button handlers read them, and a null or
        // zero value there means the page isn't ready.
        bName = detail.Name;
        firstId = detail.FirstCid;
        cover = detail.CoverBigUrl;

        ((TextView) findViewById(R.id.bookName)).setText(detail.Name);
        ((TextView) findViewById(R.id.bookAuthor)).setText(String.format(
                getString(R.string.author), detail.Author));
        ((TextView) findViewById(R.id.bookBClass))
                .setText(String.format(getString(R.string.book_class),
                        detail.BClassName));
        ((TextView) findViewById(R.id.bookClick)).setText(String.format(
                getString(R.string.click), detail.Click));
        ((TextView) findViewById(R.id.bookWords)).setText(String.format(
                getString(R.string.words), detail.Words));
        ((TextView) findViewById(R.id.bookPrice)).setText(String.format(
                getString(R.string.price), detail.UnitPrice));
        TextView statusTextView = (TextView) findViewById(R.id.bookStatus);
        // A Status of 1 shows book_status_yes; every other value shows book_status_no.
        if (detail.Status == 1) {
            statusTextView.setText(R.string.book_status_yes);
        } else {
            statusTextView.setText(R.string.book_status_no);
        }
        // A blank introduction fills the same template with the "not" string, so the layout stays
        // the same.
        if (StringUtil.isBlank(detail.Introduction)) {
            tvBookDesc.setText(Html.fromHtml(getString(
                    R.string.content_introduction, getString(R.string.not))));
        } else {
            // HTML is stripped from the introduction first. Html.fromHtml then renders only the
            // markup from the string resource template.
            String introduction = HtmlUtil.getTextFromHtml(detail.Introduction);
            tvBookDesc.setText(Html.fromHtml(getString(
                    R.string.content_introduction, introduction)));
        }

        tvBookDesc.post(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(HANDLER_BOOK_DESC_CHANGE);
            }
        });// 布局完成后检查简介是否超过默认行数

        ((TextView) findViewById(R.id.bookCopyright)).setText(Html.fromHtml(getString(
                R.string.copyright, getString(R.string.app_name))));
        ((TextView) findViewById(R.id.disclaimerContent)).setText(Html.fromHtml(getString(
                R.string.disclaimer_content, getString(R.string.app_name))));

        ((TextView) findViewById(R.id.bookPutaway)).setText(String.format(
                getString(R.string.putaway), detail.OnlineDate));
        ((TextView) findViewById(R.id.bookTotalChapter))
                .setText(String.format(
                        getString(R.string.book_total_chapter),
                        detail.TotalChapter));
        ImageView coverImg = (ImageView) findViewById(R.id.bookCover);
        // ImageLoader loads the cover asynchronously into the view.
        ImageLoader.getInstance().displayImage(cover, coverImg);

        // This is the first comment load; handling its result clears isFirst, so later loads come
        // from onResume.
        initComment();
        initRelateBook();

        // This local variable shadows the field and is obtained from the same DbHelper.Instance
        // call.
        DbHelper dbHelper = DbHelper.Instance(this);
        // A local book record is inserted only when none exists for bid. Both ID and SiteBookID
        // are set to bid.
        IBookEntity cont = dbHelper.selectBook(bid);
        if (cont == null) {
            MyUtil.log("down from web bookid:" + bid);
            IBookEntity cont1 = new IBookEntity();
            cont1.ID = bid;
            cont1.Author = detail.Author;
            cont1.SiteBookID = bid;
            cont1.ChapterCount = detail.TotalChapter;
            cont1.Name = detail.Name;
            cont1.ImageUrl = detail.CoverBigUrl;
            cont1.Information = detail.Introduction;
            dbHelper.insertBook(cont1);
        }
        downFirstChapter();
    }

    private void initRelateBook() {
        // detail is non-null here: the "more" button sits in sPanel, which is shown only once book
        // info has loaded.
        List<AppBookDetail> relateBook = detail.RelateBooks;
        if (relateBook != null && relateBook.size() > 0) {
            // Taking N as BOOK_DETAIL_RELATE_SHOW_NUM, with N = 4 and 10 books: page 1 gives 0..4,
            // page 2 gives 4..8, page 3 gives 8..10 after clamping, and page 4 starts at 12, which
            // is at least 10, so it wraps back to page 1 and 0..4.
            int startStep = (currentRelatePage - 1) * MyConstant.BOOK_DETAIL_RELATE_SHOW_NUM;
            int endStep = startStep + MyConstant.BOOK_DETAIL_RELATE_SHOW_NUM;
            if (startStep >= relateBook.size()) {
                startStep = 0;
                currentRelatePage = 1;
                endStep = startStep + MyConstant.BOOK_DETAIL_RELATE_SHOW_NUM;
            }
            if (endStep >= relateBook.size()) {
                endStep = relateBook.size();
            }
            // subList returns a view backed by detail.RelateBooks rather than a separate list, and
            // that view is what the adapter receives.
            List<AppBookDetail> relateBookCurrent = relateBook.subList(
                    startStep, endStep);
            relateAdapter.setData(relateBookCurrent);
        }
    }

    private void CreateComment(Object commentList) {
        if (commentList != null) {
            AppComment appComment;
            // Any other non-null object skips the update, but the visibility switch below still
            // runs against what the adapter already holds.
            if (commentList instanceof AppComment) {
                appComment = (AppComment) commentList;
                List<AppCommentDetail> contList = appComment.commentList;
                // An empty or null list leaves the adapter's previous comments in place, while the
                // total label is still updated.
                if (contList != null && !contList.isEmpty()) {
                    bookCommentAdapter.setData(contList);
                }
                tvMoreComment.setText(String.format(
                        getString(R.string.more_comment),
                        String.valueOf(appComment.totalCount)));
            }

            if (bookCommentAdapter.getCount() > 0) {
                noCommentView.setVisibility(View.GONE);
                moreCommentView.setVisibility(View.VISIBLE);
            } else {
                noCommentView.setVisibility(View.VISIBLE);
                moreCommentView.setVisibility(View.GONE);
            }
            MyUtil.log("y：" + sPanel.getScrollY());
            // This runs only on the first comment result, so later refreshes from onResume keep
            // the user's scroll position.
            if (isFirst) {
                isFirst = false;
                sPanel.scrollTo(0, 0);
                sPanel.smoothScrollTo(0, 0);
                sPanel.postInvalidate();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login request comes from goToWriteComment; after a login the write-comment screen
        // opens.
        if (requestCode == StatusCodeConstant.LOGIN_REQUEST_CODE
                && resultCode == StatusCodeConstant.LOGIN_RESULT_CODE) {
            // The result is routed through the handler instead of calling goToWriteComment
            // directly; the login request code is the one set in goToWriteComment.
            handler.sendEmptyMessage(HANDLER_GOTO_WRITE_COMMENT);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void downFirstChapter() {
        // 开启线程下载第一章
        if (bid > 0 && firstId > 0) {
            // A null first-chapter row means no catalog has been stored for this book.
            boolean noCatalog = dbHelper.findFristChapter(bid) == null;
            // 第一章没有下载或者没有找到目录则下载
            if (noCatalog || !fileHelper.isExist(bid,firstId)) {
                // The chapter is fetched only for a logged-in user with a positive id; otherwise
                // the method returns and nothing is downloaded.
                User user = UserLocal.getInstance().getUser();
                if (user == null || user.getId() <= 0) {
                    return;
                }
                new Thread(new Runnable() {
                    public void run() {
                        Object object;
                        try {
                            object = BookDetailUtils.GetChapterDetail(bid,
                                    firstId, user.getId());
                            // The result is ignored once the activity is finishing or when the
                            // reply isn't an AppChapterDetail.
                            if (!isFinishing() && object != null
                                    && (object instanceof AppChapterDetail)) {
                                AppChapterDetail chapterDetail = (AppChapterDetail) object;
                                // 限时免费，已到收费章节
                                if (chapterDetail.Vip == 1
                                        && chapterDetail.NoBooking == 1) {
                                    MyUtil.log("书(限时免费)："
                                            + bid
                                            + " 已到收费章节："
                                            + firstId);
                                } else {
                                    MyUtil.log("获取到章节内容：" + firstId);
                                    // ID and Chapter_ID both take the chapter's Id. The
                                    // neighbouring chapter ids are stored as strings.
                                    IChapterEntity chapt = new IChapterEntity();
                                    chapt.ID = chapterDetail.Id;
                                    chapt.BookID = chapterDetail.BId;
                                    chapt.Chapter_ID = chapterDetail.Id;
                                    chapt.NextChapterId = String
                                            .valueOf(chapterDetail.NextChapterId);
                                    chapt.PreviousChapterId = String
                                            .valueOf(chapterDetail.PreChapterId);
                                    chapt.ChapterName = chapterDetail.Title;
                                    chapt.IsVipChapter = chapterDetail.Vip;
                                    chapt.noBooking = chapterDetail.NoBooking;
                                    // 创建章节到本地
                                    String msg = fileHelper.createLocalChapter(
                                            bid, chapt.ID,
                                            chapterDetail.Content);
                                    // An empty message from createLocalChapter counts as success,
                                    // so a database row is inserted only after the file write
                                    // reported nothing.
                                    if (TextUtils.isEmpty(msg)) {
                                        dbHelper.insertChapter(chapt);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure is printed and dropped; there is no retry, and the next
                            // CreatePageInfo checks again.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Pending messages are cleared here. A worker that replies after this point is caught by
        // the isFinishing check in handleMessage.
        dlog.dismiss();
        loadDialog.dismiss();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        // Only the like button is handled. Its clicks reach this method through the listener given
        // to the comment adapter.
        switch (v.getId()) {
            case R.id.tvCommends:// 点赞 执行中 不允许点击
                // 上一次点赞未完成时忽略点击
                if (position <= -1) {
                    // The tag must be the Integer row index. Storing it in position also acts as
                    // the lock until the reply arrives.
                    position = (Integer) v.getTag();
                    int cId = bookCommentAdapter
                            .getItem(position).id;
                    commend(cId);
                }
                break;
        }
    }

    /**
     * 点赞
     *
     * @param cId 评论id
     */
    private void commend(final int cId) {
        // loadDialog is already created in onCreate, so this null check is only a fallback.
        if (loadDialog == null)
            loadDialog = new LoadDialog(this, R.style.dialog);
        loadDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // When no user is logged in, uId stays 0 and the request is sent with that value.
                int uId = 0;
                if (UserLocal.getInstance().getUser() != null)
                    uId = UserLocal.getInstance().getUser().getId();
                ZheStatus zheStatus = UserUtils.commend(uId, cId);
                // A null status travels as msg.obj, and parseCommendData shows it as a network
                // error.
                handler.sendMessage(handler.obtainMessage(HANDLER_PARSE_COMMEND,
                        zheStatus));
            }
        }).start();
    }

    private void parseCommendData(Object object) {
        if (object == null) {
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT)
                    .show();
        } else {
            ZheStatus zheStatus = (ZheStatus) object;
            switch (zheStatus.getErrStatus()) {
                case 200:// 成功
                    // position still holds the index set in onClick, because it is reset only at
                    // the end of this method. On success the local count is raised by one instead
                    // of reloading the comments.
                    bookCommentAdapter.getItem(position).AgreeTotal += 1;
                    bookCommentAdapter.notifyDataSetChanged();
                    Toast.makeText(this, "点赞成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, zheStatus.getErrorMessage(),
                            Toast.LENGTH_SHORT).show();
            }
        }
        // The dialog is closed and the lock released on every path, including the null and error
        // cases, so the next like tap is accepted.
        loadDialog.dismiss();
        position = -1;
    }

}
