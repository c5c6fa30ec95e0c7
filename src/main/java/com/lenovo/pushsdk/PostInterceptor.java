package com.lenovo.pushsdk;

import android.os.Bundle;

/**
 * May stop a command before it is posted to the service; true stops it.
 */
interface PostInterceptor {
	boolean intercept(int what, Bundle param);
}
