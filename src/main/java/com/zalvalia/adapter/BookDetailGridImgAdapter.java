/*
 * Fills each grid cell of book_grid_img_item from one AppBookDetail. The shared ImageLoader
 * fetches the cover into bImg, and the name goes into bTxt.
 */
package com.zalvalia.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvalia.R;
import com.zalvalia.entities.AppBookDetail;

/**
 * Book cells with cover and name.
 */
public class BookDetailGridImgAdapter extends CommonAdapter<AppBookDetail> {

	/**
	 * The row is inflated by CommonAdapter and reused through ViewHolder, so convert only sets
	 * content.
	 */
	public BookDetailGridImgAdapter(Context context) {
		super(context, R.layout.book_grid_img_item);
	}

	@Override
	public void convert(ViewHolder holder, AppBookDetail item, int position) {
		ImageLoader.getInstance().displayImage(item.getCoverUrl(), (ImageView) holder.getView(R.id.bImg));
		holder.setText(R.id.bTxt, item.getName());
	}
}
