package com.lenovo.pushservice.message.server.event;

import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;

/**
 * The server's reply to a heartbeat.
 */
@LPReceiveProtocol(id = "0x00020F02", event = 0, describe = "心跳回复", body = LPBodyType.none)
public class LPReceiveHeartbeat extends LPReceiveObject {
}
