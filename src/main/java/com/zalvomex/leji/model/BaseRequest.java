/*
 * Serializable reply holding a numeric result code and a message string.
 */
package com.zalvomex.leji.model;

import java.io.Serializable;

public class BaseRequest implements Serializable{
	public int result;
	public String msg;
}
