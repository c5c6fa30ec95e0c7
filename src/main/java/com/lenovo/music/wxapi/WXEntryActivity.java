/*
 * Receives a WeChat SDK callback intent, handles its one response and then closes. A login
 * response with errCode 0 is rebroadcast locally with its auth code. A share response is decoded
 * from its transaction string and handled by error code. For "common_share" shares, each handled
 * error code and every success end in commonShareCallback.
 */
package com.lenovo.music.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lenovo.music.R;
import com.netease.cloudmusic.activity.EmbedBrowserActivity;
import com.netease.cloudmusic.module.g.g;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.bp;
import com.netease.cloudmusic.i_2;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity
  extends Activity
{
  /**
   * Receivers read the auth code under this key, but onResp writes the literal "auth_code" rather
   * than this constant.
   */
  public static final String EXTRA_AUTH_CODE = "auth_code";
  /**
   * Separates the share transaction fields. onResp splits on the same literal, and String.split
   * reads it as a regex, which has no special characters here.
   */
  public static final String TRANSACTION_SEPARATOR = "#sep#";
  
  /**
   * Acts only when the action is "common_share" and callbackType is -2. Any other pair does
   * nothing, including -1.
   */
  final void commonShareCallback(String action, int callbackType)
  {
    if (("common_share".equals(action)) && (callbackType == -2)) {
      EmbedBrowserActivity.a(this);
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The handler's onReq is empty, so incoming requests have no effect and only responses do.
    WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).handleIntent(getIntent(), new IWXAPIEventHandler()
    {
      public void onReq(BaseReq req) {}
      
      public void onResp(BaseResp resp)
      {
        int type = resp.getType();
        if (type == 1)
        {
          // Login authorization result
          SendAuth.Resp authResp = (SendAuth.Resp)resp;
          if (authResp.errCode == 0)
          {
            Intent intent = new Intent("cloudmusic.broadcast.action.WX_LOGIN");
            intent.putExtra("auth_code", authResp.code);
            LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(intent);
          }
        }
        else if (type == 2)
        {
          // Share result; the transaction carries the share context joined by the separator
          String[] parts = resp.transaction.split("#sep#");
          // A transaction with fewer than six fields is dropped silently. A non-numeric field 1, 2
          // or 3 makes parseInt or parseLong throw.
          if ((parts != null) && (parts.length >= 6))
          {
            String action = parts[0];
            int mode = Integer.parseInt(parts[1]);
            int callbackType = Integer.parseInt(parts[2]);
            long resourceId = Long.parseLong(parts[3]);
            // The text "null" marks a missing extra. For example,
            // "share#sep#0#sep#3#sep#42#sep#null#sep#x" gives resourceId 42 and logExtra null.
            String logExtra = "null".equals(parts[4]) ? null : parts[4];
            // Codes -5, -4, -3 and -1 each pass their own string resource to i_2.a first. Any
            // other nonzero code, such as -2, does nothing.
            switch (resp.errCode)
            {
            case -5: 
              i_2.a(WXEntryActivity.this, R.string.shareUnsupport);
              WXEntryActivity.this.commonShareCallback(action, callbackType);
              break;
            case -4: 
              i_2.a(WXEntryActivity.this, R.string.shareAuthDenied);
              WXEntryActivity.this.commonShareCallback(action, callbackType);
              break;
            case -3: 
              i_2.a(WXEntryActivity.this, R.string.sendFailed);
              WXEntryActivity.this.commonShareCallback(action, callbackType);
              break;
            case -1: 
              i_2.a(WXEntryActivity.this, R.string.shareCommError);
              WXEntryActivity.this.commonShareCallback(action, callbackType);
              break;
            case 0: 
              if ("common_share".equals(action))
              {
                if (callbackType == -1)
                {
                  // json_type gets 9 when mode is 2 and 8 otherwise.
                  if (mode == 2) {
                    bp.a("tasteTestShareSuc", WXEntryActivity.this.getString(R.string.json_type, Integer.valueOf(9)));
                  } else {
                    bp.a("tasteTestShareSuc", WXEntryActivity.this.getString(R.string.json_type, Integer.valueOf(8)));
                  }
                }
                WXEntryActivity.this.commonShareCallback(action, callbackType);
                // This break stops "common_share" from reaching the "share" branch.
                break;
              }
              if ("share".equals(action))
              {
                NeteaseMusicUtils.a(callbackType, resourceId);
                g.a(3, 0L, logExtra);
              }
              break;
            default: 
              break;
            }
          }
        }
      }
    });
    // The activity finishes on every path once handleIntent returns.
    finish();
  }
}
