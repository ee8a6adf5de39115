/*
 * Shows the student's attendance for today and the count of each attendance kind, loaded from the
 * server by a POST request when the view is built and again on each pull-to-refresh. load_data
 * guards against overlapping requests with is_loading, which is cleared on a reply, on an error
 * and when the request is cancelled; the same three paths stop the refresh spinner. The reply's
 * text fields go straight into the labels found in onCreateView, so load_data must only run after
 * those lookups. A button stacks FragmentPresensiDetail above this screen.
 */
package com.torbelio.sman10semarang.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelio.sman10semarang.MainActivity;
import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.helper.MySingleton;
import com.torbelio.sman10semarang.model.ModelAkun;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPresensi extends Fragment {
    /**
     * Built in onCreateView; it gives the student id for the request and runs the ads check on
     * every reply.
     */
    ModelAkun modelAkun;
    /**
     * These labels are looked up once in onCreateView and filled by each successful reply; between
     * replies they keep the last values shown.
     */
    TextView lbl_tgl_hari_ini, lbl_ket_tgl_hari_ini, lbl_presensi, lbl_keterangan, lbl_kali_hadir, lbl_kali_ijin, lbl_kali_sakit, lbl_kali_alpha, lbl_kali_total;
    Button btn_detail_presensi;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True from the start of load_data until the reply, the error or cancel(); while it is true, a
     * second request is refused.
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
        View view = inflater.inflate(R.layout.fragment_presensi, container, false);

        modelAkun = new ModelAkun(getContext());

        lbl_tgl_hari_ini = (TextView)view.findViewById(R.id.lbl_tgl_hari_ini);
        lbl_ket_tgl_hari_ini = (TextView)view.findViewById(R.id.lbl_ket_tgl_hari_ini);
        lbl_presensi = (TextView)view.findViewById(R.id.lbl_presensi);
        lbl_keterangan = (TextView)view.findViewById(R.id.lbl_keterangan);
        lbl_kali_hadir = (TextView)view.findViewById(R.id.lbl_kali_hadir);
        lbl_kali_ijin = (TextView)view.findViewById(R.id.lbl_kali_ijin);
        lbl_kali_sakit = (TextView)view.findViewById(R.id.lbl_kali_sakit);
        lbl_kali_alpha = (TextView)view.findViewById(R.id.lbl_kali_alpha);
        lbl_kali_total = (TextView)view.findViewById(R.id.lbl_kali_total);

        btn_detail_presensi = (Button)view.findViewById(R.id.btn_detail_presensi);
        btn_detail_presensi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add rather than replace keeps this fragment and its view under the detail one.
                // With addToBackStack, going back removes the detail and reveals this screen as it
                // was, without a new onCreateView or a reload. The same slide pair also runs on
                // the pop.
                getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_down_in, R.anim.slide_down_out, R.anim.slide_down_in, R.anim.slide_down_out)
                    .addToBackStack(null)
                    .add(R.id.frame_content, new FragmentPresensiDetail())
                    .commit()
                ;
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is running only shows the "still loading" snackbar, and
                // the spinner keeps turning until that request ends.
                load_data();
            }
        });

        // The first load runs as soon as the view is built, after swipeRefreshLayout has been
        // assigned, which load_data needs.
        load_data();

        return view;
    }

    private void load_data() {
        if (is_loading) {
            MainActivity.show_snackbar("Sistem Masih Loading ...");
        } else {
            is_loading = true;
            // Set here so that the first load, started from onCreateView, also shows the spinner,
            // not only a load started by a pull.
            swipeRefreshLayout.setRefreshing(true);

            Context context = getContext();
            String id_request = HelperVar.get_random();
            // 10000 ms, tried once, because the retry count set below is 0.
            int volley_timeout = 10000;
            final String url_request = HelperVar.var_url_presensi;
            final HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("access_key", HelperVar.var_access_key);
            parameter.put("id_sekolah", HelperVar.var_sekolah_id);
            parameter.put("id_siswa", modelAkun.getAkun_id());
            parameter.put("app_versionCode", String.valueOf(MainActivity.app_versionCode));
            parameter.put("app_versionName", MainActivity.app_versionName);

            stringRequest = new StringRequest(Request.Method.POST, url_request,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        modelAkun.cek_show_ads();
                        // is_loading and the spinner are reset before parsing, so a bad reply
                        // cannot leave the screen stuck in loading.
                        is_loading = false;
                        swipeRefreshLayout.setRefreshing(false);

                        MainActivity.show_debug("request : " + url_request);
                        MainActivity.show_debug("response: " + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String str_toast = jsonObject.getString("str_toast");
                            if (str_toast.length() > 0) {
                                MainActivity.show_toast_long(getContext(), str_toast);
                            }

                            String str_alert = jsonObject.getString("str_alert");
                            if (str_alert.length() > 0) {
                                // With an alert, the labels keep what they showed before.
                                MainActivity.show_alert_dialog(getContext(), str_alert);
                            } else {
                                String str_ket_presensi = jsonObject.getString("str_presensi");
                                // The one-letter codes become words, e.g. "S" shows as ": Sakit";
                                // any other value, including an empty one, is shown as it came.
                                switch (str_ket_presensi) {
                                    case "H":
                                        str_ket_presensi = "Hadir";
                                        break;
                                    case "A":
                                        str_ket_presensi = "Alpha";
                                        break;
                                    case "I":
                                        str_ket_presensi = "Ijin";
                                        break;
                                    case "S":
                                        str_ket_presensi = "Sakit";
                                        break;
                                }

                                lbl_tgl_hari_ini.setText(jsonObject.getString("tgl_hari_ini"));
                                lbl_ket_tgl_hari_ini.setText(jsonObject.getString("ket_tgl_hari_ini"));
                                lbl_presensi.setText(": " + str_ket_presensi);
                                lbl_keterangan.setText(": " + jsonObject.getString("str_keterangan"));
                                // Every count is framed the same way, e.g. a str_kali_hadir of
                                // "12" shows ": 12 Kali".
                                lbl_kali_hadir.setText(": " + jsonObject.getString("str_kali_hadir") + " Kali");
                                lbl_kali_ijin.setText(": " + jsonObject.getString("str_kali_ijin") + " Kali");
                                lbl_kali_sakit.setText(": " + jsonObject.getString("str_kali_sakit") + " Kali");
                                lbl_kali_alpha.setText(": " + jsonObject.getString("str_kali_alpha") + " Kali");
                                lbl_kali_total.setText(": " + jsonObject.getString("str_kali_total") + " Kali");
                            }
                        } catch (JSONException e) {
                            // getString throws on a missing key, so labels set before the failing
                            // one keep their new values and the rest keep their old ones.
                            e.printStackTrace();
                            MainActivity.show_snackbar("EXTRACT JSON ERROR:");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This is the same reset as in the reply path, so a failed request can be
                        // tried again with another pull.
                        is_loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        MainActivity.show_snackbar("Koneksi Terputus !!!");
                        MainActivity.show_debug("request : " + url_request);
                        MainActivity.show_debug("response: " + error.toString());
                    }
                }
            ){
                @Override
                protected HashMap<String, String> getParams() {
                    // The map built above becomes the form-encoded POST body.
                    return parameter;
                }

                @Override
                public void cancel() {
                    super.cancel();
                    // The fragment can outlive its view on the back stack. Without this reset, a
                    // request cancelled from onDestroyView would leave is_loading true, and every
                    // load_data on the next view would be refused.
                    is_loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                }
            };

            stringRequest.setTag(id_request);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(volley_timeout,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance(context).addToRequestQueue(stringRequest);
        }
    }

    /**
     * The animation handling is the same as in the detail fragment: with nextAnim 0 the default is
     * used; otherwise the resource is loaded, with a listener that does nothing.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        Animation animation;

        if (nextAnim == 0) {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), nextAnim);

            animation.setAnimationListener(new Animation.AnimationListener() {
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
        }

        return animation;
    }
}
