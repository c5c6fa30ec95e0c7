/*
 * Runs an account login on a background AsyncTask and reports each stage to the caller's Handler
 * as Message codes from 2000 to 2007. In one-key mode it fetches one-key data from the server and
 * sends the SMS it describes. It then polls the server once a second for the register result,
 * until a CountDownTimer flags a timeout or cancel() is called. On success it logs in with the
 * returned username and the one-key password. In the other mode it logs in directly with the
 * constructor's username and password. Both paths end in doLogin, and the canceled and timedOut
 * flags are shared between the caller's thread, the timer callback and the worker thread.
 */
package com.lenovo.lsf.lenovoid.userauth.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.bind.LoginInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.OneKeyInfo;
import com.lenovo.lsf.lenovoid.util.TelephonyUtils;

public class OneKeyLogin extends LoginBase {
    
    /**
     * Current background task; it is null before start and after cancel, which is how cancel tells
     * whether there is anything to stop.
     */
    private OneKeyRegisterTask registerTask;
    
    private Context context;
    /**
     * Milliseconds: the constructor receives seconds and multiplies by 1000, so 60 becomes 60000.
     */
    private long timeLimit;
    private boolean oneKeyMode;
    private Handler handler;
    
    private String username;
    private String password;
    /**
     * Message from a code-0 register reply (params[1]); when it is set, a successful login posts
     * it as event 2002.
     */
    private String notification;
    private String realmId;
    /**
     * Written by cancel() and read on the worker thread, hence volatile; while it is true,
     * postResult and postLoginResult drop their messages.
     */
    private volatile boolean canceled;
    /**
     * Set by the timer's onFinish; the poll loop exits on it and then posts 2003.
     */
    private volatile boolean timedOut;
    private String loginType;

    private CountDownTimer timer;
    /**
     * Set when the task begins; doLogin reports the whole duration of the run from it.
     */
    private long startTime;
    /**
     * One-key data from the server: it gives the send check, the poll query and the password used
     * after registering, and the SMS helpers also read it.
     */
    private OneKeyInfo oneKeyInfo;
    
    private String packageName;
    private String appSign;
    
    /**
     * timelimit is in seconds. rid may be null, in which case doLogin skips the app ticket and
     * posts a null one.
     */
    public OneKeyLogin(Context context, Handler h, String un, String pwd, long timelimit, String rid, String type,
            String packagename, String appSign) {
        this.loginType = type;
        this.context = context;
        this.handler = h;
        this.username = un;
        this.password = pwd;
        this.realmId = rid;
        this.packageName = packagename;
        this.appSign = appSign;
        this.timeLimit = timelimit;
        this.timeLimit *= 1000;
        Logger.debug("Onekey", "[apk onekey background] limitTime:" + timelimit);        
    }
    
