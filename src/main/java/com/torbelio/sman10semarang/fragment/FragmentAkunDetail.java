/*
 * Shows the signed-in student's profile from ModelAkun and offers two actions: changing the
 * password and logging out. onCreateView builds the model first, since init_view reads it to fill
 * the labels and load the photo. The password dialog hands its three inputs to ganti_pass.
 * ganti_pass checks lengths, shows a blocking progress dialog and posts one Volley request through
 * MySingleton, then shows the reply as a toast, alert or snackbar. Logout resets shared
 * MainActivity fields and the stored account, then replaces the content area with
 * FragmentAkunLogin.
 */
package com.torbelio.sman10semarang.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.torbelio.sman10semarang.MainActivity;
import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.helper.MySingleton;
import com.torbelio.sman10semarang.model.ModelAkun;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAkunDetail extends android.support.v4.app.Fragment {

    /**
     * Built in onCreateView from the fragment's context; init_view, ganti_pass and the logout
     * listener all read it, so it must exist before init_view runs.
     */
    ModelAkun modelAkun;
    Button btn_ganti, btn_logout;
    ImageView img_akun_detail;
    TextView lbl_akun_detail_nama, lbl_akun_detail_nisn, lbl_akun_detail_kelas,
            lbl_akun_detail_wali, lbl_akun_detail_alamat;

    /** The latest request, so that onDestroyView can cancel it. */
    StringRequest stringRequest;

    public FragmentAkunDetail() {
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
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_akun_detail, container, false);
        // Must come before init_view, which reads the account fields from this model.
        modelAkun = new ModelAkun(getContext());

        init_view(view);

        btn_ganti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(getContext());
                // Inflated with a null parent because the dialog becomes its container through
                // setView below.
                View mView = getActivity().getLayoutInflater().inflate(R.layout.lyt_ganti_password,null);
                final EditText inp_pass = (EditText) mView.findViewById(R.id.inp_pass);
                final EditText inp_pass_baru = (EditText) mView.findViewById(R.id.inp_pass_baru);
                final EditText inp_pass_confirm = (EditText) mView.findViewById(R.id.inp_pass_confirm);
                // An AlertDialog button closes the dialog by itself, so ganti_pass reports bad
                // input by snackbar after the dialog is already gone.
                mBuilder.setPositiveButton("Ganti", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String pass_lama = inp_pass.getText().toString();
                        String pass_baru = inp_pass_baru.getText().toString();
                        String pass_conf = inp_pass_confirm.getText().toString();
                        ganti_pass(pass_lama, pass_baru, pass_conf);
                    }
                });

                mBuilder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                mBuilder.setView(mView);
                android.support.v7.app.AlertDialog dialog = mBuilder.create();
                dialog.show();
            }
        });

        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share dialogClickListener, which tells them apart by its which
                // argument.
                new AlertDialog.Builder(getContext())
                        .setMessage("Logout ?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener)
                        .show();
            }
        });

        return view;
    }

    private void init_view(View view){
        btn_ganti = (Button) view.findViewById(R.id.btn_ganti);
        btn_logout = (Button) view.findViewById(R.id.btn_logout);
        img_akun_detail = (ImageView) view.findViewById(R.id.img_akun_detail);
        lbl_akun_detail_nama = (TextView) view.findViewById(R.id.lbl_akun_detail_nama);
        lbl_akun_detail_nisn = (TextView) view.findViewById(R.id.lbl_akun_detail_nisn);
        lbl_akun_detail_kelas = (TextView) view.findViewById(R.id.lbl_akun_detail_kelas);
        lbl_akun_detail_wali = (TextView) view.findViewById(R.id.lbl_akun_detail_wali);
        lbl_akun_detail_alamat = (TextView) view.findViewById(R.id.lbl_akun_detail_alamat);

        // Loads the photo from HelperVar.var_url_img_siswa plus the stored image name;
        // DiskCacheStrategy.SOURCE caches the downloaded source data rather than the resized
        // result. The target's load-start and failure callbacks are overridden with empty bodies,
        // so this target writes only a successful bitmap to the view.
        Glide.with(getContext())
                .load(HelperVar.var_url_img_siswa + modelAkun.getAkun_img())
                .asBitmap()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new BitmapImageViewTarget(img_akun_detail) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        img_akun_detail.setImageBitmap(resource);
                    }
                    @Override
                    public void onLoadStarted(Drawable placeholder) {}
                    @Override
                    public void onLoadFailed(final Exception e, final Drawable errorDrawable) {}
                });

        String prefix_wali = "";

        // Exactly "L" selects "Bpk "; any other value, including an empty one, selects "Ibu ".
        if(modelAkun.getAkun_l_p_wali().equals("L")){
            prefix_wali = "Bpk ";
        }else{
            prefix_wali = "Ibu ";
        }

        lbl_akun_detail_nama.setText(": " + modelAkun.getAkun_nama());
        lbl_akun_detail_nisn.setText(": " + modelAkun.getAkun_nisn());
        lbl_akun_detail_kelas.setText(": " + modelAkun.getAkun_kelas());
        lbl_akun_detail_wali.setText(": " + prefix_wali + modelAkun.getAkun_wali());
        lbl_akun_detail_alamat.setText(": " + modelAkun.getAkun_alamat());
    }

    /**
     * Only lengths are checked before sending. The new value and then the confirmation must each
     * be exactly 4 characters, and the first failure wins; e.g. a new value "123" reports the
     * first message and sends nothing. All three values otherwise go to the server as entered, and
     * the reply decides the outcome.
     */
    public void ganti_pass(
            String pass,
            String pass_baru,
            String pass_confirm
    ){
        if(pass_baru.length()!=4){
            MainActivity.show_snackbar("Panjang Pasword Baru 4 Karakter !!!");
        }else if (pass_confirm.length()!=4){
            MainActivity.show_snackbar("Panjang Confirm Pasword Baru 4 Karakter !!!");
        }else{
            // cancelable is false, so Back does not close it; only the response, error or cancel()
            // path dismisses it.
            final android.app.ProgressDialog progressDialog = android.app.ProgressDialog.show(getContext(),"","Loading ... ", false,false);
            Context context = getContext();
            String id_request = HelperVar.get_random();
            int volley_timeout = 10000;
            final String url_request = HelperVar.var_url_login_ganti_pass;

            final HashMap<String, String> parameter=new HashMap<>();
            parameter.put("access_key", HelperVar.var_access_key);
            parameter.put("id_sekolah", HelperVar.var_sekolah_id);
            parameter.put("id_siswa", modelAkun.getAkun_id());
            parameter.put("app_versionCode", String.valueOf(MainActivity.app_versionCode));
            parameter.put("app_versionName", MainActivity.app_versionName);
            parameter.put("pass_lama", pass);
            parameter.put("pass_baru", pass_baru);
            parameter.put("pass_conf", pass_confirm);

            // Stored in the field so onDestroyView can reach it; the overridden cancel() and
            // getParams() below use the dialog and map captured from this call.
            stringRequest=new StringRequest(Request.Method.POST, url_request,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            modelAkun.cek_show_ads();    // Tampilkan Ads setiap request web
                            progressDialog.dismiss();

                            MainActivity.show_debug("request : " + url_request);
                            MainActivity.show_debug("response: " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws JSONException when a key is missing, and that
                                // lands in the catch below. So str_toast, str_alert and, when
                                // there is no alert, str_report must all be present. A non-empty
                                // toast is shown first, then a non-empty alert takes the place of
                                // the report.
                                String str_toast = jsonObject.getString("str_toast");
                                if(str_toast.length()>0){
                                    MainActivity.show_toast_long(getContext(), str_toast);
                                }
                                String str_alert = jsonObject.getString("str_alert");
                                if(str_alert.length()>0){
                                    MainActivity.show_alert_dialog(getContext(), str_alert);
                                }else{
                                    String str_report = jsonObject.getString("str_report");
                                    // A report containing "Selamat" is shown as a long toast; any
                                    // other report goes to the snackbar.
                                    if(str_report.contains("Selamat")){
                                        MainActivity.show_toast_long(getContext(), str_report);
                                    }else{
                                        MainActivity.show_snackbar(str_report);
                                    }
                                }
                            } catch (JSONException e){
                                e.printStackTrace();
                                MainActivity.show_snackbar("EXTRACT JSON ERROR:");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley failure, including the single 10 s attempt timing out,
                            // ends here with the same message.
                            progressDialog.dismiss();
                            MainActivity.show_snackbar("Koneksi Terputus !!!");

                            MainActivity.show_debug("request : " + url_request);
                            MainActivity.show_debug("response: " + error.toString());
                        }
                    }){
                @Override
                public void cancel(){
                    super.cancel();
                    progressDialog.dismiss();
                }
                @Override
                protected HashMap<String, String> getParams() {
                    return parameter;
                }
            };
            stringRequest.setTag(id_request);
            // 10000 ms timeout and 0 retries: one attempt only, so a slow server leads to the
            // error listener after about 10 s instead of a resent change request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(volley_timeout,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance(context).addToRequestQueue(stringRequest);
        }
    }

    /**
     * Shared by both logout buttons; only BUTTON_POSITIVE does anything, and BUTTON_NEGATIVE just
     * leaves the dialog to close.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // The account id is read here, before clear_akun below, so the "Delete" call
                    // gets the id as it stood while signed in.
                    MainActivity.store_id_onesignal(getContext(),"Delete", modelAkun.getAkun_id());

                    // Reset on the shared MainActivity fields so they do not carry over the old
                    // account's counts.
                    MainActivity.counter_undangan   = 0;
                    MainActivity.counter_pemberitahuan   = 0;

                    MainActivity.is_refresh_akun = true;
                    modelAkun.clear_akun();

                    // replace takes this fragment out of the content area; with addToBackStack,
                    // Back reverses the transaction.
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out,
                                    R.anim.slide_left_in, R.anim.slide_left_out)
                            .addToBackStack(null)
                            .replace(R.id.frame_content, new FragmentAkunLogin())
                            .commit();

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;
        // nextAnim is 0 when the transaction set no animation for this fragment, and the default
        // then applies; otherwise the given resource is loaded and given a listener whose
        // callbacks do nothing.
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
