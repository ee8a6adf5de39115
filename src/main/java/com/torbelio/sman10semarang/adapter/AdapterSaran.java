/*
 * Lists submitted suggestions as cards, each with its date and text plus the school's reply date
 * and reply when present. The shared list is read by position. The two reply fields are checked
 * separately against the text "null", so a row may show a reply date with an empty reply, or the
 * reverse.
 */
package com.torbelio.sman10semarang.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.model.ModelSaran;

import java.util.ArrayList;

public class AdapterSaran extends RecyclerView.Adapter<AdapterSaran.ViewHolder> {
    FragmentManager fragmentManager;
    Context context;
    /**
     * Suggestions backing the list, held by reference from the caller.
     */
    private ArrayList<ModelSaran> list_model_saran;


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_tgl, txt_saran, txt_tgl_response, txt_response;
        public CardView cvMain;

        public ViewHolder(View v) {
            super(v);

            txt_tgl = (TextView) v.findViewById(R.id.txt_tgl);
            txt_saran = (TextView) v.findViewById(R.id.txt_saran);
            txt_tgl_response = (TextView) v.findViewById(R.id.txt_tgl_response);
            txt_response = (TextView) v.findViewById(R.id.txt_response);

            cvMain = (CardView) v.findViewById(R.id.cv_main);
        }
    }

    public AdapterSaran(Context context, ArrayList<ModelSaran> list_model_saran,
                        FragmentManager var_fragmentManager) {
        this.context = context;
        this.list_model_saran = list_model_saran;
        this.fragmentManager = var_fragmentManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each card comes from card_saran, not attached to the parent; the holder looks up its
        // four text views once.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_saran, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ModelSaran modelSaran = list_model_saran.get(position);

        holder.txt_tgl.setText(modelSaran.getTgl());
        holder.txt_saran.setText(modelSaran.getSaran());

        // A missing reply date shows "Belum Ada Response" in its place instead of the text "null";
        // a real null here would throw.
        if (modelSaran.getTgl_response().equals("null")) {
            holder.txt_tgl_response.setText("Belum Ada Response");
        } else {
            holder.txt_tgl_response.setText(modelSaran.getTgl_response());
        }

        if (modelSaran.getResponse().equals("null")) {
            // Set to empty rather than skipped so a recycled card drops an earlier row's reply.
            holder.txt_response.setText("");
        } else {
            holder.txt_response.setText(modelSaran.getResponse());
        }
    }

    @Override
    public int getItemCount() {
        return list_model_saran.size();
    }
}
