/*
 * Binds a list of notices to card rows in a RecyclerView and opens a detail fragment when a card
 * is tapped. The list passed to the constructor is held by reference and read by position in
 * onBindViewHolder and getItemCount, so changes to it show only after the adapter is notified.
 * Each bind fills the date, title, a read status and a count of attached photos. The click handler
 * then uses the fragment manager to stack the detail screen over the list.
 */
package com.torbelio.sman10semarang.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.fragment.FragmentPemberitahuanDetail;
import com.torbelio.sman10semarang.model.ModelPemberitahuan;

import java.util.ArrayList;

public class AdapterPemberitahuan extends RecyclerView.Adapter<AdapterPemberitahuan.ViewHolder> {
    FragmentManager fragmentManager;
    Context context;
    /**
     * Backing list, shared with the caller rather than copied; its size is the row count.
     */
    private ArrayList<ModelPemberitahuan> list_model_pemberitahuan;


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_tgl, txt_status, txt_title, txt_lampiran;
        public CardView cvMain;

        public ViewHolder(View v) {
            super(v);

            txt_tgl = (TextView) v.findViewById(R.id.txt_tgl);
            txt_status = (TextView) v.findViewById(R.id.txt_status);
            txt_title = (TextView) v.findViewById(R.id.txt_title);
            txt_lampiran = (TextView) v.findViewById(R.id.txt_lampiran);

            cvMain = (CardView) v.findViewById(R.id.cv_main);
        }
    }

    public AdapterPemberitahuan(Context context, ArrayList<ModelPemberitahuan> list_model_pemberitahuan,
                                FragmentManager var_fragmentManager) {
        this.context = context;
        this.list_model_pemberitahuan = list_model_pemberitahuan;
        this.fragmentManager = var_fragmentManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_undangan_dan_pemberitahuan, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ModelPemberitahuan modelPemberitahuan = list_model_pemberitahuan.get(position);

        holder.txt_tgl.setText(modelPemberitahuan.getTgl());
        holder.txt_title.setText(modelPemberitahuan.getTitle());

        // The server sends the literal text "null" for a notice not yet read, so this compares
        // strings. A real Java null from getTgl_baca() would throw here.
        if (modelPemberitahuan.getTgl_baca().equals("null")) {
            holder.txt_status.setText("Belum Terbaca");
        } else {
            // Clearing the text matters because holders are recycled; without it a read notice
            // could keep the label of an unread one bound earlier.
            holder.txt_status.setText("");
        }

        // Counts the photo fields that hold something other than the text "null", giving 0 to 3;
        // for example, foto_1 and foto_3 set with foto_2 "null" gives "2 lampiran".
        int counter_lampiran = 0;
        if (!modelPemberitahuan.getFoto_1().equals("null")) {
            counter_lampiran++;
        }
        if (!modelPemberitahuan.getFoto_2().equals("null")) {
            counter_lampiran++;
        }
        if (!modelPemberitahuan.getFoto_3().equals("null")) {
            counter_lampiran++;
        }
        holder.txt_lampiran.setText(counter_lampiran + " lampiran");


        holder.cvMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle var_bundle = new Bundle();
                // Only the row index goes to the detail fragment, taken from the position this row
                // was bound with.
                var_bundle.putInt("position", position);

                FragmentPemberitahuanDetail fragmentPemberitahuanDetail = new FragmentPemberitahuanDetail();
                fragmentPemberitahuanDetail.setArguments(var_bundle);

                // add rather than replace keeps the list fragment under the detail one, and
                // addToBackStack(null) lets Back remove it; the second pair of animations plays on
                // that pop.
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_down_in, R.anim.slide_down_out,
                                R.anim.slide_down_in, R.anim.slide_down_out)
                        .addToBackStack(null).add(R.id.frame_content, fragmentPemberitahuanDetail)
                        .commit();

            }
        });
    }

    @Override
    public int getItemCount() {
        return list_model_pemberitahuan.size();
    }
}
