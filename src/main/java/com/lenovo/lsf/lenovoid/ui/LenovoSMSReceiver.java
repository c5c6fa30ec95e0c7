package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lsf.lenovoid.util.ResourceLookup;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LenovoSMSReceiver extends ContentObserver {
    private static final int SMS_RECEIVED = 1;
    private Uri uri = Uri.parse("content://sms/");
    private Context mContext;
    private Long curentTime;
    private ContentResolver contentResolver;

    private SmsVerifyCodeReceiver smsVerifyCodeReceiver;

    private MyHandler mHandler;

    public LenovoSMSReceiver(final Activity context, SmsVerifyCodeReceiver smsVerifyCodeReceiver) {
        super(new Handler(context.getMainLooper()));
        this.mContext = context;
        mHandler = new MyHandler(this);
        contentResolver = context.getContentResolver();
        contentResolver.registerContentObserver(uri, true, this);
        this.smsVerifyCodeReceiver = smsVerifyCodeReceiver;
        curentTime = System.currentTimeMillis();

    }

    public void unRegist() {
        contentResolver.unregisterContentObserver(this);
    }

    public void regist() {
        contentResolver.registerContentObserver(uri, true, this);
    }

    @Override
    public void onChange(final boolean selfChange) {
        mHandler.sendEmptyMessageDelayed(SMS_RECEIVED, 1000);
    }

    public String getVerifyCode() {
        String[] projection = new String[]{"_id", "address", "person", "body", "date", "type"};
        Cursor cusor = contentResolver.query(uri, projection, "type = 1 and read = 0", null, "date desc");
        if (cusor != null) {
            int smsbodyColumn = cusor.getColumnIndex("body");
            int dateColumn = cusor.getColumnIndex("date");
            while (cusor.moveToNext()) {
                if (mContext == null) {
                    break;
                }
                Long time = cusor.getLong(dateColumn);
                if (time >= (curentTime)) {
                    String sms = cusor.getString(smsbodyColumn);
                    if (sms.contains(mContext.getString(ResourceLookup.getResId(mContext, "string", "com_lenovo_lsf_lenovo_name"))) &&
                            sms.contains(mContext.getString(ResourceLookup.getResId(mContext, "string", "com_lenovo_lsf_register_string_verifycode_sms")))) {
                        String s = match(sms);
                        if (s != null) {
                            cusor.close();
                            return s;
                        }
                    }
                }

            }
            cusor.close();
        }
        return null;
    }

    private String match(final String sms) {
        Pattern regex = Pattern.compile("[^0-9]");
        Matcher matcher = regex.matcher(sms);
        if (!(matcher.replaceAll("").trim().equals(""))) {
            return matcher.replaceAll("").trim();
        } else {
            return null;
        }
    }

    private void processMessage() {
        String code = getVerifyCode();
        if (code != null) {
            smsVerifyCodeReceiver.onReceive(code);
        }

        unRegist();
    }

    private static class MyHandler extends Handler {
        private final WeakReference<LenovoSMSReceiver> mActivity;

        MyHandler(LenovoSMSReceiver service) {
            mActivity = new WeakReference<LenovoSMSReceiver>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            LenovoSMSReceiver activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case SMS_RECEIVED:
                        activity.processMessage();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public interface SmsVerifyCodeReceiver {
        void onReceive(String verifyCode);
    }
}
