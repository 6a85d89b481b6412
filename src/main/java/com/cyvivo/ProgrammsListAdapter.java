/*
 * Binds each Programms item to a row with its name and a checkbox. The row background follows the
 * item's check state at the time the row is drawn. Rows are reused through a holder stored in the
 * view tag.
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

public class ProgrammsListAdapter extends ArrayAdapter<Programms> {
    Context context;
    int layoutResourceId;
    ArrayList<Programms> pdata = null;

    public ProgrammsListAdapter(Context context, int layoutResourceId,
                                ArrayList<Programms> parData) {
        super(context, layoutResourceId, parData);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.pdata = parData;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ProgrammsListHolder holder = null;
        // A new row is inflated only when no recycled one is given; a recycled row keeps its
        // holder in the tag, so findViewById runs once per row view.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ProgrammsListHolder();
            holder.par2 = (TextView) row.findViewById(R.id.programms_tv);
            holder.par3 = (CheckBox) row.findViewById(R.id.programms_cb);

            row.setTag(holder);
        } else {
            holder = (ProgrammsListHolder) row.getTag();
        }

        final Programms cbItem = pdata.get(position);
        holder.par2.setText(cbItem.name);
        holder.par2.setTypeface(StartActivity.typefaceMedium);
        holder.par3.setChecked(cbItem.check);
        // The anonymous listener needs a final reference, and holder is reassigned above.
        final ProgrammsListHolder finalHolder = holder;
        // The listener is replaced on each bind, so a recycled row writes to its current position.
        // It writes into StartActivity.programmData, the same list ProgrammsActivity passes in as
        // pdata.
        holder.par3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity.programmData.get(position).check = finalHolder.par3.isChecked();
            }
        });

        // изменить цвет background для выбранного item
        if (cbItem.check) {
            holder.par2.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
            holder.par3.setBackgroundColor(context.getResources().getColor(R.color.tableCellSelectedBackround));
        } else {
            holder.par2.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
            holder.par3.setBackgroundColor(context.getResources().getColor(R.color.tableBackground));
        }
        return row;
    }

    /**
     * Caches the row's name and checkbox views so reused rows skip the lookups.
     */
    static class ProgrammsListHolder {
        TextView par2;
        CheckBox par3;
    }
}
