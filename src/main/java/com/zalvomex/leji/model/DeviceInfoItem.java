/*
 * Serializable device record with a name, hardware identifiers, a snapshot image and a gift list.
 * A nested wrapper pairs one record with a result code and message; both nested classes are inner
 * classes, tied to an outer instance.
 */
package com.zalvomex.leji.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceInfoItem implements Serializable{
	public String name;
	public String hardwareCode;
	public String hardwareId;
	public String snapImage;
	public ArrayList<GiftItem> gifList;
	public class GiftItem implements Serializable
	{
		public String description;
		public String gifImage;
		public int orderIndex;
	}
	public class DeviceInfoItemRequest implements Serializable
	{
		public int result;
		public String msg;
		public DeviceInfoItem data;
	}

}
