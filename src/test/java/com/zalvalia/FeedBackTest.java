/*
 * Walks one new user through the feedback screens against the class's BookServer. The steps are an
 * empty list, three accepted submissions and a refused fourth, then an editor reply posted through
 * the server object. The list activity stays in one ActivityController and is reloaded with pause
 * and resume after each server change. GetNoteInfo's count is checked right after the reply and
 * again after the list has shown it.
 */
package com.zalvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pullrefresh.PullToRefreshListView;
import com.zalvalia.comp.CFun;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppNoteTotal;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback, its replies from the editors, and writing new feedback against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
	@ClassRule
	public static BookServerRule server = new BookServerRule();

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Opens a new write screen for each message. If sent is true, the sendSuccess toast is
	 * expected and the screen finishes. Otherwise the error_code_33 toast is expected and the
	 * screen stays open. The toast is reset first so the wait cannot match an identical toast from
	 * the previous send.
	 */
	private static void send(String content, boolean sent) {
		FeedBackWriteActivity write = Robolectric.buildActivity(FeedBackWriteActivity.class).setup().get();
		((TextView) write.findViewById(R.id.etContent)).setText(content);
		ShadowToast.reset();
		write.findViewById(R.id.btnSubmit).performClick();
		CommentsTest.toast(write.getString(sent ? R.string.sendSuccess : R.string.error_code_33));
		assertEquals(sent, write.isFinishing());
	}

	@Test
	public void feedbackWithRepliesAndWritingMore() {
		int uId = CommentsTest.newUser();
		CommentsTest.login(uId);
		ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
		FeedBackActivity activity = controller.get();
		// A user with no feedback sees no_data with the no_FeedBack hint. The write button still
		// opens FeedBackWriteActivity.
		Wait.until(() -> activity.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.no_FeedBack), text(activity.findViewById(R.id.no_data), R.id.tvHint));
		activity.findViewById(R.id.btnWriteFeedBack).performClick();
		assertEquals(FeedBackWriteActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Blank input gives the feedback_hint toast at once.
		FeedBackWriteActivity write = Robolectric.buildActivity(FeedBackWriteActivity.class).setup().get();
		((TextView) write.findViewById(R.id.etContent)).setText(" ");
		write.findViewById(R.id.btnSubmit).performClick();
		assertEquals(write.getString(R.string.feedback_hint), ShadowToast.getTextOfLatestToast());
		// Three submissions are accepted and the fourth is refused.
		send("问题一", true);
		send("问题二", true);
		send("问题三", true);
		send("问题四", false);

		// pause and resume reload the list, which now shows the three stored items.
		controller.pause().resume();
		FrameLayout container = activity.findViewById(R.id.container);
		ListView list = ((PullToRefreshListView) container.getChildAt(0)).getRefreshableView();
		Wait.until(() -> list.getChildCount() == 3);
		// With three items, the write button shows feedbackDeny and starts nothing.
		activity.findViewById(R.id.btnWriteFeedBack).performClick();
		assertEquals(activity.getString(R.string.feedbackDeny), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The reply raises the note count to 1. After a reload, row 2, the first item sent, shows
		// the reply text and a date. Row 0, the latest item, keeps its reply section hidden.
		server.get().answerFeedback(uId, "已经修好了");
		assertEquals(1, ((AppNoteTotal) UserUtils.GetNoteInfo(uId)).getCmd());
		controller.pause().resume();
		Wait.until(() -> list.getChildAt(2).findViewById(R.id.relConfirm).getVisibility() == View.VISIBLE);
		View answered = list.getChildAt(2);
		assertEquals("问题一", text(answered, R.id.txtDetail));
		assertEquals("已经修好了", text(answered, R.id.txtConfirm));
		assertFalse(text(answered, R.id.txtConfirmDate).isEmpty());
		assertEquals("问题三", text(list.getChildAt(0), R.id.txtDetail));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.relConfirm).getVisibility());
		// After the list has shown the reply, the count drops back to 0. With one item answered,
		// the write button opens FeedBackWriteActivity again.
		Wait.until(() -> ((AppNoteTotal) UserUtils.GetNoteInfo(uId)).getCmd() == 0);
		activity.findViewById(R.id.btnWriteFeedBack).performClick();
		assertEquals(FeedBackWriteActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
