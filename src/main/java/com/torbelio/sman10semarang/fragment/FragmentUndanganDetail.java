/*
 * Shows one invitation from the list held by FragmentUndangan, and first marks it as read on the
 * server if it has not been read yet. onCreateView picks the entry by the "position" argument. A
 * read entry goes straight to show_detail. An unread one goes through tandai_baca, whose POST
 * reply updates the shared list, its adapter and the unread counter in MainActivity before
 * show_detail fills the view. The field stringRequest links tandai_baca to onDestroyView, which
 * cancels the request, and the request's cancel override closes the progress dialog.
 */
package com.torbelio.sman10semarang.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.torbelio.sman10semarang.ActivityImageView;
import com.torbelio.sman10semarang.MainActivity;
import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.helper.MySingleton;
import com.torbelio.sman10semarang.model.ModelAkun;
import com.torbelio.sman10semarang.model.ModelUndangan;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lives on the fragment back stack: the back button, an empty read date, a malformed reply and a
 * network error all leave by popping it.
 */
public class FragmentUndanganDetail extends Fragment {
    /**
     * Account model created in onCreateView; it supplies the student id for the read request and
     * is asked to check ads when a reply arrives.
     */
    ModelAkun modelAkun;
    /**
     * The entry being shown, taken by reference from FragmentUndangan.list_ModelUndangan, so a
     * setter called on that list entry also changes this object.
     */
    ModelUndangan modelUndangan;
    /** The latest request, so that onDestroyView can cancel it. */
    StringRequest stringRequest;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with onCreateView, which sets the flag to false, so the flag is false exactly
        // while this detail view exists.
        MainActivity.is_home = true;
        // A reply that comes after this view is gone must not reach it, so the pending request
        // is cancelled; its cancel() restores what the request had set.
        MySingleton.getInstance(getContext()).cancelPendingRequest(stringRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.is_home = false;
        // get Layout
        View view = inflater.inflate(R.layout.fragment_undangan_dan_pemberitahuan_detail, container, false);
        // Built for each new view from the current context, and needed before tandai_baca reads
        // the account id.
        modelAkun = new ModelAkun(getContext());
        // ambil argument posisi
        final int position = getArguments().getInt("position", 0);
        // The position indexes the static list that FragmentUndangan fills, so that list must
        // still hold an entry at this index; without the argument, the first entry (index 0) is
        // shown.
        modelUndangan = FragmentUndangan.list_ModelUndangan.get(position);
        // button back
        ImageView btn_back = (ImageView) view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // belum dibaca: tandai baca dulu di server, lalu tampilkan detail
        if(modelUndangan.getTgl_baca().equals("null")){
            // The read date is kept as text, so the literal string "null" marks an unread entry;
            // only then is the server asked, and the detail waits for its reply.
            tandai_baca(view,position);
        } else {
            show_detail(view);
        }

        return view;
    }

