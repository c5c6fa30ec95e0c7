/*
 * Base row for actions that export the given groups as plain text. For each group, toText writes
 * its title and summary, then each child's title, summary and level name on separate lines with a
 * blank line after, then a dashed separator.
 */
package com.lenovo.lenovoabout.debug.item.base;

import com.lenovo.lenovoabout.debug.item.DebugChildItem;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;

import java.util.ArrayList;

public class ToTextDebugChildItem extends DebugChildItem {
    ArrayList<DebugGroupItem> items;
    public ToTextDebugChildItem(ArrayList<DebugGroupItem> items, String title, String summary) {
        super(title, summary, Level.NORMAL);
        this.items = items;
    }

    protected String toText(){
        StringBuffer sb = new StringBuffer();

        for(DebugGroupItem g : items){
            sb.append(g.getTitle()+", "+g.getSummary()+"\n");
            // Only direct children are written, so a nested group adds just its own title, summary
            // and derived level.
            for(DebugItem c : g.getChildren()){
                sb.append(c.getTitle()+"\n");
                sb.append(c.getSummary()+"\n");
                sb.append(c.getLevel()+"\n");
                sb.append("\n");
            }
            sb.append("------------------------------------------\n");
        }

        return sb.toString();
    }
}
