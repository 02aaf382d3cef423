/*
 * Fills a four-TextView row for each MoveClass in the list, reusing recycled rows through a
 * ViewHolder kept in the row tag. The constructor's context must be an Activity, since getView
 * casts it to reach the layout inflater.
 */
package com.selvaza.rodelaginventario.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvaza.rodelaginventario.R;
import com.selvaza.rodelaginventario.classes.MoveClass;

import java.util.ArrayList;

public class MoveAdapter extends ArrayAdapter<MoveClass> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<MoveClass> data = new ArrayList<>();

    public MoveAdapter(Context context, int Resource, ArrayList<MoveClass> objects) {super (context, Resource, objects);
        layoutResourceId = Resource;
        this.context = context;
        data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row = convertView;
        ViewHolder holder;

        // Inflates and looks up the TextViews only when no recycled row is given; a reused row
        // gets its holder back from the tag.
        if(row == null){
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.mTvType = row.findViewById(R.id.tvGType);
            holder.mTvQuant = row.findViewById(R.id.tvGQuant);
            holder.mTvDate = row.findViewById(R.id.tvGDate);
            holder.mTvCashier = row.findViewById(R.id.tvGCashier);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Items come from the list passed to the constructor, the same list given to super, so
        // both see the same contents.
        MoveClass moveclass = data.get(position);
        holder.mTvType.setText(moveclass.getTipo());
        holder.mTvQuant.setText(moveclass.getQuant());
        holder.mTvDate.setText(moveclass.getDate());
        holder.mTvCashier.setText(moveclass.getCashier());

        return row;
    }

    /**
     * One instance per inflated row.
     */
    static class ViewHolder {
        TextView mTvType;
        TextView mTvQuant;
        TextView mTvDate;
        TextView mTvCashier;
    }
}
