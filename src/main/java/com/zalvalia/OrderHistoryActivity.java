/*
 * Lists the user's subscription orders page by page through PagedListActivity. The server's result
 * is itself the list of AppOrderHistory rows, each showing book, chapter, order kind, price and
 * date.
 */
package com.zalvalia;

import com.zalvalia.adapter.CommonAdapter;
import com.zalvalia.adapter.ViewHolder;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppOrderHistory;

import java.util.List;

/**
 * 我的订阅
 */
public class OrderHistoryActivity extends PagedListActivity<AppOrderHistory> {

	@Override
	protected int getContentView() {
		return R.layout.activity_order_history;
	}

	@Override
	protected Object loadPage(int uId, int page, int pageSize) {
		return UserUtils.getOrderHistory(uId, page, pageSize);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<AppOrderHistory> getList(Object data) {
		// Unchecked cast; PagedListActivity calls this only after ruling out null and ZheStatus.
		return (List<AppOrderHistory>) data;
	}

	@Override
	protected CommonAdapter<AppOrderHistory> createAdapter() {
		return new CommonAdapter<AppOrderHistory>(this, R.layout.order_history_item) {
			@Override
			public void convert(ViewHolder holder, AppOrderHistory item, int position) {
				holder.setText(R.id.tvName, item.BookName);
				holder.setText(R.id.tvInfo, item.ChapterName);
				// Type 1 shows the per-chapter label; any other value shows the full-book label.
				holder.setText(R.id.type, getString(item.Type == 1 ? R.string.order_type_chapter
						: R.string.order_type_full));
				// The price is formatted through the money string resource.
				holder.setText(R.id.money, getString(R.string.money, item.Price));
				holder.setText(R.id.tvDate, item.CreateDate);
			}
		};
	}
}
