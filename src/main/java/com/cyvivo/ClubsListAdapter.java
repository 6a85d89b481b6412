/*
 * Fills club list rows from a Clubs list and keeps each row's four views in a ClubsListHolder
 * stored as the row's tag. The icon does not come from Clubs.photo. getView takes the string id at
 * the same position in StartActivity.clubsNetSort, maps it to an index, then maps that index to a
 * drawable. clubsNetSort must therefore match the adapter's list, with the same order and at least
 * as many entries. The check flag paints the whole row in a highlight colour; an unchecked row is
 * painted white.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ClubsListAdapter extends ArrayAdapter<Clubs> {

    /**
     * getView casts this to Activity to get its inflater, so only an Activity may be passed.
     */
    Context context;

    /**
     * The same list given to the ArrayAdapter superclass; getView reads rows from it directly.
     */
    ArrayList<Clubs> cdata = null;

    /**
     * Row layout, which must contain clubs_iv, clubsname_tv, clubsadr_tv and clubs_cb.
     */
    int layoutResourceId;

    public ClubsListAdapter(Context context, int layoutResourceId, ArrayList<Clubs> objects) {
        super(context, layoutResourceId, objects);

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.cdata = objects;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ClubsListHolder holder;

        // A new row is inflated and its views looked up once; a recycled row gets its holder back
        // from the tag, which avoids repeating the findViewById calls.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ClubsListHolder();


            holder.icon = (ImageView) row.findViewById(R.id.clubs_iv);
            holder.nameView = (TextView)row.findViewById(R.id.clubsname_tv);
            holder.addressView = (TextView)row.findViewById(R.id.clubsadr_tv);
            holder.checkBox = (ImageView) row.findViewById(R.id.clubs_cb);

            row.setTag(holder);

        } else {
            holder = (ClubsListHolder)row.getTag();
        }

        Clubs club = cdata.get(position);

        // Stays 0 only for id "145"; every id not listed becomes -1.
        int iconIndex = 0;

        // Read at the same position as the club, so this list must be ordered like cdata; a
        // shorter list throws IndexOutOfBoundsException here.
        String netId = StartActivity.clubsNetSort.get(position);

        // Matches exact strings: "565" gives index 1 and "33" gives 2, while "0565" or " 565" fall
        // to the default.
        switch (netId){
            case "145":
                break;
            case "565":
                iconIndex=1;
                break;
            case "33":
                iconIndex=2;
                break;
            case "70":
                iconIndex=3;
                break;
            case "72":
                iconIndex=4;
                break;
            case "24":
                iconIndex=5;
                break;
            case "69":
                iconIndex=6;
                break;
            case "56":
                iconIndex=7;
                break;
            case "55":
                iconIndex=8;
                break;
            case "63":
                iconIndex=9;
                break;
            case "43":
                iconIndex=10;
                break;
            case "370":
                iconIndex=11;
                break;
            case "23":
                iconIndex=12;
                break;
            case "211":
                iconIndex=13;
                break;
            case "505":
                iconIndex=14;
                break;
            case "533":
                iconIndex=15;
                break;
            case "672":
                iconIndex=16;
                break;
            case "731":
                iconIndex=17;
                break;
            case "27":
                iconIndex=18;
                break;
            case "420":
                iconIndex=19;
                break;
            case "567":
                iconIndex=20;
                break;
            case "28":
                iconIndex=21;
                break;
            case "501":
                iconIndex=22;
                break;
            case "375":
                iconIndex=23;
                break;
            case "136":
                iconIndex=24;
                break;
            case "251":
                iconIndex=25;
                break;
            case "219":
                iconIndex=26;
                break;
            case "915":
                iconIndex=27;
                break;
            // -1 has no case in the next switch, so any unknown id gets the default drawable.
            default:
                iconIndex=-1;
                break;
        }

        // Maps the index to a drawable; 28 indices, 0 to 27, have a case.
        switch (iconIndex){
            // Indices 0 and 1 share one drawable, so ids "145" and "565" show the same icon.
            case 0:
                holder.icon.setImageResource(R.drawable.unigym128);
                break;
            case 1:
                holder.icon.setImageResource(R.drawable.unigym128);
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.bali128);
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.upfitness128);
                break;
            case 4:
                holder.icon.setImageResource(R.drawable.pride128);
                break;
            case 5:
                holder.icon.setImageResource(R.drawable.academic128);
                break;
            case 6:
                holder.icon.setImageResource(R.drawable.ultra128);
                break;
            case 7:
                holder.icon.setImageResource(R.drawable.vallena128);
                break;
            case 8:
                holder.icon.setImageResource(R.drawable.fitnesswoman128);
                break;
            case 9:
                holder.icon.setImageResource(R.drawable.fitfight128);
                break;
            case 10:
                holder.icon.setImageResource(R.drawable.hammer128);
                break;
            case 11:
                holder.icon.setImageResource(R.drawable.garagegym128);
                break;
            case 12:
                holder.icon.setImageResource(R.drawable.myfit128);
                break;
            case 13:
                holder.icon.setImageResource(R.drawable.sfit128);
                break;
            case 14:
                holder.icon.setImageResource(R.drawable.geo128);
                break;
            case 15:
                holder.icon.setImageResource(R.drawable.fitnessray128);
                break;
            case 16:
                holder.icon.setImageResource(R.drawable.titanium128);
                break;
            case 17:
                holder.icon.setImageResource(R.drawable.sportclub128);
                break;
            case 18:
                holder.icon.setImageResource(R.drawable.nashaenergia128);
                break;
            case 19:
                holder.icon.setImageResource(R.drawable.xpressfitness128);
                break;
            case 20:
                holder.icon.setImageResource(R.drawable.sormovich128);
                break;
            case 21:
                holder.icon.setImageResource(R.drawable.formulafitnesa128);
                break;
            case 22:
                holder.icon.setImageResource(R.drawable.sportin128);
                break;
            case 23:
                holder.icon.setImageResource(R.drawable.grandfitnesshall128);
                break;
            case 24:
                holder.icon.setImageResource(R.drawable.f5fitness128);
                break;
            case 25:
                holder.icon.setImageResource(R.drawable.siriusfg128);
                break;
            case 26:
                holder.icon.setImageResource(R.drawable.formulasportsclub128);
                break;
            case 27:
                holder.icon.setImageResource(R.drawable.tennis128);
                break;
            // Reached by -1 and by any other index without a case.
            default:
                holder.icon.setImageResource(R.drawable.kraftlogo128);
                break;
        }

        holder.nameView.setText(club.name);
        holder.addressView.setText(club.adr);

        // Both branches set all four backgrounds, because a recycled row may still carry the
        // highlight from a checked club.
        if(club.check){
            holder.icon.setBackgroundColor(Color.rgb(236,178,55));
            holder.nameView.setBackgroundColor(Color.rgb(236,178,55));
            holder.addressView.setBackgroundColor(Color.rgb(236,178,55));
            holder.checkBox.setBackgroundColor(Color.rgb(236,178,55));
        }
        else {
            holder.icon.setBackgroundColor(Color.rgb(255,255,255));
            holder.nameView.setBackgroundColor(Color.rgb(255,255,255));
            holder.addressView.setBackgroundColor(Color.rgb(255,255,255));
            holder.checkBox.setBackgroundColor(Color.rgb(255,255,255));
        }



        return row;
    }

    /**
     * Caches the four views looked up for one row; being static, it holds no reference to the
     * adapter.
     */
    static class ClubsListHolder {

        ImageView icon;
        TextView nameView;
        TextView addressView;
        ImageView checkBox;

    }

}
