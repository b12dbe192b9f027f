/*
 * Renders book_list_img_item rows from AppBookDetail entries: the cover through the shared
 * ImageLoader, then name, author and introduction as text. One flag, set by showRank, decides
 * whether each row also shows its rank number.
 */
package com.zalvalia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvalia.R;
import com.zalvalia.entities.AppBookDetail;

/**
 * Book rows with cover, name, author and introduction; in rank mode each row shows its place.
 */
public class BookDetailListImgAdapter extends CommonAdapter<AppBookDetail> {
	/**
	 * Off by default, and nothing sets it back to false, so an adapter once in rank mode stays in
	 * it.
	 */
	private boolean isRank = false;

	public BookDetailListImgAdapter(Context context) {
		super(context, R.layout.book_list_img_item);
	}

	/**
	 * Does not notify the list, so rows already on screen change only when they are bound again.
	 */
	public void showRank() {
		isRank = true;
	}

	@Override
	public void convert(ViewHolder holder, AppBookDetail item, int position) {
		ImageLoader.getInstance().displayImage(item.getCoverUrl(), (ImageView) holder.getView(R.id.bookCover));
		holder.setText(R.id.bookName, item.getName());
		holder.setText(R.id.bookAuthor, item.getAuthor());
		holder.setText(R.id.bookDesc, item.getIntroduction());
		// The rank is the 1-based position, so position 2 shows 3; the text is set even when
		// hidden, and the TextView that setText returns lets visibility be set in the same
		// statement.
		holder.setText(R.id.tvRankNum, String.valueOf(position + 1)).setVisibility(isRank ? View.VISIBLE : View.GONE);
	}
}
