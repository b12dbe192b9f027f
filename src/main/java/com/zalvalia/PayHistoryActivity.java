/*
 * Lists the user's recharge records page by page through PagedListActivity. The server's result is
 * the list itself, and each row shows the record kind, amount and date.
 */
package com.zalvalia;

import com.zalvalia.adapter.CommonAdapter;
import com.zalvalia.adapter.ViewHolder;
import com.zalvalia.comp.UserUtils;
import com.zalvalia.entities.AppPayHistory;

import java.util.List;

/**
 * 充值记录
 */
public class PayHistoryActivity extends PagedListActivity<AppPayHistory> {

	@Override
	protected int getContentView() {
		return R.layout.activity_pay_history;
	}

	@Override
	protected Object loadPage(int uId, int page, int pageSize) {
		return UserUtils.getPayHistory(uId, page, pageSize);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<AppPayHistory> getList(Object data) {
		// Unchecked cast; PagedListActivity calls this only after ruling out null and ZheStatus.
		return (List<AppPayHistory>) data;
	}

	@Override
	protected CommonAdapter<AppPayHistory> createAdapter() {
		return new CommonAdapter<AppPayHistory>(this, R.layout.pay_history_item) {
			@Override
			public void convert(ViewHolder holder, AppPayHistory item, int position) {
				holder.setText(R.id.type, getString(item.Type == 1 ? R.string.pay_history_pay
						: item.Type == 2 ? R.string.pay_history_give : R.string.pay_history_paybao));
				holder.setText(R.id.money, getString(R.string.money, item.Money));
				holder.setText(R.id.tvDate, item.CreateDate);
			}
		};
	}
}
