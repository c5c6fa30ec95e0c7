package com.lenovo.pushservice.message.server.event;

import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;

/**
 * The server asks for the device information (answered with LPSendDevInfo).
 */
@LPReceiveProtocol(id = "0x01070F02", event = 10115, describe = "上报设备信息", body = LPBodyType.none)
public class LPReceiveReportDevInfo extends LPReceiveObject {
}
