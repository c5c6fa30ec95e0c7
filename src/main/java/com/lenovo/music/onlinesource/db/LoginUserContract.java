/*
 * Column names and the content URI for the login-user table served by LoginUserProvider, matching
 * the columns its helper creates.
 */
package com.lenovo.music.onlinesource.db;

import android.net.Uri;

public class LoginUserContract {
	
	public static final String[] PROJECTION_COLUMNS = {
		"_id",
		"user_name",
		"verify_state",
		"avatar_big",
		"avatar_small",
		"login_state",
		"bind_state",
		"nick_name"
	};
	
	public static final Uri CONTENT_URI = Uri.parse("content://loginuser/user");
}
