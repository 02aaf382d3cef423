/*
 * Shows each ProdClass as a row of seven TextViews, marking products whose system quantity is
 * zero. getView reuses or inflates a row, caching TextViews in a ViewHolder tag, then picks the
 * quantity colour before writing the labelled cost and quantity text. The context given to the
 * constructor must be an Activity for the inflater cast.
 */
package com.selvaza.rodelaginventario.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvaza.rodelaginventario.R;
import com.selvaza.rodelaginventario.classes.ProdClass;

import java.util.ArrayList;

public class ProdAdapter extends ArrayAdapter<ProdClass> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<ProdClass> data = new ArrayList<>();

    public ProdAdapter(Context context, int Resource, ArrayList<ProdClass> objects) {super (context, Resource, objects);
        layoutResourceId = Resource;
        this.context = context;
        data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row = convertView;
        ViewHolder holder;

        if(row == null){
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.mTvId = row.findViewById(R.id.tvPID);
            holder.mTvCodigo = row.findViewById(R.id.tvPCodigo);
            holder.mTvDesc = row.findViewById(R.id.tvPDesc);
            holder.mTvAlias = row.findViewById(R.id.tvPAlias);
            holder.mTvCosto = row.findViewById(R.id.tvPCosto);
            holder.mTvCantidad = row.findViewById(R.id.tvPCant);
            holder.mTvDepto = row.findViewById(R.id.tvPDept);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Position indexes the list passed to the constructor.
        ProdClass prodclass = data.get(position);

        // Converts the quantity to an Integer to compare with zero: 0 shows red, anything else
        // dark gray, e.g. 4 stays dark gray. Both branches set a colour, so a recycled row does
        // not keep its earlier colour.
        Integer idif = Integer.valueOf(prodclass.getCantidad());
        if (idif.equals(0)) {
            holder.mTvCantidad.setTextColor(Color.RED);
        } else {
            holder.mTvCantidad.setTextColor(Color.DKGRAY);
        }


        holder.mTvId.setText(prodclass.getID());
        holder.mTvCodigo.setText(prodclass.getCodigo());
        holder.mTvDesc.setText(prodclass.getDescript());
        holder.mTvAlias.setText(prodclass.getAlias());
        // Cost and quantity gain fixed text prefixes, e.g. a quantity of 4 reads "Cant en sistema:
        // 4".
        holder.mTvCosto.setText("Costo: B/. " + prodclass.getCosto());
        holder.mTvCantidad.setText("Cant en sistema: " + prodclass.getCantidad());
        holder.mTvDepto.setText(prodclass.getDepto());
        return row;
    }

    static class ViewHolder {
        TextView mTvId;
        TextView mTvCodigo;
        TextView mTvDesc;
        TextView mTvAlias;
        TextView mTvCosto;
        TextView mTvCantidad;
        TextView mTvDepto;
    }
}
