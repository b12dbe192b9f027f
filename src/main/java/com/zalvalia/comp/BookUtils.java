package com.zalvalia.comp;

import com.google.gson.reflect.TypeToken;
import com.zalvalia.entities.AppBookClass;
import com.zalvalia.entities.AppBookDetail;
import com.zalvalia.entities.AppBookRankInfo;
import com.zalvalia.entities.AppBookStore;
import com.zalvalia.entities.HotImgFav;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The server calls about book lists: categories, ranks, store, search. Lists come 20 a page.
 */
public class BookUtils {
	/**
	 * Built once because every book-list call reads the same type.
	 */
	private static final Type BOOK_LIST = new TypeToken<List<AppBookDetail>>() {}.getType();

	public static List<HotImgFav> getHotImgFav(int sex) {
		return list(Common.request(new TypeToken<List<HotImgFav>>() {}.getType(), "getHotImgFav", "sex", sex));
	}

	/**
	 * All categories of both sexes.
	 */
	public static List<AppBookClass> getBookClass() {
		return list(Common.request(new TypeToken<List<AppBookClass>>() {}.getType(), "getBookClass"));
	}

	public AppBookRankInfo getBookRankInfo() {
		Object info = Common.request(AppBookRankInfo.class, "getBookRankInfo");
		// Null for either a status or a network failure.
		return info instanceof AppBookRankInfo ? (AppBookRankInfo) info : null;
	}

	/**
	 * rankId is a RankConstant.
	 */
	public static List<AppBookDetail> getBookListRank(int page, String rankId) {
		// A null answer may mean a status or a network failure; callers cannot tell which.
		return list(Common.request(BOOK_LIST, "getBookListRank", "page", page, "rankId", rankId));
	}

	/**
	 * "0" leaves a filter out. words 1 under 300 words, 2 under 1000, 3 more; processStep 1
	 * serialising, 2 finished.
	 */
	public static List<AppBookDetail> getBookList(int page, String bClass, String sClass, String words, String processStep) {
		return list(Common.request(BOOK_LIST, "getBookList", "page", page, "bClass", bClass, "sClass", sClass,
				"words", words, "processStep", processStep));
	}

	/**
	 * sclass is a BookStoreConstant SCLASS_ value.
	 */
	public static AppBookStore getBookStore(int sclass) {
		Object store = Common.request(AppBookStore.class, "getBookStore", "sclass", sclass);
		return store instanceof AppBookStore ? (AppBookStore) store : null;
	}

	/**
	 * Books whose name or author holds the key.
	 */
	public static List<AppBookDetail> searchBook(String key, int page) {
		return list(Common.request(BOOK_LIST, "searchBook", "key", key, "page", page));
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(Object reply) {
		// Anything but a list, a ZheStatus included, becomes null.
		return reply instanceof List ? (List<T>) reply : null;
	}
}
