/*
 * Keeps the reader's local data in one SQLite database with three tables: shelf holds one row per
 * book with its reading position and status flags, chapter holds chapter metadata linked into a
 * chain through NextChapterId and PreviousChapterId, and book holds book details. Every public
 * method is synchronized on the shared helper, so the service thread and the screens do not
 * interleave their statements. Reads go through the private mappers shelves and chapters, which
 * close their cursor in finally. Shelf rows are addressed by bookid, chapters are stored by ID
 * with replace on conflict, and books by ID with ignore on conflict. Chapters whose BookID has no
 * shelf row count as a free reading cache, reached through the FREE condition.
 */
package com.zalvalia.readhelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvalia.entities.IBookEntity;
import com.zalvalia.entities.IChapterEntity;
import com.zalvalia.entities.ShelfEntity;

/**
 * The shelf, the books seen and the chapters stored on the device.
 */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Chapters of books that are not on the shelf: a reading cache dropped when the reader closes.
	 */
	private static final String FREE = "BookID NOT IN (SELECT bookid FROM shelf)";

	/**
	 * The shared helper; Instance replaces it when it is asked for with a different application
	 * context.
	 */
	private static DbHelper instance;

	/**
	 * The application context, compared by identity in Instance to decide whether the helper can
	 * be reused.
	 */
	private final Context context;

	private DbHelper(Context context) {
		// Version 1 with the empty onUpgrade below means the tables are built by onCreate only
		// when the database file does not exist yet.
		super(context, "zalvalia.db", null, 1);
		this.context = context;
	}

	/**
	 * One helper per application (a new application, as under test, gets a new one).
	 */
	public static synchronized DbHelper Instance(Context context) {
		// Activities and services of one app share the same application context object, so they
		// all get the same helper.
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DbHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// bookid is UNIQUE, so a book has at most one shelf row; setBookShelf's update-then-insert
		// and every bookid-keyed update rely on this. The flag columns default to 0, so a new row
		// counts as not yet cached.
		db.execSQL("CREATE TABLE shelf (id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER UNIQUE, bookname TEXT,"
				+ " author TEXT, chapterid INTEGER DEFAULT 0, pos INTEGER, chaptername TEXT, imageurl TEXT, progress REAL,"
				+ " readdate INTEGER, bookstatus INTEGER DEFAULT 0, newchapterid INTEGER DEFAULT 0,"
				+ " shownewstatus INTEGER DEFAULT 0, showviped INTEGER DEFAULT 0, downloadfinish INTEGER DEFAULT 0)");
		// ID is supplied by the caller, not generated. NextChapterId and PreviousChapterId are
		// TEXT, so lookups compare them with the string "0".
		db.execSQL("CREATE TABLE chapter (ID INTEGER PRIMARY KEY, BookID INTEGER, Chapter_ID INTEGER, ChapterName TEXT,"
				+ " NextChapterId TEXT, PreviousChapterId TEXT, IsVipChapter INTEGER, noBooking INTEGER)");
		db.execSQL("CREATE TABLE book (ID INTEGER PRIMARY KEY, SiteBookID INTEGER, Name TEXT, Author TEXT,"
				+ " ChapterCount INTEGER, ImageUrl TEXT, Information TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Wraps one integer as the selection argument for a single "?" placeholder.
	 */
	private static String[] args(int id) {
		return new String[] { String.valueOf(id) };
	}

	/**
	 * Maps every matching shelf row to a ShelfEntity in query order. readdate is stored as
	 * milliseconds and turned back into a Date. getColumnIndexOrThrow throws if a column is
	 * missing.
	 */
	private List<ShelfEntity> shelves(String where, String[] args, String orderBy) {
		List<ShelfEntity> list = new ArrayList<ShelfEntity>();
		Cursor c = getReadableDatabase().query("shelf", null, where, args, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				ShelfEntity e = new ShelfEntity();
				e.setId(c.getInt(c.getColumnIndexOrThrow("id")));
				e.setBookid(c.getInt(c.getColumnIndexOrThrow("bookid")));
				e.setBookname(c.getString(c.getColumnIndexOrThrow("bookname")));
				e.setAuthor(c.getString(c.getColumnIndexOrThrow("author")));
				e.setChapterid(c.getInt(c.getColumnIndexOrThrow("chapterid")));
				e.setPos(c.getInt(c.getColumnIndexOrThrow("pos")));
				e.setChaptername(c.getString(c.getColumnIndexOrThrow("chaptername")));
				e.setImageurl(c.getString(c.getColumnIndexOrThrow("imageurl")));
				e.setProgress(c.getFloat(c.getColumnIndexOrThrow("progress")));
				e.setReaddate(new Date(c.getLong(c.getColumnIndexOrThrow("readdate"))));
				e.setBookStatus(c.getInt(c.getColumnIndexOrThrow("bookstatus")));
				e.setNewChapterId(c.getInt(c.getColumnIndexOrThrow("newchapterid")));
				e.setShowNewStatus(c.getInt(c.getColumnIndexOrThrow("shownewstatus")));
				e.setShowviped(c.getInt(c.getColumnIndexOrThrow("showviped")));
				e.setDownloadfinish(c.getInt(c.getColumnIndexOrThrow("downloadfinish")));
				list.add(e);
			}
		} finally {
			// Closing in finally releases the cursor even when a column lookup throws partway
			// through the rows.
			c.close();
		}
		return list;
	}

	private void updateShelf(int bid, ContentValues cv) {
		// Rows are matched by bookid; when no row matches, nothing is written and nothing is
		// inserted.
		getWritableDatabase().update("shelf", cv, "bookid=?", args(bid));
	}

	public synchronized ShelfEntity getBookShelf(int bid) {
		List<ShelfEntity> list = shelves("bookid=?", args(bid), null);
		// Because bookid is unique, the list holds zero or one entry; null means the book is not
		// on the shelf.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The shelf, most recently read first.
	 */
	public synchronized List<ShelfEntity> getShelfListFav() {
		return shelves(null, null, "readdate DESC");
	}

	/**
	 * Shelf books whose chapters are not all cached yet, or null when there is none.
	 */
	public synchronized List<ShelfEntity> getShelfAndUncache() {
		// Any value other than 1 counts as uncached; because the column defaults to 0, a newly
		// added shelf row is picked up.
		List<ShelfEntity> list = shelves("downloadfinish<>1", null, null);
		return list.isEmpty() ? null : list;
	}

	/**
	 * Stores the reading position. Without isAdd only a book already on the shelf is updated.
	 */
	public synchronized void setBookShelf(int bid, String author, String name, int chapterId, int pos,
			String chapterName, String cover, float progress, Date date, boolean isAdd) {
		// Only the position and book fields are set. On update, the status columns keep their
		// stored values; on insert, they take their defaults.
		ContentValues cv = new ContentValues();
		cv.put("bookid", bid);
		cv.put("author", author);
		cv.put("bookname", name);
		cv.put("chapterid", chapterId);
		cv.put("pos", pos);
		cv.put("chaptername", chapterName);
		cv.put("imageurl", cover);
		cv.put("progress", progress);
		// date must not be null; it is stored as milliseconds so readdate DESC orders by time.
		cv.put("readdate", date.getTime());
		SQLiteDatabase db = getWritableDatabase();
		// Updates first and inserts only when no row changed and isAdd is set. Example: book 7 not
		// on the shelf with isAdd false writes nothing; with isAdd true it inserts a row.
		if (db.update("shelf", cv, "bookid=?", args(bid)) == 0 && isAdd) {
			db.insert("shelf", null, cv);
		}
	}

	/**
	 * Writes the status and the newest chapter id together; shownewstatus is left as it is.
	 */
	public synchronized void updateBookShelfNeedUpdate(int bid, int status, int lastCid) {
		ContentValues cv = new ContentValues();
		cv.put("bookstatus", status);
		cv.put("newchapterid", lastCid);
		updateShelf(bid, cv);
	}

	/**
	 * Clears only shownewstatus; bookstatus and newchapterid keep the values last written.
	 */
	public synchronized void updateBookShelfClearNeedUpdate(int bid) {
		ContentValues cv = new ContentValues();
		cv.put("shownewstatus", 0);
		updateShelf(bid, cv);
	}

	public synchronized void setShowviped(int bid, int showviped) {
		ContentValues cv = new ContentValues();
		cv.put("showviped", showviped);
		updateShelf(bid, cv);
	}

	/**
	 * 1 marks every chapter of the book as cached.
	 */
	public synchronized void setDownloadFinish(int bid, int downloadfinish) {
		ContentValues cv = new ContentValues();
		cv.put("downloadfinish", downloadfinish);
		updateShelf(bid, cv);
	}

	/**
	 * Removes only the shelf row; the book's chapter rows then fall under FREE.
	 */
	public synchronized void deleteShelfBook(int bid) {
		getWritableDatabase().delete("shelf", "bookid=?", args(bid));
	}

	/**
	 * Maps every matching chapter row to an IChapterEntity, closing the cursor in finally.
	 */
	private List<IChapterEntity> chapters(String where, String[] args) {
		List<IChapterEntity> list = new ArrayList<IChapterEntity>();
		Cursor c = getReadableDatabase().query("chapter", null, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				IChapterEntity e = new IChapterEntity();
				e.ID = c.getInt(c.getColumnIndexOrThrow("ID"));
				e.BookID = c.getInt(c.getColumnIndexOrThrow("BookID"));
				e.Chapter_ID = c.getInt(c.getColumnIndexOrThrow("Chapter_ID"));
				e.ChapterName = c.getString(c.getColumnIndexOrThrow("ChapterName"));
				e.NextChapterId = c.getString(c.getColumnIndexOrThrow("NextChapterId"));
				e.PreviousChapterId = c.getString(c.getColumnIndexOrThrow("PreviousChapterId"));
				e.IsVipChapter = c.getInt(c.getColumnIndexOrThrow("IsVipChapter"));
				e.noBooking = c.getInt(c.getColumnIndexOrThrow("noBooking"));
				list.add(e);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized IChapterEntity selectChapter(int chapterId) {
		// ID is the primary key, so at most one row comes back.
		List<IChapterEntity> list = chapters("ID=?", args(chapterId));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The book's chapter that has no previous one.
	 */
	public synchronized IChapterEntity findFristChapter(int bid) {
		// "0" is passed as text to match how PreviousChapterId is stored. If several rows match,
		// the first in query order is returned.
		List<IChapterEntity> list = chapters("BookID=? AND PreviousChapterId=?",
				new String[] { String.valueOf(bid), "0" });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Replaces a stored chapter with the same ID.
	 */
	public synchronized void insertChapter(IChapterEntity e) {
		ContentValues cv = new ContentValues();
		cv.put("ID", e.ID);
		cv.put("BookID", e.BookID);
		cv.put("Chapter_ID", e.Chapter_ID);
		cv.put("ChapterName", e.ChapterName);
		cv.put("NextChapterId", e.NextChapterId);
		cv.put("PreviousChapterId", e.PreviousChapterId);
		cv.put("IsVipChapter", e.IsVipChapter);
		cv.put("noBooking", e.noBooking);
		// With CONFLICT_REPLACE, a row with the same ID is deleted and the new values are inserted
		// in its place.
		getWritableDatabase().insertWithOnConflict("chapter", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized List<IChapterEntity> getFreeChapters() {
		// Lists chapters of books with no shelf row, using the same condition that
		// deleteFreeChapters deletes by.
		return chapters(FREE, null);
	}

	public synchronized void deleteFreeChapters() {
		// Removes only the database rows of the free chapters.
		getWritableDatabase().delete("chapter", FREE, null);
	}

	public synchronized IBookEntity selectBook(int bid) {
		Cursor c = getReadableDatabase().query("book", null, "ID=?", args(bid), null, null, null);
		try {
			// An unknown ID gives null; the cursor is still closed by the finally block.
			if (!c.moveToFirst()) {
				return null;
			}
			IBookEntity e = new IBookEntity();
			e.ID = c.getInt(c.getColumnIndexOrThrow("ID"));
			e.SiteBookID = c.getInt(c.getColumnIndexOrThrow("SiteBookID"));
			e.Name = c.getString(c.getColumnIndexOrThrow("Name"));
			e.Author = c.getString(c.getColumnIndexOrThrow("Author"));
			e.ChapterCount = c.getInt(c.getColumnIndexOrThrow("ChapterCount"));
			e.ImageUrl = c.getString(c.getColumnIndexOrThrow("ImageUrl"));
			e.Information = c.getString(c.getColumnIndexOrThrow("Information"));
			return e;
		} finally {
			c.close();
		}
	}

	/**
	 * Stores the book unless it is stored already.
	 */
	public synchronized void insertBook(IBookEntity e) {
		ContentValues cv = new ContentValues();
		cv.put("ID", e.ID);
		cv.put("SiteBookID", e.SiteBookID);
		cv.put("Name", e.Name);
		cv.put("Author", e.Author);
		cv.put("ChapterCount", e.ChapterCount);
		cv.put("ImageUrl", e.ImageUrl);
		cv.put("Information", e.Information);
		// With CONFLICT_IGNORE, an existing row with the same ID is kept and these values are
		// discarded.
		getWritableDatabase().insertWithOnConflict("book", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}
}
