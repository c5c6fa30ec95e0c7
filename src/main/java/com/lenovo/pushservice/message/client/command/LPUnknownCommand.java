package com.lenovo.pushservice.message.client.command;

/**
 * Stands for a client command number that has no command class.
 */
public class LPUnknownCommand extends LPSendObject {
}
