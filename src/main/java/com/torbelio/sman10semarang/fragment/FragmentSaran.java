/*
 * Lists the account's saran entries, each with its dates, text and response, and opens a form to
 * send a new one. load_data is static and works on static fields: the list, its adapter, the
 * SwipeRefreshLayout and the busy flag, which onCreateView sets before its first call. It posts
 * the account id through the shared Volley queue, refills list_ModelSaran from the reply and
 * notifies the adapter. Pull to refresh calls the same method, and is_loading blocks a second
 * request while one is pending.
 */
package com.torbelio.sman10semarang.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelio.sman10semarang.MainActivity;
import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.adapter.AdapterSaran;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.helper.MySingleton;
import com.torbelio.sman10semarang.model.ModelAkun;
import com.torbelio.sman10semarang.model.ModelSaran;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSaran extends Fragment {
    /**
     * Static and refilled in place by load_data; the adapter made in onCreateView is given this
     * list.
     */
    public static ArrayList<ModelSaran> list_ModelSaran = new ArrayList<>();
    /**
     * Static so that the static load_data can notify it; it belongs to the most recently created
     * view.
     */
    public static AdapterSaran adapterSaran;

    /**
     * Static for the same reason; load_data calls setRefreshing on it, so onCreateView must set it
     * before load_data runs.
     */
    static SwipeRefreshLayout swipeRefreshLayout; /*This Field is Part of Pull to Refresh*/
    /**
     * True from the moment a request is built until its reply, error or cancel; while true,
     * load_data only shows a snackbar.
     */
    static boolean is_loading = false;
    /** The latest request, so that onDestroyView can cancel it. */
    static StringRequest stringRequest;
    Button btn_kirim_saran;

    private RecyclerView recyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_saran, container, false);

        btn_kirim_saran = view.findViewById(R.id.btn_kirim_saran);
        btn_kirim_saran.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                show_form_saran();
            }
        });

        /*############### PUT DATA TO Detail Saran ###############*/
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapterSaran = new AdapterSaran(getContext(), list_ModelSaran, getFragmentManager());
        recyclerView = view.findViewById(R.id.rv_detail_saran);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter( adapterSaran );
        recyclerView.setLayoutManager(linearLayoutManager);


        /*This function for Pull to Refresh*/
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // A pull while a load is pending hits the is_loading check and gets the busy
                // snackbar instead.
                load_data(getContext());

            }
        });


        // First load, run only after the adapter and the refresh layout that load_data uses are
        // set.
        load_data(getContext());

        return view;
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

    /*Load Data*/
    public static void load_data(final Context context) {
        if (is_loading == true){
            MainActivity.show_snackbar("Sistem Masih Loading ...");
        }
        else{
            is_loading = true;
            final ModelAkun modelAkun    = new ModelAkun(context);

            // Shows the refresh indicator for loads started from code too, not only for a pull.
            swipeRefreshLayout.setRefreshing(true);
            String id_request = HelperVar.get_random();
            int volley_timeout = 10000;
            String url_request = HelperVar.var_url_saran;
            final HashMap<String,String> parameter = new HashMap<>();
            parameter.put("access_key"       , HelperVar.var_access_key);
            parameter.put("id_sekolah"       , HelperVar.var_sekolah_id);
            parameter.put("id_siswa"         , modelAkun.getAkun_id());
            parameter.put("app_versionCode"  , String.valueOf( MainActivity.app_versionCode ));
            parameter.put("app_versionName"  , MainActivity.app_versionName);

            stringRequest = new StringRequest(Request.Method.POST, url_request, new Response.Listener<String>() {
                @Override public void onResponse(final String response) {
                    modelAkun.cek_show_ads();
                    swipeRefreshLayout.setRefreshing(false);
                    // Cleared before parsing, so a JSON error still lets the next load run.
                    is_loading = false;

                    MainActivity.show_debug("request : " + url_request);
                    MainActivity.show_debug("response: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String str_toast = jsonObject.getString("str_toast");
                        if (str_toast.length()>0){
                            MainActivity.show_toast_long(context, str_toast);
                        }

                        String str_alert = jsonObject.getString("str_alert");
                        if (str_alert.length()>0){
                            // The alert shows instead of the list, and list_ModelSaran keeps its
                            // old items.
                            MainActivity.show_alert_dialog(context, str_alert);
                        } else{
                            /*#################### DATA SARAN ###########################*/
                            JSONArray json_objek_array_saran = jsonObject.getJSONArray("data_array_saran");

                            // Each item needs all five fields. A missing one throws after this
                            // clear, so only the items before it stay in the list, and the catch
                            // notifies the adapter of them.
                            list_ModelSaran.clear();
                            for(int counter = 0; counter < json_objek_array_saran.length(); counter++){
                                JSONObject jsonObject_data      = json_objek_array_saran.getJSONObject(counter);
                                ModelSaran modelSaran = new ModelSaran();
                                modelSaran.setId            (jsonObject_data.getString( "fld_id" ));
                                modelSaran.setTgl           (jsonObject_data.getString( "fld_tgl" ));
                                modelSaran.setSaran         (jsonObject_data.getString( "fld_saran" ));
                                modelSaran.setTgl_response  (jsonObject_data.getString( "fld_tgl_response" ));
                                modelSaran.setResponse      (jsonObject_data.getString( "fld_response" ));
                                list_ModelSaran.add(modelSaran);
                            }
                            adapterSaran.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapterSaran.notifyDataSetChanged();
                        MainActivity.show_snackbar( "EXTRACT JSON ERROR:");
                    }
                }
            }, new Response.ErrorListener(){
                @Override public void onErrorResponse(VolleyError error) {
                    // Resets the same state as a reply, so a failed load does not block the next
                    // pull.
                    swipeRefreshLayout.setRefreshing(false);
                    is_loading = false;

                    MainActivity.show_snackbar( "Koneksi Terputus !!!");
                    MainActivity.show_debug("request : " + url_request);
                    MainActivity.show_debug("response: " + error.toString());
                }
            }
            ){
                // Resetting here matters: without it is_loading would stay true after a cancel,
                // and every later load would show only the busy snackbar.
                @Override public void cancel(){
                    super.cancel();
                    swipeRefreshLayout.setRefreshing(false);
                    is_loading = false;
                }

                @Override
                protected HashMap<String,String> getParams(){
                    // Volley sends this map form-encoded as the POST body.
                    return parameter;
                }
            };
            stringRequest.setTag(id_request);
            // 10-second timeout and no retries; a timeout goes to the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(volley_timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance(context).addToRequestQueue(stringRequest);
        }

    }

    /*Show Form Kirim Saran*/
    private void show_form_saran(){
        // Uses add, not replace, so this fragment stays beneath the form, and going back pops only
        // the form.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_down_in, R.anim.slide_down_out, R.anim.slide_down_in, R.anim.slide_down_out)
                .addToBackStack(null)
                .add(R.id.frame_content, new FragmentSaranKirim())
                .commit();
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
