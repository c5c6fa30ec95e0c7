/*
 * Builds a Notification through a chainable Builder and hands the collected fields to one
 * implementation chosen once by SDK level. The static block picks JellyBeanImpl at API 16 and up,
 * IceCreamSandwichImpl at 14–15, HoneycombImpl at 11–13 and BaseImpl below that. build() only
 * delegates to that choice. Builder keeps a real Notification for the fields it sets directly
 * (time, icon, ticker, flags, defaults) and plain fields for the rest. Each implementation passes
 * a smaller subset of those fields onward at lower levels.
 */
package com.lenovo.lenovoabout.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class NotificationCompat {
    /**
     * Chosen once when the class loads and kept for the whole process, since the SDK level does
     * not change while it runs.
     */
    private static final Impl IMPL;

    static {
        if (Build.VERSION.SDK_INT >= 16) {
            IMPL = new JellyBeanImpl();
        } else if (Build.VERSION.SDK_INT >= 14) {
            IMPL = new IceCreamSandwichImpl();
        } else if (Build.VERSION.SDK_INT >= 11) {
            IMPL = new HoneycombImpl();
        } else {
            IMPL = new BaseImpl();
        }
    }


    /**
     * These lines are passed as the inbox list when JellyBeanImpl builds.
     */
    public static class InboxStyle extends Style {
        ArrayList<CharSequence> lines = new ArrayList<CharSequence>();
    }

    /**
     * Base of the three styles JellyBeanImpl recognises; its title, summary flag and text are
     * passed along with every style.
     */
    public static abstract class Style {
        CharSequence contentTitle;
        CharSequence contentText;
        boolean summaryTextSet = false;
    }

    public static class BigPictureStyle extends Style {
        Bitmap largeIcon;
        boolean largeIconSet;
        Bitmap bigPicture;
    }

    public static class BigTextStyle extends Style {
        CharSequence bigText;
    }

    public static class Builder {
        Context context;
        Notification notification;
        CharSequence contentTitle;
        CharSequence contentText;
        PendingIntent contentIntent;
        PendingIntent fullScreenIntent;
        CharSequence contentInfo;
        RemoteViews contentView;
        Bitmap largeIcon;
        int number;
        boolean showWhen;
        int progressMax;
        int progress;
        boolean progressIndeterminate;
        int priority;
        CharSequence subText;
        ArrayList<Action> actions = new ArrayList<Action>();
        Style style;


        /**
         * Starts with the current time as the timestamp, audioStreamType -1 and default priority;
         * setWhen replaces the time.
         */
        public Builder(Context context) {
            this.context = context;
            notification = new Notification();
            notification.when = System.currentTimeMillis();
            notification.audioStreamType = -1;
            priority = Notification.PRIORITY_DEFAULT;
        }

        public Builder setWhen(long when) {
            notification.when = when;
            return this;
        }

        public Builder setSmallIcon(int icon) {
            notification.icon = icon;
            return this;
        }


        public Builder setContentTitle(CharSequence title) {
            contentTitle = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            contentText = text;
            return this;
        }

        /**
         * Only the JellyBean and IceCreamSandwich paths pass these values on; the Honeycomb and
         * base paths ignore them.
         */
        public Builder setProgress(int max, int progress, boolean indeterminate) {
            progressMax = max;
            this.progress = progress;
            this.progressIndeterminate = indeterminate;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            contentIntent = intent;
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            notification.tickerText = tickerText;
            return this;
        }




        public Builder setAutoCancel(boolean autoCancel) {
            setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
            return this;
        }



        /**
         * DEFAULT_LIGHTS also turns on FLAG_SHOW_LIGHTS, but a later call without DEFAULT_LIGHTS
         * leaves that flag set.
         */
        public Builder setDefaults(int defaults) {
            notification.defaults = defaults;
            if ((defaults & Notification.DEFAULT_LIGHTS) != 0) {
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
            return this;
        }



        /**
         * Changes only the bits in mask. For example, flags 0x11 with mask 0x10 and false becomes
         * 0x01, and 0x01 with true becomes 0x11.
         */
        private void setFlag(int mask, boolean value) {
            if (value) {
                notification.flags |= mask;
            } else {
                notification.flags &= ~mask;
            }
        }

        /**
         * Every call passes the same stored Notification object to the chosen implementation.
         */
        public Notification build() {
            return IMPL.build(this);
        }

    }

    public static class Action {
        public int icon;
        public CharSequence title;
        public PendingIntent actionIntent;
    }

    interface Impl {
        Notification build(Builder builder);
    }

    static class JellyBeanImpl implements Impl {

        @Override
        public Notification build(Builder builder) {
            // Passes every collected field, including showWhen, priority and subText, which the
            // older paths never pass on.
            JellyBeanBuilder squashedBuilder = new JellyBeanBuilder(builder.context, builder.notification, builder.contentTitle, builder.contentText, builder.contentInfo, builder.contentView,
                    builder.number, builder.contentIntent, builder.fullScreenIntent, builder.largeIcon, builder.progressMax, builder.progress, builder.progressIndeterminate,
                    builder.showWhen, builder.priority, builder.subText);
            // Actions are added in the order they appear in the list.
            for (Action action : builder.actions) {
                squashedBuilder.addAction(action.icon, action.title, action.actionIntent);
            }
            // The style is chosen by its runtime type; a Style of any other subclass leads to no
            // setStyle call.
            if (builder.style != null) {
                if (builder.style instanceof BigTextStyle) {
                    BigTextStyle bigTextStyle = (BigTextStyle) builder.style;
                    squashedBuilder.setStyle(bigTextStyle.contentTitle, bigTextStyle.summaryTextSet, bigTextStyle.contentText, bigTextStyle.bigText);
                } else if (builder.style instanceof InboxStyle) {
                    InboxStyle inboxStyle = (InboxStyle) builder.style;
                    squashedBuilder.setStyle(inboxStyle.contentTitle, inboxStyle.summaryTextSet, inboxStyle.contentText, inboxStyle.lines);
                } else if (builder.style instanceof BigPictureStyle) {
                    BigPictureStyle bigPictureStyle = (BigPictureStyle) builder.style;
                    squashedBuilder.setStyle(bigPictureStyle.contentTitle, bigPictureStyle.summaryTextSet, bigPictureStyle.contentText, bigPictureStyle.bigPicture, bigPictureStyle.largeIcon, bigPictureStyle.largeIconSet);
                }
            }
            return squashedBuilder.build();
        }
    }

    static class IceCreamSandwichImpl implements Impl {
        @Override
        public Notification build(Builder builder) {
            // Actions, style, showWhen, priority and subText are not passed at this level.
            return IceCreamSandwichBuilder.build(builder.context, builder.notification, builder.contentTitle, builder.contentText, builder.contentInfo, builder.contentView, builder.number,
                    builder.contentIntent, builder.fullScreenIntent, builder.largeIcon, builder.progressMax, builder.progress, builder.progressIndeterminate);
        }
    }

    static class HoneycombImpl implements Impl {
        @Override
        public Notification build(Builder builder) {
            // The progress values are dropped as well.
            return HoneycombBuilder.build(builder.context, builder.notification, builder.contentTitle, builder.contentText, builder.contentInfo, builder.contentView, builder.number,
                    builder.contentIntent, builder.fullScreenIntent, builder.largeIcon);
        }
    }

    static class BaseImpl implements Impl {
        @Override
        public Notification build(Builder builder) {
            // Fills in and returns the builder's own Notification, so building twice returns the
            // same object. setLatestEventInfo sets the title, the text and the click intent.
            Notification result = builder.notification;
            result.setLatestEventInfo(builder.context, builder.contentTitle, builder.contentText, builder.contentIntent);
            // Only a priority above default, such as PRIORITY_HIGH (1) or PRIORITY_MAX (2), sets
            // FLAG_HIGH_PRIORITY; default and lower priorities leave the flags unchanged.
            if (builder.priority > 0) {
                result.flags |= Notification.FLAG_HIGH_PRIORITY;
            }
            return result;
        }
    }


}
