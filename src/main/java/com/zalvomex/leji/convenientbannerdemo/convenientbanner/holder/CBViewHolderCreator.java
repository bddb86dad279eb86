package com.zalvomex.leji.convenientbannerdemo.convenientbanner.holder;

/**
 * 创建Holder的接口，外部实现
 * Create Holder interface , external implementation
 */
public interface CBViewHolderCreator<Holder> {
	/**
	 * Returns an object of the type parameter, which shadows the Holder interface name.
	 */
	Holder createHolder();
}
