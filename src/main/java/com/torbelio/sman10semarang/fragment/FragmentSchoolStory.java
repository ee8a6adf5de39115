/*
 * Shows a paged list of school stories, loaded five at a time over a Volley POST. The list,
 * adapter, paging counters, flags and two views are static, so load_data can be called as a plain
 * static method. It depends on those views and the adapter, so it only works after onCreateView
 * has set them. onCreateView resets the list and counters and loads the first page; the scroll
 * listener loads the next page when the user nears the bottom. The same listener hides the add
 * button while scrolling down and shows it otherwise; the button opens FragmentSchoolStoryNew.
 */
package com.torbelio.sman10semarang.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelio.sman10semarang.MainActivity;
import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.adapter.AdapterSchoolStory;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.helper.MySingleton;
import com.torbelio.sman10semarang.model.ModelAkun;
import com.torbelio.sman10semarang.model.ModelSchoolStory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSchoolStory extends Fragment {
    /**
     * The adapter's backing list; it is cleared when the view is built and again whenever a load
     * starts at page 0.
     */
    public static ArrayList<ModelSchoolStory> list_ModelSchoolStory = new ArrayList<ModelSchoolStory>();
    public static AdapterSchoolStory adapterSchoolStory;
    /**
     * The index of the next page; it goes up on every reply, even one carrying an alert or bad
     * JSON, but not on a network error.
     */
    public static int req_number = 0;
    /**
     * Recomputed in load_data as req_number * req_count and sent to the server.
     */
    public static int req_page = 0;
    public static int req_count = 5;
    /**
     * Set once a page brings fewer than req_count items; it stops further scroll loads until
     * onCreateView resets it.
     */
    public static boolean is_page_complete = false;
    /**
     * Guards against overlapping loads; set at the start of load_data and cleared on reply, error
     * or cancel.
     */
    public static boolean is_page_loading = false;
    /** The latest request, so that onDestroyView can cancel it. */
    static StringRequest stringRequest;

    /**
     * The scrollY from the previous scroll event, used to tell the scroll direction for the add
     * button.
     */
    Integer last_scrol_position = 0;

    FloatingActionButton btn_add_school_story;
    NestedScrollView scroll_view;
    private RecyclerView recyclerView;
    /**
     * Static so the static load_data can show or hide them; they point at the views of the latest
     * onCreateView.
     */
    public static TextView lbl_ahir_halaman;
    public static ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_story, container, false);

        list_ModelSchoolStory.clear();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        adapterSchoolStory = new AdapterSchoolStory(getContext(), list_ModelSchoolStory, getFragmentManager());

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        lbl_ahir_halaman = view.findViewById(R.id.lbl_ahir_halaman);
        lbl_ahir_halaman.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.rv_school_story);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapterSchoolStory);
        recyclerView.setLayoutManager(linearLayoutManager);

        btn_add_school_story = view.findViewById(R.id.btn_add_school_story);
        btn_add_school_story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_down_in, R.anim.slide_down_out, R.anim.slide_down_in, R.anim.slide_down_out)
                        .addToBackStack(null)
                        .add(R.id.frame_content, new FragmentSchoolStoryNew())
                        .commit();
            }
        });

        scroll_view = view.findViewById(R.id.scroll_view);
        scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // This 300 is compared directly with scroll values and measured heights, which are
                // pixels.
                int dp_before_buttom = 300;
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Triggers within 300 of the bottom: with content 2000 tall and a viewport of
                    // 800, the threshold is 2000 - 1100 = 900, so scrollY 950 loads the next page.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - (v.getMeasuredHeight() + dp_before_buttom))) {
                        // Only downward scrolls load, so settling back up near the bottom does not
                        // fire a request.
                        if (scrollY > oldScrollY) {

                            // Returning here also skips the add-button logic and the
                            // last_scrol_position update for this event.
                            if (is_page_loading || is_page_complete) {
                                return;
                            }
                            Log.d("School Story", "LOADING DATA AGAIN .................................");
                            load_data(getContext());

                        }
                    }
                }

                // Hides when not scrolling up and the previous position is at least 200; last 250
                // then 300 hides, last 300 then 280 shows, last 150 then 180 shows.
                if (last_scrol_position <= scrollY && last_scrol_position >= 200) {
                    if (btn_add_school_story.isShown()) {
                        btn_add_school_story.hide();
                    }
                } else {
                    if (!btn_add_school_story.isShown()) {
                        btn_add_school_story.show();
                    }
                }

                last_scrol_position = scrollY;
            }
        });

        // Starting from page 0 makes load_data clear the list and send req_page 0.
        req_number = 0;
        is_page_complete = false;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void load_data(final Context context) {
        // A call made while a request is pending is dropped, not queued.
        if (is_page_loading) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        is_page_loading = true;

        // Page 0 means a fresh start, so earlier items must not stay in front of the new ones.
        if (req_number == 0) {
            list_ModelSchoolStory.clear();
        }

        final ModelAkun modelAkun = new ModelAkun(context);
        // For example req_number 2 with req_count 5 gives req_page 10.
        req_page = req_number * req_count;
        MainActivity.show_debug("req_number:" + req_number + ", req_page:" + req_page + ", req_count:" + req_count);

        final String id_request = HelperVar.get_random();
        int volley_timeout = 10000;
        final String url_request = HelperVar.var_url_school_story;

        final HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("access_key", HelperVar.var_access_key);
        parameter.put("id_sekolah", HelperVar.var_sekolah_id);
        parameter.put("id_siswa", modelAkun.getAkun_id());
        parameter.put("app_versionCode", String.valueOf(MainActivity.app_versionCode));
        parameter.put("app_versionName", MainActivity.app_versionName);
        parameter.put("req_count", String.valueOf(req_count));
        parameter.put("req_page", String.valueOf(req_page));

        stringRequest = new StringRequest(Request.Method.POST, url_request, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MainActivity.show_debug("request : " + url_request);
                MainActivity.show_debug("response: " + response);
                progressBar.setVisibility(View.GONE);
                // The counter moves on before parsing, so a reply that fails to parse still
                // advances to the next page.
                req_number++;
                modelAkun.cek_show_ads();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String str_toast = jsonObject.getString("str_toast");
                    if (str_toast.length() > 0) {
                        MainActivity.show_toast_long(context, str_toast);
                    }

                    String str_alert = jsonObject.getString("str_alert");
                    if (str_alert.length() > 0) {
                        MainActivity.show_alert_dialog(context, str_alert);
                    } else {
                        JSONArray json_objek_array_school_story = jsonObject.getJSONArray("data_array");
                        // A short page ends paging: 3 items marks it complete, while exactly 5
                        // leaves it open, and a later empty page then marks it.
                        if (json_objek_array_school_story.length() < req_count) {
                            is_page_complete = true;
                            lbl_ahir_halaman.setVisibility(View.VISIBLE);
                        }
                        for (int counter = 0; counter < json_objek_array_school_story.length(); counter++) {
                            JSONObject jsonObject_data = json_objek_array_school_story.getJSONObject(counter);
                            ModelSchoolStory modelSchoolStory = new ModelSchoolStory();
                            // getString throws on any missing key; items added earlier in this
                            // loop stay in the list, but notifyDataSetChanged below is skipped.
                            modelSchoolStory.setId(jsonObject_data.getString("fld_id"));
                            modelSchoolStory.setImg_siswa(jsonObject_data.getString("fld_foto"));
                            modelSchoolStory.setNama_siswa(jsonObject_data.getString("fld_nama"));
                            modelSchoolStory.setKelas_siswa(jsonObject_data.getString("fld_kelas"));
                            modelSchoolStory.setImage(jsonObject_data.getString("fld_image"));
                            modelSchoolStory.setKet_image(jsonObject_data.getString("fld_ket_image"));
                            modelSchoolStory.setLike(jsonObject_data.getString("fld_like"));
                            modelSchoolStory.setTotal_like(jsonObject_data.getString("fld_total_like"));
                            modelSchoolStory.setTgl(jsonObject_data.getString("fld_tgl"));

                            list_ModelSchoolStory.add(modelSchoolStory);
                        }
                        adapterSchoolStory.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    MainActivity.show_toast_short(context, "EXTRACT JSON ERROR");
                }

                // Reached after both the parsed and the JSONException paths, since the catch falls
                // through to here.
                is_page_loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // req_number is left unchanged, so the next scroll asks for the same page again.
                progressBar.setVisibility(View.GONE);
                is_page_loading = false;
                MainActivity.show_snackbar("Koneksi Terputus !!!");
                MainActivity.show_debug("request : " + url_request);
                MainActivity.show_debug("response: " + error.toString());
            }
        }) {
            @Override
            public void cancel() {
                super.cancel();
                progressBar.setVisibility(View.GONE);
                is_page_loading = false;
            }

            @Override
            protected HashMap<String, String> getParams() {
                return parameter;
            }
        };

        stringRequest.setTag(id_request);
        // Timeout of 10000 ms and 0 retries: one attempt before onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(volley_timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

}
