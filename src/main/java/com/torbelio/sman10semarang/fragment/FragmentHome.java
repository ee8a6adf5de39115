/*
 * Shows a school's home screen: a gallery slider, a background image, the school's name, address,
 * vision and mission, a scrolling quote strip, and cards that open maps, the dialer or a browser.
 * onCreateView builds the account model, wires every view and listener in init_view, then calls
 * load_data, which posts one Volley request and fills the screen from the JSON reply. The
 * is_loading flag and the SwipeRefreshLayout spinner are shared by load_data and all three request
 * callbacks, so only one request runs at a time. Location, phone and website strings are kept in
 * fields and read later by the card click handlers.
 */
package com.torbelio.sman10semarang.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.torbelio.sman10semarang.ActivityImageView;
import com.torbelio.sman10semarang.MainActivity;
import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.helper.MySingleton;
import com.torbelio.sman10semarang.model.ModelAkun;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds view references and the last loaded contact data, so that click handlers set up once in
 * init_view see whatever the newest response stored.
 */
public class FragmentHome extends Fragment {

    ImageView img_background;
    WebView webview_running_text;
    CardView cv_lokasi, cv_telepon, cv_web;
    TextView lbl_nama_sekolah, lbl_alamat_sekolah, lbl_visi_sekolah, lbl_misi_sekolah;
    SliderLayout sliderLayout;

    /**
     * Set true when a request is queued. Cleared by the success, error and cancel callbacks, so a
     * pull-to-refresh during a request only shows a snackbar.
     */
    boolean is_loading = false;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * These start empty, so the location, phone and web cards report "no data" until a response
     * has filled them.
     */
    String str_long_sekolah = "";
    String str_lat_sekolah = "";
    String str_telepon_sekolah = "";
    String str_web_sekolah = "";

    /**
     * Created in onCreateView before init_view and load_data, because the debug listeners and the
     * request parameters both read from it.
     */
    ModelAkun modelAkun;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order below matters: modelAkun must exist before the listeners and the request use
        // it, and init_view must bind swipeRefreshLayout and sliderLayout before load_data touches
        // them.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        modelAkun = new ModelAkun(getContext());

