/*
 * Shows a book's chapter catalog in a pull-to-refresh list and opens the reader on the tapped
 * chapter. loadData runs on a worker thread: it reads the local catalog for shelf books and
 * requests pages from the server. It then posts HANDLER_FILL, HANDLER_INIT or HANDLER_MORE to
 * handler, which fills the adapter on the main thread through parseData or parseMoreData. When a
 * current chapter cId is given with the default order, the whole catalog loads as one page so the
 * list can scroll to that chapter.
 */
package com.zalvalia.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshListView;
import com.zalvalia.R;
import com.zalvalia.ReadActivity;
import com.zalvalia.adapter.CommonAdapter;
import com.zalvalia.adapter.ViewHolder;
import com.zalvalia.comp.BookDetailUtils;
import com.zalvalia.comp.CFun;
import com.zalvalia.comp.Common;
import com.zalvalia.entities.AppChapterItem;
import com.zalvalia.entities.AppChapterList;
import com.zalvalia.local.CatalogLocal;
import com.zalvalia.readhelper.DbHelper;
import com.zalvalia.widget.UserLoadDialog;

import java.util.Collections;
import java.util.List;

public class BookDetailChapterFragment extends StatefulFragment {

	/**
	 * Message kinds: INIT replaces the list with a first page, MORE appends a later page, and FILL
	 * shows a local catalog.
	 */
	private static final int HANDLER_INIT = 1;
	private static final int HANDLER_MORE = 2;
	private static final int HANDLER_FILL = 3;

	/**
	 * lastChapterId and bookStatus are only passed on to the reader. rankClass is the sort order
	 * sent with each page request, with 0 as the default.
	 */
	private int bId = 0, cId = 0, lastChapterId = 0, bookStatus = 0;
	/**
	 * Rows per request; a page of exactly this size is taken to mean more pages may follow.
	 */
	private int pageSize = 50, rankClass = 0;
	private Dialog dialog;
	private View noDataView, errorView;
	private boolean isRead, isBookshelf;
	private String cover, bName, author;
	private CommonAdapter<AppChapterItem> adapter;
	private PullToRefreshListView pullToRefreshListView;
	private DbHelper dbHelper;

	@Override
	protected int setContentView() {
		return R.layout.common_refresh_container;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		bId = getArguments().getInt("bid", 0);
		cId = getArguments().getInt("cid", 0);
		lastChapterId = getArguments().getInt("lastChapterId", 0);
		bookStatus = getArguments().getInt("bookStatus", 0);
		rankClass = getArguments().getInt("rclass", 0);
		cover = getArguments().getString("cover");
		bName = getArguments().getString("bname");
		author = getArguments().getString("author");
		isRead = getArguments().getBoolean("isRead", false);
		dbHelper = DbHelper.Instance(getActivity());
		// Only books on the shelf read and update the local catalog in CatalogLocal.
		isBookshelf = dbHelper.getBookShelf(bId) != null ? true : false;

		// 排序最新加入、最后更新、最多阅读，必须一次加载所有章节，以便获取准确位置
		if (cId > 0 && rankClass == 0) {
			// With a target chapter and default order, one page of 10000 fetches the whole
			// catalog. This lets GetPlace find the chapter's position, and it is the only case in
			// which the catalog gets cached.
			pageSize = 10000;
		}

		dialog = new UserLoadDialog(getActivity(), R.style.loading_dialog);
		pullToRefreshListView = new PullToRefreshListView(getActivity());
		pullToRefreshListView.setScrollLoadEnabled(true);// 滚动到底部加载更多
		pullToRefreshListView.setPullLoadEnabled(false);// 关闭上拉加载

		adapter = new CommonAdapter<AppChapterItem>(getActivity(), R.layout.bookdetail_chapteritem) {

			int bgora = BookDetailChapterFragment.this.getResources().getColor(R.color.bgora);
			int black3 = BookDetailChapterFragment.this.getResources().getColor(R.color.black3);
			int black9 = BookDetailChapterFragment.this.getResources().getColor(R.color.black9);

			public void convert(ViewHolder holder, AppChapterItem item, int position) {
				// The current chapter is drawn in the bgora color and others in black3. The second
				// label reads 免费 (free) unless Vip is 1.
				if (cId > 0 && item.CId == cId) {
					holder.setText(R.id.chapterName, item.CName).setTextColor(bgora);
				} else {
					holder.setText(R.id.chapterName, item.CName).setTextColor(black3);
				}
				holder.setText(R.id.chapterVip, item.Vip == 1 ? "" : "免费").setTextColor(black9);
			}
		};
		listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);

