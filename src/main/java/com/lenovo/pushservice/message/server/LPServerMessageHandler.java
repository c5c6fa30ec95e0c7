/*
 * Hands push-service events to an LPReceiveServerMessage callback. Each public entry point tags
 * its event with a fixed code: a failed IM send, a server message or an incoming IM. dispatchEvent
 * first offers the event to interceptReceiveEvent, and only if that returns false does it call the
 * matching process method. Server messages are routed by their runtime class.
 */
package com.lenovo.pushservice.message.server;

import com.lenovo.pushservice.message.client.command.LPSendIm;
import com.lenovo.pushservice.message.server.event.LPReceiveAuthResult;
import com.lenovo.pushservice.message.server.event.LPReceiveBindAppResult;
import com.lenovo.pushservice.message.server.event.LPReceiveBindImResult;
import com.lenovo.pushservice.message.server.event.LPReceiveConfig;
import com.lenovo.pushservice.message.server.event.LPReceiveDisablePush;
import com.lenovo.pushservice.message.server.event.LPReceiveIm;
import com.lenovo.pushservice.message.server.event.LPReceiveKickApp;
import com.lenovo.pushservice.message.server.event.LPReceiveKickIm;
import com.lenovo.pushservice.message.server.event.LPReceiveMessage;
import com.lenovo.pushservice.message.server.event.LPReceiveMessageBatch;
import com.lenovo.pushservice.message.server.event.LPReceiveModifyClient3GState;
import com.lenovo.pushservice.message.server.event.LPReceiveObject;
import com.lenovo.pushservice.message.server.event.LPReceiveReportDevInfo;
import com.lenovo.pushservice.message.server.event.LPReceiveUnbindAppResult;

/**
 * push服务服务端消息处理handler， 供使用push服务的业务处理服务器消息使用
 */
public class LPServerMessageHandler {
    /**
     * Callback for every dispatched event. dispatchEvent calls it without a null check, so it must
     * be non-null.
     */
    private LPReceiveServerMessage receiver;

    public LPServerMessageHandler(LPReceiveServerMessage receiver) {
        this.receiver = receiver;
    }

    /** push服务处理发送im消息 */
    public void sendimFail(final LPSendIm im, LPPushResult result) {
        // Wraps the IM command and result so they pass through the common dispatch path; the
        // receiver sees this wrapper in interceptReceiveEvent with code 1.
        final Object e = new SendImFailEvent(this, im, result);
        dispatchEvent(sendImFailCode, e); // send_fail
    }

    /**
     * These codes are what interceptReceiveEvent receives. They are final with constant
     * initializers, which makes them usable as switch case labels.
     */
    private final int sendImFailCode = 1;
    private final int receiveCode = 2;
    private final int receiveImCode = 3;

    /** 处理服务端消息 */
    public void receive(final LPReceiveObject e) {
        dispatchEvent(receiveCode, e);
    }

    /** 处理接收im消息 */
    public void receiveIm(final LPReceiveIm e) {
        dispatchEvent(receiveImCode, e);
    }

    private void dispatchEvent(final int code, Object e) {
        // Returning true stops all further handling of the event, including the type-specific
        // process call.
        if (receiver.interceptReceiveEvent(code, e)) {
            return;
        }

        switch (code) {
        case sendImFailCode: {
            final SendImFailEvent sife = (SendImFailEvent) e;
            receiver.processSendImFail(sife.im, sife.result);
        }
            break;
        case receiveCode:
            // The first matching instanceof wins. An LPReceiveObject of any class not listed here
            // reaches no process method.
            if (e instanceof LPReceiveAuthResult) {
                receiver.processReceiveAuthResult((LPReceiveAuthResult) e);
            } else if (e instanceof LPReceiveBindAppResult) {
                receiver.processReceiveBindAppResult((LPReceiveBindAppResult) e);
            } else if (e instanceof LPReceiveUnbindAppResult) {
                receiver.processReceiveUnbindAppResult((LPReceiveUnbindAppResult) e);
            } else if (e instanceof LPReceiveKickApp) {
                receiver.processReceiveKickApp((LPReceiveKickApp) e);
            } else if (e instanceof LPReceiveMessage) {
                receiver.processReceiveMessage((LPReceiveMessage) e);
            } else if (e instanceof LPReceiveBindImResult) {
                receiver.processReceiveBindImResult((LPReceiveBindImResult) e);
            } else if (e instanceof LPReceiveKickIm) {
                receiver.processReceiveKickIm((LPReceiveKickIm) e);
            } else if (e instanceof LPReceiveMessageBatch) {
                receiver.processReceiveMessageBatch((LPReceiveMessageBatch) e);
            } else if (e instanceof LPReceiveModifyClient3GState) {
                receiver.processReceiveState3G((LPReceiveModifyClient3GState) e);
            } else if (e instanceof LPReceiveReportDevInfo) {
                receiver.processReceiveReportDevInfo((LPReceiveReportDevInfo) e);
            } else if (e instanceof LPReceiveDisablePush) {
                receiver.processReceiveDisablePush((LPReceiveDisablePush) e);
            } else if (e instanceof LPReceiveConfig) {
                receiver.processReceiveConfig((LPReceiveConfig) e);
            }
            break;
        case receiveImCode:
            // Only receiveIm uses this code and it passes an LPReceiveIm, so the cast holds.
            receiver.processReceiveIm((LPReceiveIm) e);
            break;
        default:
        }
    }
}
