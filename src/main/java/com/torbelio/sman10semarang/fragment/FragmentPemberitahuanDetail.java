/*
 * Shows one notice picked by position from the list that FragmentPemberitahuan holds statically,
 * first marking it read on the server when its read date is still the text "null". onCreateView
 * chooses between tandai_baca and show_detail. tandai_baca posts one Volley request; on success it
 * writes the returned read date back into the shared list entry, refreshes that list's adapter,
 * lowers MainActivity's unread counter and calls show_detail with the same view. A failed request
 * or an unreadable reply pops this fragment off the back stack. MainActivity.is_home is false
 * while this view exists and is set true again in onDestroyView, where the pending request is also
 * cancelled.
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
import com.torbelio.sman10semarang.model.ModelPemberitahuan;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPemberitahuanDetail extends Fragment {

    /**
     * Built from the context in onCreateView; it supplies the student id sent with the read
     * request and runs the ads check on every reply.
     */
    ModelAkun modelAkun;
    /**
     * This is the list's own entry at the given position, not a copy taken here, so setting its
     * read date through the list also changes this field.
     */
    ModelPemberitahuan modelPemberitahuan;
    /** The latest request, so that onDestroyView can cancel it. */
    StringRequest stringRequest;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the false that onCreateView sets, once this view is torn down.
        MainActivity.is_home = true;
        // A reply that comes after this view is gone must not reach it, so the pending request
        // is cancelled; its cancel() restores what the request had set.
        MySingleton.getInstance(getContext()).cancelPendingRequest(stringRequest);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.is_home = false;

        final View view = inflater.inflate(R.layout.fragment_undangan_dan_pemberitahuan_detail, container, false);

        modelAkun = new ModelAkun(getContext());

        // A missing "position" argument falls back to 0, the first notice; getArguments() must not
        // be null, so this fragment has to be created with an arguments Bundle.
        final int position = getArguments().getInt("position", 0);
        modelPemberitahuan = FragmentPemberitahuan.list_ModelPemberitahuan.get(position);

        ImageView btn_back = (ImageView)view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        //cek sudah pernah dibaca atau belum
        if (modelPemberitahuan.getTgl_baca().equals("null")) {
            // An unread notice's read date is the literal text "null", so it is marked read first
            // and shown only once the server answers; a notice already read is shown at once.
            tandai_baca(view, position);
        } else {
            show_detail(view);
        }

        return view;
    }

    public void tandai_baca(final View view, final int position) {
        final ProgressDialog progressDialog;
        // The dialog is neither indeterminate nor cancelable by the user, so it goes away only
        // through the dismiss calls in the reply, error and cancel() paths below.
        progressDialog = ProgressDialog.show(getContext(), "", "Loading ... ", false, false);

        Context context = getContext();
        String id_request = HelperVar.get_random();
        // 10000 ms per attempt; with the retry count of 0 set below, the request is tried once and
        // fails after about 10 s without a reply.
        int volley_timeout = 10000;
        final String url_request = HelperVar.var_url_pemberitahuan_read;
        // getParams() hands back this same map, so it becomes the form-encoded POST body.
        final HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("access_key", HelperVar.var_access_key);
        parameter.put("id_sekolah", HelperVar.var_sekolah_id);
        parameter.put("id_siswa", modelAkun.getAkun_id());
        parameter.put("app_versionCode", String.valueOf(MainActivity.app_versionCode));
        parameter.put("app_versionName", MainActivity.app_versionName);
        parameter.put("id_pemberitahuan", modelPemberitahuan.getId());

        stringRequest = new StringRequest(Request.Method.POST, url_request,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Runs on every reply before parsing, so it happens even when the JSON
                        // cannot be read.
                        modelAkun.cek_show_ads();
                        progressDialog.dismiss();

                        MainActivity.show_debug("request : " + url_request);
                        MainActivity.show_debug("response: " + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException when a key is absent, so a reply
                            // lacking str_toast, str_alert or (when there is no alert) tgl_baca
                            // ends in the catch block below.
                            String str_toast = jsonObject.getString("str_toast");
                            if (str_toast.length() > 0) {
                                MainActivity.show_toast_long(getContext(), str_toast);
                            }

                            String str_alert = jsonObject.getString("str_alert");
                            if (str_alert.length() > 0) {
                                // With an alert, the notice is neither marked read locally nor
                                // shown, and this fragment stays open with its views unfilled.
                                MainActivity.show_alert_dialog(getContext(), str_alert);
                            } else {
                                String tgl_baca = jsonObject.getString("tgl_baca");
                                // An empty read date is taken as failure, and the user is sent
                                // back to the list instead of seeing the notice.
                                if (tgl_baca.equals("")) {
                                    getFragmentManager().popBackStack();
                                } else {
                                    // Writing the date into the list entry keeps the list in step:
                                    // on the next open getTgl_baca() no longer returns "null", so
                                    // onCreateView goes straight to show_detail without another
                                    // request.
                                    FragmentPemberitahuan.list_ModelPemberitahuan.get(position).setTgl_baca(tgl_baca);
                                    FragmentPemberitahuan.adapterPemberitahuan.notifyDataSetChanged();

                                    // Lowered by one here; a notice whose date was just set will
                                    // not come through this path from onCreateView again.
                                    MainActivity.counter_pemberitahuan--;

                                    show_detail(view);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not the expected JSON closes the detail, the same as
                            // the network failure handled below.
                            getFragmentManager().popBackStack();
                            MainActivity.show_snackbar("EXTRACT JSON ERROR:");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Time-outs, lost connections and HTTP error codes all arrive here, and
                        // with 0 retries the first of them ends the request.
                        getFragmentManager().popBackStack();
                        MainActivity.show_snackbar("Koneksi Terputus !!!");
                        MainActivity.show_debug("request : " + url_request);
                        MainActivity.show_debug("response: " + error.toString());
                    }
                }
        ){
            @Override
            protected HashMap<String, String> getParams() {
                return parameter;
            }

            @Override
            public void cancel() {
                super.cancel();
                progressDialog.dismiss();
            }
        };

        // Each request gets a fresh random tag. The retry policy sets 0 retries, so the default
        // backoff multiplier has no effect.
        stringRequest.setTag(id_request);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(volley_timeout,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    public void show_detail(View view) {
        final TextView lbl_title_undangan_dan_pemberitahuan = (TextView)view.findViewById(R.id.lbl_title_undangan_dan_pemberitahuan);
        lbl_title_undangan_dan_pemberitahuan.setText(modelPemberitahuan.getTitle());

        TextView lbl_tgl_undangan_dan_pemberitahuan = (TextView)view.findViewById(R.id.lbl_tgl_undangan_dan_pemberitahuan);
        lbl_tgl_undangan_dan_pemberitahuan.setText(modelPemberitahuan.getTgl());

        final WebView webview_undangan_dan_pemberitahuan = (WebView)view.findViewById(R.id.webview_undangan_dan_pemberitahuan);
        // The notice body is HTML, rendered in the WebView below rather than in a TextView.
        String pemberitahuan = modelPemberitahuan.getPemberitahuan();
        // JavaScript is allowed, so scripts inside the notice's HTML run.
        webview_undangan_dan_pemberitahuan.getSettings().setJavaScriptEnabled(true);
        // Taken as it is, so a "%" or "#" in the notice is not read as URL syntax.
        webview_undangan_dan_pemberitahuan.loadDataWithBaseURL(null, pemberitahuan, "text/html; charset=utf-8", "UTF-8", null);

        final ImageView img_foto_1 = (ImageView)view.findViewById(R.id.img_foto_1);
        img_foto_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The full image URL is the shared prefix plus the stored file name, e.g. a
                    // name "a.jpg" gives HelperVar.var_url_img_pemberitahuan + "a.jpg". NEW_TASK
                    // is added, and a failure to start the viewer ends in a snackbar rather than a
                    // crash.
                    Intent intent = new Intent(getContext(), ActivityImageView.class);
                    Bundle extras = new Bundle();
                    extras.putString("url_image", HelperVar.var_url_img_pemberitahuan + modelPemberitahuan.getFoto_1());
                    extras.putString("desc_image", "Lapiran 1");
                    intent.putExtras(extras);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    MainActivity.show_snackbar("Zoom Image Gagal");
                }
            }
        });
        // The image is loaded as a bitmap, and the original downloaded data is kept in Glide's
        // disk cache (SOURCE). The empty onLoadStarted and onLoadFailed overrides replace the
        // target's defaults, so no placeholder or error drawable is put into the view.
        Glide
            .with(getContext())
            .load(HelperVar.var_url_img_pemberitahuan + modelPemberitahuan.getFoto_1())
            .asBitmap()
            .centerCrop()
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(new BitmapImageViewTarget(img_foto_1) {
                @Override
                protected void setResource(Bitmap resource) {
                    img_foto_1.setImageBitmap(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                }
            })
        ;

        // The second and third images repeat the first one's click and load handling, each with
        // its own file name and label.
        final ImageView img_foto_2 = (ImageView)view.findViewById(R.id.img_foto_2);
        img_foto_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getContext(), ActivityImageView.class);
                    Bundle extras = new Bundle();
                    extras.putString("url_image", HelperVar.var_url_img_pemberitahuan + modelPemberitahuan.getFoto_2());
                    extras.putString("desc_image", "Lapiran 2");
                    intent.putExtras(extras);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    MainActivity.show_snackbar("Zoom Image Gagal");
                }
            }
        });
        Glide
            .with(getContext())
            .load(HelperVar.var_url_img_pemberitahuan + modelPemberitahuan.getFoto_2())
            .asBitmap()
            .centerCrop()
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(new BitmapImageViewTarget(img_foto_2) {
                @Override
                protected void setResource(Bitmap resource) {
                    img_foto_2.setImageBitmap(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                }
            })
        ;

        final ImageView img_foto_3 = (ImageView)view.findViewById(R.id.img_foto_3);
        img_foto_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getContext(), ActivityImageView.class);
                    Bundle extras = new Bundle();
                    extras.putString("url_image", HelperVar.var_url_img_pemberitahuan + modelPemberitahuan.getFoto_3());
                    extras.putString("desc_image", "Lapiran 3");
                    intent.putExtras(extras);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    MainActivity.show_snackbar("Zoom Image Gagal");
                }
            }
        });
        Glide
            .with(getContext())
            .load(HelperVar.var_url_img_pemberitahuan + modelPemberitahuan.getFoto_3())
            .asBitmap()
            .centerCrop()
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(new BitmapImageViewTarget(img_foto_3) {
                @Override
                protected void setResource(Bitmap resource) {
                    img_foto_3.setImageBitmap(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                }
            })
        ;

        LinearLayout lyt_foto_1 = (LinearLayout)view.findViewById(R.id.lyt_foto_1);
        LinearLayout lyt_foto_2 = (LinearLayout)view.findViewById(R.id.lyt_foto_2);
        LinearLayout lyt_foto_3 = (LinearLayout)view.findViewById(R.id.lyt_foto_3);

        // A file name of the text "null" means no attachment. INVISIBLE hides the block but,
        // unlike GONE, keeps its space in the layout. These checks run after the three loads above
        // have been started.
        if (modelPemberitahuan.getFoto_1().equals("null")) {
            lyt_foto_1.setVisibility(View.INVISIBLE);
        } else {
            lyt_foto_1.setVisibility(View.VISIBLE);
        }
        if (modelPemberitahuan.getFoto_2().equals("null")) {
            lyt_foto_2.setVisibility(View.INVISIBLE);
        } else {
            lyt_foto_2.setVisibility(View.VISIBLE);
        }
        if (modelPemberitahuan.getFoto_3().equals("null")) {
            lyt_foto_3.setVisibility(View.INVISIBLE);
        } else {
            lyt_foto_3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no animation resource (nextAnim 0), Fragment's default is used. Otherwise the given
     * resource is loaded for both entering and leaving, and the attached listener does nothing on
     * any event.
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
