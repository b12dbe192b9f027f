/*
 * Shows book categories for the male or female side chosen in a radio group, and opens a book list
 * for a tapped category. Locally cached categories are shown at once. initClass then fetches fresh
 * ones on a worker thread and posts them to handler, which calls parseData on the main thread.
 * contList holds the whole category list, and refreshList filters it by sexClass into the adapter.
 */
package com.zalvalia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.zalvalia.BookListActivity;
import com.zalvalia.MainActivity;
import com.zalvalia.R;
import com.zalvalia.adapter.BookClassListAdapter;
import com.zalvalia.comp.BookUtils;
import com.zalvalia.entities.AppBookClass;
import com.zalvalia.local.BookClassLocal;
import com.zalvalia.local.CommonLocal;

import java.util.ArrayList;
import java.util.List;

public class BookClassFragment extends StatefulFragment implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Host activity whose DialogShow and DialogDismiss bracket each load.
	 */
	private MainActivity pActivity;

	private static final int HANDLER_REFRESH = 1;

	private BookClassListAdapter adapter;
	private List<AppBookClass> contList = null;

	private View contentView, noDataView, errorView;

	/**
	 * True when no cached categories existed at prepareData, so a failed or empty fetch must show
	 * the error or no-data view instead of a blank screen.
	 */
	private boolean isFirst = false;

	@Override
	protected int setContentView() {
		return R.layout.fragment_book_class;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews(View view) {
		super.initViews(view);

		pActivity = (MainActivity) getActivity();

		contentView = view.findViewById(R.id.container);
		noDataView = view.findViewById(R.id.no_data);
		errorView = view.findViewById(R.id.error);

		// Retry: hides the error view and refetches under the loading dialog.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				pActivity.DialogShow();
				initClass();
			}
		});

		adapter = new BookClassListAdapter(getActivity());

		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppBookClass abc = adapter.getItem(position);
				Intent intent = new Intent(getActivity(), BookListActivity.class);
				// A sub-category (parentId above 0) sends its parent as bc and itself as sc, while
				// a top-level one sends only bc; e.g. parent 7 with id 42 gives bc "7" and sc
				// "42".
				if (abc.getParentId() > 0) {
					intent.putExtra("bc", String.valueOf(abc.getParentId()));
					intent.putExtra("sc", String.valueOf(abc.getBId()));
				} else {
					intent.putExtra("bc", String.valueOf(abc.getBId()));
				}
				intent.putExtra("ctitle", abc.getName());
				intent.putExtra("to", 1);
				startActivity(intent);
			}
		});

		rgSex = (RadioGroup) view.findViewById(R.id.rg_sex);
		// The initial side follows the stored sex: 1 checks male and any other value checks
		// female. The listener is attached afterwards, so this initial check does not call
		// refreshList.
		if (CommonLocal.getInstance().getSex() == 1) {
			rgSex.check(R.id.rb_male);
		} else {
			rgSex.check(R.id.rb_female);
		}
		rgSex.setOnCheckedChangeListener(this);
	}

	@Override
	protected void prepareData() {
		super.prepareData();
		noDataView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);

		// Cached categories are shown immediately, and initClass still runs below in both cases so
		// the list is refreshed from the network.
		contList = BookClassLocal.getInstance().getBookClasses();
		if (contList == null || contList.isEmpty()) {
			isFirst = true;
			contentView.setVisibility(View.GONE);
			pActivity.DialogShow();
		} else {
			isFirst = false;
			contentView.setVisibility(View.VISIBLE);
			refreshList();
		}
		initClass();
	}

	private void initClass() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// list stays null if getBookClass throws; finally posts whatever list holds, so
				// every fetch ends with one HANDLER_REFRESH message.
				List<AppBookClass> list = null;
				try {
					list = BookUtils.getBookClass();
					BookClassLocal.getInstance().setBookClasses(list);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendMessage(handler.obtainMessage(HANDLER_REFRESH, list));
				}
			}
		}).start();
	}

	private void parseData(List<AppBookClass> list) {
		// On a first load nothing is on screen, so null (fetch failed) shows the error view and an
		// empty list shows the no-data view.
		if (isFirst) {
			if (list == null) {
				noDataView.setVisibility(View.GONE);
				contentView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				refreshData();
				return;
			} else {
				if (list.isEmpty()) {
					contentView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					return;
				}
			}
		}

		// With a cached list already shown, a failed or empty fetch is ignored and the cached
		// categories stay.
		if (list == null || list.isEmpty()) {
			return;
		}

		errorView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		contList = list;
		refreshList();
	}

	private void refreshList() {
		int sexClass;
		// Maps the checked button to sexClass, female 2 and male 1; e.g. with female checked, only
		// items whose getSexClass() is 2 reach the adapter. Needs rgSex from initViews.
		if (rgSex.getCheckedRadioButtonId() == R.id.rb_female) {
			sexClass = 2;
		} else {
			sexClass = 1;
		}
		List<AppBookClass> rList = new ArrayList<AppBookClass>();
		for (AppBookClass appBookClass : contList) {
			if (appBookClass.getSexClass() == sexClass) {
				rList.add(appBookClass);
			}
		}
		adapter.setData(rList);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the finishing check, so it closes even when the
			// result is discarded.
			pActivity.DialogDismiss();
			if (!isFinishing()) {
				switch (msg.what) {
				case HANDLER_REFRESH:
					parseData((List<AppBookClass>) msg.obj);
					break;
				}
			}
		};
	};

	private RadioGroup rgSex;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		refreshList();
	}

	@Override
	public void onDetach() {
		pActivity.DialogDismiss();
		// Drops a queued HANDLER_REFRESH so it is not handled after detach.
		handler.removeCallbacksAndMessages(null);
		contList = null;
		super.onDetach();
	}
}
