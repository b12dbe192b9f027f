/*
 * Shows the male and female ranking lists and opens a book list when a ranking tile is tapped.
 * initViews builds both panels and wires the taps. prepareData shows the cached ranking at once,
 * or a loading dialog and hidden content when nothing is cached, and then always starts a
 * background fetch. The fetch thread caches its result and always posts message 0 to the handler.
 * The handler closes the dialog and hands the result to parseData, where isFirst decides whether a
 * failed fetch shows the error view or leaves the cached content in place.
 */
package com.zalvalia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvalia.BookListActivity;
import com.zalvalia.MainActivity;
import com.zalvalia.R;
import com.zalvalia.comp.BookUtils;
import com.zalvalia.entities.AppBookRankInfo;
import com.zalvalia.entities.constant.RankConstant;
import com.zalvalia.local.CommonLocal;

/**
 * 排行榜
 */
public class RankFragment extends StatefulFragment {

	/**
	 * Each ranking has a title view and a date view, filled together by showRankContent; the M
	 * fields come from the male panel, the G fields from the female panel.
	 */
	private TextView hotM, hotMDate, hotG, hotGDate, SearchM, SearchMDate,
			SearchG, SearchGDate, OverM, OverMDate, OverG, overGDate;
	private View errorView;
	private LinearLayout contentView;
	private MainActivity pActivity;
	/**
	 * Set only in prepareData; true means no cached data was on screen, so a failed fetch must
	 * show the error view.
	 */
	private boolean isFirst = false;// 本地无缓存，第一次连接网络

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the finishing check, so the dialog opened by prepareData or a retry
			// is closed even when the result is then dropped.
			pActivity.DialogDismiss();
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 0:
				// msg.obj is null when the fetch threw.
				parseData((AppBookRankInfo) msg.obj);
				break;
			}
		};
	};

	@Override
	protected int setContentView() {
		// 排行榜
		return R.layout.fragment_ranking;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews(View v) {
		super.initViews(v);
		// 获取LayoutInflater
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 用来显示网络加载数据
		contentView = (LinearLayout) v.findViewById(R.id.container);
		// Both panels are inflated with no parent, so their layout params are set here in code;
		// only the panel added first gets the bottom margin, which puts the gap between the two
		// panels.
		View maleV = inflater.inflate(R.layout.ranking_male, null);
		View femaleV = inflater.inflate(R.layout.ranking_female, null);

		// 按性别决定男女榜单的先后顺序
		int sex = CommonLocal.getInstance().getSex();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = getResources().getDimensionPixelSize(
				R.dimen.ranking_margin);
		// A sex value of 1 puts the male panel on top; any other value puts the female panel on
		// top.
		if (sex == 1) {
			maleV.setLayoutParams(params);

			contentView.addView(maleV);
			contentView.addView(femaleV);
		} else {
			femaleV.setLayoutParams(params);

			contentView.addView(femaleV);
			contentView.addView(maleV);
		}
		// Each of the six tiles opens BookListActivity with its RankConstant code and a matching
		// title string.
		maleV.findViewById(R.id.pHotMan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoBookList(RankConstant.MALE_HOT, getString(R.string.male_hot));
					}
				});
		femaleV.findViewById(R.id.pHotGirl).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoBookList(RankConstant.FEMALE_HOT, getString(R.string.female_hot));
					}
				});

		maleV.findViewById(R.id.pPopMan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoBookList(RankConstant.MALE_POP, getString(R.string.male_pop));
					}
				});
		femaleV.findViewById(R.id.pPopGirl).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoBookList(RankConstant.FEMALE_POP, getString(R.string.female_pop));
					}
				});

		maleV.findViewById(R.id.pNewMan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoBookList(RankConstant.MALE_FINISH, getString(R.string.male_finish));
					}
				});
		femaleV.findViewById(R.id.pNewGirl).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoBookList(RankConstant.FEMALE_FINISH, getString(R.string.female_finish));
					}
				});

		errorView = v.findViewById(R.id.error);
		pActivity = (MainActivity) getActivity();

		hotM = (TextView) maleV.findViewById(R.id.TxtHotMan);
		hotMDate = (TextView) maleV.findViewById(R.id.TxtHotManLastDate);
		hotG = (TextView) femaleV.findViewById(R.id.TxtHotGirl);
		hotGDate = (TextView) femaleV.findViewById(R.id.TxtHotGirlLastDate);
		SearchM = (TextView) maleV.findViewById(R.id.TxtSearchMan);
		SearchMDate = (TextView) maleV.findViewById(R.id.TxtSearchManLastDate);
		SearchG = (TextView) femaleV.findViewById(R.id.TxtSearchGirl);
		SearchGDate = (TextView) femaleV
				.findViewById(R.id.TxtSearchGirlLastDate);
		OverM = (TextView) maleV.findViewById(R.id.TxtOverMan);
		OverMDate = (TextView) maleV.findViewById(R.id.TxtOverManLastDate);
		OverG = (TextView) femaleV.findViewById(R.id.TxtOverGirl);
		overGDate = (TextView) femaleV.findViewById(R.id.TxtOverGirlLastDate);

		// Retry path: hides the error, reopens the dialog and fetches again; the handler closes
		// the dialog when the new result arrives.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				pActivity.DialogShow();
				initRankInfo();
			}
		});
	}

	@Override
	protected void prepareData() {
		super.prepareData();
		errorView.setVisibility(View.GONE);
		// 先读取本地数据，若是为空，则连接网络获取并显示加载框，否则连接网络更新数据
		AppBookRankInfo cont = CommonLocal.getInstance().getBookRankInfo();
		// With no cache the content stays hidden until the fetch succeeds; with a cache it is
		// shown at once and the fetch below only refreshes it.
		if (cont == null) {
			contentView.setVisibility(View.GONE);
			isFirst = true;
			pActivity.DialogShow();
		} else {
			isFirst = false;
			showRankContent(cont);
		}
		initRankInfo();
	}

	private void gotoBookList(int iClass, String title) {
		Intent intent = new Intent();
		// The rank code is sent as a string extra, e.g. code 3 becomes "3".
		intent.putExtra("sc", iClass + "");
		intent.putExtra("ctitle", title);
		intent.putExtra("to", 2);
		intent.setClass(getActivity(), BookListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 从网络获取排行榜信息并缓存到本地
	 */
	private void initRankInfo() {
		// The network call runs off the main thread; views are touched only from the handler.
		new Thread(new Runnable() {
			public void run() {
				AppBookRankInfo cont = null;
				try {
					cont = new BookUtils().getBookRankInfo();
					// Skipped when the fetch throws, so the cache keeps its previous value.
					CommonLocal.getInstance().setBookRankInfo(cont);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally so the dialog is always dismissed, success or not; cont is
					// null after an exception.
					handler.sendMessage(handler.obtainMessage(0, cont));
				}
			};
		}).start();
	}

	public void parseData(AppBookRankInfo cont) {
		// If a later refresh fails while cached data is on screen, neither branch runs and the old
		// ranking stays visible.
		if (isFirst && cont == null) {
			errorView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			refreshData();
		} else if (cont != null) {
			showRankContent(cont);
		}
	}

	/**
	 * Requires initViews to have run, since all twelve text fields are read here; each date is
	 * shown after the "最近更新：" label.
	 */
	private void showRankContent(AppBookRankInfo cont) {
		errorView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);

		hotM.setText(cont.HotMan);
		hotMDate.setText("最近更新：" + cont.HotManLastDate);
		hotG.setText(cont.HotGirl);
		hotGDate.setText("最近更新：" + cont.HotGirlLastDate);
		SearchM.setText(cont.SearchMan);
		SearchMDate.setText("最近更新：" + cont.SearchManLastDate);
		SearchG.setText(cont.SearchGirl);
		SearchGDate.setText("最近更新：" + cont.SearchGirlLastDate);
		OverM.setText(cont.OverMan);
		OverMDate.setText("最近更新：" + cont.OverManLastDate);
		OverG.setText(cont.OverGirl);
		overGDate.setText("最近更新：" + cont.OverGirlLastDate);
	}

	@Override
	public void onDetach() {
		//free memory
		handler.removeCallbacksAndMessages(null);

		super.onDetach();
	}

}
