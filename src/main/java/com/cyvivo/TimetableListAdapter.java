/*
 * Binds a list of Timetable entries to list rows, each row showing the entry's name and a checkbox
 * that mirrors its check flag. getView reuses recycled rows through a holder kept in the row tag,
 * so the view lookups run only when a row is first inflated.
 */
package com.cyvivo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class TimetableListAdapter extends ArrayAdapter<Timetable> {
        /**
         * Kept so getView can read the entry at a given position directly.
         */
        ArrayList<Timetable> tdata = null;
        Context context;
        int layoutResourceId;

        public TimetableListAdapter(Context context, int layoutResourceId, ArrayList<Timetable> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.tdata = data;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            TimetableListHolder holder = null;

            if (row == null) {
                // The context is cast to Activity to get its inflater, so the adapter must be
                // built with an Activity or this line throws ClassCastException.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                // attachToRoot is false because the list view attaches the returned row itself.
                row = inflater.inflate(layoutResourceId, parent, false);

                // Holder caching the row's two views; it is stored as the row tag below and read
                // back when the row is recycled.
                holder = new TimetableListHolder();
                // Установка позиций полей
                holder.nameView = (TextView) row.findViewById(R.id.tt_tv);
                holder.checkBox = (CheckBox) row.findViewById(R.id.tt_cb);
                row.setTag(holder);
            }
            else {
                holder = (TimetableListHolder)row.getTag();
            }
            Timetable maminfo = tdata.get(position);
            // Присваивание полям значений
            holder.nameView.setText(maminfo.name);
            holder.nameView.setTypeface(StartActivity.typefaceMedium);
            holder.checkBox.setChecked(maminfo.check);
            // Both branches set the colour because a recycled row still carries the background of
            // the entry it showed before.
            if(maminfo.check){
                holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
                holder.checkBox.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
            }else{
                holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
                holder.checkBox.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
            }

            return row;
        }

        static class TimetableListHolder
        {
            TextView nameView;
            CheckBox checkBox;
        }

    }
