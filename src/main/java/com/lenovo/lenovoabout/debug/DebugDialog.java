/*
 * Base for a debug dialog that shows groups of items in an expandable list. A subclass supplies
 * the groups through loadGroups. The shared adapter, made in the constructor, serves as both the
 * list's data and its click handler. show builds the AlertDialog only on its first call. On any
 * call where the dialog is not visible, it gives the adapter fresh groups and then shows it.
 */
package com.lenovo.lenovoabout.debug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.music.R;

import java.util.ArrayList;

public abstract class DebugDialog {
    protected Context context;
    String title;
    LayoutInflater inflater;
    DebugDialogListAdapter adapter;
    Dialog dialog;
    ExpandableListView listView;
    public DebugDialog(Context context,String title){
        this.context = context;
        this.title = title;
        inflater=LayoutInflater.from(context);
        adapter = new DebugDialogListAdapter(context);
    }



    public void show() {
        if (dialog == null) {
            // The root of the dd_content layout must be an ExpandableListView, or this cast fails.
            listView = (ExpandableListView) inflater.inflate(R.layout.dd_content, null);
            listView.setAdapter(adapter);
            listView.setOnChildClickListener(adapter);
            listView.setOnGroupClickListener(adapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(title);
            builder.setView(listView);
            // The listener is null, yet the OK button still closes the dialog, because AlertDialog
            // buttons dismiss by default.
            builder.setPositiveButton(android.R.string.ok, null);
            dialog = builder.create();
        }

        // Groups are reloaded each time the dialog is shown
        if(!dialog.isShowing()){
            adapter.setGroups(loadGroups(context));
            dialog.show();
        }
    }

    protected abstract ArrayList<DebugGroupItem> loadGroups(Context context);


}
