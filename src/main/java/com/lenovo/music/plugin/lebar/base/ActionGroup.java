/*
 * Starts every action of an event together and reports when all are done. execute snapshots the
 * actions, sets a countdown to their number, gives each a listener and hands it to its executor.
 * Each listener's onDone counts down, and the one that reaches zero calls finish, which passes
 * notifyEnd to the callback. The map and counter are guarded by the object's lock, while callbacks
 * and executors run outside it.
 */
package com.lenovo.music.plugin.lebar.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/***
 * 事件组: the actions of one event. Running the event starts all of them at once; the callback
 * hears notifyStart first and notifyEnd once the last action is done. While any action runs the
 * group is not ready.
 */
public class ActionGroup {

    private final String eventId;
    private final LinkedHashMap<String, ActionEntity> actions = new LinkedHashMap<String, ActionEntity>();
    private PlayStateCallback handler;
    private int running = 0;

    public ActionGroup(String eventId) {
        this.eventId = eventId;
    }

    public synchronized void putAction(String actionId, ActionEntity entity) {
        actions.put(actionId, entity);
    }

    public synchronized ActionEntity getAction(String actionId) {
        return actions.get(actionId);
    }

    public synchronized void removeAction(String actionId) {
        ActionEntity entity = actions.remove(actionId);
        if (entity != null) {
            entity.clearValues();
        }
    }

    public synchronized int size() {
        return actions.size();
    }

    public synchronized boolean isReady() {
        return running == 0;
    }

    public void execute(PlayStateCallback callback) {
        ArrayList<ActionEntity> list;
        synchronized (this) {
            handler = callback;
            // Copying under the lock lets the loop run without holding it; actions added meanwhile
            // wait for the next execute.
            list = new ArrayList<ActionEntity>(actions.values());
            running = list.size();
        }
        if (callback != null) {
            callback.notifyStart(eventId);
        }
        // With no actions, finish runs at once, so notifyEnd still follows notifyStart.
        if (list.isEmpty()) {
            finish();
            return;
        }
        for (ActionEntity entity : list) {
            entity.setListener(new EntityCallback() {
                @Override
                public void onStart(ActionEntity en) {
                    en.put("status", 2);
                }

                @Override
                public void onDone(ActionEntity en) {
                    // Status 0 marks an action that is already counted or never started, so a
                    // repeated onDone does not count down twice.
                    if (en.getInt("status") == 0) {
                        return;
                    }
                    en.put("status", 0);
                    boolean last;
                    synchronized (ActionGroup.this) {
                        running--;
                        last = running <= 0;
                    }
                    if (last) {
                        finish();
                    }
                }
            });
            Object executor = entity.getValue("actionexcutor");
            if (executor instanceof ActionExecutor) {
                ((ActionExecutor) executor).onExecute(entity);
            } else {
                // With no executor, the action is marked started and reported done straight away,
                // so it does not hold the group open.
                entity.put("status", 1);
                entity.notifyDone();
            }
        }
    }

    private void finish() {
        PlayStateCallback callback;
        synchronized (this) {
            running = 0;
            callback = handler;
            // Clearing handler under the lock means notifyEnd goes out at most once per execute,
            // and it is called outside the lock.
            handler = null;
        }
        if (callback != null) {
            callback.notifyEnd(eventId);
        }
    }

    public void release() {
        ArrayList<ActionEntity> list;
        synchronized (this) {
            list = new ArrayList<ActionEntity>(actions.values());
            actions.clear();
        }
        for (ActionEntity entity : list) {
            entity.release();
        }
    }
}
