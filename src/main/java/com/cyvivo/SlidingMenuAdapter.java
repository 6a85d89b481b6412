/*
 * Supplies side-menu rows from a list of ItemSlideMenu entries. Each row is built from the
 * item_sliding_menu layout and has an icon and two text lines. The first row takes its icon from
 * its item, but its texts come from StartActivity's club name and address lists at index
 * chClubSort. Fonts come from StartActivity and colours from resources each time a row is built.
 */
package com.cyvivo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SlidingMenuAdapter extends BaseAdapter {

    private Context context ;
    private List<ItemSlideMenu> lstItem ;

    public SlidingMenuAdapter(Context context, List<ItemSlideMenu> lstItem) {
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
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A fresh row is inflated on every call and the view passed in is not used, so nothing
        // carries over from one position to another.
        v = View.inflate(context, R.layout.item_sliding_menu, null);
        ImageView img = (ImageView) v.findViewById(R.id.item_img);
        TextView title = (TextView) v.findViewById(R.id.item_title);
        TextView title2 = (TextView)v.findViewById(R.id.item_title2) ;

        title.setTypeface(StartActivity.typefaceMedium);
        title2.setTypeface(StartActivity.typefaceNormal);

        ItemSlideMenu item = lstItem.get(position);
        img.setImageResource(item.getImgId());
        if (position == 0){// если первый пункт меню
            // If either list is null or too short for chClubSort, the exception is caught and
            // logged with that index. The first row then keeps whatever text was set before the
            // failure.
            try {
               title.setText(StartActivity.clubs.get(StartActivity.chClubSort));
               title2.setText(StartActivity.clubsAdrSort.get(StartActivity.chClubSort));
            }catch (Exception e) {
                StartActivity.pr("SlidingMenuAdapter - error - " + StartActivity.chClubSort);
            }
        }
        else {
            title.setText(item.getTitle());
            title2.setText(item.getTitle2());
        }
        // Both lines get the same menu title colour, whichever branch filled them.
        title.setTextColor(context.getResources().getColor(R.color.menuTitleColor));
        title2.setTextColor(context.getResources().getColor(R.color.menuTitleColor));
        return v;
    }
}
