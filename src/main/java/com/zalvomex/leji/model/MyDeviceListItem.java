/*
 * Serializable summary of one device. A nested wrapper carries a list of these summaries with a
 * result code and message.
 */
package com.zalvomex.leji.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MyDeviceListItem implements Serializable {
	public String name;
	public String hardwareCode;
	public String hardwareId;
	public String snapImage;
	
	public class MyDeviceListRequest implements Serializable
	{
		public int result;
		public String msg;
		public ArrayList<MyDeviceListItem> data;
	}
}
