/*
 * Robolectric tests for the book detail screen and its chapter catalog, run against the books of
 * the test server. They check the detail fields, expanding and collapsing the description, related
 * books, the cached first chapter, adding and removing the book on the shelf, comment likes, and
 * the buttons that open other screens. They also check error and retry for unknown ids, and the
 * catalog in both orders, taken from the server and from a shelf book's local catalog cache. next
 * reads the next started activity and checks its target class, so each click's intent is checked
 * in turn.
 */
package com.zalvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppBookDetail;
import com.zalvalia.entities.AppChapterItem;
import com.zalvalia.entities.AppCommentDetail;
import com.zalvalia.entities.User;
import com.zalvalia.local.CatalogLocal;
import com.zalvalia.local.UserLocal;
import com.zalvalia.readhelper.DbHelper;
import com.zalvalia.utils.FileHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

/** Book detail and its catalog (BookDetailChapterMoreActivity, BookDetailChapterFragment). */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {
	@ClassRule
	public static BookServerRule server = new BookServerRule();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a, Class<?> screen) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static BookDetailActivity detail(int bid) {
		return Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("bid", bid)).setup().get();
	}

	@Test
	public void detailShelfCommentsLikeAndFirstChapter() {
		// Book 1 gets four saved comments, so the detail list shows three of them and also offers
		// a link to all four.
		int uId = UserUtils.createUser("detail-1").getObjCode();
		User user = new User();
		user.setId(uId);
		UserLocal.getInstance().login(user);
		for (int i = 1; i <= 4; i++)
			UserUtils.saveComment("评论" + i, uId, 1);
		// The flag is cleared so that the later assertion proves the shelf click set it.
		MApplication.isBookshelfChange = false;

		BookDetailActivity a = detail(1);
		ListView comments = (ListView) a.findViewById(R.id.commentList);
		// The detail list shows three comment rows here, although four exist.
		Wait.until(() -> comments.getAdapter().getCount() == 3);
		assertEquals("青石镇剑客", text(a, R.id.bookName));
		assertEquals("作者：云中月", text(a, R.id.bookAuthor));
		assertEquals("共5章", text(a, R.id.bookTotalChapter));
		assertTrue(text(a, R.id.bookDesc).startsWith("简介：青石镇的铁匠铺里"));
		assertEquals("查看全部4条评论", text(a, R.id.txtMoreComment));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnMoreComment).getVisibility());

		TextView display = (TextView) a.findViewById(R.id.display);
		TextView desc = (TextView) a.findViewById(R.id.bookDesc);
		display.performClick();
		assertEquals("收起", display.getText().toString());
		// Expanded, the description allows 100 lines, and collapsed it goes back to 8.
		assertEquals(100, desc.getMaxLines());
		// Index 2 of getCompoundDrawables is the right-hand drawable, which must have non-empty
		// bounds to be drawn.
		assertTrue(display.getCompoundDrawables()[2].getBounds().width() > 0);
		display.performClick();
		assertEquals("展开", display.getText().toString());
		assertEquals(8, desc.getMaxLines());

		AdapterView<?> relate = (AdapterView<?>) a.findViewById(R.id.relateBookList);
		a.findViewById(R.id.btnMoreRelateBook).performClick();
		assertEquals(1, relate.getAdapter().getCount());
		assertEquals(2, ((AppBookDetail) relate.getAdapter().getItem(0)).getBId());

		DbHelper db = DbHelper.Instance(a);
		// Opening the detail stores the first chapter of book 1 in the database, and chapter file
		// 101 must also exist on disk.
		Wait.until(() -> db.findFristChapter(1) != null);
		assertTrue(new FileHelper().isExist(1, 101));

		TextView fav = (TextView) a.findViewById(R.id.btnAddBookshelf);
		assertEquals("加入书架", fav.getText().toString());
		fav.performClick();
		// The new shelf entry points at the first chapter, 101, and adding the book starts the
		// cache service.
		assertEquals(101, db.getBookShelf(1).getChapterid());
		assertEquals("已在书架", fav.getText().toString());
		assertTrue(MApplication.isBookshelfChange);
		assertEquals("com.zalvalia.service.action.CACHEBOOK_SERVICE",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
		// Book 1 gets a cached catalog so that the removal can be seen clearing it.
		CatalogLocal.getInstance().setCatalog(1, Arrays.asList(new AppChapterItem()));
		fav.performClick();
		assertNull(db.getBookShelf(1));
		assertFalse(CatalogLocal.getInstance().isExist(1));
		assertEquals("加入书架", fav.getText().toString());

		// getView inflates a new row each time, so the second like goes through a fresh row for
		// the same item and gets the already-liked toast.
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.tvCommends).performClick();
		Wait.until(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ((AppCommentDetail) comments.getAdapter().getItem(0)).AgreeTotal);
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.tvCommends).performClick();
		Wait.until(() -> "您已赞过".equals(ShadowToast.getTextOfLatestToast()));

		comments.performItemClick(null, 0, 0);
		// Row 0 holds the last saved comment, 评论4, which is passed whole as a serializable extra.
		AppCommentDetail sent = (AppCommentDetail) next(a, BookCommentDetailActivity.class).getSerializableExtra("data");
		assertEquals("评论4", sent.Content);
	}

	@Test
	public void buttonsOpenTheirScreens() {
		BookDetailActivity a = detail(3);
		// Book 3 has no comments, so the no-comment view appears and the more-comments button
		// stays hidden.
		Wait.until(() -> a.findViewById(R.id.noComment).getVisibility() == View.VISIBLE);
		assertEquals("已完结", text(a, R.id.bookStatus));
		assertEquals(View.GONE, a.findViewById(R.id.btnMoreComment).getVisibility());

		a.findViewById(R.id.btnFreeRead).performClick();
		Intent read = next(a, ReadActivity.class);
		// Free read opens the reader at chapter 301 with continueread set.
		assertEquals(301, read.getIntExtra("cid", 0));
		assertTrue(read.getBooleanExtra("continueread", false));
		a.findViewById(R.id.btnMoreChapter).performClick();
		assertEquals("桃花渡", next(a, BookDetailChapterMoreActivity.class).getStringExtra("bname"));
		a.findViewById(R.id.btnMoreComment).performClick();
		assertEquals(3, next(a, BookCommentListActivity.class).getIntExtra("bid", 0));
		a.findViewById(R.id.noComment).performClick();
		assertEquals(3, next(a, WriteCommentActivity.class).getIntExtra("bookId", 0));
		((AdapterView<?>) a.findViewById(R.id.relateBookList)).performItemClick(null, 0, 0);
		assertEquals(4, next(a, BookDetailActivity.class).getIntExtra("bid", 0));
		a.findViewById(R.id.btnRight).performClick();
		assertTrue(next(a, MainActivity.class).getBooleanExtra("toBookshelf", false));
	}

	@Test
	public void unknownBookShowsErrorAndRetries() {
		BookDetailActivity a = detail(99);
		View error = a.findViewById(R.id.error);
		Wait.until(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.scrollPanel).getVisibility());
		error.performClick();
		assertEquals(View.GONE, error.getVisibility());
		Wait.until(() -> error.getVisibility() == View.VISIBLE);

		// For bid 0 the error view is visible right after setup, without waiting.
		assertEquals(View.VISIBLE, detail(0).findViewById(R.id.error).getVisibility());

		BookDetailChapterMoreActivity c = catalog(new Intent().putExtra("bid", 99));
		Wait.until(() -> c.findViewById(R.id.error) != null && c.findViewById(R.id.error).getVisibility() == View.VISIBLE);
	}

	private static BookDetailChapterMoreActivity catalog(Intent intent) {
		return Robolectric.buildActivity(BookDetailChapterMoreActivity.class, intent).setup().get();
	}

	/** The rows of the catalog fragment now shown, once it holds n of them. */
	private static ListView chapters(BookDetailChapterMoreActivity a, int n, int firstCId) {
		// A one-element array lets the lambda hand out the list it found, since captured locals
		// must be effectively final.
		ListView[] list = new ListView[1];
		Wait.until(() -> {
			View root = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container1).getView();
			// The fragment's view is null until it is created, so the wait keeps polling.
			list[0] = root == null ? null : BookListActivityTest.list(root);
			// The first chapter id is checked as well as the count because both orders hold the
			// same number of rows.
			return list[0] != null && list[0].getAdapter().getCount() == n
					&& ((AppChapterItem) list[0].getAdapter().getItem(0)).CId == firstCId;
		});
		return list[0];
	}

	private static TextView row(ListView list, int position, int id) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	@Test
	public void catalogInBothOrdersOpensReader() {
		BookDetailChapterMoreActivity a = catalog(new Intent().putExtra("bid", 1).putExtra("bname", "青石镇剑客"));
		assertEquals("《青石镇剑客》目录", text(a, R.id.tvTitle));
		ListView list = chapters(a, 5, 101);
		assertEquals("免费", row(list, 0, R.id.chapterVip).getText().toString());
		// Row 0 is labelled free and row 3 has an empty label.
		assertEquals("", row(list, 3, R.id.chapterVip).getText().toString());

		a.findViewById(R.id.radio_2).performClick();
		// The reverse order puts chapter 105 first.
		list = chapters(a, 5, 105);
		list.performItemClick(null, 0, 0);
		Intent read = next(a, ReadActivity.class);
		assertEquals(105, read.getIntExtra("cid", 0));
		assertFalse(read.getBooleanExtra("continueread", true));
		// Opened from the detail screen, the catalog stays open after it starts the reader.
		assertFalse(a.isFinishing());
	}

	@Test
	public void shelfBookCatalogComesFromItsCache() {
		// Puts book 2 on the shelf and caches two of its chapters, 201 and 202.
		DbHelper.Instance(RuntimeEnvironment.getApplication()).setBookShelf(2, "林一舟", "长街灯火", 201, 0, "", "", 0.1f, new Date(), true);
		AppChapterItem one = new AppChapterItem(), two = new AppChapterItem();
		one.CId = 201;
		two.CId = 202;
		CatalogLocal.getInstance().setCatalog(2, Arrays.asList(one, two));

		BookDetailChapterMoreActivity a = catalog(new Intent().putExtra("bid", 2).putExtra("bname", "长街灯火"));
		// Four rows are shown while the cache still holds two chapters.
		chapters(a, 4, 201);
		assertEquals(2, CatalogLocal.getInstance().getCatalog(2).size());
		a.findViewById(R.id.radio_2).performClick();
		// The reversed list holds two rows, with 202 first.
		chapters(a, 2, 202);

		// When opened with isRead and current chapter 203, the cache grows to four chapters and
		// row 2 is drawn in the bgora color.
		a = catalog(new Intent().putExtra("bid", 2).putExtra("cid", 203).putExtra("isRead", true));
		ListView list = chapters(a, 4, 201);
		assertEquals(4, CatalogLocal.getInstance().getCatalog(2).size());
		int current = a.getResources().getColor(R.color.bgora);
		assertEquals(current, row(list, 2, R.id.chapterName).getCurrentTextColor());
		assertTrue(current != row(list, 1, R.id.chapterName).getCurrentTextColor());
		list.performItemClick(null, 1, 1);
		Intent read = next(a, ReadActivity.class);
		assertEquals(202, read.getIntExtra("cid", 0));
		// Started with CLEAR_TOP and with the catalog finishing, the reader is opened as it is
		// when the catalog is reached from the reader.
		assertTrue((read.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(a.isFinishing());
	}
}
