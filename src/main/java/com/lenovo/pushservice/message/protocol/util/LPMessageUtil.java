/*
 * Computes and checks message checksums, and packs values into maps keyed by field number. The
 * checksum is the MD5 hex of the body's MD5 hex, followed by the message id, the time and
 * SECRET_KEY. createCheckSum returns it and setCheckSum stores it on the message. validate
 * recomputes it for incoming messages whose protocol class asks for a checksum, and compares it
 * with the one the message carries.
 */
package com.lenovo.pushservice.message.protocol.util;

import android.annotation.SuppressLint;

import com.lenovo.pushservice.message.protocol.LPProtocolConfig;
import com.lenovo.pushservice.message.protocol.LPProtocolManager;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;
import com.lenovo.pushservice.message.protocol.LPWrapProtocol;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class LPMessageUtil {
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * 创建CheckSum， CheckSum=md5(md5(Body)+id+time+secretKey)
     */
    public static String createCheckSum(LPWrapProtocol msg) {
        String checkSum = "";
        // With no body the inner part is the empty string, so only id, time and key go into the
        // outer MD5.
        if (msg.getBody() != null)
            checkSum = LPEncryptUtil.md5(msg.getBody().toByteArray());
        checkSum = LPEncryptUtil.md5(checkSum + msg.getId() + msg.getTime() + SECRET_KEY);
        return checkSum;
    }

    /**
     * 设置CheckSum， CheckSum=md5(md5(Body)+id+time+secretKey)
     */
    public static void setCheckSum(LPWrapProtocol msg) {
        String checkSum = "";
        if (msg.getBody() != null)
            checkSum = LPEncryptUtil.md5(msg.getBody().toByteArray());
        checkSum = LPEncryptUtil.md5(checkSum + msg.getId() + msg.getTime() + SECRET_KEY);
        msg.setCheckSum(checkSum);
    }

    /**
     * Keys the values by 1-based position, so toValueMap(a, b) gives {1=a, 2=b}. This is the
     * field-number shape that LPProtobufUtil.toByteArray expects.
     */
    public static Map toValueMap(Object... vals) {
        Map map = new HashMap(vals.length);
        for (int i = 0; i < vals.length; i++) {
            map.put(i + 1, vals[i]);
        }
        return map;
    }

    public static boolean validate(LPWrapProtocol msg) {
        // 校验消息
        LPProtocolConfig protocolConfig = LPProtocolManager.getProtocolConfig(msg.getId());
        // Rejects ids with no registered config and protocol classes without an LPReceiveProtocol
        // annotation. A class whose annotation has checksum off passes without any comparison.
        if (protocolConfig == null)
            return false;
        LPReceiveProtocol receiver = (LPReceiveProtocol) protocolConfig.getProtoClass().getAnnotation(
                LPReceiveProtocol.class);
        if (receiver == null)
            return false;
        if (receiver.checksum()) {
            String cksum = createCheckSum(msg);
            String received = msg.getCheckSum();
            if (received == null)
                return false;
            // Both sides are lower-cased with Locale.US, so upper- or lower-case hex from the
            // sender matches. MessageDigest.isEqual then compares the byte arrays.
            return MessageDigest.isEqual(cksum.toLowerCase(Locale.US).getBytes(),
                    received.toLowerCase(Locale.US).getBytes());
        }
        return true;
    }
}
