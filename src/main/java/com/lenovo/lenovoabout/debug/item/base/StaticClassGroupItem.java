/*
 * Group that lists a class's static fields through StaticFieldScanner. Each callback result
 * becomes a NORMAL child whose title is the class's simple name, a dot and the reported index,
 * with the value as summary.
 */
package com.lenovo.lenovoabout.debug.item.base;

import com.lenovo.lenovoabout.debug.item.DebugChildItem;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;
import com.lenovo.lenovoabout.update.base.StaticFieldScanner;

public class StaticClassGroupItem extends DebugGroupItem {
    public StaticClassGroupItem(Class class_name) {
        super(class_name.getSimpleName(), "scan all static fields");
        final String name = class_name.getSimpleName();
        StaticFieldScanner invoker = new StaticFieldScanner();

        // Any exception from the scan is caught and ignored, leaving the children reported before
        // it.
        try {
            invoker.scan(class_name,new StaticFieldScanner.ResultCallback(){
                @Override
                public void onResult(String index, String value) {
                    addChild(new DebugChildItem(name+"."+index, value, DebugItem.Level.NORMAL));
                }
            });
        }catch(Exception e){
        }
    }
}
