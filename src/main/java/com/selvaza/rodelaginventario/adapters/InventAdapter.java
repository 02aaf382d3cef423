/*
 * Turns a list of InventClass items into rows of six TextViews for a list-type AdapterView.
 * getView reuses a recycled row when given one and otherwise inflates the layout passed to the
 * constructor, caching the TextView lookups in a ViewHolder stored as the row's tag.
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
import com.selvaza.rodelaginventario.classes.InventClass;

import java.util.ArrayList;

public class InventAdapter extends ArrayAdapter<InventClass> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<InventClass> data = new ArrayList<>();

    public InventAdapter(Context context, int Resource, ArrayList<InventClass> objects) {super (context, Resource, objects);
        layoutResourceId = Resource;
        this.context = context;
        data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row = convertView;
        ViewHolder holder;

        // Inflation casts the context to Activity, so the adapter must be built with an Activity;
        // the false argument leaves attaching the row to the list itself.
        if(row == null){
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.mTvId = row.findViewById(R.id.tvSID);
            holder.mTvCode = row.findViewById(R.id.tvSCod);
            holder.mTvDesc = row.findViewById(R.id.tvSDescrip);
            holder.mTvQuant = row.findViewById(R.id.tvSQuant);
            holder.mTvDateCr = row.findViewById(R.id.tvSCrTime);
            holder.mTvDateUp = row.findViewById(R.id.tvSUpTime);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Reads from the same list handed to the constructor, so position must be within that
        // list's size.
        InventClass inventclass = data.get(position);

        holder.mTvId.setText(inventclass.getId());
        holder.mTvCode.setText(inventclass.getCode());
        holder.mTvDesc.setText(inventclass.getDesc());
        holder.mTvQuant.setText(inventclass.getQuant());
        holder.mTvDateCr.setText(inventclass.getDatecr());
        holder.mTvDateUp.setText(inventclass.getDateup());

        return row;
    }

    /**
     * Holds one row's TextViews so a recycled row is refilled without new findViewById calls.
     */
    static class ViewHolder {
        TextView mTvId;
        TextView mTvCode;
        TextView mTvDesc;
        TextView mTvQuant;
        TextView mTvDateCr;
        TextView mTvDateUp;
    }
}
