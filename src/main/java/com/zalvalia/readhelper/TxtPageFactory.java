/*
 * Holds a whole chapter as one string with \r removed and pages it on demand. begin is the offset
 * where the current page starts; layout fills lines and end, the start of the next page, the first
 * time the page is needed after lines was cleared. Forward moves set begin to end. Backward moves
 * and jumps rebuild page starts from offset 0 with pageStartBefore, so the page breaks match a
 * forward walk. A title page can come before the first page of the first chapter, tracked by
 * bookPage. The paging and drawing methods synchronize on the factory.
 */
package com.zalvalia.readhelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalvalia.R;
import com.zalvalia.entities.ReadSettingEntity;
import com.zalvalia.utils.ImageUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Pages of a UTF-8 chapter file as FileHelper writes it; a line ending a paragraph keeps its "\n".
 */
public class TxtPageFactory extends PageFactory {
	private Context context;
	private int width;
	private int height;
	private int sbarHeight;
	private int visibleWidth;
	private int visibleHeight;
	private String content = "";
	private int begin;
	private int end;
	/**
	 * The current page's lines; an empty list means the page is not laid out yet, and clearing it
	 * forces a new layout.
	 */
	private List<String> lines = new ArrayList<String>();
	private boolean isFirst;
	private boolean isLast;
	private boolean firstChapter;
	private boolean bookPage;
	private String bookName = "";
	private String author = "";
	private String chapterName = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap bg;

	public TxtPageFactory(Context context, int width, int height, ReadSettingEntity setting, int sbarHeight) {
		this.context = context;
		this.width = width;
		this.height = height;
		this.setting = setting;
		this.sbarHeight = sbarHeight;
		initSetting();
	}

	@Override
	public void setBookName(String bookName) {
		this.bookName = bookName == null ? "" : bookName;
	}

	@Override
	public void setAuthor(String author) {
		this.author = author == null ? "" : author;
	}

	@Override
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	@Override
	public void setFirstChapter(boolean isFirstChapter) {
		firstChapter = isFirstChapter;
	}

	@Override
	public synchronized void setSbarHeight(int sbarHeight) {
		this.sbarHeight = sbarHeight;
	}

	@Override
	public synchronized void openBook(String path) throws IOException {
		File file = new File(path);
		// The file length is cast to int and the whole file is read in one go.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		// Removing \r leaves \n as the only paragraph break that layout looks for.
		content = new String(data, "UTF-8").replace("\r", "");
		reset(false);
	}

	@Override
	public synchronized void setBeginPos(int pos) {
		reset(false);
		// The position is clamped to the text length but not moved to a page start. Example:
		// length 5000 and pos 6000 give begin=5000.
		begin = Math.min(pos, content.length());
	}

	@Override
	public synchronized int getBeginPostion() {
		return begin;
	}

	@Override
	public synchronized void reset(boolean isBookPage) {
		begin = 0;
		end = 0;
		lines.clear();
		isFirst = false;
		isLast = false;
		// A title page appears only when it is requested and this is the first chapter.
		bookPage = isBookPage && firstChapter;
	}

	@Override
	public synchronized void preChapter() throws IOException {
		reset(false);
		// Finds the start of the last page by walking forward from offset 0 to the end of the
		// text.
		begin = pageStartBefore(content.length());
	}

	@Override
	public synchronized void nextPage() throws IOException {
		isFirst = false;
		// Leaving the title page keeps begin, so the next draw shows the first text page.
		if (bookPage) {
			bookPage = false;
			isLast = false;
			return;
		}
		layout();
		// On the last page, begin stays where it is and only isLast reports the end.
		if (end >= content.length()) {
			isLast = true;
			return;
		}
		isLast = false;
		begin = end;
		lines.clear();
	}

	@Override
	public synchronized void prePage() throws IOException {
		isLast = false;
		if (bookPage) {
			// From the title page, or from the first page of a chapter that has none, nothing
			// moves and isFirst is set.
			isFirst = true;
		} else if (begin <= 0) {
			// 第一章的第一页之前是书名页
			bookPage = firstChapter;
			isFirst = !firstChapter;
		} else {
			isFirst = false;
			// The new start is the last page start below the current begin, found by the same
			// forward walk.
			begin = pageStartBefore(begin);
			lines.clear();
		}
	}

	@Override
	public synchronized boolean isLastPage() {
		return isLast;
	}

	@Override
	public synchronized boolean isFirstPage() {
		return isFirst;
	}

	@Override
	public synchronized boolean isBookPage() {
		return bookPage;
	}

	/**
	 * 从 start 开始排一页，out 不为空时收集各行，返回下一页的开始位置
	 */
	private int layout(int start, List<String> out) {
		int fontSize = setting.getFontSize();
		int y = 0;
		int i = start;
		int len = content.length();
		// The first line is always taken (i == start), so each call advances even when
		// visibleHeight is smaller than one line. After that, a line is added while its font
		// height fits below the lines already placed.
		while (i < len && (i == start || y + fontSize <= visibleHeight)) {
			int pe = content.indexOf('\n', i);
			if (pe < 0) {
				pe = len;
			}
			// n is the number of characters that fit in visibleWidth, with at least 1 so that one
			// very wide character still advances. An empty paragraph (pe == i) gives n=0 and an
			// empty line.
			int n = pe > i ? Math.max(1, paint.breakText(content.substring(i, pe), true, visibleWidth, null)) : 0;
			String line = content.substring(i, i + n);
			i += n;
			y += fontSize + setting.getVerticalSpacing();
			// At a paragraph end, the \n is skipped and the line is marked with it. Example:
			// "ab\ncd" from 0 gives "ab\n" with i=3, then "cd\n" with i=5.
			if (i >= pe) {
				i = Math.min(pe + 1, len);
				y += setting.getEmptyLineHeight();
				line += "\n";
			}
			if (out != null) {
				out.add(line);
			}
		}
		return i;
	}

