/*
 * Forwards show and dismiss unchanged to the wrapped loading box, which must be non-null when
 * either is called.
 */
package com.zalvalia.comp;

import com.ipaynow.plugin.view.IpaynowLoading;

/**
 * 支付加载框，交给插件自带的加载框显示
 */
public class MyLoading implements IpaynowLoading {
	private IpaynowLoading inner;

	public MyLoading(IpaynowLoading inner) {
		this.inner = inner;
	}

	@Override
	public void show() {
		inner.show();
	}

	@Override
	public void dismiss() {
		inner.dismiss();
	}
}
