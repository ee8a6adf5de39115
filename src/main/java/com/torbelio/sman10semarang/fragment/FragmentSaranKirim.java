/*
 * Shows a single text field and a progress button; pressing the button sends the typed text, the
 * student id and app version data as a POST through the shared Volley queue. While the request
 * runs, the button shows progress and the field is locked. The success, error and cancel paths
 * each put both back. On success, any server toast or alert text is shown; with no alert and a
 * reply containing "Selamat", the fragment pops itself and asks FragmentSaran to reload.
 * MainActivity.is_home is set false when the view is built and true when it is destroyed.
 */
package com.torbelio.sman10semarang.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd.processbutton.iml.ActionProcessButton;
import com.torbelio.sman10semarang.MainActivity;
import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.helper.MySingleton;
import com.torbelio.sman10semarang.model.ModelAkun;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSaranKirim extends Fragment {
    /**
     * Built in onCreateView; supplies the student id for the request and the ads check after a
     * reply.
     */
    ModelAkun modelAkun;

    EditText inp_saran;
    ActionProcessButton btn_kirim_saran;
    /** The latest request, so that onDestroyView can cancel it. */
    StringRequest stringRequest;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the flag back first means it is restored even if cancelling fails.
        MainActivity.is_home = true;
        // A reply that comes after this view is gone must not reach it, so the pending request
        // is cancelled; its cancel() restores what the request had set.
        MySingleton.getInstance(getContext()).cancelPendingRequest(stringRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.is_home = false;
        modelAkun = new ModelAkun(getContext());

        View view = inflater.inflate(R.layout.fragment_saran_kirim, container, false);
        ImageView btn_back = view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        inp_saran = view.findViewById(R.id.inp_saran);
        btn_kirim_saran = view.findViewById(R.id.btn_kirim_saran);
        btn_kirim_saran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kirim_saran();
            }
        });
        return view;
    }

    private void kirim_saran() {
        // Progress 1 switches the button to its busy look; every outcome sets it back to 0.
        btn_kirim_saran.setProgress(1);
        inp_saran.setEnabled(false);

        final Context context = getContext();
        final String id_request = HelperVar.get_random();
        // Milliseconds; the retry policy below allows no retries, so this is the whole wait before
        // the error listener runs.
        int volley_timeout = 10000;
        final String url_request = HelperVar.var_url_saran_kirim;

        final HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("access_key", HelperVar.var_access_key);
        parameter.put("id_sekolah", HelperVar.var_sekolah_id);
        parameter.put("id_siswa", modelAkun.getAkun_id());
        parameter.put("app_versionCode", String.valueOf(MainActivity.app_versionCode));
        parameter.put("app_versionName", MainActivity.app_versionName);
        // The text is read once here into the map that getParams returns, so edits made after
        // sending do not change what goes out.
        parameter.put("isi_saran", inp_saran.getText().toString());

        stringRequest = new StringRequest(Request.Method.POST, url_request, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs before parsing, so it happens even when the reply is not valid JSON.
                modelAkun.cek_show_ads();
                btn_kirim_saran.setProgress(0);
                inp_saran.setEnabled(true);
                MainActivity.show_debug("request : " + url_request);
                MainActivity.show_debug("response: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when the key is absent, so a reply lacking str_toast or
                    // str_alert skips straight to the catch; the button and field are already
                    // reset above.
                    String str_toast = jsonObject.getString("str_toast");
                    if (str_toast.length() > 0) {
                        MainActivity.show_toast_long(getContext(), str_toast);
                    }

                    String str_alert = jsonObject.getString("str_alert");
                    if (str_alert.length() > 0) {
                        MainActivity.show_alert_dialog(getContext(), str_alert);
                    } else {
                        // Success is recognised only by this word in the raw reply text, not by a
                        // JSON field.
                        if (response.contains("Selamat")) {
                            // The back stack is popped before the reload is requested, so the list
                            // shown next is the one being refreshed.
                            getFragmentManager().popBackStack();
                            FragmentSaran.load_data(FragmentSaranKirim.this.getContext());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MainActivity.show_snackbar("EXTRACT JSON ERROR:");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn_kirim_saran.setProgress(0);
                inp_saran.setEnabled(true);
                MainActivity.show_snackbar("Koneksi Terputus !!!");
                MainActivity.show_debug("request : " + url_request);
                MainActivity.show_debug("response: " + error.toString());
            }
        }) {
            @Override
            public void cancel() {
                super.cancel();
                btn_kirim_saran.setProgress(0);
                inp_saran.setEnabled(true);
            }

            @Override
            protected HashMap<String, String> getParams() {
                return parameter;
            }
        };

        stringRequest.setTag(id_request);
        // Timeout of 10000 ms, 0 retries and the default backoff: one attempt, then
        // onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(volley_timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;

        // A nextAnim of 0 means the transaction gave no animation resource, so the default from
        // the superclass is used.
        if (nextAnim == 0) {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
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
        }
        return anim;
    }
}
