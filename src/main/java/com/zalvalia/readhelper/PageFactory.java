package com.zalvalia.readhelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zalvalia.entities.ReadSettingEntity;

import java.io.IOException;

public abstract class PageFactory {
	public ReadSettingEntity setting;
	public int level;

	public abstract void setBookName(String bookName);

	public abstract void setAuthor(String author);

	public abstract void setChapterName(String chapterName);

	public abstract void setFirstChapter(boolean isFirstChapter);

	public abstract void setSbarHeight(int sbarHeight);

	public abstract void openBook(String path) throws IOException;

	public abstract void setBeginPos(int pos);

	public abstract int getBeginPostion();

	public abstract void reset(boolean isBookPage);

	public abstract void preChapter() throws IOException;

	public abstract void nextPage() throws IOException;

	public abstract void prePage() throws IOException;

	public abstract boolean isLastPage();

	public abstract boolean isFirstPage();

	public abstract boolean isBookPage();

	public abstract void onDrawText(Canvas canvas);

	public abstract Bitmap getBg();

	public abstract void initSetting();

	public abstract void setProgress(int progress);

	public abstract int getProgress();

	public abstract float nprogress();

	public abstract void recycleBitmap();
}
