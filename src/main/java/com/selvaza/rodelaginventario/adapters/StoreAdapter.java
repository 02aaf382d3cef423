/*
 * Binds StoreClass items to rows showing name, address, id, database name and port, one TextView
 * each. getView inflates the constructor's layout only when no recycled row is given, keeping the
 * looked-up TextViews in a ViewHolder tag for reuse.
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
import com.selvaza.rodelaginventario.classes.StoreClass;

import java.util.ArrayList;

public class StoreAdapter extends ArrayAdapter<StoreClass> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<StoreClass> data = new ArrayList<>();

    public StoreAdapter(Context context, int Resource, ArrayList<StoreClass> objects) {super (context, Resource, objects);
        layoutResourceId = Resource;
        this.context = context;
        data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row = convertView;
        ViewHolder holder;

        // Casting the context to Activity means the adapter must be created from an Activity; the
        // tag set below is what the else branch reads back.
        if(row == null){
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.mTvName = row.findViewById(R.id.tvSName);
            holder.mTvIpaddr = row.findViewById(R.id.tvSIP);
            holder.mTvId = row.findViewById(R.id.tvSID);
            holder.mTvDB = row.findViewById(R.id.tvSDBName);
            holder.mTvPort = row.findViewById(R.id.tvSPort);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Each field is written on every bind, so a recycled row shows only the current store's
        // values.
        StoreClass storeclass = data.get(position);
        holder.mTvName.setText(storeclass.getName());
        holder.mTvIpaddr.setText(storeclass.getIpaddr());
        holder.mTvId.setText(storeclass.getId());
        holder.mTvDB.setText(storeclass.getDb());
        holder.mTvPort.setText(storeclass.getPort());

        return row;
    }

    /**
     * Caches the five TextViews of one row.
     */
    static class ViewHolder {
        TextView mTvName;
        TextView mTvIpaddr;
        TextView mTvId;
        TextView mTvDB;
        TextView mTvPort;
    }
}
