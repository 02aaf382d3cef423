/*
 * Displays InventEntryClass items, one row each, with eight TextViews, and colours the difference
 * field by its sign. getView inflates or reuses a row, fetches the item at the position from the
 * list shared with the constructor, sets the colour from getiDif and then writes all text fields.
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
import com.selvaza.rodelaginventario.classes.InventEntryClass;

import java.util.ArrayList;

public class InventEntryAdapter extends ArrayAdapter<InventEntryClass> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<InventEntryClass> data = new ArrayList<>();

    public InventEntryAdapter(Context context, int Resource, ArrayList<InventEntryClass> objects) {super (context, Resource, objects);
        layoutResourceId = Resource;
        this.context = context;
        data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row = convertView;
        ViewHolder holder;

        // Only a fresh row needs inflating and lookups; the ViewHolder put in the tag is read back
        // when the row is recycled. The context must be an Activity for the cast.
        if(row == null){
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.mTvId = row.findViewById(R.id.tvIID);
            holder.mTvCodigo = row.findViewById(R.id.tvICod);
            holder.mTvDesc = row.findViewById(R.id.tvIDesc);
            holder.mTvAlias = row.findViewById(R.id.tvIAlias);
            holder.mTvCosto = row.findViewById(R.id.tvICosto);
            holder.mTvConteo = row.findViewById(R.id.tvIConteo);
            holder.mTvSistema = row.findViewById(R.id.tvISistema);
            holder.mTvDif = row.findViewById(R.id.tvIDif);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        InventEntryClass inventEntryclass = data.get(position);

        // Zero gives dark gray, negatives red and positives blue, e.g. -2 shows red and 3 shows
        // blue. The three branches cover every non-null value, so a recycled row never keeps a
        // colour from its previous item; a null from getiDif would throw on equals.
        Integer idif = inventEntryclass.getiDif();
        if (idif.equals(0)) {
            holder.mTvDif.setTextColor(Color.DKGRAY);
        } else if (idif < 0) {
            holder.mTvDif.setTextColor(Color.RED);
        } else if (idif > 0) {
            holder.mTvDif.setTextColor(Color.BLUE);
        }

        holder.mTvId.setText(inventEntryclass.getId());
        holder.mTvCodigo.setText(inventEntryclass.getCodigo());
        holder.mTvDesc.setText(inventEntryclass.getDescrip());
        holder.mTvAlias.setText(inventEntryclass.getAlias());
        holder.mTvCosto.setText(inventEntryclass.getCosto());
        holder.mTvConteo.setText(inventEntryclass.getConteo());
        holder.mTvSistema.setText(inventEntryclass.getSistema());
        holder.mTvDif.setText(inventEntryclass.getDif());

        return row;
    }

    /**
     * Caches one row's TextViews, including the difference field whose colour is reset on each
     * bind.
     */
    static class ViewHolder {
        TextView mTvId;
        TextView mTvCodigo;
        TextView mTvDesc;
        TextView mTvAlias;
        TextView mTvCosto;
        TextView mTvConteo;
        TextView mTvSistema;
        TextView mTvDif;
    }
}
