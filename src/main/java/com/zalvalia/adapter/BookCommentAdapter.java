/*
 * Fills comment rows with the head image, author, date, text and like count. The like-count view
 * is tagged with the row position and given the listener passed in, so one listener serves every
 * row and finds its item from the tag.
 */
package com.zalvalia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvalia.R;
import com.zalvalia.entities.AppCommentDetail;

/**
 * Comment rows. A tap on the like count goes to the listener with the row's position as the tag.
 */
public class BookCommentAdapter extends CommonAdapter<AppCommentDetail> {
	private View.OnClickListener listener;
	/**
	 * Shared by all rows: a missing or failing URL shows the default head image.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_img_gg)
			.showImageOnFail(R.drawable.user_img_gg).build();

	public BookCommentAdapter(Context context, View.OnClickListener listener) {
		super(context, R.layout.book_comment_item);
		this.listener = listener;
	}

	@Override
	public void convert(ViewHolder holder, AppCommentDetail item, int position) {
		ImageLoader.getInstance().displayImage(item.LogoUrl, (ImageView) holder.getView(R.id.headportrait), options);
		holder.setText(R.id.commentAuthor, item.NickName);
		holder.setText(R.id.commentDate, item.CreateDate);
		holder.setText(R.id.commentDetail, item.Content);
		// setText returns the view it filled, which is reused here for the tag and the listener.
		View commends = holder.setText(R.id.tvCommends, String.valueOf(item.AgreeTotal));
		// The tag is set again on every bind, because a recycled view would otherwise carry an
		// earlier row's position.
		commends.setTag(position);
		commends.setOnClickListener(listener);
	}
}
