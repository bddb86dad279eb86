/*
 * Login reply holding a result code, a message, and data with user id, token and refresh token.
 */
package com.zalvomex.leji.model;

import java.io.Serializable;

public class NewLoginRequest implements Serializable {


	public class LoginData {
		public String userId;
		public String token;
        public String refreshToken;
    }

	public int result;
	public String msg;
	public LoginData data;
}
