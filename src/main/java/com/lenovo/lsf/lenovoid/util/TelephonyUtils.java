/*
 * Static telephony helpers: detecting airplane mode, sending a text message, and probing whether a
 * SIM identity can be read. Messages go through the default SmsManager or, by reflection, through
 * a multi-SIM manager class on slot 1. getImsi tries per-slot subscriber-id methods through
 * invokeTelephonyMethod, which first asks hasDeclaredMethod whether TelephonyManager declares the
 * name, and then falls back to the plain API. hasImei combines SIM state, getImsi for slots 0 and
 * 1, and a reflective multi-SIM utility. Failures in the reflective calls are swallowed and
 * surface only as null, false or a message that is not sent.
 */
package com.lenovo.lsf.lenovoid.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class TelephonyUtils {
    private static final String TAG = TelephonyUtils.class.getSimpleName();

    private TelephonyUtils() {
    }

    /**
     * Reads the airplane-mode value from system settings; a missing value counts as off.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Sends sendBody to the first number in numberSendList. An empty list makes get(0) throw, so
     * check info.isSendable() beforehand.
     */
    public static void sendSmsByInfo(Context context, OneKeyInfo info) {
        String msg = info.getSendBody();
        String number = info.getNumberSendList().get(0);
        sendSms(context, number, msg);
    }

    /**
     * Returns without sending when either argument is null or empty. After a send, the platform
     * fires sentIntent, which broadcasts action "SMS_SEND_ACTION"; no delivery-report intent is
     * registered.
     */
    public static void sendSms(Context context, String number, String msg) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(msg)) {
            Logger.error(TAG, "number or message is empty");
            return;
        }
        Logger.error(TAG, "send message");
        SmsManager smsManager = SmsManager.getDefault();
        PendingIntent sentIntent = null;
        Intent it = new Intent("SMS_SEND_ACTION");
        // Request code 1 with flags 0 means repeated calls get back the same PendingIntent for
        // this action.
        sentIntent = PendingIntent.getBroadcast(context, 1, it, 0);
        smsManager.sendTextMessage(number, null, msg, sentIntent, null);

    }

    /**
     * Works like sendSmsByInfo but routes through sendMultiSimSms.
     */
    public static void sendMultiSimSmsByInfo(Context context, OneKeyInfo info) {
        String msg = info.getSendBody();
        String number = info.getNumberSendList().get(0);
        sendMultiSimSms(context, number, msg);
    }

    /**
     * Looks up MSimSmsManager by name, calls its static getDefault, and invokes the
     * sendTextMessage variant that takes a trailing int slot. If the class or method does not
     * exist on the device, the exception is printed and nothing is sent.
     */
    public static void sendMultiSimSms(Context context, String number, String msg) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(msg)) {
            Logger.error(TAG, "number or message is empty");
            return;
        }
        Logger.error(TAG, "send message");
        try {
            Class classType = Class.forName("android.telephony.MSimSmsManager");
            Method methodGetDefault = classType.getMethod("getDefault");
            // getDefault is static, so invoke ignores the receiver passed here.
            Object obj = methodGetDefault.invoke(classType);
            Class[] parameterTypes = new Class[]{
                    String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, Integer.TYPE
            };
            Method method = classType.getMethod("sendTextMessage", parameterTypes);
            PendingIntent sentIntent = null;
            Intent it = new Intent("SMS_SEND_ACTION");
            sentIntent = PendingIntent.getBroadcast(context, 1, it, 0);
            //slotId=1 send message by sim card 2
            method.invoke(obj, number, null, msg, sentIntent, null, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tries getSubscriberId(int), then getSubscriberIdGemini(int) on TelephonyManager by
     * reflection, then the public no-argument getSubscriberId, moving on only while the result is
     * null or empty. The last fallback ignores slot, so it can return the default SIM's value for
     * either slot. Returns null when all three give nothing.
     */
    public static String getImsi(Context context, int slot) {
        TelephonyManager tm = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = null;
        try {
            imsi = (String) invokeTelephonyMethod(tm, "getSubscriberId", slot);
        } catch (Exception ex) {
            // can't get imsi, ignore
        }
        if (imsi == null || imsi.length() == 0) {
            try {
                imsi = (String) invokeTelephonyMethod(tm, "getSubscriberIdGemini", slot);
            } catch (Exception ex) {
                // can't get imsi, ignore
            }
        }
        if (imsi == null || imsi.length() == 0) {
            try {
                imsi = tm.getSubscriberId();
            } catch (Exception ex) {
                // can't get imsi, ignore
            }
        }
        return imsi;
    }

    /**
     * Returns true as soon as it finds any sign of a usable SIM: the default SIM is ready, getImsi
     * yields a non-empty value for slot 0 or 1, or the multi-SIM utility reports a ready slot with
     * a non-empty subscriber id. imei1 and imei2 hold subscriber ids, not device ids.
     */
    public static boolean hasImei(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return true;
        }

        String imei1 = getImsi(context, 0);
        String imei2 = getImsi(context, 1);
        if (!TextUtils.isEmpty(imei1) || !TextUtils.isEmpty(imei2)) {
            return true;
        }

        // If this reflective lookup yields null, the multi-SIM checks are skipped and the method
        // returns false.
        Object multiSIMUtils = ReflectUtil.invokeStaticMethod("android.provider.MultiSIMUtils",
                "getDefault", new Class[]{Context.class}, new Object[]{context});

        // -1 marks a slot whose state could not be read, so it never equals SIM_STATE_READY.
        int simstate1 = -1;
        int simstate2 = -1;
        if (multiSIMUtils != null) {

            try {
                Object obj = ReflectUtil.invokeMethod(multiSIMUtils, "getSimState",
                        new Class[]{int.class}, Integer.valueOf(0));
                if (obj != null) {
                    simstate1 = (Integer) obj;
                }
                obj = ReflectUtil.invokeMethod(multiSIMUtils, "getSimState",
                        new Class[]{int.class}, Integer.valueOf(1));
                if (obj != null) {
                    simstate2 = (Integer) obj;
                }
                Logger.debug(TAG, "SimState:::::" + simstate1 + "------" + simstate2);

                // Slot 1 is checked only when slot 0 is not ready, so a ready slot 0 with an empty
                // id returns false without trying slot 1.
                if (simstate1 == TelephonyManager.SIM_STATE_READY) {
                    imei1 = (String) ReflectUtil.invokeMethod(multiSIMUtils, "getSubscriberId",
                            new Class[]{int.class}, Integer.valueOf(0));
                    if (!TextUtils.isEmpty(imei1)) {
                        Logger.debug(TAG, "imei1----->" + imei1);
                        return true;
                    }
                } else if (simstate2 == TelephonyManager.SIM_STATE_READY) {
                    imei2 = (String) ReflectUtil.invokeMethod(multiSIMUtils, "getSubscriberId",
                            new Class[]{int.class}, Integer.valueOf(1));
                    if (imei2 != null && !imei2.equals("")) {
                        Logger.debug(TAG, "imei2----->" + imei2);
                        return true;
                    }
                }

            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Calls the one-int-argument overload of method on tm. Returns null when TelephonyManager
     * declares no method of that name, when no public int overload exists, or when the call
     * throws.
     */
    private static Object invokeTelephonyMethod(TelephonyManager tm, String method, int slot) {
        try {
            if (hasDeclaredMethod(TelephonyManager.class, method)) {
                Method m = tm.getClass().getMethod(method, int.class);
                return m.invoke(tm, slot);
            }
        } catch (Exception ex) {
            // invoke failed, ignore
        }
        return null;
    }

    /**
     * Matches by name only, ignoring parameter types. getDeclaredMethods covers only methods
     * declared directly on clazz, not inherited ones.
     */
    private static boolean hasDeclaredMethod(Class<?> clazz, String method) {
        try {
            Method[] methods = clazz.getDeclaredMethods();
            for (Method m : methods) {
                if (method.equals(m.getName())) {
                    return true;
                }
            }
        } catch (Exception ex) {
            // has no declared method, ignore
        }
        return false;
    }
}
