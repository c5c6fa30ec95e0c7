/*
 * Row that, when tapped, writes the text dump of the given groups to a fixed file path. A toast
 * then reports success or the exception message.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.view.View;
import android.widget.Toast;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class SaveDebugInfoChildItem extends ToTextDebugChildItem {
    String path;
    public SaveDebugInfoChildItem(ArrayList<DebugGroupItem> items, String path){
        super(items,"保存调试信息","保存调试信息到文件"+path);
        this.path = path;
    }

    @Override
    public void onClick(View view) {
        try {
            FileOutputStream output_stream = new FileOutputStream(path);
            // getBytes uses the platform's default charset. The stream is not opened for append,
            // so it replaces any earlier content of the file.
            output_stream.write(toText().getBytes());
            output_stream.close();
            Toast.makeText(view.getContext(), "已保存到文件", Toast.LENGTH_LONG).show();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(view.getContext(), "保存失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
}
