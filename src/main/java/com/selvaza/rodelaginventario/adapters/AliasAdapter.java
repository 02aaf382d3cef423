/*
 * Binds each AliasClass in a list to one row of an AdapterView, filling eight TextViews from the
 * item's getters. getView inflates a row only when no recycled view is offered, storing the
 * looked-up TextViews in a ViewHolder tag so later binds skip findViewById. The constructor must
 * receive an Activity as context, because inflation casts it.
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
import com.selvaza.rodelaginventario.classes.AliasClass;

import java.util.ArrayList;

public class AliasAdapter extends ArrayAdapter<AliasClass> {
    private Context context;
    private int layoutResourceId;
    /**
     * Replaced in the constructor by the caller's list, the same one passed to super, so getView
     * reads whatever that list holds at each position.
     */
    private ArrayList<AliasClass> data = new ArrayList<>();

    public AliasAdapter(Context context, int Resource, ArrayList<AliasClass> objects) {super (context, Resource, objects);
        layoutResourceId = Resource;
        this.context = context;
        data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row = convertView;
        ViewHolder holder;

        // A null convertView means there is no row to reuse; the tag set here is what the else
        // branch casts back, so every row this adapter inflates carries a ViewHolder.
        if(row == null){
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.mTvID = row.findViewById(R.id.tvAItemID);
            holder.mTvAlias = row.findViewById(R.id.tvAAlias);
            holder.mTvCode = row.findViewById(R.id.tvACod);
            holder.mTvDes = row.findViewById(R.id.tvADes);
            holder.mTvStore = row.findViewById(R.id.tvAStore);
            holder.mTvCount = row.findViewById(R.id.tvAConteo);
            holder.mTvCost = row.findViewById(R.id.tvACosto);
            holder.mTvInvent = row.findViewById(R.id.tvAInvent);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        AliasClass aliasclass = data.get(position);

        holder.mTvID.setText(aliasclass.getItemID());
        holder.mTvAlias.setText(aliasclass.getAlias());
        holder.mTvCode.setText(aliasclass.getItemCode());
        holder.mTvDes.setText(aliasclass.getDescript());
        holder.mTvStore.setText(aliasclass.getStore());
        holder.mTvCount.setText(aliasclass.getConteo());
        holder.mTvCost.setText(aliasclass.getCosto());
        // Joins two values into one label, e.g. an inventory of 7 shows as "Invent: 7 - " followed
        // by the creation date.
        holder.mTvInvent.setText("Invent: " + aliasclass.getInvent() + " - " + aliasclass.getDateCr());

        return row;
    }

    static class ViewHolder {
        TextView mTvID;
        TextView mTvAlias;
        TextView mTvCode;
        TextView mTvDes;
        TextView mTvStore;
        TextView mTvCount;
        TextView mTvCost;
        TextView mTvInvent;
    }
}