    /**
     * Starts one key register or auto login.
     * 
     * @param oneKeyMode   True if one key register, or auto login
     */
    public void start(boolean oneKeyMode) {
        // Total time and interval are both timeLimit, so only onFinish matters. The timer is
        // started only inside pollRegisterResult, so a direct login never times out.
        timer = new CountDownTimer(timeLimit, timeLimit) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                timedOut = true;
            }
            
        };
        // Reset so that a restart after cancel() posts results again.
        canceled = false;
        this.oneKeyMode = oneKeyMode;
        
        // A fresh task is built on every call, since an AsyncTask instance can run only once.
        registerTask = new OneKeyRegisterTask();
        registerTask.execute();
    }
    
    /**
     * cancel(true) interrupts the worker, so a Thread.sleep in the poll loop throws and lands in
     * its catch; that catch's error post is then dropped because canceled is already true. The SMS
     * receiver is unregistered even when no task was running.
     */
    public void cancel() {
        if (registerTask != null) {
            canceled = true;
            registerTask.cancel(true);
            registerTask = null;
            Logger.debug("Onekey", "user canceld");
        }
        
        unregisterSmsReceiver();
    }
    
    /**
     * params is the colon-split register reply with at least four fields. params[0] is the
     * username, and params[3] equal to "0" turns remembering off. The password comes from
     * the one-key info the server gave at the start, not from params.
     */
    private void loginAfterRegister(String params[]) {
        postResult(2004, "start login");
        
        String tmpUsername = params[0];
        String tmpPassword = oneKeyInfo.getPassword();
        boolean tmpRemember = true;
        // Example: the reply "alice:hi:0:0" turns remembering off, while "1" or any other value in
        // the fourth field keeps it on.
        if (params[3] != null && params[3].equalsIgnoreCase("0")) {
            tmpRemember = false;
        }
        
        // Stores the registered username in system settings under a fixed key before the login
        // starts.
        Settings.System.putString(context.getContentResolver(),
                "lenovo_phone_number_tag", tmpUsername);
        
        doLogin(tmpRemember, true, tmpUsername, tmpPassword);
    }
    
    /**
     * tmpXuanzang only picks the failure event, 2006 on the one-key path and 2001 on direct login.
     * This runs on the worker thread because it blocks on network calls.
     */
    private void doLogin(boolean tmpRemember, boolean tmpXuanzang, String tmpUsername, String tmpPassword) {
        long getTgtTime = System.currentTimeMillis();
        LoginInfo loginInfo = NormalSingleUserAuthHelper.loginAndAddAccount(context,
                tmpUsername, tmpPassword, true, tmpXuanzang, realmId);
         
        String errorMsg = loginInfo.getResultData();
        // A USS code as the result data means the login failed, and that code is posted as the
        // error text.
        if (AppUtils.isUssCode(errorMsg)) {
            if (tmpXuanzang) {
                postResult(2006, errorMsg);
            } else {
                postResult(2001, errorMsg);
            }
            long getTgtTime_takes_fail = System.currentTimeMillis() - getTgtTime;
            Logger.debug("Onekey", "step3#time#fail" + getTgtTime_takes_fail);
            // Durations go to analytics in whole seconds, truncated, so 2500 ms is sent as 2.
            AnalyticsHelper.trackEvent("lenovoid_login", "clk_login_onekey_gettgt_time",
                    "clk_login_onekey_gettgt_time_fail", (int)(getTgtTime_takes_fail / 1000), new ParamMap());
        } else {
            // Stopping the timer here keeps a late onFinish from flagging a timeout after the
            // login has already succeeded.
            if (null != timer) {
                timer.cancel();
                timer = null;
                timedOut = false;
            }
            
            long getTgtTime_takes_suss = System.currentTimeMillis() - getTgtTime;
            Logger.debug("Onekey", "step3#time#suss:" + getTgtTime_takes_suss);
            AnalyticsHelper.trackEvent("lenovoid_login", "clk_login_onekey_gettgt_time",
                    "clk_login_onekey_gettgt_time_suss", (int)(getTgtTime_takes_suss / 1000), new ParamMap());
            
            long ONEKEY_SUSS_TIME = System.currentTimeMillis() - startTime;
            Logger.debug("Onekey", "step all#suss:" + ONEKEY_SUSS_TIME);
            AnalyticsHelper.trackEvent("lenovoid_login", "onekey_suss_time",
                    "onekey_suss_time", (int)(ONEKEY_SUSS_TIME / 1000), new ParamMap());

            // Posted even after cancel, unlike the messages sent through postResult.
            postSavedUsername(tmpUsername);
            if (!tmpRemember) {
                // When remembering is off, the password is stored as user data under "onkey" for
                // this account.
                AccountStore.getInstance().saveUserData(context, "LenovoUser", "onkey", tmpPassword,
                        UserAuthHelper.getAccountByName(context, tmpUsername));
            }
            if (null != notification) {
                Logger.debug("Onekey", "[apk onekey background] ONEKEY_SHOWNOTIFICATION");
                postResult(2002, notification);
            }
            
            if (null != realmId) {
                long getStTime = System.currentTimeMillis();
                String tmpName = tmpUsername;
                // The ticket is requested for the account name the server returned, while the
                // cache below keeps the name used to log in.
                String st = NormalSingleUserAuthHelper.getAppTicket(context, realmId,
                        loginInfo.getUsername(), null, packageName, appSign);
                Logger.debug("Onekey", "[apk onekey background] ##st## received");
                
                // A USS code here means the ticket failed even though the login succeeded; 2001 is
                // posted and no 2000 follows.
                if (AppUtils.isUssCode(st)) {
                    Logger.debug("Onekey", "[apk onekey background] st USS:" + st);
                    postResult(2001, st);
                } else {
                    AccountStore.getInstance().saveUserData(context, "DataCache",
                            "UserName", tmpName, null);
                    Logger.debug("Onekey", "[apk onekey background] st finishLogin");
                    postLoginResult(tmpUsername, st);
                }
                
                Logger.debug("Onekey", "getStTime == " + (System.currentTimeMillis() - getStTime));
            } else {
                Logger.error("Onekey", "rid = null");
                // Without a realm id the login still counts as finished, and event 2000 carries a
                // null ticket.
                AccountStore.getInstance().saveUserData(context, "DataCache",
                        "UserName", tmpUsername, null);
                postLoginResult(tmpUsername, null);
                Logger.debug("Onekey", "getTgtTime == " + (System.currentTimeMillis() - getTgtTime));
            }
        }      
    }
    
    /**
     * Drops the message once cancel() has run; msg becomes Message.obj.
     */
    private void postResult(int event, String msg) {
        if (!canceled) {
            Message message = handler.obtainMessage();
            message.what = event;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }
    
    /**
     * Event 2000, the final success, carries a LoginResult as obj and is also dropped after
     * cancel.
     */
    private void postLoginResult(String username, String st) {
        if (!canceled) {
            LoginResult result = new LoginResult();
            result.serviceTicket = st;
            result.userName = username;
            Message message = handler.obtainMessage();
            message.what = 2000;
            message.obj = result;
            
            handler.sendMessage(message);
        }
    }
    
    /**
     * Event 2005, sent without the canceled check.
     */
    private void postSavedUsername(String username) {
        Message message = handler.obtainMessage();
        message.what = 2005;
        message.obj = username;
        
        handler.sendMessage(message);
    }
    
    /**
     * Event 2007 has no payload and no canceled check, and it is sent only for a code-0 register
     * reply, before the login starts.
     */
    private void postRegisterDone() {
        Message message = handler.obtainMessage();
        message.what = 2007;
        
        handler.sendMessage(message);
    }
    
    private SmsSendReceiver smsReceiver;
    
    private void registerSmsReceiver() {
        // Registered just before the SMS goes out, so that the SMS_SEND_ACTION send-result
        // broadcast reaches SmsSendReceiver.
        smsReceiver = new SmsSendReceiver();
        IntentFilter iFilter = new IntentFilter("SMS_SEND_ACTION");
        this.context.registerReceiver(smsReceiver, iFilter);
    }
    
    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            // Exceptions from unregistering, such as for a receiver that is no longer registered,
            // are ignored; nulling the field makes later calls do nothing.
            try {
                context.unregisterReceiver(smsReceiver);
            } catch (Exception e) {
            }
            
            smsReceiver = null;
        }
    }
    
    /**
     * Handles one send-result broadcast: any result code other than RESULT_OK triggers a second
     * attempt through the multi-SIM helper, and the receiver unregisters itself either way.
     */
    private class SmsSendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != context && null != intent) {
                int retCode = getResultCode();
                
                Logger.debug("Onekey", "send msg to SmsService retCode = " + retCode);
                
                String action = intent.getAction();
                if ("SMS_SEND_ACTION".equals(action)) {
                    if (retCode != Activity.RESULT_OK) {
                        Logger.debug("Onekey", "send msg to SmsService failed(error is !" + retCode + ")");
                        
                        // try multi sms send;
                        TelephonyUtils.sendMultiSimSmsByInfo(OneKeyLogin.this.context, oneKeyInfo);
                    }
                    
                    unregisterSmsReceiver();
                }
            }
        }
    }
    
    /**
     * doInBackground returns null in every case, so onLoginFinished always receives null; all
     * results go out through the Handler instead.
     */
    class OneKeyRegisterTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            startTime = System.currentTimeMillis();
            
            if (oneKeyMode) {
                fetchOneKeyInfo();
                pollRegisterResult();
            } else {
                doLogin(true, false, username, password);
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onLoginFinished(result);
        }
        
        /**
         * Blocks on the server call; a null result is treated by pollRegisterResult as a
         * connection error.
         */
        private void fetchOneKeyInfo() {
            long onkeyPreTimeTakes_temp = System.currentTimeMillis();
            oneKeyInfo = LenovoIdServerApi.getOneKeyRegisterDataNew(context.getApplicationContext());
            long onkeyPreTimeTakes = System.currentTimeMillis() - onkeyPreTimeTakes_temp;
            Logger.debug("Onekey", "step1#time:" + onkeyPreTimeTakes);
            AnalyticsHelper.trackEvent("lenovoid_login", "clk_login_onekey_pre_reg_time",
                    "clk_login_onekey_pre_reg_time", (int) (onkeyPreTimeTakes / 1000), new ParamMap());
        }
        
        private void pollRegisterResult() {
            // Cleared so that a notification from an earlier run is not posted again.
            notification = null;
            
            // For the auto and native login types, adds one to the value from
            // AppUtils.getSettingsFlag and writes it to system settings under the current date
            // tag.
            if ("auto".equals(loginType) || "native".equals(loginType)) {
                int t = AppUtils.getSettingsFlag(context);
                ContentResolver cr = context.getContentResolver();
                String dateTag =  AppUtils.getDateTag();
                t += 1;
                Settings.System.putInt(cr, dateTag, t);
            }
            
            try {
                // Started before the null check, so the timer runs even when the fetch failed.
                timer.start();
                
                Logger.debug("Onekey", " startOneKeyRegisterProgress: oneKeyInfo == " + oneKeyInfo);
                if (oneKeyInfo == null) {
                    postResult(2006, "error connect server");
                } else {
                    if (oneKeyInfo.isSendable()) {
                        long onekeyRegTimeTakes;
                        long onekeyRegTimeTemp = System.currentTimeMillis();
                        
                        registerSmsReceiver();
                        TelephonyUtils.sendSmsByInfo(context, oneKeyInfo);
                        // Reset right before polling so that the loop starts with a clear flag.
                        timedOut = false;
                        // Each pass sleeps one second and polls; it then keeps waiting, logs in
                        // and returns, or posts 2006 and leaves.
                        while (!timedOut && !canceled) {
                            Thread.sleep(1000);
                            
                            String result = LenovoIdServerApi.getOneKeyRegisterResultNew(
                                    context.getApplicationContext(), oneKeyInfo.getQueryMessage());
                            // USS-0-1 keeps polling, while any other USS-0 code ends the run with
                            // 2006.
                            if (result.startsWith("USS-0")) {
                                Logger.error("Onekey", "getOneKeyRegisterResultNew failed : " + result);
                                if ("USS-0-1".equals(result)) {
                                    continue;
                                } else {
                                    postResult(2006, result);
                                    break;
                                }
                            }
                            
                            // The reply is colon-separated with the status code in the third
                            // field, so "alice:hi:0:1" gives code 0. A non-numeric code throws
                            // NumberFormatException, which the catch below reports as "error
                            // data".
                            String params[] = result.split(":");
                            if (params != null && params.length >= 4) {
                                int code = Integer.valueOf(params[2]);
                                switch (code) { 
                                // -1: retry, 0/1/2: registered, -2: failed at server
                                case -1:
                                    // This break leaves only the switch, so the loop waits a
                                    // second and polls again; unknown codes in default do the
                                    // same.
                                    Logger.debug("Onekey", "retry 1s later");
                                    break;
                                case 1:
                                case 2:
                                    onekeyRegTimeTakes = System.currentTimeMillis() - onekeyRegTimeTemp;
                                    Logger.debug("Onekey", "step2#time#success:" + onekeyRegTimeTakes);
                                    AnalyticsHelper.trackEvent("lenovoid_login", "clk_login_onekey_sms_time",
                                            "clk_login_onekey_sms_time_suss", (int) (onekeyRegTimeTakes / 1000),
                                            new ParamMap());
                                    // Codes 1 and 2 log in directly; only code 0 stores a
                                    // notification and posts 2007 first.
                                    loginAfterRegister(params);
                                    return;
                                case 0:
                                    notification = params[1];

                                    onekeyRegTimeTakes = System.currentTimeMillis() - onekeyRegTimeTemp;
                                    Logger.debug("Onekey", "step2#time#success:" + onekeyRegTimeTakes);
                                    AnalyticsHelper.trackEvent("lenovoid_login", "clk_login_onekey_sms_time",
                                            "clk_login_onekey_sms_reg_time_suss", (int) (onekeyRegTimeTakes / 1000),
                                            new ParamMap());

                                    postRegisterDone();
                                    loginAfterRegister(params);
                                    return;
                                case -2:
                                    long onekeyRegTimeTakes_fail = System.currentTimeMillis() - onekeyRegTimeTemp;
                                    Logger.debug("Onekey", "step2#time#fail:" + onekeyRegTimeTakes_fail);
                                    AnalyticsHelper.trackEvent("lenovoid_login", "clk_login_onekey_sms_time",
                                            "clk_login_onekey_sms_time_fail", (int) (onekeyRegTimeTakes_fail / 1000),
                                            new ParamMap());
                                    Logger.debug("Onekey", "register progress at server failed");
                                    postResult(2006, "register progress at server failed");
                                    return;
                                default:
                                    Logger.debug("Onekey", "getOneKeyRegisterResult=" + result);
                                    break;
                                }
                            } else {
                                postResult(2006, "error data");
                                break;
                            }
                        } // while
                        
                        // False when the loop ended through cancel or an error break, so 2003 goes
                        // out only on a real timeout.
                        if (timedOut) {
                            Logger.debug("Onekey", "getOneKeyRegisterResult time out");
                            postResult(2003, "time out");
                        }
                    } else {
                        // The server declined to send an SMS, and its error message goes out as
                        // 2006.
                        String errorMsg = oneKeyInfo.getErrorMessage();
                        Logger.debug("Onekey", "One Key Login: get key value from server error!--" + errorMsg);
                        postResult(2006, errorMsg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("Onekey", e.toString());
                postResult(2006, "error data");
            }
        }
        
        /**
         * Runs on the UI thread after doInBackground; it is empty here and can be overridden in a
         * subclass of the task.
         */
        protected void onLoginFinished(String errorMsg) {
            // Called in UI thread.
            
        }
    }
    
    /**
     * Payload of event 2000; serviceTicket is null when no realm id was set.
     */
    public class LoginResult {
        public String  serviceTicket;
        public String  userName;
    }
}
