package com.zalvomex.leji.convenientbannerdemo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * ViewHolder，通过createView创建View，UpdateUI更新UI，需要自行实现
 * ViewHolder, Through createView to create View, UpdateUI update UI, need to implement
 */
public interface Holder<T> {
	/**
	 * Builds a page view once; UpdateUI then fills it for each position.
	 */
	View createView(Context context);

	void UpdateUI(Context context, int position, T data);
}
