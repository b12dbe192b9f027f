package com.zalvalia.readhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zalvalia.entities.ReadSettingEntity;

import java.io.IOException;

public class TxtPageFactory extends PageFactory {
	public TxtPageFactory(Context context, int width, int height, ReadSettingEntity setting, int sbarHeight) {
		this.setting = setting;
	}

	@Override
	public void setBookName(String bookName) {
	}

	@Override
	public void setAuthor(String author) {
	}

	@Override
	public void setChapterName(String chapterName) {
	}

	@Override
	public void setFirstChapter(boolean isFirstChapter) {
	}

	@Override
	public void setSbarHeight(int sbarHeight) {
	}

	@Override
	public void openBook(String path) throws IOException {
	}

	@Override
	public void setBeginPos(int pos) {
	}

	@Override
	public int getBeginPostion() {
		return 0;
	}

	@Override
	public void reset(boolean isBookPage) {
	}

	@Override
	public void preChapter() throws IOException {
	}

	@Override
	public void nextPage() throws IOException {
	}

	@Override
	public void prePage() throws IOException {
	}

	@Override
	public boolean isLastPage() {
		return false;
	}

	@Override
	public boolean isFirstPage() {
		return false;
	}

	@Override
	public boolean isBookPage() {
		return false;
	}

	@Override
	public void onDrawText(Canvas canvas) {
	}

	@Override
	public Bitmap getBg() {
		return null;
	}

	@Override
	public void initSetting() {
	}

	@Override
	public void setProgress(int progress) {
	}

	@Override
	public int getProgress() {
		return 0;
	}

	@Override
	public float nprogress() {
		return 0;
	}

	@Override
	public void recycleBitmap() {
	}
}
