/*
 * Adapts a list of MainItem entries to chat rows: a photo loaded by Picasso, plus header and
 * subheader text.
 */
package com.cyvivo;

import static com.cyvivo.StartActivity.ac;
import static com.cyvivo.StartActivity.numClub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainChatAdapter extends BaseAdapter {

	private Context context;
	ArrayList<MainItem> data = new ArrayList<MainItem>();

	/**
	 * A null list is replaced by the empty list the field starts with, so getCount returns 0
	 * instead of failing.
	 */
	MainChatAdapter(Context context, ArrayList<MainItem> data) {
		if (data != null) {
			this.data = data;
		}
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// Reuses a recycled row when one is given; the child views are still looked up on every
		// call, since no holder is kept.
		if (view == null) {
			view = inflater.inflate(R.layout.mainchat_item_row, viewGroup,
					false);
		}

            ImageView fotoView = (ImageView) view.findViewById(R.id.foto);
            TextView headView = (TextView) view.findViewById(R.id.tvStr1);
            TextView subHeadView = (TextView) view.findViewById(R.id.tvStr2);

        // The url ends in "<numClub>-<id>.jpg", so club "7" and id "42" give "static/p/7-42.jpg".
        // The id comes from ac.mainChatData, which is the same list as data when MainChatActivity
        // builds the adapter.
        String url = StartActivity.urlServer + "static/p/" + numClub + "-" + ac.mainChatData.get(position).id +
                ".jpg";
        // Shows the question drawable while the photo loads and when the load fails.
        Picasso.with(context)
                .load(url)
                .placeholder(R.drawable.question)
                .error(R.drawable.question)
                .into(fotoView);
        headView.setText(data.get(position).header);
        subHeadView.setText(data.get(position).subHeader);

		return view;
	}

}
