/*
 * Builds navigation drawer rows from a list of Items: section items become headers, and entry
 * items become an icon-and-title row or, when expandable, an embedded ExpandableListView. The
 * embedded list shows the single group at the entry's position in listDataHeader, with children
 * looked up in listDataChild by that group's name. Tapping a child of type "home" or "api" adjusts
 * the action bar, swaps a fragment carrying the child's url into R.id.container and closes the
 * drawer. selectedIndex marks one entry as highlighted, and the favorite entry hides while
 * EPGApplication.token is null. Every row is inflated anew, since convertView is replaced.
 */
package com.norsato.epg.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsato.epg.EPGApplication;
import com.norsato.epg.MainActivityNavigationView;
import com.norsato.epg.R;
import com.norsato.epg.fragment.ChannelFragment;
import com.norsato.epg.fragment.HomeDemoFragment;
import com.norsato.epg.model.Child;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.EntryItem;
import com.norsato.epg.model.Item;
import com.norsato.epg.model.SectionItem;
import com.norsato.epg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class NavigationAdapter extends ArrayAdapter<Item>{

	private Activity activity;
	private ArrayList<Item> items;
	private LayoutInflater vi;
	private List<Child> listDataHeader;
	private HashMap<String, List<Child>> listDataChild;
	/**
	 * Position of the highlighted entry. It starts at 1 because position 0 is drawn as a 1-pixel
	 * header when it is a section.
	 */
	private int selectedIndex;

	public NavigationAdapter(Activity activity, ArrayList<Item> items, List<Child> listDataHeader, HashMap<String, List<Child>> listDataChild) {
		super(activity, 0, items);
		this.activity = activity;
		this.items = items;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listDataChild;
		this.vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedIndex = 1;
	}

	/**
	 * Nothing here refreshes the list, so the highlight moves only when getView next runs for the
	 * affected rows.
	 */
	public void setSelectedIndex(int position){
		selectedIndex = position;
	}


	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Both branches overwrite this, so convertView survives only when the item at this
		// position is null.
		View v = convertView;
		Item i = items.get(position);
		if (i != null) {
			if(i.isSection()){
				SectionItem si = (SectionItem)i;
				v = vi.inflate(R.layout.navigation_group, parent, false);
				// Headers drop click and long-click handling so they do not react like entries.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				final TextView sectionView = (TextView) v.findViewById(R.id.tvHeaderNavigation);
				sectionView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				sectionView.setText(si.getTitle());
				if (position == 0){
					// Shrinks a leading header to one pixel; layout params exist because inflate
					// was given the parent.
					v.getLayoutParams().height = 1;
				}
				
			}else if(!i.isSection()){
				final EntryItem ei;
				ei = (EntryItem)i;
				v = vi.inflate(R.layout.navigation_item, parent, false);
				final LinearLayout ll = (LinearLayout) v.findViewById(R.id.llTitle);
				final View focusView = v.findViewById(R.id.focusView);
				final TextView icon = (TextView) v.findViewById(R.id.tvIcon);
				// The icon font is loaded from assets on every entry row's getView.
				Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/icomoon.ttf");
				icon.setTypeface(tf);
				final TextView title = (TextView) v.findViewById(R.id.tvTitle);
				title.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				final ExpandableListView elv = (ExpandableListView) v.findViewById(R.id.expSubMenu);
				// No reset branch is needed because each row is freshly inflated with default
				// styling.
				if(position == selectedIndex){
					title.setTextColor(Color.WHITE);
					title.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
					focusView.setVisibility(View.VISIBLE);
				}

				// The favorite entry is hidden while the user is not logged in
				if (EPGApplication.token==null){
					// ei.type must be non-null here.
					if (ei.type.equals("favorite"))
					ll.setVisibility(View.GONE);
					else
					ll .setVisibility(View.VISIBLE);
				}else{
					ll .setVisibility(View.VISIBLE);
				}

				
				 ll.setTag(ei);
				// An expandable entry hides the plain title layout regardless of the favorite rule
				// above.
				if (ei.isExpandable()) {
					elv.setVisibility(View.VISIBLE);
					ll .setVisibility(View.GONE);
					// subList(p, p + 1) gives a one-group view of the headers and requires 0 <= p
					// < listDataHeader.size().
					ExpandableSecondAdapter adapter = new ExpandableSecondAdapter(activity,
							listDataHeader.subList(ei.getPosition(), ei.getPosition() + 1),
							listDataChild);
					elv.setAdapter(adapter);
					elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

						@Override
						public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
							// Returning false lets the default expand and collapse handling run.
							return false;
						}
					});
					elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int groupPosition) {
							EPGLog.v("height",Utils.getScreenDimensions(activity).y+"");
							ViewGroup.LayoutParams lp = elv.getLayoutParams();
							lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
							// The height is the group's child count times a twelfth of the screen
							// height, plus a thirteenth. For a 1920-pixel screen with 4 children,
							// that is 4*160 + 147 = 787 (integer division).
							lp.height = listDataChild.get(listDataHeader.get(ei.getPosition()).getName()).size() * (Utils.getScreenDimensions(activity).y/12) + Utils.getScreenDimensions(activity).y/13;
							elv.requestLayout();
						}
					});
					elv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
						@Override
						public void onGroupCollapse(int groupPosition) {
							ViewGroup.LayoutParams lp = elv.getLayoutParams();
							lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
							// Collapsing returns the list to wrap-content height.
							lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							elv.requestLayout();
						}
					});

					elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

							// A child type other than "home" or "api" leaves fragment null, so no
							// fragment is swapped and the drawer stays open.
							Fragment fragment = null;
							Bundle bundle = new Bundle();
							String  type = listDataChild.get(listDataHeader.get(ei.getPosition()).getName()).get(childPosition).getType();
							String  url = listDataChild.get(listDataHeader.get(ei.getPosition()).getName()).get(childPosition).getUrl();
							// type must be non-null or equals throws.
							if(type.equals("home")){
								activity.getActionBar().setDisplayShowCustomEnabled(true);
								activity.getActionBar().setDisplayShowTitleEnabled(false);
								fragment = new HomeDemoFragment();
								bundle.putString("home", url);
								fragment.setArguments(bundle);


							}
							else if(type.equals("api")){
								activity.getActionBar().setIcon(
										new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
								activity.getActionBar().setDisplayShowTitleEnabled(true);
								activity.getActionBar().setTitle(listDataChild.get(listDataHeader.get(ei.getPosition()).getName()).get(childPosition).getName());
								activity.getActionBar().setDisplayShowCustomEnabled(false);
								fragment = new ChannelFragment();
								bundle.putString("api", url);
								fragment.setArguments(bundle);
							}
							if (fragment != null) {
								final FragmentManager fragmentManager = activity.getFragmentManager();
								// The new fragment replaces whatever occupies R.id.container.
								fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
								// Relies on MainActivityNavigationView's static drawer fields
								// already being set.
								MainActivityNavigationView.mDrawerLayout.closeDrawer(MainActivityNavigationView.mDrawerList);
							}
							return false;
						}
					});
					v.requestLayout();
				}else if (title != null){
					elv.setVisibility(View.GONE);
					title.setText(ei.title);
					icon.setText(StringEscapeUtils.unescapeJava(ei.icon));
				}

			}
		}
		return v;
	}


}
