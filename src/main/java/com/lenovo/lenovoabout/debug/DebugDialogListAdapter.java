/*
 * Expandable list adapter over a list of DebugGroupItem that also acts as the list's click
 * listener. Every count, lookup, view and click is passed by position to the group, or to the
 * group's child, so the items decide their own look and click behaviour. DebugDialog replaces the
 * whole list through setGroups before showing.
 */
package com.lenovo.lenovoabout.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;

import java.util.ArrayList;

public class DebugDialogListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    Context context;
    LayoutInflater inflater;
    ArrayList<DebugGroupItem> groups=new ArrayList<DebugGroupItem>();

    public DebugDialogListAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given items into the adapter's own list rather than keeping the caller's list,
     * then notifies the list so it asks again for counts and views.
     */
    public void setGroups(ArrayList<DebugGroupItem> gs){
        this.groups.clear();
        this.groups.addAll(gs);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return findGroup(groupPosition).getChildCount();
    }

    /**
     * Positions index straight into the list, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public DebugGroupItem findGroup(int groupPosition){
        return groups.get(groupPosition);
    }

    public DebugItem findChild(int groupPosition,int childPosition){
        return findGroup(groupPosition).getChild(childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return findGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return findChild(groupPosition,childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so hasStableIds reports false: after setGroups the same id may
        // name a different item.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return findGroup(groupPosition).getView(convertView,inflater);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        return findChild(groupPosition,childPosition).getView(convertView,inflater);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView	parent, View	v, int	groupPosition, int	childPosition, long	id){
        findChild(groupPosition,childPosition).onClick(v);
        // Returning true marks the click as handled once the child's onClick has run.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView	parent, View	v, int	groupPosition, long	id){
        findGroup(groupPosition).onClick(v);
        // Returning false lets the list still expand or collapse the group after the group's
        // onClick runs.
        return false;
    }



}
