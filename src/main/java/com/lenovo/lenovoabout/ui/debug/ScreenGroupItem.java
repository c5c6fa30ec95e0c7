/*
 * Group item that passes null for both parent constructor arguments and adds no children.
 */
package com.lenovo.lenovoabout.ui.debug;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

public class ScreenGroupItem extends DebugGroupItem {

    protected ScreenGroupItem() {
        super(null, null);
    }

}
