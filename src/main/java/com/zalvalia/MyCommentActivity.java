/*
 * Lists the signed-in user's comments page by page through PagedListActivity. loadPage calls
 * UserUtils.getMyComment, getList takes commentList from the AppComment that call returns, and
 * each row shows the book name, text and date.
 */
package com.zalvalia;

import com.zalvalia.adapter.CommonAdapter;
import com.zalvalia.adapter.ViewHolder;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppComment;
import com.zalvalia.entities.AppCommentDetail;

import java.util.List;

/**
 * 我的评论
 */
public class MyCommentActivity extends PagedListActivity<AppCommentDetail> {

	@Override
	protected int getContentView() {
		return R.layout.activity_my_comment;
	}

	@Override
	protected Object loadPage(int uId, int page, int pageSize) {
		return UserUtils.getMyComment(uId, page, pageSize);
	}

	@Override
	protected List<AppCommentDetail> getList(Object data) {
		// The cast assumes the result is an AppComment. PagedListActivity calls this only after
		// ruling out null and ZheStatus.
		return ((AppComment) data).commentList;
	}

	@Override
	protected CommonAdapter<AppCommentDetail> createAdapter() {
		return new CommonAdapter<AppCommentDetail>(this, R.layout.my_comment_item) {
			@Override
			public void convert(ViewHolder holder, AppCommentDetail item, int position) {
				holder.setText(R.id.tvName, item.BookName);
				holder.setText(R.id.commentDetail, item.Content);
				holder.setText(R.id.commentDate, item.CreateDate);
			}
		};
	}
}
