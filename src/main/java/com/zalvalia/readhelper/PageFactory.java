/*
 * Defines the contract between the reading screen and a layout engine for one chapter. A caller
 * sets the book details, opens a chapter file, and then moves with nextPage and prePage or jumps
 * with setBeginPos, setProgress, preChapter and reset. It draws with onDrawText and checks
 * isFirstPage, isLastPage and isBookPage after each move. The public fields setting and level are
 * read by implementations when laying out and drawing.
 */
package com.zalvalia.readhelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zalvalia.entities.ReadSettingEntity;

import java.io.IOException;

/**
 * Lays out one chapter file into pages. Positions are character offsets into the chapter text,
 * progress runs from 0 to 100.
 */
public abstract class PageFactory {
	/**
	 * Implementations read fonts, margins and colours from this object; initSetting is what makes
	 * a changed setting take effect.
	 */
	public ReadSettingEntity setting;
	// 电量 0-100
	public int level;

	public abstract void setBookName(String bookName);

	public abstract void setAuthor(String author);

	public abstract void setChapterName(String chapterName);

	public abstract void setFirstChapter(boolean isFirstChapter);

	public abstract void setSbarHeight(int sbarHeight);

	public abstract void openBook(String path) throws IOException;

	public abstract void setBeginPos(int pos);

	public abstract int getBeginPostion();

	/**
	 * 回到章节开头；isBookPage 为 true 且是第一章时显示书名页
	 */
	public abstract void reset(boolean isBookPage);

	/**
	 * 定位到章节最后一页
	 */
	public abstract void preChapter() throws IOException;

	public abstract void nextPage() throws IOException;

	public abstract void prePage() throws IOException;

	public abstract boolean isLastPage();

	public abstract boolean isFirstPage();

	public abstract boolean isBookPage();

	public abstract void onDrawText(Canvas canvas);

	public abstract Bitmap getBg();

	/**
	 * 重新读取设置，保留当前位置
	 */
	public abstract void initSetting();

	public abstract void setProgress(int progress);

	/**
	 * getProgress reports where the current page starts as a whole percent, while nprogress
	 * reports where it ends as a float.
	 */
	public abstract int getProgress();

	public abstract float nprogress();

	public abstract void recycleBitmap();
}
