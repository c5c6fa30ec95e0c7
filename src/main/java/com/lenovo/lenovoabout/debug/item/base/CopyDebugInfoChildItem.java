/*
 * Row that, when tapped, builds the text dump of the given groups, passes it to ClipboardHelper
 * and shows a long toast.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.lenovo.lenovoabout.ClipboardHelper;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.util.ArrayList;

public class CopyDebugInfoChildItem extends ToTextDebugChildItem {


    public CopyDebugInfoChildItem(ArrayList<DebugGroupItem> items){
        super(items,"拷贝到粘贴板","将调试信息拷贝到粘贴板");
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        ClipboardHelper helper = new ClipboardHelper(context);
        // The text is built at click time, so it matches the groups' children as they are at that
        // moment.
        helper.copy(toText());
        Toast.makeText(context,"已拷贝",Toast.LENGTH_LONG).show();
    }
}
