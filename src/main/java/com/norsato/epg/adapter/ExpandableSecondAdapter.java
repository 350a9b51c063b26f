/*
 * Feeds a two-level expandable list: groups come from the header list in order, and a group's
 * children are the list stored in the map under that header's name. Counts, lookups and row views
 * all resolve a group position to its header first, then to the map entry keyed by getName(). Rows
 * are inflated from two layouts and reused through convertView, and each shows only the item's
 * name.
 */
package com.norsato.epg.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norsato.epg.R;
import com.norsato.epg.model.Child;

import java.util.HashMap;
import java.util.List;

/**
 * Sub-menu of the navigation drawer: each header is a group, its children are listed under the
 * header's name.
 */
public class ExpandableSecondAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    /**
     * Sets the group order; each entry's name is the key into listDataChild, so two headers with
     * the same name share one child list.
     */
    private List<Child> listDataHeader;
    private HashMap<String, List<Child>> listDataChild;

    public ExpandableSecondAdapter(Activity activity, List<Child> listDataHeader, HashMap<String, List<Child>> listDataChild) {
        this.activity = activity;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the map counts as having no children instead of failing.
        List<Child> children = listDataChild.get(listDataHeader.get(groupPosition).getName());
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition).getName()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, and child ids repeat across groups, so they shift whenever the
     * lists change and cannot be reported as stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates only when the list offers no recycled row; a reused row keeps its views, so
        // only the text is set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.navigation_sub_group, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tvSubMenuName);
        tvName.setText(((Child) getGroup(groupPosition)).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.navigation_sub_item, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tvSubMenuName);
        tvName.setText(((Child) getChild(groupPosition, childPosition)).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
