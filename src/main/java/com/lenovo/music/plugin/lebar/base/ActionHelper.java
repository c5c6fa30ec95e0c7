package com.lenovo.music.plugin.lebar.base;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Registers the actions that a view's event string names and prepares them for running.
 * <p>
 * The event string (attribute aEvent) lists actions separated by ';'. Each action is
 * "eventid,actionid,type,viewid,xml,duration,fx,fy,dx,dy": type "1" plays the animation named
 * by xml on the view named by viewid, type "2" scrolls that view from (fx, fy) by (dx, dy) in
 * duration ms with the interpolator named by xml. An offset written as "key_fx", "key_fy",
 * "key_dx" or "key_dy" is asked of the view (FrameBase.onQueryValue) each time the action runs.
 */
public class ActionHelper {

    private static final String[] AXES = {"fx", "fy", "dx", "dy"};

    public static void triggerEvent(ActionExecutor executor, String eventStr) {
        String identifier = String.valueOf(executor.getActionIdentifier());
        for (String action : eventStr.split(";")) {
            String[] f = action.trim().split(",");
            if (f.length < 3) {
                continue;
            }
            ActionEntity entity = new ActionEntity();
            entity.put("eventid", f[0].trim());
            entity.put("actionid", f[1].trim());
            entity.put("actiontype", f[2].trim());
            entity.put("viewid", field(f, 3));
            if ("1".equals(f[2].trim())) {
                entity.put("actionxml", field(f, 4));
            } else {
                entity.put("actioninterpolator", field(f, 4));
            }
            String duration = field(f, 5);
            entity.put("actionduration", duration == null ? "0" : duration);
            for (int i = 0; i < AXES.length; i++) {
                String v = field(f, 6 + i);
                if (v != null && v.startsWith("key_")) {
                    entity.put("query_" + AXES[i], v);
                } else {
                    entity.put("value_" + AXES[i], v == null ? "0" : v);
                }
            }
            entity.put("actiondentifier", identifier);
            entity.put("actionexcutor", executor);
            entity.put("status", 0);
            String eventId = f[0].trim();
            String actionKey = identifier + "_" + f[1].trim();
            EventRegistry registry = EventRegistry.getInstance();
            ActionGroup group = registry.getEntity(eventId);
            if (group == null) {
                group = new ActionGroup(eventId);
                registry.putEntity(eventId, group);
            }
            group.putAction(actionKey, entity);
            executor.addAction(eventId, actionKey);
        }
    }

    /** Fills the offsets of a scroll action that the view answers at run time. */
    public static void execute(ActionExecutor executor, ActionEntity entity) {
        for (String axis : AXES) {
            String key = entity.getString("query_" + axis);
            if (key != null) {
                entity.put("value_" + axis, 0);
                if (executor instanceof FrameBase) {
                    ((FrameBase) executor).onQueryValue(entity, key);
                }
            }
        }
    }

    public static Interpolator getInterpolator(String name) {
        if ("accelerate".equals(name)) {
            return new AccelerateInterpolator();
        } else if ("decelerate".equals(name)) {
            return new DecelerateInterpolator();
        } else if ("linear".equals(name)) {
            return new LinearInterpolator();
        } else if ("overshoot".equals(name)) {
            return new OvershootInterpolator();
        }
        return new AccelerateDecelerateInterpolator();
    }

    private static String field(String[] f, int i) {
        if (i >= f.length) {
            return null;
        }
        String v = f[i].trim();
        return v.length() == 0 ? null : v;
    }
}
