/*
 * Lists notices for the signed-in student in a RecyclerView with pull-to-refresh, loading them by
 * POST when the view is created and on each swipe. load_data is guarded by is_loading so only one
 * request runs at a time. The flag and the refresh spinner are reset on a reply, on an error and
 * in the request's cancel(). A reply without an alert replaces the shared static list, recounts
 * unread notices into MainActivity.counter_pemberitahuan and notifies the adapter. Because the
 * list and adapter are static, the list outlives each view and a new adapter is built over it
 * every time.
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
import com.torbelio.sman10semarang.adapter.AdapterPemberitahuan;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.helper.MySingleton;
import com.torbelio.sman10semarang.model.ModelAkun;
import com.torbelio.sman10semarang.model.ModelPemberitahuan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPemberitahuan extends Fragment {

    ModelAkun         modelAkun;

    private RecyclerView recyclerView;

    /**
     * Public and static, so other classes can reach it and it keeps its contents across views;
     * only a reply without an alert clears it.
     */
    public static ArrayList<ModelPemberitahuan> list_ModelPemberitahuan = new ArrayList<>();

    /**
     * Replaced in every onCreateView with an adapter bound to the new view but sharing the same
     * static list.
     */
    public static AdapterPemberitahuan adapterPemberitahuan;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * True from the moment a request is queued until its reply, error or cancel; while it is true,
     * load_data only shows a snackbar.
     */
    boolean is_loading = false;
    /** The latest request, so that onDestroyView can cancel it. */
    StringRequest stringRequest;

    public FragmentPemberitahuan() {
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
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_undangan_dan_pemberitahuan, container, false);

        modelAkun = new ModelAkun(getContext());

        //================= RECYCLER VIEW ===============
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        adapterPemberitahuan = new AdapterPemberitahuan(getContext(), list_ModelPemberitahuan, getFragmentManager());

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_undangan_dan_pemberitahuan);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapterPemberitahuan);
        recyclerView.setLayoutManager(linearLayoutManager);

        //=================  REFRESH ==================
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // If a load is already running, the swipe only shows the snackbar; the spinner is cleared
        // when the running request ends.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load_data();
            }
        });

        //=================== LOAD DATA
        load_data();

        return view;
    }

    private void load_data(){
        final String url_request = HelperVar.var_url_pemberitahuan;

        if (is_loading == true ){
            MainActivity.show_snackbar("Sistem Masih Loading ...");
        }else {
            is_loading = true;

            // Needed for the first load from onCreateView, where no swipe has shown the spinner.
            swipeRefreshLayout.setRefreshing(true);

            final Context context = getContext();

            String id_request = HelperVar.get_random();
            // Timeout in milliseconds; together with 0 retries below, a slow server yields a
            // single error after about ten seconds.
            int volley_timeout = 10000;

            final HashMap<String, String> parameter;
            parameter = new HashMap<>();

            parameter.put("access_key", HelperVar.var_access_key);
            parameter.put("id_sekolah", HelperVar.var_sekolah_id);

            parameter.put("id_siswa"           , modelAkun.getAkun_id());
            parameter.put("app_versionCode"    , String.valueOf(MainActivity.app_versionCode));
            parameter.put("app_versionName"    , MainActivity.app_versionName);

            stringRequest =
                    new StringRequest(Request.Method.POST, url_request,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    modelAkun.cek_show_ads();

                                    // Spinner and flag are reset before parsing, so even a
                                    // JSONException leaves the screen ready for another load.
                                    swipeRefreshLayout.setRefreshing(false);

                                    is_loading = false;

                                    MainActivity.show_debug("request : " + url_request);
                                    MainActivity.show_debug("response: " + response);

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);

                                        String str_toast = jsonObject.getString("str_toast");
                                        if (str_toast.length() > 0) {
                                            //toast
                                            MainActivity.show_toast_long(getContext(), str_toast);
                                        }
                                        String str_alert = jsonObject.getString("str_alert");
                                        // With an alert, the list and the unread counter keep
                                        // whatever the previous load left.
                                        if (str_alert.length() > 0) {
                                            //alert
                                            MainActivity.show_alert_dialog(getContext(), str_alert);
                                        } else {
                                            //EXTRACT
                                            JSONArray json_objek_array_pemberitahuan = jsonObject.getJSONArray("data_array_pemberitahuan");
                                            // If a field is missing, getString throws partway
                                            // through the loop. The list then holds only the
                                            // entries read so far, and the catch notifies the
                                            // adapter of them.
                                            list_ModelPemberitahuan.clear();

                                            // Reset before the loop so the count reflects only
                                            // this reply.
                                            MainActivity.counter_pemberitahuan = 0;

                                            for(int counter=0;counter<json_objek_array_pemberitahuan.length();counter++) {

                                                JSONObject jsonObject_data = json_objek_array_pemberitahuan.getJSONObject(counter);

                                                ModelPemberitahuan modelPemberitahuan = new ModelPemberitahuan();

                                                modelPemberitahuan.setId( jsonObject_data.getString("id"));
                                                modelPemberitahuan.setTgl( jsonObject_data.getString("tgl"));
                                                modelPemberitahuan.setTitle( jsonObject_data.getString("title"));
                                                modelPemberitahuan.setPemberitahuan( jsonObject_data.getString("pemberitahuan"));
                                                modelPemberitahuan.setTgl_baca      ( jsonObject_data.getString("tgl_baca"));

                                                modelPemberitahuan.setFoto_1( jsonObject_data.getString("foto_1"));
                                                modelPemberitahuan.setFoto_2( jsonObject_data.getString("foto_2"));
                                                modelPemberitahuan.setFoto_3( jsonObject_data.getString("foto_3"));

                                                list_ModelPemberitahuan.add(modelPemberitahuan);
                                                // Counted here, once a load, so that rows bound again do not count twice.
                                                if (modelPemberitahuan.getTgl_baca().equals("null")) MainActivity.counter_pemberitahuan++;
                                            }

                                            adapterPemberitahuan.notifyDataSetChanged();

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Notifies the adapter of the entries added before the
                                        // failing field.
                                        adapterPemberitahuan.notifyDataSetChanged();

                                        MainActivity.show_snackbar("EXTRACT JSON ERROR:");
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    swipeRefreshLayout.setRefreshing(false);

                                    is_loading = false;

                                    MainActivity.show_snackbar("Koneksi Terputus !!!");
                                    MainActivity.show_debug("request : " + url_request);
                                    MainActivity.show_debug("response: " + error.toString());
                                }
                            }){
                        @Override
                        public void cancel() {
                            super.cancel();

                            // This fragment can get a new view after onDestroyView cancelled the
                            // request; without resetting is_loading here, the load from the next
                            // onCreateView would be refused with a snackbar.
                            swipeRefreshLayout.setRefreshing(false);

                            is_loading = false;
                        }

                        @Override
                        protected Map<String, String> getParams()
                        {
                            // Supplies the map as POST form fields; a fresh map is built on each
                            // load.
                            return parameter;
                        }

                    };

            // add it to the RequestQueue
            stringRequest.setTag(id_request);

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(volley_timeout,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            MySingleton.getInstance(context).addToRequestQueue(stringRequest);
        }

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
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
