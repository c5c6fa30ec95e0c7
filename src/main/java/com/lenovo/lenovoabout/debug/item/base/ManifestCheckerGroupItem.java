/*
 * Group that checks a package's manifest through ManifestValidator, which is loaded in the
 * constructor before any check. Each check method adds a child only when the named entry is
 * missing. That child is at ERROR level, with the last name segment as title and the full name as
 * summary. An empty group therefore means every check so far passed, and the group's derived level
 * becomes ERROR on the first failure.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lenovoabout.debug.item.DebugChildItem;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;
import com.lenovo.lenovoabout.update.base.ManifestValidator;

public class ManifestCheckerGroupItem extends DebugGroupItem {
    ManifestValidator validator;
    public ManifestCheckerGroupItem(String title, String summary, Context context, String package_name) {
        super(title, summary);
        validator = new ManifestValidator(context);
        validator.loadPackage(package_name);
    }

    public void checkActivity(String name){
        if(!(validator.hasActivity(name)))
            addChild(new DebugChildItem(lastSegment(name),name, DebugItem.Level.ERROR));
    }

    public void checkService(String name){
        if(!(validator.hasService(name)))
            addChild(new DebugChildItem(lastSegment(name),name, DebugItem.Level.ERROR));
    }

    public void checkReceiver(String name){
        if(!(validator.hasReceiver(name)))
            addChild(new DebugChildItem(lastSegment(name),name, DebugItem.Level.ERROR));
    }

    public void checkPermission(String name){
        if(!(validator.hasPermission(name)))
            addChild(new DebugChildItem(lastSegment(name),name, DebugItem.Level.ERROR));
    }

    public void checkValue(String name){
        // TextUtils.isEmpty counts both a null value and an empty one as missing.
        if(TextUtils.isEmpty(validator.getValue(name)))
            addChild(new DebugChildItem(lastSegment(name),name, DebugItem.Level.ERROR));
    }

    String lastSegment(String s){return s.substring(s.lastIndexOf(".")+1);}
}
