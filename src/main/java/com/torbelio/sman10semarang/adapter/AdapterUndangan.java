/*
 * Binds a list of ModelUndangan entries to cards in a RecyclerView and opens a
 * FragmentUndanganDetail when a card is tapped. The list and FragmentManager come in through the
 * constructor and are used as given. Each bind reads the entry at its position and fills the date,
 * title, read status and attachment count. It then sets a click handler that adds the detail
 * fragment over R.id.frame_content, with the entry's position in the fragment's arguments.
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
import com.torbelio.sman10semarang.fragment.FragmentUndanganDetail;
import com.torbelio.sman10semarang.model.ModelUndangan;

import java.util.ArrayList;

public class AdapterUndangan extends RecyclerView.Adapter<AdapterUndangan.ViewHolder>  {

    /**
     * Backing list, held by reference; getItemCount and onBindViewHolder both read it directly, so
     * it must hold an entry at every position the RecyclerView asks for.
     */
    private ArrayList<ModelUndangan> list_model_undangan;
    Context context;
    FragmentManager fragmentManager;

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView txt_tgl, txt_status, txt_title, txt_lampiran;
        public CardView cvMain;

        public ViewHolder(View v){
            super(v);
            txt_tgl = (TextView)v.findViewById(R.id.txt_tgl);
            txt_status = (TextView)v.findViewById(R.id.txt_status);
            txt_title = (TextView)v.findViewById(R.id.txt_title);
            txt_lampiran = (TextView)v.findViewById(R.id.txt_lampiran);
            cvMain = (CardView) v.findViewById(R.id.cv_main);
        }
    }

    public AdapterUndangan(Context context, ArrayList<ModelUndangan> list_model_undangan, FragmentManager fragmentManager) {
        this.context = context;
        this.list_model_undangan = list_model_undangan;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches each item view itself.
     */
    @Override
    public AdapterUndangan.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_undangan_dan_pemberitahuan, parent, false);

        // Return a new holder instance
        AdapterUndangan.ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(AdapterUndangan.ViewHolder holder, final int position) {
        ModelUndangan modelUndangan = list_model_undangan.get(position);

        holder.txt_tgl.setText(modelUndangan.getTgl());
        holder.txt_title.setText(modelUndangan.getTitle());

//        status baca
        if(modelUndangan.getTgl_baca().equals("null")){
            holder.txt_status.setText("Belum Terbaca");
        }else{
            holder.txt_status.setText("");
        }

//        counter lampiran
        int counter_lampiran = 0;
        // Each of the three photo fields that is not the text "null" counts as one attachment;
        // e.g. foto_1 "a.jpg", foto_2 "null", foto_3 "b.jpg" gives "2 lampiran".
        if(!modelUndangan.getFoto_1().equals("null")) counter_lampiran++;
        if(!modelUndangan.getFoto_2().equals("null")) counter_lampiran++;
        if(!modelUndangan.getFoto_3().equals("null")) counter_lampiran++;
        holder.txt_lampiran.setText(counter_lampiran + " lampiran");

        // A new listener is set on every bind, so a recycled card never keeps the handler of its
        // previous entry; position is the value captured when this bind ran.
        holder.cvMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                FragmentUndanganDetail fragmentUndanganDetail = new FragmentUndanganDetail();
                fragmentUndanganDetail.setArguments(bundle);
                // add rather than replace keeps the list under the detail fragment, and
                // addToBackStack lets Back pop the detail and show the list again; the same slide
                // pair is used for enter/exit and for pop.
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_down_in, R.anim.slide_down_out,
                                R.anim.slide_down_in, R.anim.slide_down_out)
                        .addToBackStack(null)
                        .add(R.id.frame_content, fragmentUndanganDetail)
                        .commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list_model_undangan.size();
    }

}
