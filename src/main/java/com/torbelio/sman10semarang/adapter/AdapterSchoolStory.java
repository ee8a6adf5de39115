/*
 * Shows a feed of school stories, each card with the poster's round avatar, name, class, photo,
 * caption, date and like count, and sends likes to the server. onBindViewHolder fills the text,
 * loads both images with Glide, makes a tap on either image open ActivityImageView, and sets the
 * like button from the model. A like or unlike goes through response_post, which posts a Volley
 * request. The shown count and the row's model change only once the server's reply confirms the
 * action, so later rebinds show the same state.
 */
package com.torbelio.sman10semarang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.torbelio.sman10semarang.ActivityImageView;
import com.torbelio.sman10semarang.MainActivity;
import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.helper.MySingleton;
import com.torbelio.sman10semarang.model.ModelAkun;
import com.torbelio.sman10semarang.model.ModelSchoolStory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ADAPTER SCHOOL STORY
 */

public class AdapterSchoolStory extends RecyclerView.Adapter<AdapterSchoolStory.ViewHolder> {
    FragmentManager fragmentManager;
    Context context;
    /**
     * Stories backing the feed, read by position and changed in place by response_post when a like
     * is confirmed.
     */
    private ArrayList<ModelSchoolStory> list_model_school_story;


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_akun, img_story;
        public TextView lbl_nama, lbl_kelas, lbl_ket_image_story, lbl_total_like, lbl_tgl;
        public LikeButton btn_like;

