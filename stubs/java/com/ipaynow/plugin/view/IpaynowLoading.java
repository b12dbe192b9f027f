package com.ipaynow.plugin.view;

/**
 * Stand-in for the ipaynow payment plugin's loading indicator.
 */
public interface IpaynowLoading {
	void show();

	void dismiss();
}
