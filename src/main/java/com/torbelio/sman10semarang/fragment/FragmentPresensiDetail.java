/*
 * Shows one account's per-day record for a chosen month and year, with a count for each status
 * code. Two spinners pick the month and year, and each selection calls load_data, which posts the
 * account id, month and year to the server through the shared Volley queue. The reply's libur and
 * presensi arrays are merged into one row per calendar day in the static list_ModelPresensiDetail,
 * which the RecyclerView adapter shows, and the five summary labels are rewritten. Only the latest
 * request is kept in stringRequest, and it is cancelled when the view is destroyed, which also
 * closes the loading dialog.
 */
package com.torbelio.sman10semarang.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelio.sman10semarang.MainActivity;
import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.adapter.AdapterPresensiDetail;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.helper.MySingleton;
import com.torbelio.sman10semarang.model.ModelAkun;
import com.torbelio.sman10semarang.model.ModelPresensiDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPresensiDetail extends Fragment {
    /**
     * Static, so its rows outlive the fragment and a new instance starts from the last month shown
     * until a reply refills it. load_data clears and refills this same list in place and then
     * notifies the adapter, rather than building a new list.
     */
    public static ArrayList<ModelPresensiDetail> list_ModelPresensiDetail = new ArrayList<>();
    AdapterPresensiDetail adapterPresensiDetail;

    /**
     * Summary labels, one per status count and one for the total, each set to ": n Kali" after a
     * good reply.
     */
    TextView lbl_kali_hadir, lbl_kali_ijin, lbl_kali_sakit, lbl_kali_alpha, lbl_kali_total;

    Spinner opsi_tahun, opsi_bulan; // Declare Spinner
    ArrayList<String> list_opsi_bulan = new ArrayList<>(); // Data Spinner bulan
    ArrayList<String> list_opsi_tahun = new ArrayList<>(); // Data Spinner tahun
    /**
     * Spinner position of the month, 0 to 11, matching Calendar.MONTH; load_data adds 1 only for
     * the value sent to the server.
     */
    int int_selected_bulan = 0;
    int int_selected_tahun = 0;
    /**
     * Both texts stay empty until their spinner reports a selection, and load_data sends nothing
     * while either is still empty.
     */
    String str_selected_bulan = "";
    String str_selected_tahun = "";
    /** The latest request, so that onDestroyView can cancel it. */
    StringRequest stringRequest;

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Set back to true here because onCreateView sets it to false while this screen is
        // showing.
        MainActivity.is_home = true;
        // A reply that comes after this view is gone must not reach it, so the pending request
        // is cancelled; its cancel() restores what the request had set.
        MySingleton.getInstance(getContext()).cancelPendingRequest(stringRequest);
    }

    ModelAkun modelAkun;
    private RecyclerView recyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.is_home = false;
        // Supplies the account id sent with each request and the cek_show_ads call made at the
        // start of each reply.
        modelAkun = new ModelAkun(getContext());
        View view = inflater.inflate(R.layout.fragment_presensi_detail, container, false);

        opsi_tahun = view.findViewById(R.id.opsi_tahun);
        opsi_bulan = view.findViewById(R.id.opsi_bulan);
        /*############### PUT DATA TO Detail Presensi ###############*/
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // The adapter is given the static list, so rows left from an earlier instance show at
        // once.
        adapterPresensiDetail = new AdapterPresensiDetail(getContext(), list_ModelPresensiDetail, getFragmentManager());
        recyclerView = view.findViewById(R.id.rv_detail_presensi);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapterPresensiDetail);
        recyclerView.setLayoutManager(linearLayoutManager);

        lbl_kali_hadir  = view.findViewById(R.id.lbl_kali_hadir);
        lbl_kali_ijin   = view.findViewById(R.id.lbl_kali_ijin);
        lbl_kali_sakit  = view.findViewById(R.id.lbl_kali_sakit);
        lbl_kali_alpha  = view.findViewById(R.id.lbl_kali_alpha);
        lbl_kali_total  = view.findViewById(R.id.lbl_kali_total);

        ImageView btn_back = view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                // Goes back to the previous back-stack entry.
                getFragmentManager().popBackStack();
            }
        });

        // Called last, after all views are found, because the listeners it installs call
        // load_data, which writes to the labels and the list.
        init_spinner();
        return view;
    }

    /**
     * Fills both spinners, selects this month and this year, then installs the listeners that
     * trigger load_data. Both lists are cleared first, so a repeated call does not append twelve
     * more months and three more years.
     */
    public void init_spinner(){
        /*Init Spinner bulan*/
        int bulan_ini = Calendar.getInstance().get(Calendar.MONTH);
        list_opsi_bulan.clear();
        for (int i = 0; i< 12; i++){
            Calendar cal = Calendar.getInstance();
            // Month names follow the device default locale. A spinner position equals the
            // Calendar.MONTH value, so March is position 2. The day is set to the 1st first, which
            // every month has, so that the 29th to 31st of today do not roll into the next month.
            SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MONTH, i);
            String month_name = month_date.format(cal.getTime());
            list_opsi_bulan.add(month_name);
        }

        /*Init Spinner tahun*/
        list_opsi_tahun.clear();
        // Three years around the current one: a year Y gives Y-1, Y and Y+1, so position 1 is the
        // current year.
        int tahun_ini = Calendar.getInstance().get(Calendar.YEAR);
        list_opsi_tahun.add(String.valueOf(tahun_ini-1));
        list_opsi_tahun.add(String.valueOf(tahun_ini+0));
        list_opsi_tahun.add(String.valueOf(tahun_ini+1));

        /*Set Adapter ke Spinner bulan*/
        ArrayAdapter<String> dataAdapter_bln = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, list_opsi_bulan);
        opsi_bulan.setAdapter(dataAdapter_bln);
        opsi_bulan.setSelection(bulan_ini);
        // Both listeners call load_data, and its empty-text check means a request needs a reported
        // selection from each spinner. After that, changing either spinner sends a new request.
        opsi_bulan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int_selected_bulan = position;
                str_selected_bulan = opsi_bulan.getSelectedItem().toString();
                load_data();
            }
            @Override public void onNothingSelected(AdapterView<?> parentView) { }
        });

        /*Set Adapter ke Spinner tahun*/
        ArrayAdapter<String> dataAdapter_thn = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, list_opsi_tahun);
        opsi_tahun.setAdapter(dataAdapter_thn);
        // Position 1 is the current year in list_opsi_tahun.
        opsi_tahun.setSelection(1);
        opsi_tahun.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int_selected_tahun = position;
                str_selected_tahun = opsi_tahun.getSelectedItem().toString();
                load_data();
            }
            @Override public void onNothingSelected(AdapterView<?> parentView) { }
        });



    }

    /**
     * Posts the selected month and year and, on a good reply, rebuilds the day rows and the
     * counts. stringRequest is replaced on every call, so onDestroyView cancels only the latest
     * request.
     */
    public void load_data(){
        if (!str_selected_bulan.equals("") && !str_selected_tahun.equals("")){
            // The server gets a 1-based month: spinner position 2 is sent as "3".
            String str_bulan  = String.valueOf( (int_selected_bulan) + 1 );
            String str_tahun  = str_selected_tahun;
            MainActivity.show_debug("Request "+str_bulan+"->" + str_tahun );
            // Not cancelable by the user (last argument false), so it closes only on a reply, an
            // error or cancel().
            final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", "Loading ... ",false,false);
            Context context = getContext();
            // Random tag, set on the request before it is queued.
            String id_request = HelperVar.get_random();
            int volley_timeout = 10000;

            String url_request = HelperVar.var_url_presensi_detail;
            final HashMap<String,String> parameter = new HashMap<>();
            parameter.put("access_key"       , HelperVar.var_access_key);
            parameter.put("id_sekolah"       , HelperVar.var_sekolah_id);
            parameter.put("id_siswa"         , modelAkun.getAkun_id());
            parameter.put("app_versionCode"  , String.valueOf( MainActivity.app_versionCode ));
            parameter.put("app_versionName"  , MainActivity.app_versionName);
            parameter.put("str_bulan"       , str_bulan);
            parameter.put("str_tahun"       , str_tahun);


            stringRequest = new StringRequest(Request.Method.POST, url_request, new Response.Listener<String>() {
                @Override public void onResponse(final String response) {
                    modelAkun.cek_show_ads();
                    progressDialog.dismiss();
                    MainActivity.show_debug("request : " + url_request);
                    MainActivity.show_debug("response: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // getString and getJSONArray throw JSONException when a key is absent, so
                        // str_toast, str_alert and both arrays are required; a missing one ends in
                        // the catch and its snackbar.
                        String str_toast = jsonObject.getString("str_toast");
                        if (str_toast.length()>0){
                            MainActivity.show_toast_long(getContext(), str_toast);
                        }

                        String str_alert = jsonObject.getString("str_alert");
                        // A non-empty alert replaces the table: the list and the labels keep what
                        // the previous reply set.
                        if (str_alert.length()>0){
                            MainActivity.show_alert_dialog(getContext(), str_alert);
                        } else{
                            /*#################### DATA KALENDER LIBUR ###########################*/
                            ArrayList<HashMap<String,String>> list_data_libur = new ArrayList<>();
                            list_data_libur.clear();
                            JSONArray data_array_libur = jsonObject.getJSONArray("data_array_libur");
                            // Each libur entry becomes a map of its day and its note.
                            for (int counter = 0; counter < data_array_libur.length(); counter++){
                                JSONObject jsonObject_data = data_array_libur.getJSONObject(counter);
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("tgl"   , jsonObject_data.getString("fld_tgl_libur"));
                                hashMap.put("ket"   , jsonObject_data.getString("fld_ket_libur"));
                                list_data_libur.add( hashMap );
                            }
                            /*#################### DATA PRESENSI ###########################*/
                            ArrayList<HashMap<String,String>> list_data_presensi = new ArrayList<>();
                            list_data_presensi.clear();
                            JSONArray data_array_presensi = jsonObject.getJSONArray("data_array_presensi");
                            // Each presensi entry becomes a map of its day, its code and its note.
                            for (int counter = 0; counter < data_array_presensi.length(); counter++){
                                JSONObject jsonObject_data = data_array_presensi.getJSONObject(counter);
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("tgl"       , jsonObject_data.getString("fld_tgl"));
                                hashMap.put("presensi"  , jsonObject_data.getString("fld_presensi")); /*H=Hadir | I=Ijin | S=Sakit | A=Alpha*/
                                hashMap.put("ket"       , jsonObject_data.getString("fld_ket_presensi"));
                                list_data_presensi.add( hashMap );
                            }

                            // Counters cover this reply only. cntr_total counts every matched
                            // presensi entry, including codes other than the four below.
                            int cntr_hadir  = 0;
                            int cntr_ijin   = 0;
                            int cntr_sakit  = 0;
                            int cntr_alpha  = 0;
                            int cntr_total  = 0;
                            // GregorianCalendar months are 0-based like the spinner position, so
                            // int_selected_bulan is used here without the +1 sent to the server.
                            Calendar mycal  = new GregorianCalendar(Integer.parseInt(str_tahun), int_selected_bulan, 1);
                            // Number of days in the chosen month of the chosen year, e.g. February
                            // gives 29 in a leap year and 28 otherwise, so there is one row per
                            // real day.
                            int jumlah_tgl  = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
                            // Cleared only after both arrays have parsed, so a parse error leaves
                            // the old rows in the list.
                            list_ModelPresensiDetail.clear();
                            for (int i = 1; i <= jumlah_tgl; i++){
                                // The day is plain text with no leading zero, so an entry matches
                                // only if its tgl is written the same way, e.g. "5" and not "05".
                                String str_tgl_presensi = String.valueOf( i );
                                String str_ket_presensi = "";
                                // If several libur entries share a day, the last one's note is
                                // used.
                                for (int l = 0; l < list_data_libur.size(); l++){
                                    if (str_tgl_presensi.equals(list_data_libur.get(l).get("tgl"))){
                                        str_ket_presensi = "Libur (" + list_data_libur.get(l).get("ket") +")";
                                    }
                                }
                                // A libur day skips the presensi lookup, so it adds to no counter.
                                if (str_ket_presensi.equals("")){
                                    // Every presensi entry for the day is counted, and the last
                                    // one sets the shown text.
                                    for (int p = 0; p < list_data_presensi.size(); p++){
                                        if (str_tgl_presensi.equals(list_data_presensi.get(p).get("tgl"))){
                                            str_ket_presensi = list_data_presensi.get(p).get("presensi");

                                            /*Proses Konversi dari Code ke String*/
                                            switch (str_ket_presensi){
                                                case "H":
                                                    str_ket_presensi = "Hadir";
                                                    cntr_hadir++;
                                                    break;
                                                case "I":
                                                    str_ket_presensi = "Ijin";
                                                    cntr_ijin++;
                                                    break;
                                                case "S":
                                                    str_ket_presensi = "Sakit";
                                                    cntr_sakit++;
                                                    break;
                                                case "A":
                                                    str_ket_presensi = "Alpha";
                                                    cntr_alpha++;
                                                    break;
                                            }
                                            cntr_total ++;

                                            // A non-empty note is added in brackets, e.g. code S
                                            // with note x shows "Sakit (x)".
                                            if (list_data_presensi.get(p).get("ket").length() > 0){
                                                str_ket_presensi = str_ket_presensi + " (" + list_data_presensi.get(p).get("ket") +")";
                                            }
                                        }
                                    }
                                }

                                // A day with no entry still gets a row, with empty text.
                                ModelPresensiDetail modelPresensiDetail = new ModelPresensiDetail();
                                modelPresensiDetail.setTgl( str_tgl_presensi );
                                modelPresensiDetail.setKeterangan( str_ket_presensi );
                                list_ModelPresensiDetail.add(modelPresensiDetail);
                            }
                            // One full refresh, since any row may have changed.
                            adapterPresensiDetail.notifyDataSetChanged();

                            lbl_kali_hadir.setText(": "+String.valueOf(cntr_hadir) + " Kali");
                            lbl_kali_ijin .setText(": "+String.valueOf(cntr_ijin ) + " Kali");
                            lbl_kali_sakit.setText(": "+String.valueOf(cntr_sakit) + " Kali");
                            lbl_kali_alpha.setText(": "+String.valueOf(cntr_alpha) + " Kali");
                            lbl_kali_total.setText(": "+String.valueOf(cntr_total) + " Kali");
                        }

                    } catch (JSONException e) {
                        // Reached on malformed JSON or a missing key; the dialog was already
                        // dismissed at the top of onResponse.
                        e.printStackTrace();
                        MainActivity.show_snackbar( "EXTRACT JSON ERROR:");
                    }
                }
            }, new Response.ErrorListener(){
                @Override public void onErrorResponse(VolleyError error) {
                    // With no retries, this runs after the first timeout or failure.
                    progressDialog.dismiss();
                    MainActivity.show_snackbar( "Koneksi Terputus !!!");
                    MainActivity.show_debug("request : " + url_request);
                    MainActivity.show_debug("response: " + error.toString());
                }
            }
            ){
                // Dismissed here too, because Volley delivers a cancelled request to neither
                // listener.
                @Override public void cancel(){
                    super.cancel();
                    progressDialog.dismiss();
                }
                // Volley sends this map form-encoded as the POST body.
                @Override protected HashMap<String,String> getParams(){
                    return parameter;
                }
            };
            stringRequest.setTag(id_request);
            // 10-second timeout and no retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(volley_timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance(context).addToRequestQueue(stringRequest);
        }
    }

    /**
     * With no animation resource (nextAnim 0) the default is used; otherwise the resource is
     * loaded, with a listener that does nothing on any event.
     */
    @Override public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;
        if (nextAnim == 0) {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }
            });
        }
        return anim;
    }
}
