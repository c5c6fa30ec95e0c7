// Stand-in for the QQ login SDK's callback (com.tencent.tauth.IUiListener), which no registry
// serves: the outcome of a QQ login.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
    void onComplete(JSONObject response);

    void onError(UiError e);

    void onCancel();
}
