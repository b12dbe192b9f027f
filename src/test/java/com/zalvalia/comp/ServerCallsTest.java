/*
 * Calls the app's UserUtils, BookDetailUtils and Common server methods against the server that
 * BookServerRule starts once for the class, then checks status codes or entity fields. A call
 * returns either a ZheStatus carrying an error status or the requested entity, so each assertion
 * casts to the type the case expects. Every test method shares the one server, so tests that need
 * an account of their own create one with newUser.
 */
package com.zalvalia.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvalia.BookServerRule;
import com.zalvalia.entities.AppBookingInfo;
import com.zalvalia.entities.AppChapterDetail;
import com.zalvalia.entities.AppChapterItem;
import com.zalvalia.entities.AppComment;
import com.zalvalia.entities.AppFeedBack;
import com.zalvalia.entities.AppNoteTotal;
import com.zalvalia.entities.AppUserInfo;
import com.zalvalia.entities.ZheStatus;

import org.junit.ClassRule;
import org.junit.Test;

import java.util.List;

/**
 * The app's server calls against the server stand-in.
 */
public class ServerCallsTest {
	@ClassRule
	public static BookServerRule server = new BookServerRule();

	/**
	 * Casting to ZheStatus throws ClassCastException if the call returned an entity, so an
	 * unexpected success fails the test here.
	 */
	private static int status(Object reply) {
		return ((ZheStatus) reply).getErrStatus();
	}

	/**
	 * createUser returns the new user's id in ObjCode, and later calls pass it as uId.
	 */
	private static int newUser() {
		return UserUtils.createUser("device-1").getObjCode();
	}

	@Test
	public void registrationAndPasswordResetWithCode() {
		assertEquals(200, UserUtils.registerUser("13800000001", "secret1", "device-1").getErrStatus());
		// Registering the same phone again returns 9, a short phone returns 17, and a reset for an
		// unregistered phone returns 8.
		assertEquals(9, UserUtils.registerUser("13800000001", "secret2", "device-1").getErrStatus());
		assertEquals(17, UserUtils.registerUser("1380000", "secret1", "device-1").getErrStatus());
		assertEquals(8, UserUtils.GetPass("13800000002", "", "", "device-1").getErrStatus());

		// A GetPass call with an empty password and an empty code asks the server for a code, and
		// smsCode reads back the code it issued for that phone.
		assertEquals(200, UserUtils.GetPass("13800000001", "", "", "device-1").getErrStatus());
		String code = server.get().smsCode("13800000001");
		assertEquals(5, code.length());
		// Picks a wrong code that is sure to differ from the real five-digit one.
		String wrong = code.equals("00000") ? "11111" : "00000";
		assertEquals(14, UserUtils.GetPass("13800000001", "newpass", wrong, "device-1").getErrStatus());
		// The rejected reset left the password unchanged, so logging in with the new password
		// still returns 7.
		assertEquals(7, status(UserUtils.loginPassword("13800000001", "newpass", "device-1")));
		assertEquals(200, UserUtils.GetPass("13800000001", "newpass", code, "device-1").getErrStatus());
		// Once a code has been used for a reset, the same code is refused with 14.
		assertEquals(14, UserUtils.GetPass("13800000001", "other1", code, "device-1").getErrStatus());

		AppUserInfo user = (AppUserInfo) UserUtils.loginPassword("13800000001", "newpass", "device-1");
		assertEquals("13800000001", user.getuPhone());
		// After the reset, the old password no longer logs in.
		assertEquals(7, status(UserUtils.loginPassword("13800000001", "secret1", "device-1")));
	}

	@Test
	public void vipChapterAnsweredWithBookingInfoThenBought() throws Exception {
		// Without a user (uId 0), VIP chapter 104 returns 2, and a chapter the book lacks returns
		// 11.
		assertEquals(2, status(BookDetailUtils.GetChapterDetail(1, 104, 0)));
		assertEquals(11, status(BookDetailUtils.GetChapterDetail(1, 999, 0)));
		// The first chapter has PreChapterId 0, which marks that no chapter comes before it.
		AppChapterDetail free = (AppChapterDetail) BookDetailUtils.GetChapterDetail(1, 101, 0);
		assertEquals(0, free.PreChapterId);
		assertEquals(102, free.NextChapterId);
		assertTrue(BookDetailUtils.GetChapterDetail(3, 303, 0) instanceof AppChapterDetail);

		int uId = newUser();
		// With a user, a VIP chapter returns AppBookingInfo instead of content: price 1 against a
		// zero balance, so buying it returns 6.
		AppBookingInfo info = (AppBookingInfo) BookDetailUtils.GetChapterDetail(1, 104, uId);
		assertEquals(104, info.CId);
		assertEquals(1, info.Price);
		assertEquals(0, info.MoneyAvailable + info.MoneyGiveAvailable);
		assertEquals(6, status(BookDetailUtils.BookingChapter(1, 104, uId, 0)));

		// Pay type 2 is refused with 18. Type 1 creates an order whose id appears as out_trade_no
		// in the remark string.
		assertEquals(18, UserUtils.createNewPay(uId, 2, 100).getErrStatus());
		ZheStatus order = UserUtils.createNewPay(uId, 1, 100);
		assertTrue(order.getErrRemark().contains("out_trade_no=\"" + order.getObjCode() + "\""));
		// The payment notice is posted straight to payNotify. The first notice returns "success"
		// and a repeat for the same order returns "fail", so the order is credited once.
		assertEquals("success", Common.request(String.class, "payNotify", "out_trade_no", order.getObjCode(), "total_fee", 100));
		assertEquals("fail", Common.request(String.class, "payNotify", "out_trade_no", order.getObjCode(), "total_fee", 100));
		info = (AppBookingInfo) BookDetailUtils.GetChapterDetail(1, 104, uId);
		// Paying 100 credits 10000 to the main balance and 1000 to the gift balance.
		assertEquals(10000, info.MoneyAvailable);
		assertEquals(1000, info.MoneyGiveAvailable);

		// Buying chapter 104 at price 1 takes from the gift balance: 1000 becomes 999, and
		// TotalMoney stays 10000.
		AppChapterDetail bought = (AppChapterDetail) BookDetailUtils.BookingChapter(1, 104, uId, 0);
		assertEquals(103, bought.PreChapterId);
		assertTrue(bought.Content.length() > 0);
		AppUserInfo user = (AppUserInfo) UserUtils.getUserInfo(uId);
		assertEquals(999, user.getTotalGiveMoney());
		assertEquals(10000, user.getTotalMoney());
		// Once bought, the chapter comes back as content, not as booking info.
		assertTrue(BookDetailUtils.GetChapterDetail(1, 104, uId) instanceof AppChapterDetail);
		// Chapter 105 is the book's last chapter, so its NextChapterId is 0.
		assertEquals(0, ((AppChapterDetail) BookDetailUtils.BookingChapter(1, 105, uId, 0)).NextChapterId);
	}

