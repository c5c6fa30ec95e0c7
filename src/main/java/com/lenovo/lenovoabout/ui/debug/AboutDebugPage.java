/*
 * Builds the content of the About debug dialog. The constructor stores an AboutConfig and the
 * context, and loadGroups reads both to put together an ordered list of groups: system properties,
 * manifest checks, system info, local app info, the "about_config" preferences and a final group
 * of actions. The action group shows the version read from a raw resource and opens the feedback
 * screens through intents built here. It also gives the whole group list to the email, copy and
 * save items. readStream is shared by the version reader and the readme item.
 */
package com.lenovo.lenovoabout.ui.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.feedback.feedback.FeedbackActivity;
import com.lenovo.feedback.feedback.query.MyFeedbackActivity;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.debug.DebugDialog;
import com.lenovo.lenovoabout.debug.item.DebugChildItem;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;
import com.lenovo.lenovoabout.debug.item.base.CopyDebugInfoChildItem;
import com.lenovo.lenovoabout.debug.item.base.EmailDebugInfoChildItem;
import com.lenovo.lenovoabout.debug.item.base.LocalAppInfoGroupItem;
import com.lenovo.lenovoabout.debug.item.base.PreferenceGroupItem;
import com.lenovo.lenovoabout.debug.item.base.SaveDebugInfoChildItem;
import com.lenovo.lenovoabout.debug.item.base.SystemInfoGroupItem;
import com.lenovo.music.R;

import java.io.InputStream;
import java.util.ArrayList;

public class AboutDebugPage extends DebugDialog {

    @Override
    protected ArrayList<DebugGroupItem> loadGroups(Context context) {
        // The order of the adds below is the order the groups are returned in.
        ArrayList<DebugGroupItem> groups = new ArrayList<>();
        groups.add(new SystemPropertiesGroupItem(config));
        groups.add(new AboutManifestCheckerGroupItem(context2));
        groups.add(new SystemInfoGroupItem());
        groups.add(new LocalAppInfoGroupItem(context));

        // 多个应用检查升级
        if (!TextUtils.isEmpty(config.getSecondCheckUpdateAppPackageName())) {
            // The second app-info group is added only when a second package name is configured,
            // because TextUtils.isEmpty treats both null and "" as empty.
            groups.add(new LocalAppInfoGroupItem(context, config.getSecondCheckUpdateAppPackageName()));
        }
        groups.add(new PreferenceGroupItem(context, "about_config"));
        // addFunctionGroup appends to this same list, and the export items it creates receive that
        // list as well.
        addFunctionGroup(groups);
        return groups;
    }

    /**
     * Passes the dialog title to the parent and then keeps config and context2, which the group
     * builders, readVersion and both intent builders read.
     */
    public AboutDebugPage(Context context) {
        super(context, "About 调试信息");
        config = new AboutConfig(context);
        this.context2 = context;
    }

    AboutConfig config;
    Context context2;

    /**
     * The group is added to the list before it is filled, and its children appear in this order:
     * version, feedback, my feedback, email, copy, save, readme.
     */
    private void addFunctionGroup(ArrayList<DebugGroupItem> groups) {
        DebugGroupItem group = new DebugGroupItem("功能", "功能列表");
        groups.add(group);

        // readVersion runs here while the group is built, so the version text is read once per
        // loadGroups call rather than on each click.
        group.addChild(new DebugChildItem("about当前版本号", readVersion(), DebugItem.Level.NORMAL));

        // 意见反馈
        group.addChild(new DebugChildItem("意见反馈", "跳转到意见反馈页面", DebugItem.Level.NORMAL) {
            @Override
            public void onClick(View v) {
                Intent intent = createFeedbackIntent();
                // If startActivity fails, for example because no matching activity exists, the
                // exception is swallowed and the click simply does nothing.
                try {
                    context2.startActivity(intent);
                }catch (Exception e) {
                    // nothing
                }
            }
        });

        // 我的反馈
        group.addChild(new DebugChildItem("我的反馈", "跳转到我的反馈页面", DebugItem.Level.NORMAL) {
            @Override
            public void onClick(View v) {
                Intent intent = createMyFeedbackIntent();
                try {
                    context2.startActivity(intent);
                }catch (Exception e) {
                    // nothing
                }
            }
        });

        // 把debug信息发送到指定邮箱
        group.addChild(new EmailDebugInfoChildItem(groups, "developer@example.com"));

        // 拷贝debug信息到剪切板
        group.addChild(new CopyDebugInfoChildItem(groups));

        // 保存debug信息到文件
        String path = "/sdcard/about.txt";
        // The save item is given a fixed path on external storage.
        group.addChild(new SaveDebugInfoChildItem(groups, path));

        group.addChild(new DebugChildItem("About版本信息", "点击显示当前About版本信息", DebugItem.Level.NORMAL) {
            @Override
            public void onClick(View v) {
                // The dialog uses the clicked view's context rather than context2.
                Context ctx = v.getContext();
                String msg = "";
                try {
                    InputStream stream = ctx.getResources().openRawResource(R.raw.readme);
                    msg = readStream(stream);
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If an exception occurs before readStream returns, or the resource is empty, msg
                // stays empty and the fallback text is shown instead.
                if (TextUtils.isEmpty(msg))
                    msg ="不能读取readme信息!";
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("About 版本信息");
                builder.setMessage(msg);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.create().show();
            }
        });
    }

    /**
     * Returns the raw version resource as text. A missing resource gives one fallback string and
     * any other failure gives another, so the caller always gets a non-null string. The
     * try-with-resources closes the stream in every case.
     */
    private String readVersion() {
        String ver = "";

        try {
            try (InputStream stream = context2.getResources().openRawResource(R.raw.ab_version)) {
                ver = readStream(stream);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            ver = "无法找到文件";
        } catch (Exception e) {
            e.printStackTrace();
            ver = "发生错误";
        }

        return ver;
    }

    /**
     * Allocates a buffer of the size available() reports, fills it with read and decodes it as
     * UTF-8. When available() is zero the result is an empty string.
     */
    String readStream(InputStream stream) throws Exception {
        int len = stream.available();
        byte[] buffer = new byte[len];
        stream.read(buffer);
        return new String(buffer, "utf-8");
    }

    /**
     * Both intent builders set the same three extras: this app's package name, entry "about" and
     * the configured theme. They differ only in the target activity.
     */
    Intent createFeedbackIntent() {
        Intent intent = new Intent(context2, FeedbackActivity.class);
        intent.putExtra("pkgname", context2.getPackageName());
        intent.putExtra("entry", "about");
        intent.putExtra("theme", config.getTheme());
        return intent;
    }

    Intent createMyFeedbackIntent() {
        Intent intent = new Intent(context2, MyFeedbackActivity.class);
        intent.putExtra("pkgname", context2.getPackageName());
        intent.putExtra("entry", "about");
        intent.putExtra("theme", config.getTheme());
        return intent;
    }

}