    /**
     * Sends one POST saying this invitation was read, with a blocking progress dialog meanwhile.
     * On a reply, any toast text is shown, and a non-empty alert is shown in place of the detail.
     * An empty tgl_baca closes the fragment. Otherwise the read date is saved in the shared list,
     * the adapter is refreshed, the unread counter drops by one and show_detail fills the given
     * view.
     */
    public void tandai_baca(final View view, final int position) {

        // The last two arguments make the dialog determinate and not cancelable by the user, so it
        // goes away only through dismiss on the reply, error or cancel paths.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(),"","Loading ... ",false,false);

        final Context context = getContext();
        final String id_request = HelperVar.get_random();
        // Timeout in milliseconds: 10000 ms is 10 s, and with zero retries set on the request, a
        // server that gives no answer fails it after about 10 s on a single attempt.
        final int volley_timeout = 10000;

        final String url_request = HelperVar.var_url_undangan_read;
        // Form fields returned by getParams; id_undangan names the entry to mark and id_siswa
        // names the account.
        final HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("access_key", HelperVar.var_access_key);
        parameter.put("id_sekolah", HelperVar.var_sekolah_id);
        parameter.put("id_siswa", modelAkun.getAkun_id());
        parameter.put("app_versionCode", String.valueOf(MainActivity.app_versionCode));
        parameter.put("app_versionName", MainActivity.app_versionName);
        parameter.put("id_undangan", modelUndangan.getId());

        stringRequest = new StringRequest(Request.Method.POST, url_request,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        modelAkun.cek_show_ads();
                        // Dismissed before parsing, so the dialog closes even when the JSON
                        // handling below throws.
                        progressDialog.dismiss();
                        MainActivity.show_debug("request : " + url_request);
                        MainActivity.show_debug("response: " + response);
                        try {
                            // Bad JSON and missing keys both throw JSONException, because
                            // getString requires its key, so a reply without str_toast, str_alert
                            // or (when no alert is set) tgl_baca ends in the catch below.
                            JSONObject jsonObject = new JSONObject(response);
                            // cek handling toast
                            String str_toast = jsonObject.getString("str_toast");
                            // The toast shows whenever its text is non-empty, whichever branch the
                            // alert check takes next.
                            if (str_toast.length() > 0) {
                                MainActivity.show_toast_long(getContext(), str_toast);
                            }
                            // cek handling alert
                            String str_alert = jsonObject.getString("str_alert");
                            // A non-empty alert replaces the detail: the entry stays unread in the
                            // list and the view keeps its inflated layout, without the title, date
                            // or content.
                            if (str_alert.length() > 0) {
                                MainActivity.show_alert_dialog(getContext(), str_alert);
                            } else {

                                // init json response
                                String tgl_baca = jsonObject.getString("tgl_baca");

                                // An empty read date counts as failure: the fragment is popped and
                                // no detail is shown.
                                if (tgl_baca.equals("")) {
                                    getFragmentManager().popBackStack();
                                } else {
                                    // save time read in list
                                    FragmentUndangan.list_ModelUndangan.get(position).setTgl_baca(tgl_baca);
                                    // The adapter is notified after the entry changes, so the list
                                    // shows the new read state; the counter is then lowered once
                                    // for this entry.
                                    FragmentUndangan.adapterUndangan.notifyDataSetChanged();

                                    // minus counter undangan
                                    MainActivity.counter_undangan = MainActivity.counter_undangan - 1;

                                    // panggil detail
                                    show_detail(view);
                                }
                            }

                        } catch (JSONException err_json) {
                            err_json.printStackTrace();
                            // A reply that is not the expected JSON closes the detail, as a
                            // network error does.
                            getFragmentManager().popBackStack();
                            MainActivity.show_snackbar("EXTRACT JSON ERROR:");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err_volley) {
                        // Timeouts, missing connections and non-success HTTP codes all arrive
                        // here, and each ends with the dialog dismissed and the fragment popped.
                        progressDialog.dismiss();
                        getFragmentManager().popBackStack();
                        MainActivity.show_snackbar("Koneksi Terputus !!!");
                        MainActivity.show_debug("request : " + url_request);
                        MainActivity.show_debug("response: " + err_volley.toString());
                    }
                }) {
            @Override
            public void cancel() {
                // Volley calls this when the request is cancelled, so a read request cancelled by
                // onDestroyView does not leave its dialog on screen.
                super.cancel();
                progressDialog.dismiss();
            }

            @Override
            protected HashMap<String, String> getParams() {
                // StringRequest sends these pairs as the form-encoded POST body.
                return parameter;
            }
        };
        // kasi tag
        stringRequest.setTag(id_request);
        // setting timeout
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(volley_timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add ke singleton
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Fills the view from modelUndangan: the title, the date, the HTML content in a WebView and up
     * to three attached photos. Glide loads each photo, and a tap opens it full screen in
     * ActivityImageView. The method reads only the model, so it behaves the same when called
     * straight from onCreateView and after the read request succeeds.
     */
    public void show_detail(final View view) {
        // setting judul
        TextView lbl_title_undangan = (TextView) view.findViewById(R.id.lbl_title_undangan_dan_pemberitahuan);
        lbl_title_undangan.setText(modelUndangan.getTitle());

        // set tanggal
        TextView lbl_tgl_undangan = (TextView) view.findViewById(R.id.lbl_tgl_undangan_dan_pemberitahuan);
        lbl_tgl_undangan.setText(modelUndangan.getTgl());

        // setting isi undangan
        WebView webview_undangan = (WebView) view.findViewById(R.id.webview_undangan_dan_pemberitahuan);

        // The invitation body is HTML text held in the model, rendered as a page instead of being
        // set as plain text.
        String undangan = modelUndangan.getUndangan();
        webview_undangan.getSettings().setJavaScriptEnabled(true);
        // The charset in the MIME type and the encoding argument keep non-ASCII text intact. With a
        // base URL the text is taken as it is, so a "%" or "#" in it is not read as URL syntax.
        webview_undangan.loadDataWithBaseURL(null, undangan, "text/html; charset=utf-8", "UTF-8", null);

        // setting lampiran foto 1
        ImageView img_foto_1 = (ImageView) view.findViewById(R.id.img_foto_1);
        // The tap opens the full image URL (the image base URL plus the photo's file name from the
        // model) with a caption; the three photo listeners differ only in the photo field and the
        // caption.
        img_foto_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure while building or starting the intent becomes a snackbar message
                // instead of a crash.
                try {
                    // buka gambar di ActivityImageView
                    Intent intent = new Intent(getContext(), ActivityImageView.class);
                    Bundle b = new Bundle();
                    b.putString("url_image", HelperVar.var_url_img_undangan + modelUndangan.getFoto_1());
                    b.putString("desc_image", "Lapiran 1");
                    intent.putExtras(b);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    MainActivity.show_snackbar("Zoom Image Gagal");
                }
            }
        });
        // Loads the photo as a bitmap; DiskCacheStrategy.SOURCE keeps the downloaded original in
        // Glide's disk cache.
        Glide.with(getContext())
                .load(HelperVar.var_url_img_undangan + modelUndangan.getFoto_1())
                .asBitmap()
                .centerCrop()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new BitmapImageViewTarget(img_foto_1) {
                    // The bitmap is set directly on the view. The empty overrides below stop the
                    // base target from putting in a placeholder or error drawable, so the view
                    // keeps its layout image while loading and after a failure.
                    @Override
                    protected void setResource(final Bitmap resource) {
                        img_foto_1.setImageBitmap(resource);
                    }
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    }
                });

        // setting lampiran foto 2
        ImageView img_foto_2 = (ImageView) view.findViewById(R.id.img_foto_2);
        img_foto_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // buka gambar di ActivityImageView
                    Intent intent = new Intent(getContext(), ActivityImageView.class);
                    Bundle b = new Bundle();
                    b.putString("url_image", HelperVar.var_url_img_undangan + modelUndangan.getFoto_2());
                    b.putString("desc_image", "Lapiran 2");
                    intent.putExtras(b);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    MainActivity.show_snackbar("Zoom Image Gagal");
                }
            }
        });
        // Same loading as the first photo, for foto_2.
        Glide.with(getContext())
                .load(HelperVar.var_url_img_undangan + modelUndangan.getFoto_2())
                .asBitmap()
                .centerCrop()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new BitmapImageViewTarget(img_foto_2) {
                    @Override
                    protected void setResource(final Bitmap resource) {
                        img_foto_2.setImageBitmap(resource);
                    }
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    }
                });

        // setting lampiran foto 3
        ImageView img_foto_3 = (ImageView) view.findViewById(R.id.img_foto_3);
        img_foto_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // buka gambar di ActivityImageView
                    Intent intent = new Intent(getContext(), ActivityImageView.class);
                    Bundle b = new Bundle();
                    b.putString("url_image", HelperVar.var_url_img_undangan + modelUndangan.getFoto_3());
                    b.putString("desc_image", "Lapiran 3");
                    intent.putExtras(b);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    MainActivity.show_snackbar("Zoom Image Gagal");
                }
            }
        });
        // Same loading as the first photo, for foto_3.
        Glide.with(getContext())
                .load(HelperVar.var_url_img_undangan + modelUndangan.getFoto_3())
                .asBitmap()
                .centerCrop()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new BitmapImageViewTarget(img_foto_3) {
                    @Override
                    protected void setResource(final Bitmap resource) {
                        img_foto_3.setImageBitmap(resource);
                    }
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    }
                });

        // These wrap the three photos, and their visibility is decided after the loads are
        // started.
        LinearLayout lyt_foto_1 = (LinearLayout) view.findViewById(R.id.lyt_foto_1);
        LinearLayout lyt_foto_2 = (LinearLayout) view.findViewById(R.id.lyt_foto_2);
        LinearLayout lyt_foto_3 = (LinearLayout) view.findViewById(R.id.lyt_foto_3);
        // The literal string "null" in a photo field means no attachment. INVISIBLE hides the
        // block but keeps its space, so the other photos stay in place; the Glide load above is
        // started for every field either way.
        if(modelUndangan.getFoto_1().equals("null")) {lyt_foto_1.setVisibility(View.INVISIBLE);} else {lyt_foto_1.setVisibility(View.VISIBLE);}
        if(modelUndangan.getFoto_2().equals("null")) {lyt_foto_2.setVisibility(View.INVISIBLE);} else {lyt_foto_2.setVisibility(View.VISIBLE);}
        if(modelUndangan.getFoto_3().equals("null")) {lyt_foto_3.setVisibility(View.INVISIBLE);} else {lyt_foto_3.setVisibility(View.VISIBLE);}

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        Animation animation;

        // A nextAnim of 0 means the transaction set no animation, so the base class decides.
        // Otherwise the given animation resource is loaded and returned with a listener whose
        // callbacks do nothing.
        if(nextAnim == 0) {
            // pakai default animation
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
        return animation;
    }
}