	@Test
	public void commentThenTwoLikes() {
		// A comment from uId 0 is refused with 2. Book 2 has no comments yet, so getComment
		// returns 101.
		assertEquals(2, UserUtils.saveComment("好看", 0, 2).getErrStatus());
		assertEquals(101, status(BookDetailUtils.getComment(2, 1, 10)));
		int uId = newUser();
		assertEquals(200, UserUtils.saveComment("好看", uId, 2).getErrStatus());
		AppComment page = (AppComment) BookDetailUtils.getComment(2, 1, 10);
		assertEquals(1, page.totalCount);
		// The id of the only comment, used as the target of the likes below.
		int cId = page.commentList.get(0).id;

		// A like from uId 0 returns 2. The first like from a real user returns 200, and a second
		// like from the same user returns 20, so AgreeTotal stays 1.
		assertEquals(2, UserUtils.commend(0, cId).getErrStatus());
		assertEquals(200, UserUtils.commend(uId, cId).getErrStatus());
		assertEquals(20, UserUtils.commend(uId, cId).getErrStatus());
		page = (AppComment) BookDetailUtils.getComment(2, 1, 10);
		assertEquals(1, page.commentList.get(0).AgreeTotal);
	}

	@Test
	public void feedbackPagesEndInNoDataAndRepliesAreNotes() {
		int uId = newUser();
		// Three feedbacks are accepted, and the fourth from the same user is refused with 33.
		for (int i = 1; i <= 3; i++)
			assertEquals(200, UserUtils.replyMessage("反馈" + i, uId, "device-1").getErrStatus());
		assertEquals(33, UserUtils.replyMessage("反馈4", uId, "device-1").getErrStatus());

		AppFeedBack first = (AppFeedBack) UserUtils.getReplyMessage(uId, 1, 2);
		// Pages list the newest first: page 1 of size 2 holds "反馈3" then "反馈2", and canFeedBack is
		// 0 at this point.
		assertEquals(2, first.FeedBackList.size());
		assertEquals("反馈3", first.FeedBackList.get(0).Detail);
		assertEquals(0, first.canFeedBack);
		// Three items at 2 per page: page 2 holds one item, and page 3 returns 101 rather than an
		// empty list.
		assertEquals(1, ((AppFeedBack) UserUtils.getReplyMessage(uId, 2, 2)).FeedBackList.size());
		assertEquals(101, status(UserUtils.getReplyMessage(uId, 3, 2)));

		// After the server answers, GetNoteInfo reports 1. The answer shows as Confirm on the
		// oldest item, which is item 0 of page 2, and canFeedBack becomes 1.
		assertTrue(server.get().answerFeedback(uId, "已收到"));
		assertEquals(1, ((AppNoteTotal) UserUtils.GetNoteInfo(uId)).getCmd());
		AppFeedBack last = (AppFeedBack) UserUtils.getReplyMessage(uId, 2, 2);
		assertEquals("已收到", last.FeedBackList.get(0).Confirm);
		assertEquals(1, last.canFeedBack);
		// Clearing the note resets the count to 0.
		UserUtils.ClearNoteInfo(uId, 1);
		assertEquals(0, ((AppNoteTotal) UserUtils.GetNoteInfo(uId)).getCmd());
	}

	@Test
	public void chapterListOrdersAndPageSizes() {
		// A page size of 10000 returns all five chapters in ascending order, and the last one,
		// 105, is VIP.
		List<AppChapterItem> all = BookDetailUtils.getChapterList(1, 1, 10000, 0).ChapterList;
		assertEquals(5, all.size());
		assertEquals(101, all.get(0).CId);
		assertEquals(1, all.get(4).Vip);

		// Order flag 1 reverses the list: page 1 of size 2 is 105 and 104, and page 3 holds only
		// 101.
		List<AppChapterItem> reversed = BookDetailUtils.getChapterList(1, 1, 2, 1).ChapterList;
		assertEquals(105, reversed.get(0).CId);
		assertEquals(104, reversed.get(1).CId);
		assertEquals(101, BookDetailUtils.getChapterList(1, 3, 2, 1).ChapterList.get(0).CId);
		// A page past the end gives an empty list, while an unknown book gives null.
		assertTrue(BookDetailUtils.getChapterList(1, 4, 2, 1).ChapterList.isEmpty());
		assertNull(BookDetailUtils.getChapterList(99, 1, 50, 0));
	}
}
