/*
 * Shows a month calendar with holidays marked in red and a list of the same holidays below it,
 * both filled from one POST request per month. The calendar is a Caldroid child fragment whose
 * onChangeMonth callback stores the month and year in fields and calls load_data, the only place
 * where data is loaded here. load_data first unmarks the stored month's dates and empties the
 * list, then sends the request behind a blocking progress dialog. The reply handler marks each
 * holiday's day in that same month and rebuilds the list. The dialog closes on a reply, on an
 * error, or when onDestroyView cancels the request.
 */
package com.torbelio.sman10semarang.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.torbelio.sman10semarang.MainActivity;
import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.adapter.AdapterKaldik;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.helper.MySingleton;
import com.torbelio.sman10semarang.model.ModelAkun;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentKaldik extends Fragment {

    /**
     * Built anew in each onCreateView; it supplies the student id sent with each request and is
     * asked to check ads after every successful reply.
     */
    private ModelAkun modelAkun;

    /**
     * Created anew in each onCreateView; load_data, clear_calendar and the reply handler all mark
     * or unmark dates on it, so none of them may run before onCreateView.
     */
    com.roomorama.caldroid.CaldroidFragment caldroidFragment;

    /**
     * Set only by onChangeMonth and read by load_data and the reply handler, so marks land in the
     * month that was requested; int_month is 1-based as Caldroid reports it, and int_day holds
     * only the day parsed from the latest reply entry.
     */
    private int int_day;
    private int int_month;
    private int int_year;

    private RecyclerView recyclerView;

    /**
     * Owned by this fragment and handed to the adapter, so every clear or add must be followed by
     * notifyDataSetChanged; each row maps "tgl" to the day text and "desc_tgl" to the description.
     */
    private ArrayList<HashMap<String, String>> list_data_kaldik = new ArrayList<>();

    AdapterKaldik adapterKaldik;
    /** The latest request, so that onDestroyView can cancel it. */
    StringRequest stringRequest;

    public FragmentKaldik() {
        // Required empty public constructor
    }

    /**
     * A reply that comes after this view is gone must not reach it, so the pending request is
     * cancelled here; its cancel() restores what the request had set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MySingleton.getInstance(getContext()).cancelPendingRequest(stringRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_kaldik, container, false);

        //=============== Model Akun ==============
        modelAkun = new ModelAkun(getContext());

        //================== CALDROID =============
        caldroidFragment = new com.roomorama.caldroid.CaldroidFragment();

        Bundle args = new Bundle();
        final Calendar cal = Calendar.getInstance();

        // Caldroid months run 1 to 12 while Calendar.MONTH runs 0 to 11, hence the +1; the
        // calendar opens on the device's current month and year.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));

        caldroidFragment.setArguments(args);

        // A child of this fragment, so the calendar goes with this screen and its view.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();

        final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

        // Only onChangeMonth does any work; the other callbacks are empty, so taps and long
        // presses on dates do nothing.
        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
            }

            @Override
            public void onChangeMonth(int month, int year) {

                // Stored before load_data so that both the unmarking and the reply's marks use the
                // month now shown, not the one left behind.
                int_month = month;
                int_year = year;

                load_data();
            }

            @Override
            public void onLongClickDate(Date date, View view) {

            }

            @Override
            public void onCaldroidViewCreated() {
            }

        };

        caldroidFragment.setCaldroidListener(listener);

        //================= RECYCLER VIEW ===============
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        adapterKaldik = new AdapterKaldik(getContext(), list_data_kaldik);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_main);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapterKaldik);
        recyclerView.setLayoutManager(linearLayoutManager);

        return view;
    }

    /**
     * Builds midnight of the given day from a 1-based month, e.g. month 3 becomes Calendar index
     * 2. Hours down to milliseconds are zeroed so every call for the same day yields an equal
     * Date. Because the Calendar is lenient, day 0 resolves to the last day of the previous month
     * and day 31 of a 30-day month rolls over to day 1 of the next.
     */
    public static Date getDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    private void load_data(){
        final String url_request = HelperVar.var_url_kaldik;

        // Marks and the list are cleared before the request. If the request fails or returns an
        // alert, the calendar stays unmarked and the list empty.
        clear_calendar();
        list_data_kaldik.clear();
        adapterKaldik.notifyDataSetChanged();

        // The last argument makes the dialog non-cancelable, so the user cannot dismiss it; it
        // stays until a reply, an error or cancel() dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(),"", "Loading ... ", false, false);

        // Captured now because the same context is used below to add the request to the queue.
        final Context context = getContext();

        String id_request = HelperVar.get_random();
        int volley_timeout = 10000;

        final HashMap<String, String> parameter;
        parameter = new HashMap<>();

        parameter.put("access_key", HelperVar.var_access_key);
        parameter.put("id_sekolah", HelperVar.var_sekolah_id);

        parameter.put("id_siswa"           , modelAkun.getAkun_id());
        parameter.put("app_versionCode"    , String.valueOf(MainActivity.app_versionCode));
        parameter.put("app_versionName"    , MainActivity.app_versionName);

        // Month and year go as decimal strings of the stored fields, e.g. month 3 is sent as "3".
        parameter.put("int_month"    , String.valueOf(int_month));
        parameter.put("int_year"    , String.valueOf(int_year));

        stringRequest =
                new StringRequest(Request.Method.POST, url_request,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                modelAkun.cek_show_ads();

                                progressDialog.dismiss();

                                MainActivity.show_debug("request : " + url_request);
                                MainActivity.show_debug("response: " + response);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // getString throws JSONException when the key is absent, which
                                    // jumps to the catch with the dialog already dismissed; a
                                    // toast and an alert can both be shown for one reply.
                                    String str_toast = jsonObject.getString("str_toast");
                                    if (str_toast.length() > 0) {
                                        //toast
                                        MainActivity.show_toast_long(getContext(), str_toast);
                                    }
                                    String str_alert = jsonObject.getString("str_alert");
                                    // When an alert is present, the holiday data is skipped and
                                    // the list stays empty.
                                    if (str_alert.length() > 0) {
                                        //alert
                                        MainActivity.show_alert_dialog(getContext(), str_alert);
                                    } else {
                                        //EXTRACT
                                        JSONArray json_objek_array_kaldik = jsonObject.getJSONArray("data_array_kaldik");
                                        // Cleared again so the list holds only this reply's
                                        // entries.
                                        list_data_kaldik.clear();

                                        // One red drawable is shared by every date marked from
                                        // this reply.
                                        ColorDrawable merah = new ColorDrawable(Color.RED);

                                        for(int counter=0;counter<json_objek_array_kaldik.length();counter++) {

                                            JSONObject jsonObject_data = json_objek_array_kaldik.getJSONObject(counter);

                                            // A missing key throws and abandons the rest of the
                                            // loop; entries added before it stay in the list, and
                                            // the adapter and calendar are not refreshed on that
                                            // path.
                                            String fld_tgl_libur       = jsonObject_data.getString("fld_tgl_libur");
                                            String fld_ket_libur       = jsonObject_data.getString("fld_ket_libur");

                                            //extract tanggal
                                            String fld_tgl =fld_tgl_libur.substring(fld_tgl_libur.lastIndexOf("-") + 1);

                                            try {
                                                // A day that is not a number shows a snackbar and
                                                // leaves the date unmarked, but the entry is still
                                                // listed. The year and month of the mark come from
                                                // the stored fields, not from the text.
                                                int_day = Integer.parseInt(fld_tgl);

                                                caldroidFragment.setBackgroundDrawableForDate(merah, getDate(int_year,int_month,int_day));

                                            } catch (Exception ex) {
                                                MainActivity.show_snackbar("Error Extract Tanggal Libur");
                                            }

                                            HashMap<String, String> hashMapData = new HashMap<>();

                                            hashMapData.put("tgl", fld_tgl);
                                            hashMapData.put("desc_tgl", ": " + fld_ket_libur);

                                            list_data_kaldik.add(hashMapData);
                                        }

                                        adapterKaldik.notifyDataSetChanged();

                                        // Caldroid redraws so the new backgrounds become visible.
                                        caldroidFragment.refreshView();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    MainActivity.show_snackbar("EXTRACT JSON ERROR:");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();

                                MainActivity.show_snackbar("Koneksi Terputus !!!");
                                MainActivity.show_debug("request : " + url_request);
                                MainActivity.show_debug("response: " + error.toString());
                            }
                        }){
                    @Override
                    public void cancel() {
                        super.cancel();

                        // Covers a request that is cancelled before any reply arrives, when Volley
                        // runs neither listener and the dialog would otherwise stay up.
                        progressDialog.dismiss();
                    }

                    // Supplies the map as POST form fields; a fresh map is built on each load_data
                    // call.
                    @Override
                    protected Map<String, String> getParams()
                    {
                        return parameter;
                    }

                };

        // add it to the RequestQueue
        stringRequest.setTag(id_request);

        // Timeout of 10000 ms with 0 retries, so a slow server produces a single error after about
        // ten seconds and the dialog then closes.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(volley_timeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Unmarks days 0 to 31 of the stored month. Through getDate's rollover, this also clears the
     * last day of the previous month and, in shorter months, the first days of the next.
     */
    private void clear_calendar(){
        for (int counter_day=0;counter_day<32;counter_day++){

            caldroidFragment.clearBackgroundDrawableForDate(getDate(int_year,int_month,counter_day));
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only a nonzero nextAnim names an animation resource; otherwise the default from super
        // applies. The listener does nothing.
        if (nextAnim != 0) {
            final Animation anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return anim;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

}
