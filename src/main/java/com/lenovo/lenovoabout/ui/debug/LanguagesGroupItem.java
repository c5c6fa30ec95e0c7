/*
 * Group item that passes null for both parent constructor arguments and adds no children.
 */
package com.lenovo.lenovoabout.ui.debug;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

public class LanguagesGroupItem extends DebugGroupItem {

    protected LanguagesGroupItem() {
        super(null, null);
    }

}