        public ViewHolder(View v) {
            super(v);
            img_akun = (ImageView) v.findViewById(R.id.img_akun);
            img_story = (ImageView) v.findViewById(R.id.img_story);
            lbl_nama = (TextView) v.findViewById(R.id.lbl_nama);
            lbl_kelas = (TextView) v.findViewById(R.id.lbl_kelas);
            lbl_ket_image_story = (TextView) v.findViewById(R.id.lbl_ket_image_story);
            lbl_total_like = (TextView) v.findViewById(R.id.lbl_total_like);
            lbl_tgl = (TextView) v.findViewById(R.id.lbl_tgl);
            btn_like = (LikeButton) v.findViewById(R.id.btn_like);

            // ATUR LEBAR TINGGI IMAGE STORY
            ViewGroup.LayoutParams params = img_story.getLayoutParams();
            // The story image gets the full screen width and half of it as height, a 2:1 box; with
            // screen_width 1080 it is 1080 by 540. This is set once per holder, so reused rows
            // keep the size.
            params.width = MainActivity.screen_width;
            params.height = MainActivity.screen_width / 2;
            img_story.setLayoutParams(params);
        }
    }

    public AdapterSchoolStory(Context context, ArrayList<ModelSchoolStory> list_model_school_story,
                              FragmentManager var_fragmentManager) {
        this.context = context;
        this.list_model_school_story = list_model_school_story;
        this.fragmentManager = var_fragmentManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_school_story, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The model is final so the listeners below, which run after this method returns, can
        // still reach it.
        final ModelSchoolStory modelSchoolStory = list_model_school_story.get(position);

        holder.lbl_nama.setText(modelSchoolStory.getNama_siswa());
        holder.lbl_kelas.setText(modelSchoolStory.getKelas_siswa());
        holder.lbl_ket_image_story.setText(modelSchoolStory.getKet_image());
        // The count is shown as text and later read back from this label by response_post, so it
        // has to hold a plain integer.
        holder.lbl_total_like.setText(modelSchoolStory.getTotal_like());
        holder.lbl_tgl.setText(modelSchoolStory.getTgl());

        // LOAD IMAGE AKUN
        Glide.with(context)
                .load(HelperVar.var_url_img_siswa + modelSchoolStory.getImg_siswa())
                .asBitmap()
                .placeholder(R.drawable.logo)
                .error(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new BitmapImageViewTarget(holder.img_akun) {
                    // The placeholder, then the error drawable on a failure, take the place of
                    // the image that a reused row still shows.
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }

                    @Override
                    protected void setResource(Bitmap resource) {
                        // setResource receives the decoded bitmap; wrapping it and calling
                        // setCircular(true) draws the avatar as a circle instead of a square.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.img_akun.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // LOAD IMAGE SCHOOL STORY
        Glide.with(context)
                .load(HelperVar.var_url_img_school_story + modelSchoolStory.getImage())
                .asBitmap()
                .placeholder(R.drawable.ic_photo_camera)
                .error(R.drawable.ic_broken_image)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new BitmapImageViewTarget(holder.img_story) {
                    // As with the avatar, the placeholder and the error drawable are shown in
                    // place of another story's photo.
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }

                    @Override
                    protected void setResource(Bitmap resource) {
                        // The story photo goes through the same wrapper without setCircular, so
                        // its corners stay square, the default corner radius being zero.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        holder.img_story.setImageDrawable(circularBitmapDrawable);
                    }
                });


        // EVENT CLICK IMG STORY
        holder.img_story.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // The viewer gets the full story image URL and the caption as the extras
                    // "url_image" and "desc_image".
                    Intent intent = new Intent(context, ActivityImageView.class);
                    Bundle extras = new Bundle();
                    extras.putString("url_image",
                            HelperVar.var_url_img_school_story + modelSchoolStory.getImage());
                    extras.putString("desc_image", modelSchoolStory.getKet_image());
                    intent.putExtras(extras);
                    // NEW_TASK lets startActivity work when context is not an Activity; any
                    // exception while starting shows a snackbar instead of crashing the feed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception error) {
                    MainActivity.show_snackbar("Zoom Image Gagal");
                }
            }
        });

        // EVENT CLICK IMG AKUN
        holder.img_akun.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, ActivityImageView.class);
                    Bundle extras = new Bundle();
                    extras.putString("url_image",
                            HelperVar.var_url_img_siswa + modelSchoolStory.getImg_siswa());
                    // The avatar viewer uses the student's name as its description rather than the
                    // caption.
                    extras.putString("desc_image", modelSchoolStory.getNama_siswa());
                    intent.putExtras(extras);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception error) {
                    MainActivity.show_snackbar("Zoom Image Gagal");
                }
            }
        });

        // ATUR LIKE
        if (modelSchoolStory.getLike().equals("1")) {
            // Only the exact string "1" counts as liked; anything else, including "null", shows
            // the button unliked.
            holder.btn_like.setLiked(true);
        } else {
            holder.btn_like.setLiked(false);
        }
        holder.btn_like.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // liked sends "L" and unLiked sends "U"; the holder and model are passed so the
                // reply can update this row.
                response_post(modelSchoolStory.getId(), "L", holder, modelSchoolStory);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                response_post(modelSchoolStory.getId(), "U", holder, modelSchoolStory);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list_model_school_story.size();
    }

    /**
     * Posts a like or unlike for one story. On a confirmed reply, it moves the count shown in
     * holder by one and keeps the row's model in step, so that a rebind shows the same.
     */
    public void response_post(String id_school_story,
                              final String L_U, final ViewHolder holder,
                              final ModelSchoolStory modelSchoolStory) {

        // The account model supplies the student id sent with the request.
        final ModelAkun modelAkun = new ModelAkun(context);
        // Random tag from HelperVar.get_random(), set on the request below so that it can be found
        // in the queue, for example to cancel it by tag.
        String id_request = HelperVar.get_random();
        // Timeout in milliseconds; with the zero retries set below, the request makes one try of
        // up to 10 seconds.
        int volley_timeout = 10000;
        final String url_request = HelperVar.var_url_school_story_l_u;

        // ISI PARAMETER POST
        final HashMap<String, String> parameter = new HashMap<>();
        // These fields become the POST body through getParams; L_U carries "L" or "U" from the
        // like listener.
        parameter.put("access_key", HelperVar.var_access_key);
        parameter.put("id_sekolah", HelperVar.var_sekolah_id);
        parameter.put("id_siswa", modelAkun.getAkun_id());
        parameter.put("app_versionCode", String.valueOf(MainActivity.app_versionCode));
        parameter.put("app_versionName", MainActivity.app_versionName);
        parameter.put("id_school_story", id_school_story);
        parameter.put("L_U", L_U);

        // PREPARE REQUEST
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_request,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        //BERIKAN RESPONSE LOGCAT
                        MainActivity.show_debug("request : " + url_request);
                        MainActivity.show_debug("response: " + response);

                        // CEK SHOW ADS
                        modelAkun.cek_show_ads();

                        //EXTRACT JSON
                        try {
                            // getString throws when a key is absent, which lands in the catch
                            // below and shows "EXTRACT JSON ERROR", leaving the count unchanged.
                            JSONObject jsonObject = new JSONObject(response);

                            // RESPONSE TOAST
                            String str_toast = jsonObject.getString("str_toast");
                            // A non-empty str_toast is shown in any case, even when an alert
                            // follows.
                            if (str_toast.length() > 0) {
                                MainActivity.show_toast_long(context, str_toast);
                            }

                            // RESPONSE ALERT
                            String str_alert = jsonObject.getString("str_alert");
                            // A non-empty str_alert takes the place of the like result:
                            // resp_server is then not read and the count stays as it was.
                            if (str_alert.length() > 0) {
                                MainActivity.show_alert_dialog(context, str_alert);
                            } else {
                                // RESPONSE SERVER
                                String resp_server = jsonObject.getString("resp_server");

                                // contains is used, so any reply text holding "Sukses L" counts;
                                // the new count is read back from the label, so "12" becomes "13",
                                // and both flag and total are saved in the model.
                                if (resp_server.contains("Sukses L")) {
                                    Integer int_total_like = Integer.parseInt(holder.lbl_total_like.getText().toString());
                                    int_total_like = int_total_like + 1;
                                    holder.lbl_total_like.setText(int_total_like.toString());
                                    modelSchoolStory.setLike("1");
                                    modelSchoolStory.setTotal_like(int_total_like.toString());
                                } else if (resp_server.contains("Sukses U")) {
                                    Integer int_total_like = Integer.parseInt(holder.lbl_total_like.getText().toString());
                                    // A count of 0 is not lowered, so the total never goes below
                                    // zero; the liked flag is still cleared.
                                    if (int_total_like != 0) {
                                        int_total_like = int_total_like - 1;
                                        holder.lbl_total_like.setText(int_total_like.toString());
                                        modelSchoolStory.setTotal_like(int_total_like.toString());
                                    }
                                    modelSchoolStory.setLike("0");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MainActivity.show_toast_short(context, "EXTRACT JSON ERROR");
                        } // end catch (JSONException e)
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error or timeout nothing changes in the row or model; only a
                // snackbar and debug lines appear.
                MainActivity.show_snackbar("Koneksi Terputus !!!");

                //TAMPILKAN DI LOGCAT URL-NYA DAN ERROR-NYA
                MainActivity.show_debug("request : " + url_request);
                MainActivity.show_debug("response: " + error.toString());
            }
        }) {
            @Override
            public void cancel() {
                super.cancel();
            }

            // Volley calls getParams for POST requests and form-encodes the returned map into the
            // body.
            protected HashMap<String, String> getParams() {
                return parameter;
            }
        };

        stringRequest.setTag(id_request);
        // The arguments are initial timeout, retry count and backoff multiplier; the multiplier
        // has no effect with zero retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                volley_timeout, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding to the queue from MySingleton sends the request asynchronously; response_post
        // returns before any listener runs.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

}