	private void layout() {
		// Skips the layout when lines are already present, so end keeps its cached value.
		if (lines.isEmpty()) {
			end = layout(begin, lines);
		}
	}

	/**
	 * Returns the last page start below pos. With pages at 0, 800 and 1600, pos 1600 gives 800 and
	 * pos 0 gives 0. The cost grows with the amount of text before pos.
	 */
	private int pageStartBefore(int pos) {
		int start = 0;
		for (int s = 0; s < pos && s < content.length(); s = layout(s, null)) {
			start = s;
		}
		return start;
	}

	@Override
	public synchronized void onDrawText(Canvas canvas) {
		canvas.drawBitmap(getBg(), 0, 0, null);
		int left = setting.getMarginWidth();
		if (bookPage) {
			Paint titlePaint = new Paint(paint);
			// The title is 1.5 times the body font size and is centred a third of the way down;
			// the author sits two font sizes below it.
			titlePaint.setTextSize(setting.getFontSize() * 3 / 2);
			canvas.drawText(bookName, (width - titlePaint.measureText(bookName)) / 2, height / 3, titlePaint);
			canvas.drawText(author, (width - paint.measureText(author)) / 2, height / 3 + setting.getFontSize() * 2, paint);
			return;
		}
		layout();
		canvas.drawText(chapterName, left, setting.getTopInfoMarginTop(), infoPaint);
		// y advances exactly as layout counted, by font size, spacing and empty-line height at
		// paragraph ends, so the drawn lines fill the height that layout measured.
		int y = setting.getMarginTop();
		for (String line : lines) {
			y += setting.getFontSize();
			canvas.drawText(line.replace("\n", ""), left, y, paint);
			y += setting.getVerticalSpacing();
			if (line.endsWith("\n")) {
				y += setting.getEmptyLineHeight();
			}
		}
		// The footer baseline sits above the status bar height and half the top-info margin.
		int bottom = height - sbarHeight - setting.getTopInfoMarginTop() / 2;
		canvas.drawText(String.format(Locale.CHINA, "%.1f%%", nprogress()), left, bottom, infoPaint);
		String info = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
		// Battery text is appended only when the setting is 0.
		if (setting.getBatteryDisplay() == 0) {
			info += "  电量" + level + "%";
		}
		canvas.drawText(info, width - left - infoPaint.measureText(info), bottom, infoPaint);
	}

	@Override
	public synchronized Bitmap getBg() {
		if (bg == null) {
			// Any value other than the bitmap drawable is read as a colour resource. If that
			// lookup fails, the drawable is used instead. The result is cached until initSetting
			// or recycleBitmap.
			if (setting.backgroudImage != R.drawable.reading_bg_4) {
				try {
					int color = context.getResources().getColor(setting.backgroudImage);
					bg = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
					bg.eraseColor(color);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
			if (bg == null) {
				bg = ImageUtil.getImageFromResource(context, R.drawable.reading_bg_4, width, height);
			}
		}
		return bg;
	}

	@Override
	public synchronized void initSetting() {
		paint.setTextSize(setting.getFontSize());
		paint.setColor(setting.getTextColor());
		infoPaint.setTextSize(setting.getInfoFontSize());
		infoPaint.setColor(setting.getInfoTextColor());
		// Margins come off both sides, and the status bar and the top and bottom margins come off
		// the height.
		visibleWidth = width - setting.getMarginWidth() * 2;
		visibleHeight = height - sbarHeight - setting.getMarginTop() - setting.getMarginBottom();
		// The background is rebuilt with the new setting on the next draw, and the current page is
		// laid out again at the same begin.
		bg = null;
		lines.clear();
	}

	@Override
	public synchronized void setProgress(int progress) {
		// Example: with a length of 5000 and progress 40, pos is 2000, and pageStartBefore(2001)
		// gives the start of the page that contains offset 2000.
		int pos = content.length() * progress / 100;
		reset(false);
		begin = pageStartBefore(pos + 1);
	}

	@Override
	public synchronized int getProgress() {
		// Truncates to a whole percent; for example, begin 1234 of 5000 gives 24.
		return content.isEmpty() ? 0 : begin * 100 / content.length();
	}

	/**
	 * 读到当前页末尾的百分比
	 */
	@Override
	public synchronized float nprogress() {
		layout();
		// Lays out the current page if needed; for example, end 2500 of 5000 gives 50.0.
		return content.isEmpty() ? 0 : end * 100f / content.length();
	}

	@Override
	public synchronized void recycleBitmap() {
		if (bg != null && !bg.isRecycled()) {
			bg.recycle();
		}
		bg = null;
	}
}
