/*
 * Shows attendance records as cards with a date and a note whose alignment and color follow the
 * kind of entry found in the note text. The list from the constructor is read by position, and
 * each bind styles the note with a run of substring checks before setting its text.
 */
package com.torbelio.sman10semarang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.model.ModelPresensiDetail;

import java.util.ArrayList;

public class AdapterPresensiDetail extends RecyclerView.Adapter<AdapterPresensiDetail.ViewHolder> {
    FragmentManager fragmentManager;
    Context context;
    /**
     * Shared list of attendance records; one card per entry.
     */
    private ArrayList<ModelPresensiDetail> list_model_presensi_detail;


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_tgl, txt_keterangan;
        public CardView cvMain;

        public ViewHolder(View v) {
            super(v);

            txt_tgl = (TextView) v.findViewById(R.id.txt_tgl);
            txt_keterangan = (TextView) v.findViewById(R.id.txt_keterangan);

            cvMain = (CardView) v.findViewById(R.id.cv_main);
        }
    }

    public AdapterPresensiDetail(Context context, ArrayList<ModelPresensiDetail> list_model_presensi_detail,
                                 FragmentManager var_fragmentManager) {
        this.context = context;
        this.list_model_presensi_detail = list_model_presensi_detail;
        this.fragmentManager = var_fragmentManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_presensi_detail, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ModelPresensiDetail modelPresensiDetail = list_model_presensi_detail.get(position);

        holder.txt_tgl.setText(modelPresensiDetail.getTgl());

        // The checks below are separate ifs, not else-if, so when the note holds several keywords
        // the last match in this order wins; a note containing both "Hadir" and "Sakit" ends
        // left-aligned and yellow.
        String ket = modelPresensiDetail.getKeterangan();

        // Holiday entries, marked by "Libur (" including the parenthesis, are the only ones pushed
        // to the right, in red.
        if (ket.contains("Libur (")) {
            holder.txt_keterangan.setGravity(Gravity.RIGHT);
            holder.txt_keterangan.setTextColor(Color.RED);
        }
        if (ket.contains("Hadir")) {
            holder.txt_keterangan.setGravity(Gravity.LEFT);
            holder.txt_keterangan.setTextColor(Color.GREEN);
        }
        if (ket.contains("Ijin")) {
            holder.txt_keterangan.setGravity(Gravity.LEFT);
            holder.txt_keterangan.setTextColor(Color.WHITE);
        }
        if (ket.contains("Sakit")) {
            holder.txt_keterangan.setGravity(Gravity.LEFT);
            holder.txt_keterangan.setTextColor(Color.YELLOW);
        }
        if (ket.contains("Alpha")) {
            holder.txt_keterangan.setGravity(Gravity.LEFT);
            holder.txt_keterangan.setTextColor(Color.MAGENTA);
        }

        // String.contains is case-sensitive, so a lower-case "hadir" matches none of the checks
        // above.
        holder.txt_keterangan.setText(ket);
    }

    @Override
    public int getItemCount() {
        return list_model_presensi_detail.size();
    }
}