        init_view(view);
        load_data();
        return view;
    }

    /**
     * Binds every view and attaches all listeners once per view creation; none of the handlers
     * read data at bind time, only when they fire.
     */
    private void init_view(View view) {


        img_background = (ImageView) view.findViewById(R.id.img_background);
        webview_running_text = (WebView) view.findViewById(R.id.webview_running_text);
        cv_lokasi = (CardView) view.findViewById(R.id.cv_lokasi);
        cv_telepon = (CardView) view.findViewById(R.id.cv_telepon);
        cv_web = (CardView) view.findViewById(R.id.cv_web);
        lbl_nama_sekolah = (TextView) view.findViewById(R.id.lbl_nama_sekolah);
        lbl_alamat_sekolah = (TextView) view.findViewById(R.id.lbl_alamat_sekolah);
        lbl_visi_sekolah = (TextView) view.findViewById(R.id.lbl_visi_sekolah);
        lbl_misi_sekolah = (TextView) view.findViewById(R.id.lbl_misi_sekolah);
        sliderLayout = (SliderLayout) view.findViewById(R.id.slider);


        //ATUR UKURAN SILIDE
        ViewGroup.LayoutParams params = sliderLayout.getLayoutParams();
        // The slider fills the screen width at a 4:3 ratio; for example a width of 1080 gives a
        // height of 1080 * 3 / 4 = 810 with integer division.
        params.width = MainActivity.screen_width;
        params.height = MainActivity.screen_width * 3 / 4;
        sliderLayout.setLayoutParams(params);

        //ATUR SWIPE REFRESH
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull-to-refresh reruns the same load_data, so the is_loading guard also covers a
        // refresh while the first load is still running.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load_data();
            }
        });

        cv_lokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either coordinate being empty means no usable location was received, so no map
                // intent is built.
                if (str_lat_sekolah.equals("") || str_long_sekolah.equals(""))
                    MainActivity.show_snackbar("Sekolah Belum Mempunyai Lokasi");
                else {
                    try {
                        // With lat "-6.9", long "110.4" and name "X" the URI becomes "geo:-6.9,
                        // 110.4?q=-6.9, 110.4(X)", which centres on the point and labels it with
                        // the displayed school name. The chooser lets the user pick the maps app,
                        // and any exception from startActivity is caught and shown as a snackbar.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + str_lat_sekolah +", "+str_long_sekolah+ "?q=" + str_lat_sekolah +", "+ str_long_sekolah + "("+lbl_nama_sekolah.getText().toString()+")"));
                        intent = Intent.createChooser(intent, "Lauch Maps");
                        startActivity(intent);
                    } catch (Exception e) {
                        MainActivity.show_snackbar("Tidak Dapat Membuka Lokasi dalam Map");
                    }
                }

            }
        });


        cv_telepon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (str_telepon_sekolah.equals(""))
                    MainActivity.show_snackbar("Sekolah Belum Mempunyai Telephone");
                else {
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str_telepon_sekolah));
                        startActivity(intent);
                    } catch (Exception e) {
                        MainActivity.show_snackbar("Tidak Dapat memanggil " + str_telepon_sekolah);
                    }
                }

            }
        });
        cv_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (str_web_sekolah.equals(""))
                    MainActivity.show_snackbar("Sekolah Belum Mempunyai Website");
                else {
                    if (!str_web_sekolah.contains("http://") && !str_web_sekolah.contains("https://"))
                        str_web_sekolah = "http://" + str_web_sekolah;

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str_web_sekolah));
                        startActivity(intent);
                    } catch (Exception e) {
                        MainActivity.show_snackbar("Tidak Dapat Membuka Web " + str_web_sekolah);
                    }
                }
            }
        });


        // lbl_point and lyt_ads are final locals so the anonymous listeners below can reach them;
        // lyt_ads is only made visible by the long click on the logo.
        final TextView lbl_point = (TextView) view.findViewById(R.id.lbl_point);
        final LinearLayout lyt_ads = (LinearLayout) view.findViewById(R.id.lyt_ads);
        ImageView img_logo = (ImageView) view.findViewById(R.id.img_logo);
        // A long press on the logo reveals lyt_ads and prints the current ads values held by
        // modelAkun.
        img_logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //cek pake ads atau tidak
                Toast.makeText(getContext(), "Ads Status Visible", Toast.LENGTH_LONG).show();
                lyt_ads.setVisibility(View.VISIBLE);
                lbl_point.setText("Show Ads Req: " +
                        "\r\n\r\n" + "var ads_day: " + modelAkun.getVar_ads_day() +
                        "\r\n" + "val ads_day: " + modelAkun.getVal_ads_day() +
                        "\r\n\r\n" + "var ads_req: " + modelAkun.getVar_ads_req() +
                        "\r\n" + "val ads_req: " + modelAkun.getVal_ads_req()
                );
                // Returning false leaves the long click unconsumed, so the view's own long-click
                // handling may still run.
                return false;
            }
        });

        // Reprints the same four modelAkun values without running any check, so the panel can be
        // refreshed after a load has changed them.
        Button btn_cek = (Button) view.findViewById(R.id.btn_cek);
        btn_cek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cek pake ads atau tidak
                lbl_point.setText("Show Ads Req: " +
                        "\r\n\r\n" + "var ads_day: " + modelAkun.getVar_ads_day() +
                        "\r\n" + "val ads_day: " + modelAkun.getVal_ads_day() +
                        "\r\n\r\n" + "var ads_req: " + modelAkun.getVar_ads_req() +
                        "\r\n" + "val ads_req: " + modelAkun.getVal_ads_req()
                );
            }
        });


        // Runs modelAkun.show_ads_by_req and puts its boolean result first in the panel, followed
        // by the values as they are after the call.
        Button btn_req = (Button) view.findViewById(R.id.btn_req);
        btn_req.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cek pake ads atau tidak
                boolean show_ads = modelAkun.show_ads_by_req();
                lbl_point.setText("Show Ads Req: " + show_ads +
                        "\r\n\r\n" + "var ads_day: " + modelAkun.getVar_ads_day() +
                        "\r\n" + "val ads_day: " + modelAkun.getVal_ads_day() +
                        "\r\n\r\n" + "var ads_req: " + modelAkun.getVar_ads_req() +
                        "\r\n" + "val ads_req: " + modelAkun.getVal_ads_req()
                );
            }
        });


        // Same as the button above, but calls show_ads_by_day.
        Button btn_day = (Button) view.findViewById(R.id.btn_day);
        btn_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cek pake ads atau tidak
                boolean show_ads = modelAkun.show_ads_by_day();
                lbl_point.setText("Show Ads Req: " + show_ads +
                        "\r\n\r\n" + "var ads_day: " + modelAkun.getVar_ads_day() +
                        "\r\n" + "val ads_day: " + modelAkun.getVal_ads_day() +
                        "\r\n\r\n" + "var ads_req: " + modelAkun.getVar_ads_req() +
                        "\r\n" + "val ads_req: " + modelAkun.getVal_ads_req()
                );
            }
        });
    }

    /**
     * Does nothing but show a snackbar while a request is pending. Otherwise it starts the
     * spinner, clears the slider and queues a POST whose reply repaints the screen. Clearing the
     * slider before sending means that if the reply carries an alert or cannot be parsed, the
     * slider stays empty.
     */
    private void load_data() {
        if (is_loading) {
            MainActivity.show_snackbar("Sistem Masih Loading ...");
        } else {
            is_loading = true;
            swipeRefreshLayout.setRefreshing(true);
            sliderLayout.removeAllSliders();

            //ATUR REQUEST VOLLEY
            Context context = getContext();
            // The random value is used only as the request's tag.
            String id_request = HelperVar.get_random();
            int volley_timeout = 20000;
            final String url_request = HelperVar.var_url_home;
            // Final because getParams in the anonymous request returns this same map as the POST
            // form body.
            final HashMap<String, String> parameter = new HashMap<>();
            parameter.put("access_key", HelperVar.var_access_key);
            parameter.put("id_sekolah", HelperVar.var_sekolah_id);
            parameter.put("id_siswa", modelAkun.getAkun_id());
            parameter.put("app_versionCode", String.valueOf(MainActivity.app_versionCode));
            parameter.put("app_versionName", MainActivity.app_versionName);
            // Stored in the field so onDestroyView can hand the pending request to
            // cancelPendingRequest.
            stringRequest = new StringRequest(Request.Method.POST,
                    url_request,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //CEK PAKE ADS ATAU TIDAK
                            modelAkun.cek_show_ads();

                            MainActivity.show_debug("request : " + url_request);
                            MainActivity.show_debug("response: " + response);
                            swipeRefreshLayout.setRefreshing(false);
                            // Spinner and flag are reset before parsing, so a JSONException below
                            // still leaves the fragment ready for another refresh.
                            is_loading = false;

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                //CEK JIKA ADA TOAST
                                final String str_toast = jsonObject.getString("str_toast");
                                if (str_toast.length() > 0) {
                                    MainActivity.show_toast_long(getContext(), str_toast);
                                }

                                //CEK JIKA ADA PESAN PERINGATAN
                                final String str_alert = jsonObject.getString("str_alert");
                                // A non-empty alert only shows the dialog; no school data, quotes,
                                // gallery or counters from this reply are applied. The slider is
                                // already empty, and the other views keep the values from an
                                // earlier load.
                                if (str_alert.length() > 0) {
                                    show_alert_dialog(getContext(), str_alert);
                                } else {

                                    //TAMPILKAN DATA SEKOLAH
                                    JSONArray json_objek_array_sekolah = jsonObject.getJSONArray("data_array_sekolah");
                                    // Each element overwrites the same labels and fields, so with
                                    // several schools the last one wins. With an empty array, the
                                    // earlier values stay.
                                    for (int counter = 0; counter < json_objek_array_sekolah.length(); counter++) {
                                        JSONObject jsonObject_data = json_objek_array_sekolah.getJSONObject(counter);

                                        //tampilkan bacground image
                                        String str_img_background = HelperVar.var_url_img_background + jsonObject_data.getString("fld_background");
                                        // The background is loaded as a bitmap, and
                                        // DiskCacheStrategy.SOURCE keeps the downloaded source on
                                        // disk for later loads.
                                        Glide.with(getContext())
                                                .load(str_img_background)
                                                .asBitmap()
                                                .centerCrop()
                                                .fitCenter()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(new BitmapImageViewTarget(img_background) {

                                                    // Sets the decoded bitmap straight onto the
                                                    // ImageView.
                                                    @Override
                                                    protected void setResource(Bitmap resource) {
                                                        img_background.setImageBitmap(resource);
                                                    }

                                                    // Left empty without calling super, so no
                                                    // placeholder replaces the current image while the
                                                    // new one loads.
                                                    @Override
                                                    public void onLoadStarted(Drawable placeholder) {

                                                    }

                                                    // Left empty, so a failed load keeps whatever image
                                                    // was showing instead of setting an error drawable.
                                                    @Override
                                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                    }

                                                });


                                        //TAMPILKAN IDENTITAS SEKOLAH
                                        lbl_nama_sekolah.setText(jsonObject_data.getString("fld_sekolah"));
                                        lbl_alamat_sekolah.setText(jsonObject_data.getString("fld_alamat"));
                                        lbl_visi_sekolah.setText(jsonObject_data.getString("fld_visi"));
                                        lbl_misi_sekolah.setText(jsonObject_data.getString("fld_misi"));

                                        // These four values feed the card click handlers in
                                        // init_view; an empty string from the server makes the
                                        // matching card show its "no data" snackbar.
                                        str_lat_sekolah = jsonObject_data.getString("fld_lokasi_lat");
                                        str_long_sekolah = jsonObject_data.getString("fld_lokasi_long");
                                        str_telepon_sekolah = jsonObject_data.getString("fld_telephone");
                                        str_web_sekolah = jsonObject_data.getString("fld_website");

                                        //AMBIL PARAMETER ADS UNTUK SET REQUEST
                                        modelAkun.setVar_ads_req(jsonObject_data.getString("fld_var_ads_req"));
                                        modelAkun.setVar_ads_day(jsonObject_data.getString("fld_var_ads_day"));
                                    }


                                    //TAMPILKAN DATA KATA BIJAK
                                    String running_text = "";
                                    // Quotes are joined into one string that scrolls as a single
                                    // marquee line, each followed by its author in parentheses.
                                    JSONArray json_objek_array_kata_bijak = jsonObject.getJSONArray("data_array_kata_bijak");
                                    for (int counter = 0; counter < json_objek_array_kata_bijak.length(); counter++) {
                                        JSONObject jsonObject_data = json_objek_array_kata_bijak.getJSONObject(counter);
                                        // Each quote and author is HTML-encoded because the text
                                        // is inserted into markup for the WebView. The &nbsp runs
                                        // keep the quotes spaced apart as they scroll.
                                        running_text = running_text + TextUtils.htmlEncode(jsonObject_data.getString("fld_kata_bijak")) + " &nbsp ( " + TextUtils.htmlEncode(jsonObject_data.getString("fld_oleh")) + " ) &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp &nbsp ";
                                    }

                                    //TAMPILKAN RUNNING TEXT
                                    webview_running_text.getSettings().setJavaScriptEnabled(true);
                                    // A transparent background lets the layout behind the WebView
                                    // show through around the scrolling text.
                                    webview_running_text.setBackgroundColor(Color.TRANSPARENT);
                                    // The charset is given in the MIME type so non-ASCII text in
                                    // the quotes renders correctly. With a base URL the text is
                                    // taken as it is, so the "#" of an encoded "'" or a "%" does
                                    // not cut it short.
                                    webview_running_text.loadDataWithBaseURL(null,
                                            "<marquee scrollamount=\"5\" >" + running_text + "</marquee>",
                                            "text/html; charset=utf-8",
                                            "UTF-8", null);


                                    //TAMPILKAN GALLERY
                                    JSONArray json_objek_array_gallery = jsonObject.getJSONArray("data_array_gallery");
                                    // Each gallery entry becomes one TextSliderView; an empty
                                    // array leaves the slider with no slides.
                                    for (int counter = 0; counter < json_objek_array_gallery.length(); counter++) {
                                        JSONObject jsonObject_data = json_objek_array_gallery.getJSONObject(counter);

                                        // These are final locals declared inside the loop, so each
                                        // slide's click listener captures its own URL and
                                        // description rather than the last entry's.
                                        final String id_gallery = jsonObject_data.getString("fld_id");
                                        final String img_gallery = HelperVar.var_url_img_gallery + jsonObject_data.getString("fld_foto");
                                        final String desc_gallery = jsonObject_data.getString("fld_foto_desc");

                                        // The gallery id is kept in the slide's own bundle; the
                                        // click handler below does not read it and sends only the
                                        // URL and description.
                                        TextSliderView textSliderView = new TextSliderView(getContext());
                                        textSliderView
                                                .bundle(new Bundle())
                                                .getBundle()
                                                .putString("id_gallery", id_gallery);

                                        textSliderView
                                                .description(desc_gallery)
                                                .image(img_gallery)
                                                .setScaleType(BaseSliderView.ScaleType.Fit)
                                                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                                    @Override
                                                    public void onSliderClick(BaseSliderView slider) {
                                                        try {
                                                            // Opens ActivityImageView with the extras
                                                            // "url_image" and "desc_image". Any exception while
                                                            // starting it is shown as a snackbar.
                                                            Intent intent = new Intent(getContext(), ActivityImageView.class);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("url_image", img_gallery);
                                                            bundle.putString("desc_image", desc_gallery);
                                                            intent.putExtras(bundle);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);
                                                        } catch (Exception e) {
                                                            MainActivity.show_snackbar("Zoom Image Gagal");
                                                        }
                                                    }
                                                });
                                        sliderLayout.addSlider(textSliderView);
                                    }
                                    // Transformer, indicator position, caption animation and a
                                    // 3000 ms auto-advance delay are applied after all slides have
                                    // been added.
                                    sliderLayout.setPresetTransformer(SliderLayout.Transformer.Stack);
                                    sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
                                    sliderLayout.setCustomAnimation(new DescriptionAnimation());
                                    sliderLayout.setDuration(3000);


                                    //SET COUNTER ALERT DI TOP MENU
                                    MainActivity.counter_undangan = Integer.valueOf(jsonObject.getString("ctr_undangan"));
                                    MainActivity.counter_pemberitahuan = Integer.valueOf(jsonObject.getString("ctr_pemberitahuan"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                MainActivity.show_snackbar("EXTRACT JSON ERROR");
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure or timeout resets the same spinner and flag as a
                            // successful reply, so the user can pull to retry.
                            swipeRefreshLayout.setRefreshing(false);
                            is_loading = false;
                            MainActivity.show_snackbar("Koneksi Terputus ! ");
                            MainActivity.show_debug("request : " + url_request);
                            MainActivity.show_debug("response: " + error.toString());
                        }
                    }) {
                @Override
                public void cancel() {
                    // Clears is_loading as well as the spinner, so a cancelled request does not
                    // block a later load_data.
                    super.cancel();
                    swipeRefreshLayout.setRefreshing(false);
                    is_loading = false;
                    MainActivity.show_snackbar("Koneksi Dibatalkan ! ");
                }


                // Volley reads this map as the form-encoded POST body: access key, school id,
                // account id and app version code and name.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return parameter;
                }
            };
            // A retry count of 0 gives exactly one attempt with a 20000 ms timeout; the default
            // backoff multiplier has no effect when there are no retries.
            stringRequest.setTag(id_request);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    volley_timeout,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            // The request is added to the queue held by MySingleton; the callbacks above run when
            // it finishes.
            MySingleton.getInstance(context).addToRequestQueue(stringRequest);

        }
    }

    /**
     * Shows a plain message with a single neutral "OK" button that only dismisses the dialog.
     */
    private void show_alert_dialog(Context context, String pesan_dialog) {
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
        // When no animation resource is given (nextAnim is 0), the default from super is used.
        // Otherwise the resource is loaded and given a listener whose three callbacks do nothing.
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
