/*
 * Callback run when a ConvenientBanner page is clicked, given its position.
 */
package com.zalvomex.leji.convenientbannerdemo.convenientbanner.listener;

/**
 * 点击ConvenientBanner的页面时回调，position为被点击的位置
 */
public interface OnItemClickListener {
	void onItemClick(int position);
}
