/*
 * Lets a student sign in with user name and password. The button calls proses_login, which locks
 * the inputs, shows progress on the button and posts one Volley request through MySingleton. The
 * response, error and cancel paths each restore the button and inputs. On a successful reply the
 * returned student record is written into ModelAkun and MainActivity is flagged to refresh the
 * account. The content area is then replaced with FragmentAkunDetail.
 */
package com.torbelio.sman10semarang.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAkunLogin extends android.support.v4.app.Fragment {

    ActionProcessButton btn_login;
    EditText inp_user, inp_pass;
    /**
     * Created in onCreateView; proses_login sends its current id, and a successful reply
     * overwrites its fields.
     */
    private ModelAkun modelAkun;
    /** The latest request, so that onDestroyView can cancel it. */
    StringRequest stringRequest;

    public FragmentAkunLogin() {}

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
        View view = inflater.inflate(R.layout.fragment_akun_login, container, false);

        initial_view(view);

        modelAkun = new ModelAkun(getContext());

        // Wired after initial_view and the model are set up, so a click can reach proses_login
        // only once inp_user, inp_pass and modelAkun exist.
        btn_login = (ActionProcessButton) view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                proses_login();
            }
        });

        return view;
    }

    private void initial_view(View view){
        inp_user = (EditText) view.findViewById(R.id.inp_user);
        inp_pass = (EditText) view.findViewById(R.id.inp_pass);
    }

    private void proses_login(){
        // Progress 1 and disabled inputs mark the request as running; every exit path sets
        // progress back to 0 and re-enables both inputs.
        btn_login.setProgress(1);
        inp_user.setEnabled(false);
        inp_pass.setEnabled(false);

        Context context = getContext();
        String id_request = HelperVar.get_random();
        int volley_timeout = 10000;
        final String url_request = HelperVar.var_url_login;

        final HashMap<String, String> parameter=new HashMap<>();
        parameter.put("access_key", HelperVar.var_access_key);
        parameter.put("id_sekolah", HelperVar.var_sekolah_id);
        parameter.put("id_siswa", modelAkun.getAkun_id());
        parameter.put("app_versionCode", String.valueOf(MainActivity.app_versionCode));
        parameter.put("app_versionName", MainActivity.app_versionName);
        // User name and password are read once here, as entered.
        parameter.put("inp_user", inp_user.getText().toString());
        parameter.put("inp_pass", inp_pass.getText().toString());

        stringRequest=new StringRequest(Request.Method.POST,url_request,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        modelAkun.cek_show_ads();    // Tampilkan Ads setiap request web
                        btn_login.setProgress(0);
                        inp_user.setEnabled(true);
                        inp_pass.setEnabled(true);

                        MainActivity.show_debug("request : " + url_request);
                        MainActivity.show_debug("response: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String str_toast = jsonObject.getString("str_toast");
                            if(str_toast.length()>0){
                                MainActivity.show_toast_long(getContext(), str_toast);
                            }

//                          Jika tersedia alert
                            String str_alert = jsonObject.getString("str_alert");
                            // A non-empty str_alert ends handling with a dialog: the student data
                            // is not read and no navigation happens.
                            if(str_alert.length()>0){
                                show_alert_dialog(getContext(), str_alert);
                            }else{
//                                EKSTRAK DATA
                                JSONArray json_objek_array_siswa = jsonObject.getJSONArray("data_array_siswa");
                                // Each element overwrites the same model fields, so with several
                                // entries the last one wins; an empty array stores nothing and
                                // leaves is_refresh_akun unchanged.
                                for (int counter = 0; counter < json_objek_array_siswa.length(); counter++) {
                                    JSONObject jsonObject_data = json_objek_array_siswa.getJSONObject(counter);

                                    // The id is registered with "Update" straight from the JSON
                                    // entry, before reset_val_ads and the model setters run.
                                    MainActivity.store_id_onesignal(getContext(),"Update", jsonObject_data.getString("fld_id"));

                                    modelAkun.reset_val_ads();
                                    modelAkun.setAkun_id(jsonObject_data.getString("fld_id"));
                                    modelAkun.setAkun_nama(jsonObject_data.getString("fld_nama"));
                                    modelAkun.setAkun_nisn(jsonObject_data.getString("fld_nisn"));
                                    modelAkun.setAkun_img(jsonObject_data.getString("fld_foto"));
                                    modelAkun.setAkun_l_p(jsonObject_data.getString("fld_l_p"));
                                    modelAkun.setAkun_alamat(jsonObject_data.getString("fld_alamat"));
                                    modelAkun.setAkun_wali(jsonObject_data.getString("fld_wali"));
                                    modelAkun.setAkun_l_p_wali(jsonObject_data.getString("fld_l_p_wali"));
                                    modelAkun.setAkun_kelas(jsonObject_data.getString("fld_kelas"));

                                    MainActivity.is_refresh_akun = true;
                                }

                                // Checks the whole response text, not one field: any occurrence of
                                // "Selamat" anywhere in the reply moves to FragmentAkunDetail.
                                if(response.contains("Selamat")) {
                                    getFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out,
                                                    R.anim.slide_left_in, R.anim.slide_left_out)
                                            .addToBackStack(null)
                                            .replace(R.id.frame_content, new FragmentAkunDetail())
                                            .commit();
                                }
                            }
                        } catch (JSONException e){
                            // A missing key or a body that is not JSON lands here; fields already
                            // written before the failure stay in the model.
                            e.printStackTrace();
                            MainActivity.show_snackbar("EXTRACT JSON ERROR:");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btn_login.setProgress(0);
                        inp_user.setEnabled(true);
                        inp_pass.setEnabled(true);
                        // A timeout after the single 10 s attempt also ends here.
                        MainActivity.show_snackbar("Koneksi Terputus !!!");

                        MainActivity.show_debug("request : " + url_request);
                        MainActivity.show_debug("response: " + error.toString());
                    }
                }){
            @Override
            public void cancel(){
                super.cancel();
                btn_login.setProgress(0);
                inp_user.setEnabled(true);
                inp_pass.setEnabled(true);
            }
            @Override
            protected HashMap<String, String> getParams() {
                return parameter;
            }
        };
        stringRequest.setTag(id_request);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(volley_timeout,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Shows the server's alert text with one neutral OK button that only dismisses the dialog.
     */
    private void show_alert_dialog(Context context, String pesan_dialog){
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(pesan_dialog);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;
        // As in the detail fragment, 0 means no animation was set for the transaction, so the
        // default is used.
        if (nextAnim == 0) {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        else {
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