		int padding = applyDimension(10);
		listView.setPadding(padding, 0, padding, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppChapterItem chapterItem = adapter.getItem(position);
				goToRead(chapterItem.CId);
			}
		});

		noDataView = view.findViewById(R.id.no_data);
		errorView = view.findViewById(R.id.error);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				dialog.show();
				loadData(false);
			}
		});

		FrameLayout container = (FrameLayout) view.findViewById(R.id.container);
		container.addView(pullToRefreshListView);
		container.setVisibility(View.VISIBLE);

		// Pull down reloads from page one; pull up asks loadData for the next page.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
		});

		noDataView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		pullToRefreshListView.setVisibility(View.GONE);

		// The loading dialog is skipped when a shelf book has a local catalog, since HANDLER_FILL
		// shows it without waiting for the network.
		if (!isBookshelf || !CatalogLocal.getInstance().isExist(bId)) {
			dialog.show();
		}
		loadData(false);
	}

	@Override
	protected void prepareData() {
		super.prepareData();
	}

	private void loadData(final boolean isMore) {
		new Thread(new Runnable() {
			public void run() {
				AppChapterList acl = null;
				try {
					int page = 1;
					if (isMore) {
						// Requests the page after those GetPageCount counts for the rows already
						// in the adapter at the current pageSize.
						page = Common.GetPageCount(adapter.getCount(), pageSize) + 1;
					} else if (isBookshelf) {
						List<AppChapterItem> list = CatalogLocal.getInstance().getCatalog(bId);
						if (list != null && !list.isEmpty()) {
							// A non-default order shows the local catalog reversed.
							if (rankClass != 0) {
								Collections.reverse(list);
							}
							handler.sendMessage(handler.obtainMessage(HANDLER_FILL, list));

							// 排序最新加入、最后更新、最多阅读，必须一次加载所有章节，以便获取准确位置
							if (rankClass != 0) {
								// Returning here still runs the finally block, which posts
								// HANDLER_INIT with a null acl. FILL was queued first, so the
								// adapter is already filled, and parseData shows no error and only
								// ends the refresh.
								return;
							}
						}
					}
					// For the default order this runs even after a local catalog was shown, so the
					// server list then replaces it.
					acl = BookDetailUtils.getChapterList(bId, page, pageSize, rankClass);
					if (isBookshelf) {
						// Only a full catalog (page size 10000) is stored, so a partial page never
						// overwrites the cached list.
						if (acl != null && !acl.ChapterList.isEmpty() && pageSize == 10000) {
							CatalogLocal.getInstance().setCatalog(bId, acl.ChapterList);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// acl is null if anything above threw, and parseData and parseMoreData treat
					// null as a failed load.
					if (isMore) {
						handler.sendMessage(handler.obtainMessage(HANDLER_MORE, acl));
					} else {
						handler.sendMessage(handler.obtainMessage(HANDLER_INIT, acl));
					}
				}
			}
		}).start();
	}

	private void parseData(AppChapterList acl) {
		if (acl == null) {
			// A failure keeps any rows already shown and shows the error view only over an empty
			// list.
			if (adapter.getCount() == 0) {
				pullToRefreshListView.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			}
		} else {
			if (acl.ChapterList.isEmpty()) {
				if (adapter.getCount() == 0) {
					pullToRefreshListView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				pullToRefreshListView.setHasMoreData(false);
			} else {
				noDataView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.VISIBLE);
				// A full page means more may follow: with pageSize 50, a page of 50 chapters keeps
				// scroll loading on and a page of 37 turns it off.
				pullToRefreshListView.setHasMoreData(acl.ChapterList.size() == pageSize ? true : false);
				adapter.setData(acl.ChapterList);

				// 排序最新加入、最后更新、最多阅读，必须一次加载所有章节，以便获取准确位置
				if (cId > 0 && rankClass == 0) {
					// Jumps to the current chapter, or to row 1 when GetPlace does not find it.
					listView.setSelection(GetPlace(acl.ChapterList, cId));
				}
			}
		}

		// Runs for every outcome, closing the loading dialog and the pull-down refresh indicator.
		dialog.dismiss();
		pullToRefreshListView.onPullDownRefreshComplete();
		pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
	}

	/**
	 * 获取章节位置，未找到时返回1
	 */
	private int GetPlace(List<AppChapterItem> listChapter, int ChapterId) {
		// Linear scan by chapter id; the first match wins.
		for (int i = 0, size = listChapter.size(); i < size; i++) {
			if (listChapter.get(i).CId == ChapterId) {
				return i;
			}
		}
		return 1;
	}

	private void parseMoreData(AppChapterList acl) {
		// A failed next-page load is ignored, so the list and the has-more state stay as they
		// were.
		if (acl != null) {
			if (acl.ChapterList.isEmpty()) {
				pullToRefreshListView.setHasMoreData(false);
			} else {
				pullToRefreshListView.setHasMoreData(acl.ChapterList.size() == pageSize ? true : false);
				adapter.append(acl.ChapterList);
			}
		}
		pullToRefreshListView.onPullUpRefreshComplete();
	}

	private void goToRead(int cid) {
		// 跳转到阅读界面
		Intent intent = new Intent(getActivity(), ReadActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("bid", bId);
		intent.putExtra("cover", cover);
		intent.putExtra("lastChapterId", lastChapterId);
		intent.putExtra("bookStatus", bookStatus);
		intent.putExtra("bname", bName);
		intent.putExtra("author", author);
		intent.putExtra("continueread", false);

		// When opened from the reader, FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
		// reader in the task, and the current activity finishes.
		if (isRead) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(intent);
			getActivity().finish();
		} else {
			getActivity().startActivity(intent);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Once the fragment is finishing, only the dialog is closed and the result is dropped.
			if (isFinishing()) {
				dialog.dismiss();
			} else {
				switch (msg.what) {
				case HANDLER_FILL:
					dialog.dismiss();
					pullToRefreshListView.setVisibility(View.VISIBLE);
					List<AppChapterItem> list = (List<AppChapterItem>) msg.obj;
					adapter.setData(list);

					// 排序最新加入、最后更新、最多阅读，必须一次加载所有章节，以便获取准确位置
					if (cId > 0 && rankClass == 0) {
						listView.setSelection(GetPlace(list, cId));
					}

					// The local catalog is the whole list, so scroll loading is turned off.
					pullToRefreshListView.setHasMoreData(false);
					break;
				case HANDLER_INIT:
					parseData((AppChapterList) msg.obj);
					break;
				case HANDLER_MORE:
					parseMoreData((AppChapterList) msg.obj);
					break;
				}
			}
		};
	};

	/**
	 * Refreshable list inside pullToRefreshListView, assigned in initViews and used to scroll to
	 * the current chapter.
	 */
	ListView listView;

	@Override
	public void onDetach() {
		dialog.dismiss();
		// Drops queued results so handleMessage does not run after detach.
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
}
