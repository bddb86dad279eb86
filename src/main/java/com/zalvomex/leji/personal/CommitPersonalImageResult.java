/*
 * Image upload reply: result code, message, and the returned headImage value.
 */
package com.zalvomex.leji.personal;

public class CommitPersonalImageResult {
	public int result;
    public String msg;
    public CommitPersonalImageInfo data;
    
	public class CommitPersonalImageInfo {
		public String headImage;
	}

}
