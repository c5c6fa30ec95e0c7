/*
 * Supplies the feedback screens with bug types, module lists and stored per-user choices, and
 * starts the network tasks they need. Built from the application context, the single instance
 * keeps a private preferences file for "don't warn again" keys, the sync switch and the last reply
 * time. Submits go through a wrapper listener, and only the most recently registered listener
 * still gets its result. Picture downloads are kept in a list until they finish, or until
 * unregister cancels all of them together.
 */
package com.lenovo.feedback.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.feedback.model.ModuleBean;
import com.lenovo.feedback.net.packet.ImageDownloadTask;
import com.lenovo.feedback.packet.QueryReplyTask;
import com.lenovo.feedback.packet.Result;
import com.lenovo.feedback.packet.SendMessageTask;
import com.lenovo.feedback.packet.SubmitFeedbackTask;
import com.lenovo.music.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback screens' controller: the bug types and the module list, the "don't warn again"
 * choices, and the submit, reply and picture-download work, started here and reported to the
 * screens' listeners.
 */
public class BugTypeManager {
    /**
     * Made lazily in the synchronized getInstance, so there is one per process.
     */
    private static BugTypeManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * The listener of the latest submit; the wrappers compare against it by identity to decide
     * whether a result still has a receiver.
     */
    private SubmitFeedbackTask.CommitListener pendingListener;
    /**
     * Downloads that are still running; each one removes itself when it completes.
     */
    private final ArrayList<ImageDownloadTask> downloads = new ArrayList<ImageDownloadTask>();

    private BugTypeManager(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to a screen.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("fb_manager", Context.MODE_PRIVATE);
    }

    public static synchronized BugTypeManager getInstance(Context context) {
        if (instance == null) {
            instance = new BugTypeManager(context);
        }
        return instance;
    }

    /**
     * Each call builds a new list with four entries, with labels read from resources in the
     * current language; the number is always 0.
     */
    public List<ModuleEntry> getBugTypes() {
        ArrayList<ModuleEntry> types = new ArrayList<ModuleEntry>();
        types.add(new ModuleEntry("function", context.getString(R.string.fb_bug_type_function), 0));
        types.add(new ModuleEntry("ui", context.getString(R.string.fb_bug_type_ui), 0));
        types.add(new ModuleEntry("suggestion", context.getString(R.string.fb_bug_type_suggestion), 0));
        types.add(new ModuleEntry("other", context.getString(R.string.fb_bug_other_error), 0));
        return types;
    }

    /** The modules used when no list could be loaded: one series with the bug types. */
    public List<ModuleBean> getDefaultModules() {
        ArrayList<ModuleBean> modules = new ArrayList<ModuleBean>();
        for (ModuleEntry entry : getBugTypes()) {
            ModuleBean module = new ModuleBean();
            // The marker "default" and version "0" tell this list apart from one parsed from the
            // server.
            module.type = "default";
            module.name = entry.name;
            module.moduleType = entry.type;
            module.version = "0";
            modules.add(module);
        }
        return modules;
    }

    /**
     * Reads a module list: {"version": "..", "modules": [{"type", "name", "moduleType"}]}. Null
     * when the text is not such a list.
     */
    public List<ModuleBean> parseModules(String json) {
        try {
            JSONObject o = new JSONObject(json);
            String version = o.optString("version");
            // getJSONArray throws when "modules" is missing or is not an array, so the whole
            // result becomes null rather than an empty list.
            JSONArray list = o.getJSONArray("modules");
            ArrayList<ModuleBean> modules = new ArrayList<ModuleBean>();
            for (int i = 0; i < list.length(); i++) {
                // A single entry that is not an object also makes the method return null.
                JSONObject m = list.getJSONObject(i);
                ModuleBean module = new ModuleBean();
                module.type = m.optString("type");
                module.name = m.optString("name");
                module.moduleType = m.optString("moduleType");
                // Every module gets the list's version; an absent "version" gives "" through
                // optString.
                module.version = version;
                modules.add(module);
            }
            return modules;
        } catch (Exception e) {
            return null;
        }
    }

    /** The version of a module list, or null. */
    public String parseVersion(String json) {
        try {
            // Unlike parseModules, a missing version throws here and so yields null rather than
            // "".
            return new JSONObject(json).getString("version");
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isIgnored(String key) {
        // Keys are stored with the prefix "ignored_", and a key never marked reads as false.
        return prefs.getBoolean("ignored_" + key, false);
    }

    public void markIgnored(String key) {
        prefs.edit().putBoolean("ignored_" + key, true).apply();
    }

    public boolean isSyncEnabled() {
        // Off until setSyncEnabled(true) is called.
        return prefs.getBoolean("sync_enabled", false);
    }

    public void setSyncEnabled(boolean enabled) {
        prefs.edit().putBoolean("sync_enabled", enabled).apply();
    }

    /**
     * Sends a feedback. The result goes to the listener unless it was unregistered meanwhile.
     */
    public void submit(SubmitFeedbackTask.SubmitPacket packet, final SubmitFeedbackTask.CommitListener listener) {
        // Registering the new listener makes the wrapper of any earlier submit see a mismatch:
        // that submit reports itself cancelled, and its result is dropped.
        pendingListener = listener;
        new SubmitFeedbackTask(packet, context, new SubmitFeedbackTask.CommitListener() {
            @Override
            public boolean isCancelled() {
                // This answers true once clearPending or unregisterListener has run, once a newer
                // submit has started, or once the caller itself cancels.
                return pendingListener != listener || listener.isCancelled();
            }

            @Override
            public void onResult(Result result) {
                // Checked again when the result arrives, because the screen may have unregistered
                // while the request was running.
                if (pendingListener == listener) {
                    listener.onResult(result);
                }
            }
        }).submit();
    }

    /** Forgets the finished submit. */
    public void clearPending() {
        pendingListener = null;
    }

    public void unregisterListener(SubmitFeedbackTask.CommitListener listener) {
        // Only the current listener is removed, so an older screen leaving does not drop the
        // result of a newer submit.
        if (pendingListener == listener) {
            pendingListener = null;
        }
    }

    public void queryReplies(QueryReplyTask.QueryReplyPacket packet, QueryReplyTask.QueryReplyListener listener) {
        new QueryReplyTask(packet, context, listener).query();
    }

    public void sendReply(SendMessageTask.SendPacket packet, SendMessageTask.SendListener listener) {
        new SendMessageTask(packet, context, listener).send();
    }

    /** Remembers when the user last replied. */
    public void notifyReplied() {
        prefs.edit().putLong("last_replied", System.currentTimeMillis()).apply();
    }

    public void downloadImage(String url, String path, final ImageDownloadTask.ImageCallback callback) {
        // A one-element array lets the callback, which is created before the task is assigned,
        // refer to its own task.
        final ImageDownloadTask[] task = new ImageDownloadTask[1];
        task[0] = new ImageDownloadTask(url, path, new ImageDownloadTask.ImageCallback() {
            @Override
            public void onComplete(boolean isSuccess, String url) {
                // The task is removed before the caller is told, so the list only holds downloads
                // that are still running.
                downloads.remove(task[0]);
                callback.onComplete(isSuccess, url);
            }
        });
        downloads.add(task[0]);
        task[0].execute();
    }

    /** The screen is going away: its picture downloads are cancelled. */
    public void unregister(Object owner) {
        // Every download in the list is cancelled whatever the owner is; a cancelled AsyncTask
        // does not run onPostExecute, so its callback never comes.
        for (ImageDownloadTask task : downloads) {
            task.cancel(true);
        }
        downloads.clear();
    }
}
