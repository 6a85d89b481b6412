/*
 * Feeds an expandable list from a list of group titles and a map from each title to its child
 * strings. Group rows show the title with its child count and an arrow that reflects whether the
 * group is expanded. Child rows show their text and a picture that Picasso loads from a URL built
 * from StartActivity's static fields and the child's entry in StartActivity.expIID. Every lookup
 * goes from group position to title to map entry, so each title must be a key of the map, and
 * expIID must match its group and child layout.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.List;
import java.util.TreeMap;

public class ExpListAdapter extends BaseExpandableListAdapter{

	private Context context;
	private List<String> expListTitle;
	/**
	 * Looked up by title, not by position; a title with no key here returns null, and the count
	 * and child lookups then fail.
	 */
	private TreeMap<String, List<String>> expListDetail;

	public ExpListAdapter(Context context, List<String> expListTitle, TreeMap<String, List<String>> expListDetail){
		this.context = context;
		this.expListTitle = expListTitle;
		this.expListDetail = expListDetail;
	}

	@Override
	public Object getChild(int listPosition, int expandedListPosition){
		return this.expListDetail.get(this.expListTitle.get(listPosition)).get(expandedListPosition);
	}

	@Override
	public long getChildId(int listPosition,int expandedListPosition){
		return expandedListPosition;
	}

	@Override
	public View getChildView(int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent){
        	String expandedListText = (String) getChild(listPosition, expandedListPosition);
        	if(convertView == null){
			// Inflating through this cast means context must be an Activity.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item, parent, false);
        	}
        	TextView expandedListTextView = (TextView) convertView.findViewById(R.id.expandedListItem);
		expandedListTextView.setText(expandedListText);
		ImageView ivExpList = (ImageView) convertView.findViewById(R.id.ivExpList);
		// Group 1, child 2 uses StartActivity.expIID.get(1).get(2), giving urlServer + "static/p/"
		// + numClub + "-" + that value + ".jpg".
		String pic = StartActivity.urlServer + "static/p/" + StartActivity.numClub + "-" + StartActivity.expIID.get(listPosition).get(expandedListPosition) + ".jpg";
		// The same drawable serves while loading and on failure, so a reused row shows it rather
		// than an earlier row's picture.
		Picasso.with(context)
			.load(pic)
			.placeholder(R.drawable.question)
			.error(R.drawable.question)
			.into(ivExpList);
        	return convertView;
	}

	@Override
	public int getChildrenCount(int listPosition) {
		return this.expListDetail.get(this.expListTitle.get(listPosition)).size();
	}

	@Override
	public Object getGroup(int listPosition) {
		return this.expListTitle.get(listPosition);
	}

	@Override
	public int getGroupCount(){
		return this.expListTitle.size();
	}

	@Override
	public long getGroupId(int listPosition){
		return listPosition;
	}

	@Override
	public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent){
		String listTitle = (String) getGroup(listPosition);
		if (convertView == null){
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_group, parent, false);
		}
		TextView listTitleTextView = (TextView) convertView.findViewById(R.id.listTitle);
        	listTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, (isExpanded ? R.drawable.arrow_up32 : R.drawable.arrow_dn32), 0);
		listTitleTextView.setText(getGroup(listPosition).toString());
        // Shows the title followed by its child count in brackets, so a group with three children
        // reads "title (3)".
        listTitleTextView.setText(MessageFormat.format("{0} ({1})", listTitle, expListDetail.get(expListTitle.get(listPosition)).size()));
		return convertView;
	}

	@Override
	public boolean hasStableIds(){
		return false;
	}

	@Override
	public boolean isChildSelectable(int listPosition, int expandedListPosition){
		return true;
	}
}
