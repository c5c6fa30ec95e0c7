package com.lenovo.pushservice.message.client.command;

import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

/**
 * Heartbeat packet, without a body.
 */
@LPSendProtocol(id = "0x00020F01", body = LPBodyType.none, describe = "心跳")
public class LPSendHeartbeat extends LPSendObject {
}
