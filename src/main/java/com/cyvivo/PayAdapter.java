/*
 * Adapts a list of Pay objects to a ListView, filling the name, date and price of each row and
 * colouring its two side strips by the payment type.
 */
package com.cyvivo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PayAdapter extends BaseAdapter {

    ArrayList<Pay> data = new ArrayList<>();
    Context context;

    /**
     * A non-null list is kept by reference, so changes the caller makes to it show after
     * notifyDataSetChanged; null leaves an empty list.
     */
    public PayAdapter(Context con, ArrayList<Pay> init) {
        if ((init != null)) {
            data = init;
        }
        context = con;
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
        // Row ids are just positions, so they change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Recycled rows are reused as they are, so every text and both colours are set on each
        // call to overwrite the previous row's values.
        View view = convertView;
        if (view == null) {
            // Passing parent with false applies the parent's layout params without attaching the
            // row, since the ListView adds it itself.
            view = inflater.inflate(R.layout.payment_item, parent, false);
        }
        TextView pmName = (TextView) view.findViewById(R.id.pmName);
        TextView pmDate = (TextView) view.findViewById(R.id.pmDate);
        TextView pmPrice = (TextView) view.findViewById(R.id.pmPrice);
        TextView pmLeft = (TextView) view.findViewById(R.id.pmLeft);
        TextView pmRight = (TextView) view.findViewById(R.id.pmRight);

        pmName.setText(data.get(position).name);
        pmDate.setText(data.get(position).date);
        pmPrice.setText(data.get(position).price);

        // Types 1 to 4 map to red, yellow, green and blue; any other value, including 0, gives
        // grey.
        switch (data.get(position).type) {
            case 1:
                pmLeft.setBackgroundColor(context.getResources().getColor(R.color.colorLightRed));
                pmRight.setBackgroundColor(context.getResources().getColor(R.color.colorLightRed));
                break;
            case 2:
                pmLeft.setBackgroundColor(context.getResources().getColor(R.color.colorLightYellow));
                pmRight.setBackgroundColor(context.getResources().getColor(R.color.colorLightYellow));
                break;
            case 3:
                pmLeft.setBackgroundColor(context.getResources().getColor(R.color.colorLightGreen));
                pmRight.setBackgroundColor(context.getResources().getColor(R.color.colorLightGreen));
                break;
            case 4:
                pmLeft.setBackgroundColor(context.getResources().getColor(R.color.colorLightBlue));
                pmRight.setBackgroundColor(context.getResources().getColor(R.color.colorLightBlue));
                break;
            default:
                pmLeft.setBackgroundColor(context.getResources().getColor(R.color.colorGrey));
                pmRight.setBackgroundColor(context.getResources().getColor(R.color.colorGrey));
                break;
        }

        return view;
    }
}
