/*
 * Group row that owns a list of child items and draws itself with dd_group_item. Its level is not
 * stored but derived from its children, so its colors change as soon as any child is ERROR or
 * WARN.
 */
package com.lenovo.lenovoabout.debug.item;

import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.music.R;

import java.util.ArrayList;

public  class DebugGroupItem extends DebugChildItem{
    protected ArrayList<DebugItem> children = new ArrayList<DebugItem>();

    public DebugGroupItem(String title, String summary) {
        super(title, summary, Level.NORMAL);
    }

    public void addChild(DebugItem item){
        children.add(item);
    }

    public void addChild(String title,String summary){
        addChild(new DebugChildItem(title, summary, Level.NORMAL));
    }

    public DebugItem getChild(int i){
        return children.get(i);
    }

    public int getChildCount(){
        return children.size();
    }

    /**
     * Returns the live list, so any change the caller makes alters this group.
     */
    public ArrayList<DebugItem> getChildren(){
        return children;
    }

    public boolean hasError(){
        return hasChildWithLevel(Level.ERROR);
    }

    public boolean hasWarn(){
        return hasChildWithLevel(Level.WARN);
    }

    public boolean hasChildWithLevel(Level level){
        boolean b = false;
        for(DebugItem item : children){
            if(item.getLevel() == level){
                b = true;
                break;
            }
        }
        return b;
    }

    @Override
    public Level getLevel() {
        // ERROR wins over WARN: children at both levels give ERROR, only WARN children give WARN,
        // and no children or only NORMAL ones give NORMAL. A child may itself be a group, so this
        // recurses through nested groups.
        return hasError()?Level.ERROR:(hasWarn()?Level.WARN:Level.NORMAL);
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater) {
        return fillView(convertView,inflater, R.layout.dd_group_item);
    }

    public void addChildrenOf(DebugGroupItem group){
        // Adds the other group's child objects themselves, so both groups then share them.
        children.addAll(group.children);
    }


}
