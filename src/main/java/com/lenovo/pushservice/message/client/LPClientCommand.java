/*
 * Maps the command numbers that clients put in Message.arg1 to metadata through the
 * LPCommandFields annotation on each constant. getCommandFields finds a number's annotation by
 * reflection over the public fields, which lets a caller learn which class a command's Bundle
 * fills.
 */
package com.lenovo.pushservice.message.client;

import com.lenovo.pushservice.message.client.command.LPSendBindApp;
import com.lenovo.pushservice.message.client.command.LPSendBindIm;
import com.lenovo.pushservice.message.client.command.LPSendIm;
import com.lenovo.pushservice.message.client.command.LPSendLenovoimAuth;
import com.lenovo.pushservice.message.client.command.LPSendMsgStatus;
import com.lenovo.pushservice.message.client.command.LPSendMsgStatusBatch;
import com.lenovo.pushservice.message.client.command.LPSendObject;
import com.lenovo.pushservice.message.client.command.LPSendUnbindApp;
import com.lenovo.pushservice.message.client.command.LPSendUnbindIm;

import java.lang.reflect.Field;

/**
 * The command numbers a client sends in Message.arg1.
 */
public class LPClientCommand {
	/**
	 * RESULT and TIMEOUT are negative, so they cannot clash with the positive client commands from
	 * 101 upwards.
	 */
	@LPCommandFields(infoClass = LPSendObject.class, describe = "结果回执")
	public static final int RESULT = -3;
	@LPCommandFields(infoClass = LPSendObject.class, describe = "超时检查")
	public static final int TIMEOUT = -2;
	@LPCommandFields(infoClass = LPSendLenovoimAuth.class, describe = "IM鉴权")
	public static final int LENOVOIM_AUTH = 101;
	@LPCommandFields(infoClass = LPSendBindApp.class, describe = "绑定app")
	public static final int BIND_APP = 102;
	@LPCommandFields(infoClass = LPSendUnbindApp.class, describe = "解绑app")
	public static final int UNBIND_APP = 103;
	@LPCommandFields(infoClass = LPSendIm.class, describe = "发送IM")
	public static final int SEND_IM = 105;
	@LPCommandFields(infoClass = LPSendBindIm.class, describe = "绑定IM")
	public static final int BIND_IM = 107;
	@LPCommandFields(infoClass = LPSendUnbindIm.class, describe = "解绑IM")
	public static final int UNBIND_IM = 108;
	@LPCommandFields(infoClass = LPSendMsgStatus.class, describe = "消息回执")
	public static final int MSG_STATUS = 109;
	@LPCommandFields(infoClass = LPSendMsgStatusBatch.class, describe = "批量消息回执")
	public static final int MSG_STATUS_BATCH = 110;

	/**
	 * Returns null for a number that no command declares.
	 */
	public static LPCommandFields getCommandFields(int cmd) {
		// getFields returns only public fields, including inherited ones; fields without the
		// annotation are skipped by the check below.
		for (Field field : LPClientCommand.class.getFields()) {
			try {
				// getInt(null) reads the static value. The first match wins, so if two constants
				// shared a number the result would depend on getFields order, which the platform
				// does not fix.
				if (field.isAnnotationPresent(LPCommandFields.class) && field.getInt(null) == cmd) {
					return field.getAnnotation(LPCommandFields.class);
				}
			} catch (IllegalAccessException e) {
			}
		}
		// For example, 104 and 106 have no constant and give null.
		return null;
	}
}
