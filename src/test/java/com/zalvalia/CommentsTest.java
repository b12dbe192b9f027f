/*
 * Drives the book comment screens under Robolectric against one BookServer that every test in the
 * class shares. Users are created on the server through UserUtils and then logged in locally
 * through UserLocal. Each test builds its activities from intents that carry book ids. It then
 * waits for background loads with Wait.until and checks toasts, started intents and list rows. The
 * helpers are static and package-visible, so FeedBackTest calls newUser, login and toast as well.
 */
package com.zalvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pullrefresh.PullToRefreshListView;
import com.zalvalia.comp.BookDetailUtils;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppComment;
import com.zalvalia.entities.AppCommentDetail;
import com.zalvalia.entities.User;
import com.zalvalia.local.UserLocal;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Writing, listing, liking and opening a book's comments against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
	/**
	 * As a class rule, the server starts before the first test and stops after the last. JUnit
	 * requires such a field to be public and static.
	 */
	@ClassRule
	public static BookServerRule server = new BookServerRule();

	/**
	 * Creates a new user on the server and returns its id, which is read from the result's object
	 * code. Each call gives a fresh id, so likes and comments from different tests are not
	 * attributed to the same user.
	 */
	static int newUser() {
		return UserUtils.createUser("device-c").getObjCode();
	}

	/**
	 * Only the id is filled in; that is all the screens under test are given about the current
	 * user.
	 */
	static void login(int uId) {
		User user = new User();
		user.setId(uId);
		UserLocal.getInstance().login(user);
	}

	/**
	 * Compares against the latest toast only. It waits because these toasts appear after a
	 * background request rather than during the click.
	 */
	static void toast(String text) {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The comment list sits inside a PullToRefreshListView, which is the container's first child.
	 * The inner refreshable ListView holds the rows and the adapter.
	 */
	private static ListView list(BookCommentListActivity activity) {
		FrameLayout container = activity.findViewById(R.id.container);
		return ((PullToRefreshListView) container.getChildAt(0)).getRefreshableView();
	}

	/**
	 * row is a child index, so it counts from the first row laid out on screen, not from the
	 * adapter's start.
	 */
	private static TextView likes(ListView list, int row) {
		return list.getChildAt(row).findViewById(R.id.tvCommends);
	}

	@Test
	public void writeCommentRefusesBlankAsksForLoginThenSaves() {
		// bookId 2 is the book whose comments are read back from the server at the end.
		WriteCommentActivity activity = Robolectric.buildActivity(WriteCommentActivity.class,
				new Intent().putExtra("bookId", 2)).setup().get();
		TextView content = activity.findViewById(R.id.etContent);
		// Whitespace-only text counts as blank. The write_comment_hint toast is already there
		// right after the click, with no wait.
		content.setText("  ");
		activity.findViewById(R.id.btnSubmit).performClick();
		assertEquals(activity.getString(R.string.write_comment_hint), ShadowToast.getTextOfLatestToast());

		// With real text but no login, a toast appears, LoginActivityOther is started and the
		// activity stays open.
		content.setText("写得真好");
		activity.findViewById(R.id.btnSubmit).performClick();
		toast("登录后即可评论");
		assertEquals(LoginActivityOther.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(activity.isFinishing());

		// After a login, the same click saves the comment, finishes the activity and shows the
		// commendSuccess toast.
		login(newUser());
		activity.findViewById(R.id.btnSubmit).performClick();
		Wait.until(activity::isFinishing);
		assertEquals(activity.getString(R.string.commendSuccess), ShadowToast.getTextOfLatestToast());
		// Fetches page 1, size 10, of book 2's comments directly; the comment just written is at
		// index 0.
		assertEquals("写得真好", ((AppComment) BookDetailUtils.getComment(2, 1, 10)).commentList.get(0).Content);
	}

	@Test
	public void commentListPagesAndLikesOnce() {
		// Book 4 has no comments here, so the no_data view shows with the no_comment hint.
		BookCommentListActivity empty = Robolectric.buildActivity(BookCommentListActivity.class,
				new Intent().putExtra("bid", 4).putExtra("bname", "书四")).setup().get();
		Wait.until(() -> empty.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals(empty.getString(R.string.no_comment), ((TextView) empty.findViewById(R.id.tvHint)).getText().toString());

		// Eleven comments on book 1 are one more than a page of 10, so a second page has to be
		// loaded.
		int uId = newUser();
		for (int i = 1; i <= 11; i++)
			UserUtils.saveComment("评论" + i, uId, 1);
		login(uId);
		BookCommentListActivity activity = Robolectric.buildActivity(BookCommentListActivity.class,
				new Intent().putExtra("bid", 1).putExtra("bname", "书一")).setup().get();
		assertEquals("《书一》的评论", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		ListView list = list(activity);
		// The child-count check waits for rows to be laid out before selecting one.
		Wait.until(() -> list.getAdapter().getCount() == 10 && list.getChildCount() > 0);
		// Selecting row 9, the last of the first page, loads page 2 and brings the count to 11.
		list.setSelection(9);
		Wait.until(() -> list.getAdapter().getCount() == 11);
		// Index 10 holds the first comment saved, so rows run newest first: the eleventh comment
		// is at 0 and the first at 10.
		assertEquals("评论1", ((AppCommentDetail) list.getAdapter().getItem(10)).Content);

		// The first like gives one toast and a count of 1. A second click by the same user gives a
		// different toast and leaves the count at 1.
		likes(list, 0).performClick();
		toast("点赞成功");
		Wait.until(() -> "1".equals(likes(list, 0).getText().toString()));
		likes(list, 0).performClick();
		toast("您已赞过");
		assertEquals("1", likes(list, 0).getText().toString());

		// The write button passes the list's book id 1 on as bookId.
		activity.findViewById(R.id.btnWriteComment).performClick();
		Intent write = shadowOf(activity).getNextStartedActivity();
		assertEquals(WriteCommentActivity.class.getName(), write.getComponent().getClassName());
		assertEquals(1, write.getIntExtra("bookId", 0));
	}

	@Test
	public void commentDetailFromTheListLikesWhenLoggedIn() {
		// Book 3 gets exactly one comment, so the list's only row is this comment.
		int uId = newUser();
		UserUtils.saveComment("第三本书不错", uId, 3);
		BookCommentListActivity listActivity = Robolectric.buildActivity(BookCommentListActivity.class,
				new Intent().putExtra("bid", 3).putExtra("bname", "书三")).setup().get();
		ListView list = list(listActivity);
		Wait.until(() -> list.getChildCount() == 1);
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.headportrait)).getDrawable());
		// Clicking the row starts BookCommentDetailActivity with the row's comment as the
		// serializable data extra. That same intent then builds the detail screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(listActivity).getNextStartedActivity();
		assertEquals(BookCommentDetailActivity.class.getName(), intent.getComponent().getClassName());
		AppCommentDetail data = (AppCommentDetail) intent.getSerializableExtra("data");

		BookCommentDetailActivity activity = Robolectric.buildActivity(BookCommentDetailActivity.class, intent)
				.setup().get();
		// The author, date and text shown must match the comment passed in, and the avatar must be
		// loaded.
		assertEquals(data.NickName, ((TextView) activity.findViewById(R.id.commentAuthor)).getText().toString());
		assertEquals(data.CreateDate, ((TextView) activity.findViewById(R.id.commentDate)).getText().toString());
		assertEquals("第三本书不错", ((TextView) activity.findViewById(R.id.commentDetail)).getText().toString());
		assertNotNull(((ImageView) activity.findViewById(R.id.headportrait)).getDrawable());
		TextView likes = activity.findViewById(R.id.tvCommends);
		assertEquals("0", likes.getText().toString());

		// Before login the like only toasts and the count stays 0. After login the same view
		// likes, shows 1 and starts no activity.
		likes.performClick();
		toast("请先登录。");
		assertEquals("0", likes.getText().toString());
		login(uId);
		likes.performClick();
		toast("点赞成功");
		assertEquals("1", likes.getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
