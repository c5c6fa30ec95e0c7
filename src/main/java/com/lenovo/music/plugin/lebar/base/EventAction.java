/*
 * Pairs an event id with an action id so the action can later be removed.
 */
package com.lenovo.music.plugin.lebar.base;

public class EventAction {
    String eventId;
    String actionId;
    public EventAction(String eid, String aid) {
	this.eventId = eid;
	this.actionId = aid;
    }
}
