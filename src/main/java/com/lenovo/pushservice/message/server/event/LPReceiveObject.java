package com.lenovo.pushservice.message.server.event;

/**
 * Base of the events the push server sends.
 */
public class LPReceiveObject {
}
