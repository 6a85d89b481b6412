/*
 * Builds side-menu rows the same way as the club menu adapter, except that every row, the first
 * included, takes its icon and both texts from its own ItemSlideMenu.
 */
package com.cyvivo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SlidingMenuStartAdapter extends BaseAdapter {

    private Context context ;
    private List<ItemSlideMenu> lstItem ;

    public SlidingMenuStartAdapter(Context context, List<ItemSlideMenu> lstItem) {
        this.context = context;
        this.lstItem = lstItem;
    }

    @Override
    public int getCount() {
        return lstItem.size();
    }

    @Override
    public Object getItem(int position) {
        return lstItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it stays tied to an item only while the list order does
        // not change.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A new row is inflated on every call, and the recycled view passed in is overwritten
        // without being used.
        v = View.inflate(context, R.layout.item_sliding_menu, null);
        ImageView img = (ImageView) v.findViewById(R.id.item_img);
        TextView title = (TextView) v.findViewById(R.id.item_title);
        TextView title2 = (TextView)v.findViewById(R.id.item_title2) ;

        title.setTypeface(StartActivity.typefaceMedium);
        title2.setTypeface(StartActivity.typefaceNormal);

        ItemSlideMenu item = lstItem.get(position);
        img.setImageResource(item.getImgId());
        title.setText(item.getTitle());
        title2.setText(item.getTitle2());

        title.setTextColor(context.getResources().getColor(R.color.menuTitleColor));
        title2.setTextColor(context.getResources().getColor(R.color.menuTitleColor));
        return v;
    }
}
