package com.zalvalia.comp;

import com.google.gson.JsonObject;
import com.zalvalia.entities.AppBookDetailMore;
import com.zalvalia.entities.AppBookingInfo;
import com.zalvalia.entities.AppChapterDetail;
import com.zalvalia.entities.AppChapterList;
import com.zalvalia.entities.AppComment;

/**
 * The server calls about one book: detail, comments, catalog and chapters.
 */
public class BookDetailUtils {

	public static AppBookDetailMore getBookDetail(int bid) {
		Object detail = Common.request(AppBookDetailMore.class, "getBookDetail", "bookId", bid);
		// A ZheStatus or a network failure both become null here.
		return detail instanceof AppBookDetailMore ? (AppBookDetailMore) detail : null;
	}

	/**
	 * AppComment, or ZheStatus 101 when the page holds no comment.
	 */
	public static Object getComment(int bid, int page, int pageSize) {
		return Common.request(AppComment.class, "getComment", "bookId", bid, "page", page, "pageSize", pageSize);
	}

	/**
	 * AppChapterDetail when the user may read it, AppBookingInfo when it must be bought first.
	 */
	public static Object GetChapterDetail(int bookId, int chapterId, int uId) {
		// The reply is read as raw JSON first because its shape depends on whether the chapter is
		// paid for.
		return chapter(Common.request(JsonObject.class, "GetChapterDetail", "bookId", bookId, "chapterId", chapterId, "uId", uId));
	}

	/**
	 * Buys the chapter and answers it; ZheStatus 6 when the balance is short.
	 */
	public static Object BookingChapter(int bookId, int chapterId, int uId, int x) throws Exception {
		// Same reply shapes as GetChapterDetail; x is not sent.
		return chapter(Common.request(JsonObject.class, "BookingChapter", "bookId", bookId, "chapterId", chapterId, "uId", uId));
	}

	private static Object chapter(Object reply) {
		if (reply instanceof JsonObject) {
			JsonObject json = (JsonObject) reply;
			// A "Content" key marks a readable chapter; any other object is read as booking info.
			return Common.GSON.fromJson(json, json.has("Content") ? AppChapterDetail.class : AppBookingInfo.class);
		}
		// A ZheStatus or null passes through unchanged.
		return reply;
	}

	/**
	 * rankClass 0 lists the chapters in order, 1 reversed.
	 */
	public static AppChapterList getChapterList(int bid, int page, int pageSize, int rankClass) {
		Object list = Common.request(AppChapterList.class, "getChapterList", "bookId", bid, "page", page,
				"pageSize", pageSize, "rankClass", rankClass);
		// Null for either a status or a network failure.
		return list instanceof AppChapterList ? (AppChapterList) list : null;
	}
}
