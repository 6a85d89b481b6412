/*
 * Turns each ChatItem in a shared list into a two-line row, with the date-time above the text; the
 * row's alignment and message background depend on the item's type. The adapter reads the same
 * list object the activity edits, so rows change only after notifyDataSetChanged.
 */
package com.cyvivo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Renders ChatItems. "out" items are aligned to the end with a blue tint, "in" items to the start
 * with a grey tint, and other types are aligned to the start with a near-white background.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Empty fallback, kept only when the constructor gets null; otherwise it is replaced by the
     * caller's list itself.
     */
    ArrayList<ChatItem> data = new ArrayList<>();
    Context context;

    public ChatAdapter(Context context, ArrayList<ChatItem> objects) {
        if(objects != null)
            data = objects;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id; the server id stored in ChatItem is not used here.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        View v = view;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A recycled row is reused as it is, and every property below is set again for each item,
        // so nothing from its previous item carries over.
        if (v == null) {
            v = inflater.inflate(R.layout.chat_item_row, viewGroup, false);
        }

        LinearLayout.LayoutParams layoutParam;

        final TextView tvTN = (TextView) v.findViewById(R.id.timeNow);
        final TextView tvM = (TextView) v.findViewById(R.id.message);

        // A fresh LayoutParams on every call stops one item's alignment from sticking to the next
        // row; the last branch sets no gravity and keeps the default.
        layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);

        if(data.get(i).type.equals("out")){
            layoutParam.gravity = Gravity.END;
            tvTN.setGravity(Gravity.END);
            tvM.setGravity(Gravity.END);
            tvM.setBackgroundColor(Color.rgb(217,242,251));
        } else
            if(data.get(i).type.equals("in")){
                layoutParam.gravity = Gravity.START;
                tvTN.setGravity(Gravity.START);
                tvM.setGravity(Gravity.START);
                tvM.setBackgroundColor(Color.rgb(241,245,248));
            } else {
                tvTN.setGravity(Gravity.START);
                tvM.setGravity(Gravity.START);
                tvM.setBackgroundColor(Color.rgb(252,252,252));
            }

        tvTN.setLayoutParams(layoutParam);
        tvM.setLayoutParams(layoutParam);

        tvTN.setText(data.get(i).datetime);
        tvM.setText(data.get(i).text);

        return v;
    }
}
