/*
 * Builds an expandable list whose groups are header titles and whose children are sites looked up
 * by header title. Group 0 is the selection list: it gets a lighter background, white text, no
 * expand arrow, a child count in its title and trash icons on removable rows. Left icons are found
 * by turning the row text into a drawable name and looking it up at runtime. The field
 * drawableLeft carries the icon from getLabelDrawableLeft into getLabelDrawableRight, so
 * getGroupView must call them in that order.
 */
package com.elbevio.globe.gosakto;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.elbevio.globe.gosakto.SubscribePreSubscriptionFragment.SelectionListSite;
import com.elbevio.globe.gosakto.customviews.FluxTextView;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
		
		private Context _context;
	    /**
	     * Each header must be a key in _listDataChild, or the lookups below throw a
	     * NullPointerException.
	     */
	    private List<String> _listDataHeader; // header titles
	    // child data in format of header title, child title
	    private HashMap<String, List<SelectionListSite>> _listDataChild;
	    
	    /**
	     * Written by getLabelDrawableLeft and read by getLabelDrawableRight, so it holds the icon
	     * of the last row labelled.
	     */
	    Drawable drawableLeft = null;	    
	     
	    public ExpandableListAdapter(Context context, List<String> listDataHeader,
	            HashMap<String, List<SelectionListSite>> listChildData) {
	        this._context = context;
	        this._listDataHeader = listDataHeader;
	        this._listDataChild = listChildData;
	    }
	    
	    @Override
	    public SelectionListSite getChild(int groupPosition, int childPosititon) {
	        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
	                .get(childPosititon);
	    }

	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	        // IDs are plain positions and hasStableIds returns false, so the list does not rely on
	        // IDs to track rows across data changes.
	        return childPosition;
	    }

	    @Override
	    public View getChildView(int groupPosition, final int childPosition,
	            boolean isLastChild, View convertView, ViewGroup parent) {

	        final String childText = getChild(groupPosition, childPosition).name;

	        if (convertView == null) {
	            LayoutInflater infalInflater = (LayoutInflater) this._context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = infalInflater.inflate(R.layout.child_row, null);
	        }

	        FluxTextView txtListChild = (FluxTextView) convertView.findViewById(R.id.grp_child);
	        txtListChild.setText(childText);
	        getLabelDrawableLeft(txtListChild, groupPosition, childPosition);
	        return convertView;
	    }
	    
	    /**
	     * Same as the ListView callback, without the isLastChild and parent arguments, for code
	     * that builds a child row directly.
	     */
	    public View getChildView(int groupPosition, final int childPosition, View convertView) {

	        final String childText = getChild(groupPosition, childPosition).name;

	        if (convertView == null) {
	            LayoutInflater infalInflater = (LayoutInflater) this._context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = infalInflater.inflate(R.layout.child_row, null);
	        }
	        
	        FluxTextView txtListChild = (FluxTextView) convertView.findViewById(R.id.grp_child);
	        txtListChild.setText(childText);
	        getLabelDrawableLeft(txtListChild, groupPosition, childPosition);
	        return convertView;
	    }
	    
	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded,
	            View convertView, ViewGroup parent) {
	       
	        String headerTitle = (String) getGroup(groupPosition);
	        
	        if (convertView == null) {
	            LayoutInflater infalInflater = (LayoutInflater) this._context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = infalInflater.inflate(R.layout.group_row, null);
	        }
	        
	        convertView.setBackgroundColor(convertView.getContext().getResources().getColor(
			        groupPosition == 0 ?
				            R.color.gray :
				            R.color.gray_list_dark));
	        
	        // Counts the children of group 0 whatever the group being drawn. If its first child's
	        // name contains "below" the count shows 0. Group 0 must hold at least one child, or
	        // get(0) throws.
	        int count = getChildrenCount(0);
	        if(_listDataChild.get(_listDataHeader.get(0)).get(0).name.contains("below")) {
	        	count = 0;
	        } 
	        
	        // change view attributes and content
	        FluxTextView lblListHeader = (FluxTextView) convertView.findViewById(R.id.row_name);
	        lblListHeader.setTextColor(groupPosition == 0 ? Color.WHITE : Color.BLACK);
	        lblListHeader.setTypeface(null, Typeface.BOLD);
	        // E.g. "Selected Sites" with three real children becomes "Selected Sites (3)".
	        if(headerTitle.contains("Selected")) {
	        	headerTitle += " (" + count + ")";
	        }
	        lblListHeader.setText(headerTitle);
	        // Group 1 with child -1 means no trash icon and the smaller icon size. It also sets
	        // drawableLeft, which the next call reuses.
	        lblListHeader = getLabelDrawableLeft(lblListHeader, 1, -1);	        
	        getLabelDrawableRight(groupPosition, lblListHeader, isExpanded);
	        return convertView;
	    }
	    
	    private FluxTextView getLabelDrawableRight(int groupPos, final FluxTextView item, boolean isGroupExpanded) {
	    	Resources res = item.getContext().getResources();
	    	// An expanded group gets ic_listview_collapsed and a closed group gets
	    	// ic_listview_expanded.
	    	Drawable img = res.getDrawable(isGroupExpanded ?
	    			R.drawable.ic_listview_collapsed :
	    				R.drawable.ic_listview_expanded);
	    	int drawableHeight = item.getContext().getResources()
	    				.getDimensionPixelSize(R.dimen.gounli_arrow_height);
	    	int drawableWidth = item.getContext().getResources()
					.getDimensionPixelSize(R.dimen.gounli_arrow_width);
	    	// The arrow is drawn at twice its dimension size. Bounds must be set because
	    	// setCompoundDrawables does not size drawables.
	    	img.setBounds(0, 0, drawableWidth * 2, drawableHeight * 2);
	    	item.setCompoundDrawables(drawableLeft, null, (groupPos == 0) ? null : img, null);
	    	return item;
	    }
	    
	    public FluxTextView getLabelDrawableLeft(final FluxTextView txtListChild,int groupPosition, int childPosition) {
	    	Resources res = txtListChild.getContext().getResources();
	    	Drawable delete = null;
		    int drawableHeight = txtListChild.getContext().getResources()
		    		.getDimensionPixelSize(R.dimen.gounli_arrow_height);
		    int drawableWidth = txtListChild.getContext().getResources()
		    		.getDimensionPixelSize(R.dimen.gounli_arrow_width);
		    
	    	// getIdentifier returns 0 when no drawable has that name, e.g. text with spaces left
	    	// over, and then no left icon is shown.
	    	String s_img = formatItemTextToDrawable(txtListChild.getText().toString().trim().toLowerCase());
	    	int resI = res.getIdentifier(s_img, "drawable", txtListChild.getContext().getPackageName());
	    	if (resI == 0) {
	    		drawableLeft = null;
			} else {
				int iconHeight = txtListChild.getContext().getResources()
			    		.getDimensionPixelSize(R.dimen.subscribe_icon_size);
			    int iconWidth = txtListChild.getContext().getResources()
			    		.getDimensionPixelSize(R.dimen.subscribe_icon_size);
	    		drawableLeft = res.getDrawable(resI);
	    		// Headers, passed as child -1, get the icon at one times subscribe_icon_size;
	    		// child rows get it doubled.
	    		if(childPosition == -1) {
	    			drawableLeft.setBounds(0, 0, iconWidth, iconHeight);
	    		} else {
	    			drawableLeft.setBounds(0, 0, iconWidth * 2, iconHeight *2);
	    		}
	    	}
	    	// Only group 0 can get a trash icon. Other groups keep delete null.
	    	if(groupPosition == 0) {
	    		// no trash icon, if default item
	    		if(_listDataChild.get(_listDataHeader.get(0)).get(0).name.contains("below")) {
	    			delete = null;
	    			// no trash icon, when first child has a priority
		        } else if (groupPosition == 0
			    		&& childPosition == 0
		    			&& getChild(0, 0).priority > 0) {
		    		delete = null;
		    		// trash icon
		        } else {
		        	delete= res.getDrawable(R.drawable.ic_listview_trash);
		        	delete.setBounds(0, 0, drawableWidth, drawableHeight);
		        }
	    	}
	    	// Replaces all four compound drawables, so any top or bottom drawable is cleared.
	    	txtListChild.setCompoundDrawables(drawableLeft, null, delete, null);
	    	return txtListChild;
	    }
	    
	    public String formatItemTextToDrawable(String s){
	    	// The first matching substring wins, in this order. "gma news" gives
	    	// "ic_listview_colored_gma", "chat apps" gives "ic_listview_colored_chat", and
	    	// unmatched text such as "facebook" passes through as "ic_listview_colored_facebook".
	    	String r = "ic_listview_colored_";
	    	if(s.contains("abs-cbn")) {
	    		s = "abs";
	    	} else if (s.contains("gma")) {
	    		s = "gma";
	    	} else if (s.contains("olx")) {
	    		s = "olx";
	    	} else if (s.contains("selected")){
	    		s = "selected";
	    	} else if (s.contains("social")){
	    		s = "social";
	    	}  else if (s.contains("apps")){
	    		s = "chat";
	    	} else if (s.contains("bb")){
	    		s = "bbchat";
	    	}  else if (s.contains("yahoo")){
	    		s = "yahoo";
	    	} 
	    	return r+s;
	    }
	 
	    @Override
	    public int getChildrenCount(int groupPosition) {
	        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
	                .size();
	    }
	 
	    @Override
	    public Object getGroup(int groupPosition) {
	        return this._listDataHeader.get(groupPosition);
	    }
	 
	    @Override
	    public int getGroupCount() {
	        return this._listDataHeader.size();
	    }
	 
	    @Override
	    public long getGroupId(int groupPosition) {
	        return groupPosition;
	    }
	 
	    @Override
	    public boolean hasStableIds() {
	        return false;
	    }
	 
	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }
	   
	}
