/*
 * Hosts the chapter list of one book. The intent extras are copied into fields, and a new
 * BookDetailChapterFragment built from them is placed in the container. The radio group switches
 * rankClass between 0 and 1, and each switch replaces the fragment with a fresh one. Only the
 * "isFull" extra is used here directly, to hide the status bar.
 */
package com.zalvalia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvalia.fragment.BookDetailChapterFragment;

/**
 * 目录界面
 */
public class BookDetailChapterMoreActivity extends FragmentActivity {
	private int bId;
	private String bName;
	/**
	 * 0 when radio_1 is checked, 1 for any other button. It is sent to the fragment as "rclass".
	 */
	private int rankClass = 0;
	private int cId;
	private FragmentManager fragmentManager;
	private String author;
	private int lastChapterId;
	private int bookStatus;
	private boolean isRead;
	/**
	 * Stays empty when the intent has no "cover" extra, so the fragment never gets a null cover.
	 */
	private String cover = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		bId = intent.getIntExtra("bid", 0);
		lastChapterId = intent.getIntExtra("lastChapterId", 0);
		bookStatus = intent.getIntExtra("bookStatus", 0);
		cId = intent.getIntExtra("cid", 0);
		bName = intent.getStringExtra("bname");
		author = intent.getStringExtra("author");
		if (intent.hasExtra("cover")) {
			cover = intent.getStringExtra("cover");
		}
		isRead = intent.getBooleanExtra("isRead", false);
		boolean isFull = intent.getBooleanExtra("isFull", false);
		if (isFull) {
			// The window flags are set before setContentView.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.bookdetail_chaptermore);
		fragmentManager = getSupportFragmentManager();
		RadioGroup group = (RadioGroup) this.findViewById(R.id.group1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_1) {
					rankClass = 0;
				} else {
					rankClass = 1;
				}
				// Each change rebuilds the fragment rather than updating the current one.
				initChapter();
			}
		});
		TextView tTitle = (TextView) findViewById(R.id.tvTitle);
		tTitle.setText(String.format(getString(R.string.catalog2), bName));
		Button btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initChapter();
	}

	/**
	 * Packs the current fields into a new argument Bundle each time, so a rankClass change reaches
	 * the fragment. replace drops whatever fragment was in the container.
	 */
	private void initChapter() {
		BookDetailChapterFragment fragment = new BookDetailChapterFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("bid", bId);
		bundle.putInt("cid", cId);
		bundle.putString("cover", cover);
		bundle.putString("bname", bName);
		bundle.putString("author", author);
		bundle.putInt("rclass", rankClass);
		bundle.putInt("lastChapterId", lastChapterId);
		bundle.putInt("bookStatus", bookStatus);
		bundle.putBoolean("isRead", isRead);

		fragment.setArguments(bundle);
		// Put the fragment into the 'fragment_container1' FrameLayout
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container1, fragment);
		fragmentTransaction.commit();
	}

}
