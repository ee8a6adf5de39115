/*
 * Feeds one card per entry of a caller-supplied list of string maps to a RecyclerView, showing
 * each entry's "tgl" and "desc_tgl" values. The adapter keeps the caller's list itself, so later
 * changes to that list show only after the adapter is notified.
 */
package com.torbelio.sman10semarang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbelio.sman10semarang.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the month's holidays: the day ("tgl") and its description ("desc_tgl"), one card each.
 */
public class AdapterKaldik extends RecyclerView.Adapter<AdapterKaldik.ViewHolder> {
    /**
     * Stored but not read by any method here, because inflation uses the parent's context.
     */
    Context context;
    private ArrayList<HashMap<String, String>> list_data_kaldik;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_tgl, txt_keterangan;

        public ViewHolder(View v) {
            super(v);
            txt_tgl = (TextView) v.findViewById(R.id.txt_tgl);
            txt_keterangan = (TextView) v.findViewById(R.id.txt_keterangan);
        }
    }

    public AdapterKaldik(Context context, ArrayList<HashMap<String, String>> list_data_kaldik) {
        this.context = context;
        this.list_data_kaldik = list_data_kaldik;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the card_presensi_detail layout, so that layout must keep the txt_tgl and
        // txt_keterangan ids.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_presensi_detail, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A map without the key gives null, which leaves the TextView blank rather than failing.
        holder.txt_tgl.setText(list_data_kaldik.get(position).get("tgl"));
        holder.txt_keterangan.setText(list_data_kaldik.get(position).get("desc_tgl"));
    }

    @Override
    public int getItemCount() {
        return list_data_kaldik.size();
    }
}
