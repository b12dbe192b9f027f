/*
 * Binds feedback_item rows from AppFeedBackItem. The message and its date are always shown; the
 * reply block appears only when Confirm has text.
 */
package com.zalvalia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zalvalia.R;
import com.zalvalia.entities.AppFeedBackItem;

/**
 * Feedback rows; the editors' reply shows only once the feedback is answered.
 */
public class FeedBackAdapter extends CommonAdapter<AppFeedBackItem> {
	public FeedBackAdapter(Context context, View.OnClickListener listener) {
		super(context, R.layout.feedback_item);
	}

	@Override
	public void convert(ViewHolder holder, AppFeedBackItem item, int position) {
		holder.setText(R.id.txtDetail, item.Detail);
		holder.setText(R.id.txtCreateDate, item.CreateDate);
		// Both branches set visibility because rows are recycled; otherwise a row reused from an
		// answered item would keep showing its old reply.
		if (TextUtils.isEmpty(item.Confirm)) {
			holder.getView(R.id.relConfirm).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.relConfirm).setVisibility(View.VISIBLE);
			holder.setText(R.id.txtConfirm, item.Confirm);
			holder.setText(R.id.txtConfirmDate, item.ConfirmDate);
		}
	}
}
