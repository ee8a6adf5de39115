/*
 * Runs the launch screen: it makes sure storage permissions are granted, then checks the saved
 * account with the server before opening MainActivity. Control flows from onCreate through the
 * READ and then the WRITE permission check, each either continuing or waiting for
 * onRequestPermissionsResult, into reload_akun. reload_akun posts a Volley request when an account
 * id is stored. Depending on the JSON reply it opens ActivityUpdateApp, or updates or clears the
 * stored account and then calls run_splash, which starts MainActivity after a short delay. A
 * network failure swaps the progress layout for lyt_coba_lagi, whose button repeats the request.
 */
package com.torbelio.sman10semarang;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.helper.MySingleton;
import com.torbelio.sman10semarang.model.ModelAkun;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    LinearLayout lyt_progress;
    LinearLayout lyt_coba_lagi;

    /**
     * Delay in milliseconds before run_splash moves on to MainActivity.
     */
    private static int splashInterval = 1000;

    /**
     * These codes let onRequestPermissionsResult tell the two permission prompts apart; they only
     * need to differ from each other.
     */
    final int requestCode_WRITE_EXTERNAL_STORAGE = 100;
    final int requestCode_READ_EXTERNAL_STORAGE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);

        lyt_progress = (LinearLayout) findViewById(R.id.lyt_progress);
        lyt_coba_lagi = (LinearLayout) findViewById(R.id.lyt_coba_lagi);

        lyt_progress.setVisibility(View.VISIBLE);
        lyt_coba_lagi.setVisibility(View.GONE);

        Button btn_coba_lagi = (Button) findViewById(R.id.btn_coba_lagi);
        btn_coba_lagi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the server check without asking for permissions again; the layouts are
                // flipped back so the progress shows while the new request runs.
                reload_akun();
                lyt_progress.setVisibility(View.VISIBLE);
                lyt_coba_lagi.setVisibility(View.GONE);
            }
        });

        // Starts the chain with READ so the two prompts appear one after another rather than
        // together.
        cek_permission_READ_EXTERNAL_STORAGE();

    }

    /**
     * Only reached on API 23 and later; if already granted it proceeds straight to reload_akun,
     * otherwise the answer arrives in onRequestPermissionsResult.
     */
    public void cek_permission_WRITE_EXTERNAL_STORAGE() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode_WRITE_EXTERNAL_STORAGE);
            } else {
                reload_akun();
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so the account check starts at once;
     * otherwise READ must be granted before WRITE is checked.
     */
    public void cek_permission_READ_EXTERNAL_STORAGE() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode_READ_EXTERNAL_STORAGE);
            } else {
                cek_permission_WRITE_EXTERNAL_STORAGE();
            }
        } else {
            reload_akun();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Denying either permission closes the splash; grantResults is empty when the prompt is
        // interrupted, and the length check treats that as a denial too.
        switch (requestCode) {
            case requestCode_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    reload_akun();
                } else {
                    finish();
                }
                break;
            case requestCode_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cek_permission_WRITE_EXTERNAL_STORAGE();
                } else {
                    finish();
                }
                break;
        }
    }

    public void run_splash() {
        // The Handler uses the main thread's looper, so the Runnable runs on the UI thread after
        // splashInterval, 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // finish() only schedules the splash to close, so startActivity below still
                // launches MainActivity, and the splash does not remain on the back stack.
                finish();
                Intent i = new Intent(Splash.this, MainActivity.class);
                startActivity(i);
            }
        }, splashInterval);
    }

    private void reload_akun() {

        final Context context = getApplicationContext();
        final ModelAkun modelAkun = new ModelAkun(context);

        // With a stored account id the server reply decides what is kept and where the app goes
        // next.
        if (!modelAkun.getAkun_id().equals("")) {

            String id_request = HelperVar.get_random();
            int volley_timeout = 7000;
            final String url_request = HelperVar.var_url_splash;

            final HashMap<String, String> parameter = new HashMap<>();
            parameter.put("access_key", HelperVar.var_access_key);
            parameter.put("id_sekolah", HelperVar.var_sekolah_id);
            parameter.put("id_siswa", modelAkun.getAkun_id());
            // The app version is sent as fixed values: code 3 and name 3.0.
            parameter.put("app_versionCode", String.valueOf(3));
            parameter.put("app_versionName", "3.0");

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url_request,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        MainActivity.show_debug("request : " + url_request);
                        MainActivity.show_debug("response: " + response);

                        try {
                            // Each key below is read with getString or getJSONArray, which throw
                            // JSONException when the key is absent and send control to the catch
                            // block.
                            JSONObject jsonObject = new JSONObject(response);

                            String str_msg_app = jsonObject.getString("str_msg_app");
                            // A non-empty str_msg_app takes priority: the splash closes and
                            // ActivityUpdateApp opens with the message, and run_splash is not
                            // called.
                            if(str_msg_app.length() > 0){
                                finish();

                                Bundle bundle = new Bundle();
                                bundle.putString("str_msg_app", str_msg_app);
                                Intent i = new Intent(Splash.this, ActivityUpdateApp.class);
                                i.putExtras(bundle);
                                startActivity(i);
                            }
                            else {

                                String str_toast = jsonObject.getString("str_toast");
                                if (str_toast.length() > 0) {
                                    show_toast(str_toast);
                                }

                                // str_toast only informs; a non-empty str_alert also clears the
                                // stored account and skips the data update, though run_splash
                                // still follows.
                                String str_alert = jsonObject.getString("str_alert");
                                if (str_alert.length() > 0) {
                                    show_toast(str_alert);
                                    modelAkun.clear_akun();
                                } else {
                                    // EXTRACT DATA
                                    JSONArray json_objek_array_siswa = jsonObject.getJSONArray("data_array_siswa");
                                    // Each element overwrites the same account fields, so with
                                    // several entries the last one's values remain; an empty array
                                    // leaves the account as it was.
                                    for (int counter = 0; counter < json_objek_array_siswa.length(); counter++) {

                                        JSONObject jsonObject_data = json_objek_array_siswa.getJSONObject(counter);

                                        modelAkun.setAkun_id(jsonObject_data.getString("fld_id"));
                                        modelAkun.setAkun_nama(jsonObject_data.getString("fld_nama"));
                                        modelAkun.setAkun_nisn(jsonObject_data.getString("fld_nisn"));
                                        modelAkun.setAkun_img(jsonObject_data.getString("fld_foto"));
                                        modelAkun.setAkun_l_p(jsonObject_data.getString("fld_l_p"));
                                        modelAkun.setAkun_alamat(jsonObject_data.getString("fld_alamat"));
                                        modelAkun.setAkun_wali(jsonObject_data.getString("fld_wali"));
                                        modelAkun.setAkun_l_p_wali(jsonObject_data.getString("fld_l_p_wali"));
                                        modelAkun.setAkun_kelas(jsonObject_data.getString("fld_kelas"));
                                    }
                                }

                                // Reached both after an alert and after a data update, so in
                                // either case the app moves on to MainActivity.
                                run_splash();

                            }
                        }
                        catch (JSONException e) {
                            // Malformed JSON or a missing key ends the splash without reaching
                            // MainActivity.
                            e.printStackTrace();
                            show_toast("EXTRACT JSON ERROR:");
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Called on timeouts, connection errors and error HTTP statuses; the
                        // progress layout is swapped for lyt_coba_lagi so the user can resend.
                        lyt_progress.setVisibility(View.GONE);
                        lyt_coba_lagi.setVisibility(View.VISIBLE);

                        MainActivity.show_debug("request : " + url_request);
                        MainActivity.show_debug("response: " + error.toString());
                    }
                }
            ) {
                // A cancelled request shows lyt_coba_lagi, the same as a failed one.
                @Override
                public void cancel() {
                    super.cancel();
                    lyt_progress.setVisibility(View.GONE);
                    lyt_coba_lagi.setVisibility(View.VISIBLE);
                }

                // Volley form-encodes this map into the POST body.
                @Override
                protected HashMap<String, String> getParams() {
                    return parameter;
                }
            };
            stringRequest.setTag(id_request);
            // A 7000 ms timeout with zero retries, so a slow server brings up lyt_coba_lagi after
            // one attempt instead of the request being resent.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(volley_timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance(context).addToRequestQueue(stringRequest);

        }
        else {
            // No stored account, so the request is skipped and MainActivity follows after the
            // delay.
            run_splash();
        }

    }


    /**
     * Uses the application context so toasts shown just before finish() stay on screen.
     */
    private void show_toast(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
    }

}
