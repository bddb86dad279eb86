/*
 * Holds a user's phone number, nickname and head image, with a nested wrapper adding a result code
 * and message for the personal-info reply.
 */
package com.zalvomex.leji.signup;

import java.io.Serializable;

public class PersonalInfoItem implements Serializable {

	public static class PersonalInfoItemRequest implements Serializable {
		public int result;
		public String msg;
		public PersonalInfoItem data;

	}

	public String phoneNo;
	public String nickName;
	public String headImage;
}
