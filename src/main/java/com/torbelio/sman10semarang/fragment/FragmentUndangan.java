/*
 * Shows a server-supplied list of ModelUndangan items with pull-to-refresh, and recounts
 * MainActivity.counter_undangan on each load. Both creating the view and a swipe call load_data,
 * which sends one Volley POST through the MySingleton queue. The reply is parsed into the static
 * list_ModelUndangan, which the static adapterUndangan displays. is_loading prevents overlapping
 * loads, and the success path, the error path and the overridden cancel each clear it.
 * onDestroyView cancels the pending request, so that a late reply cannot update this view.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelio.sman10semarang.MainActivity;
import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.adapter.AdapterUndangan;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.helper.MySingleton;
import com.torbelio.sman10semarang.model.ModelAkun;
import com.torbelio.sman10semarang.model.ModelUndangan;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUndangan extends Fragment {

    /**
     * Both are static, so the last loaded items survive the view being recreated and appear at
     * once. The adapter is rebuilt over the same list on every onCreateView.
     */
    public static AdapterUndangan adapterUndangan;
    private RecyclerView recyclerView;
    public static ArrayList<ModelUndangan> list_ModelUndangan = new ArrayList<>();
    ModelAkun modelAkun;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when a request is queued. The response, error and cancel handlers clear it, and while it
     * is set no second request is queued.
     */
    boolean is_loading = false;
    /** The latest request, so that onDestroyView can cancel it. */
    StringRequest stringRequest;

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
        View view = inflater.inflate(R.layout.fragment_undangan_dan_pemberitahuan, container, false);

        modelAkun = new ModelAkun(getContext());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // The adapter holds the same list object that the response clears and refills, so
        // notifyDataSetChanged is enough to show new rows.
        adapterUndangan = new AdapterUndangan(getContext(), list_ModelUndangan, getFragmentManager());
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_undangan_dan_pemberitahuan);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapterUndangan);
        recyclerView.setLayoutManager(linearLayoutManager);

        //pull to refresh
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load_data();
            }
        });

        load_data();
        return view;
    }

    private void load_data(){
        // A swipe or call during a load only shows a snackbar. The spinner stays on until the
        // running request ends.
        if (is_loading){
            MainActivity.show_snackbar("Sistem Masih Loading ...");
        } else {
            is_loading = true;
            swipeRefreshLayout.setRefreshing(true);

            Context context = getContext();

            // Each request gets a random tag.
            final String id_request = HelperVar.get_random();
            // 10000 ms with 0 retries means a single attempt, and a silent server reaches
            // onErrorResponse after about ten seconds.
            int volley_timeout = 10000;
            final String url_request = HelperVar.var_url_undangan;
            // Captured when load_data runs, and getParams returns this map as the POST form body.
            final HashMap<String, String> parameter = new HashMap<>();
            parameter.put("access_key", HelperVar.var_access_key);
            parameter.put("id_sekolah", HelperVar.var_sekolah_id);
            parameter.put("id_siswa", modelAkun.getAkun_id());
            parameter.put("app_versionCode", String.valueOf(MainActivity.app_versionCode));
            parameter.put("app_versionName", MainActivity.app_versionName);

            stringRequest = new StringRequest(Request.Method.POST,
                    url_request,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //show ads
                            modelAkun.cek_show_ads();

                            // The flag is cleared before parsing, so a malformed reply still
                            // allows the next load.
                            swipeRefreshLayout.setRefreshing(false);
                            is_loading = false;

                            MainActivity.show_debug("request : " + url_request);
                            MainActivity.show_debug("response: " + response);

                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                String str_toast = jsonObject.getString("str_toast");
                                // str_toast and str_alert are both required, and a missing key
                                // jumps to the catch with the list untouched.
                                if (str_toast.length() > 0) MainActivity.show_toast_long(getContext(), str_toast);

                                String str_alert = jsonObject.getString("str_alert");
                                if (str_alert.length() > 0) {
                                    // An alert replaces the list update, so the previous items and
                                    // counter stay as they were.
                                    MainActivity.show_alert_dialog(getContext(), str_alert);
                                } else {
                                    JSONObject jsonObject_data;
                                    JSONArray json_objek_array_undangan = jsonObject.getJSONArray("data_array_undangan");
                                    // The list and counter_undangan are reset only once the array
                                    // has been read. Every listed key is required on each item,
                                    // and a missing one throws JSONException, which stops the
                                    // loop; the catch notifies the adapter of the items read.
                                    list_ModelUndangan.clear();
                                    // For an item whose tgl_baca is JSON null, getString returns
                                    // the text "null", so such items are counted as unread.
                                    MainActivity.counter_undangan = 0;
                                    for (int counter = 0; counter < json_objek_array_undangan.length(); counter++) {
                                        jsonObject_data = json_objek_array_undangan.getJSONObject(counter);
                                        ModelUndangan modelUndangan = new ModelUndangan();
                                        modelUndangan.setId(jsonObject_data.getString("id"));
                                        modelUndangan.setTgl(jsonObject_data.getString("tgl"));
                                        modelUndangan.setTitle(jsonObject_data.getString("title"));
                                        modelUndangan.setUndangan(jsonObject_data.getString("undangan"));
                                        modelUndangan.setTgl_baca(jsonObject_data.getString("tgl_baca"));
                                        modelUndangan.setFoto_1(jsonObject_data.getString("foto_1"));
                                        modelUndangan.setFoto_2(jsonObject_data.getString("foto_2"));
                                        modelUndangan.setFoto_3(jsonObject_data.getString("foto_3"));
                                        list_ModelUndangan.add(modelUndangan);
                                        // Counted here, once a load, so that rows bound again do not count twice.
                                        if (modelUndangan.getTgl_baca().equals("null")) MainActivity.counter_undangan++;
                                    }

                                    adapterUndangan.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The list may already hold the items parsed before the failure,
                                // so the adapter is refreshed to show that partial list.
                                adapterUndangan.notifyDataSetChanged();
                                MainActivity.show_snackbar("EXTRACT JSON ERROR:");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error, the list and counter keep their previous values.
                    swipeRefreshLayout.setRefreshing(false);
                    is_loading = false;
                    MainActivity.show_snackbar("Koneksi Terputus !!!");
                    MainActivity.show_debug("request : " + url_request);
                    MainActivity.show_debug("response: " + error.toString());
                }
            }) {
                @Override
                public void cancel() {
                    super.cancel();
                    swipeRefreshLayout.setRefreshing(false);
                    is_loading = false;
                }

                @Override
                protected HashMap<String, String> getParams() {
                    return parameter;
                }
            };

            // The request is kept in stringRequest for onDestroyView, and the tag marks it within
            // the shared queue.
            stringRequest.setTag(id_request);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(volley_timeout,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The singleton queue outlives this fragment, which is why onDestroyView cancels this
            // request.
            MySingleton.getInstance(context).addToRequestQueue(stringRequest);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;

        // 0 means the transaction gave no animation resource, so the default applies. Otherwise
        // the resource is loaded, and its listener does nothing.
        if(nextAnim==0){
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }else{
            anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) { }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
        }
        return anim;
    }
}
