/*
 * Runs as a started service that caches the shelf's uncached books on one background thread. For
 * each book it fetches the catalog, follows the chapter chain from the first entry, writes each
 * chapter's text through FileHelper and its row through DbHelper, and marks the book cached when
 * the chain ends. When the pass is over, the worker posts CODE_17 to the handler, which clears
 * isRunning and stops the service. onDestroy sets isStop, which the worker checks between books
 * and between chapters.
 */
package com.zalvalia.service;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.zalvalia.comp.BookDetailUtils;
import com.zalvalia.entities.AppChapterDetail;
import com.zalvalia.entities.AppChapterList;
import com.zalvalia.entities.IChapterEntity;
import com.zalvalia.entities.ShelfEntity;
import com.zalvalia.entities.constant.StatusCodeConstant;
import com.zalvalia.local.CatalogLocal;
import com.zalvalia.local.UserLocal;
import com.zalvalia.readhelper.DbHelper;
import com.zalvalia.utils.FileHelper;

/**
 * Caches the catalog and the readable chapters of the shelf books not cached yet, then stops.
 */
public class CacheBookService extends Service {

	/**
	 * Read and written only in onStartCommand and handleMessage, both on the thread that created
	 * the handler.
	 */
	private boolean isRunning = false;
	private volatile boolean isStop = false;
	private DbHelper db;
	private FileHelper fileHelper = new FileHelper();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == StatusCodeConstant.CODE_17) {
				isRunning = false;
				stopSelf();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started again while running: books added meanwhile are picked up by the running pass.
		if (!isRunning) {
			isRunning = true;
			db = DbHelper.Instance(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each book is tried at most once per pass, so a book that keeps failing
					// cannot loop forever. The shelf is read again to pick up books added
					// meanwhile, and the loop ends when a round finds no new book.
					Set<Integer> tried = new HashSet<Integer>();
					List<ShelfEntity> list;
					while (!isStop && (list = db.getShelfAndUncache()) != null) {
						boolean isNew = false;
						for (ShelfEntity item : list) {
							if (!isStop && tried.add(item.getBookid())) {
								isNew = true;
								cacheBook(item.getBookid());
							}
						}
						if (!isNew)
							break;
					}
					handler.sendEmptyMessage(StatusCodeConstant.CODE_17);
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	/**
	 * A failed call leaves the book uncached, so the next start tries it again.
	 */
	private void cacheBook(int bid) {
		// Requests the first page of the catalog with up to 10000 entries; an empty or missing
		// catalog ends the attempt without marking the book.
		AppChapterList catalog = BookDetailUtils.getChapterList(bid, 1, 10000, 0);
		if (catalog == null || catalog.ChapterList == null || catalog.ChapterList.isEmpty())
			return;
		CatalogLocal.getInstance().setCatalog(bid, catalog.ChapterList);

		int uId = UserLocal.getInstance().getUser().getId();
		// The chain starts at the first catalog entry and is then followed through each chapter's
		// next id.
		int chapterId = catalog.ChapterList.get(0).CId;
		while (chapterId > 0) {
			if (isStop)
				return;
			IChapterEntity item = db.selectChapter(chapterId);
			// A stored chapter with a file and a next link is skipped without a request. One whose
			// NextChapterId is "0" is fetched again, so its next link is re-read.
			if (item != null && !item.NextChapterId.equals("0") && fileHelper.isExist(bid, chapterId)) {
				chapterId = Integer.parseInt(item.NextChapterId);
				continue;
			}
			Object object = BookDetailUtils.GetChapterDetail(bid, chapterId, uId);
			// A null answer ends the attempt without marking the book, so a later pass tries it
			// again.
			if (object == null)
				return;
			// A chapter that must be bought first ends what may be read.
			if (!(object instanceof AppChapterDetail))
				break;
			AppChapterDetail chapterDetail = (AppChapterDetail) object;
			IChapterEntity chapt = new IChapterEntity();
			chapt.ID = chapterDetail.Id;
			chapt.BookID = chapterDetail.BId;
			chapt.NextChapterId = String.valueOf(chapterDetail.NextChapterId);
			chapt.PreviousChapterId = String.valueOf(chapterDetail.PreChapterId);
			chapt.ChapterName = chapterDetail.Title;
			chapt.IsVipChapter = chapterDetail.Vip;
			chapt.noBooking = chapterDetail.NoBooking;
			// A non-empty message means the text was not saved, so the row is not stored and the
			// book stays uncached.
			if (!TextUtils.isEmpty(fileHelper.createLocalChapter(bid, chapterDetail.Id, chapterDetail.Content)))
				return;
			db.insertChapter(chapt);
			// A next id of 0 or less ends the loop; that and the paid-chapter break both lead to
			// the book being marked as cached.
			chapterId = chapterDetail.NextChapterId;
		}
		db.setDownloadFinish(bid, 1);
	}

	@Override
	public void onDestroy() {
		isStop = true;
		// Drops a pending CODE_17 so stopSelf is not called after the service is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
