package com.lenovo.pushservice.message;

import android.content.Context;

/**
 * What the connection needs from the service: its context and the auth manager.
 */
public interface LPServiceContext {
	LPAuthManager getAuthManager();

	Context getContext();
}
