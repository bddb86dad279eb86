/*
 * Integer page states passed to switchView in the base activity and fragment; only 1, 2, 3 and 10
 * change any view there.
 */
package com.zalvomex.leji.utils;

public class UIConstValue {

	//显示界面设置常量
	public static final int SHOW_LOADING = 1;
	public static final int SHOW_CONTENT = 2;
	public static final int SHOW_NETWORK_FAIL = 3;
	public static final int SHOW_NO_CONTENT = 4;
	public static final int PAGINATION_SUCCEED = 5;
	public static final int PAGINATION_FAILED = 6;
	public static final int PAGINATION_END = 7;
	public static final int SHOW_NO_LOGIN = 8;
	public static final int SHOW_NO_CONCERN = 9;
	public static final int SHOW_NO_DATA = 10;
}
