/*
 * Version-check reply holding a result code and message, plus app id, latest version, download URL
 * and description.
 */
package com.zalvomex.leji.model;

import java.io.Serializable;

public class VersionRequest implements Serializable {
	public class VersionItem {
		public String apkId;
		public String latestApkVersion;
		public String downloadUrl;
		public String description;
	};
	public int result;
	public String msg;
	public VersionItem data;
}
