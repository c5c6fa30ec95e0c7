/*
 * Row that, when tapped, starts an ACTION_SEND intent. The intent has a plain-text body dumping
 * the given groups and is addressed to the email given at construction, which also appears in the
 * summary.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.util.ArrayList;

public class EmailDebugInfoChildItem extends ToTextDebugChildItem {
    String email;

    public EmailDebugInfoChildItem(ArrayList<DebugGroupItem> items, String email){
        super(items, "发送邮件", "发送本页调试信息到: "+email);
        this.email = email;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // EXTRA_EMAIL expects a String array of recipients, not a single string.
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "About 调试信息");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, toText());
        Context context = view.getContext();
        try {
            // When no app handles the intent, startActivity throws ActivityNotFoundException, and
            // the catch turns that into a toast.
            context.startActivity(intent);
        } catch (Exception e) {

            Toast.makeText( context, "找不到电子邮件客户端", Toast.LENGTH_LONG).show();

        }
    }
}
