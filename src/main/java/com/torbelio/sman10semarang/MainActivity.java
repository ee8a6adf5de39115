/*
 * Runs the app's main screen: a navigation drawer whose items swap one fragment at a time into a
 * single content frame, with most screens shown only when an account id is stored. onCreate wires
 * the drawer toggle, opens the first screen from a pending target kept in ModelAkun, sets up a
 * banner and an interstitial ad, and starts OneSignal push. Static fields such as toolbar,
 * navigationView, the badge counters, the interstitial and the OneSignal id are shared with other
 * classes through the static helpers, so those helpers work only after onCreate has assigned them.
 * When OneSignal reports its user id, store_id_onesignal posts it to the server with the app
 * version and device build fields.
 */
package com.torbelio.sman10semarang;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.torbelio.sman10semarang.fragment.FragmentAkunDetail;
import com.torbelio.sman10semarang.fragment.FragmentAkunLogin;
import com.torbelio.sman10semarang.fragment.FragmentHome;
import com.torbelio.sman10semarang.fragment.FragmentKaldik;
import com.torbelio.sman10semarang.fragment.FragmentPemberitahuan;
import com.torbelio.sman10semarang.fragment.FragmentPresensi;
import com.torbelio.sman10semarang.fragment.FragmentSaran;
import com.torbelio.sman10semarang.fragment.FragmentSchoolStory;
import com.torbelio.sman10semarang.fragment.FragmentUndangan;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.helper.MySingleton;
import com.torbelio.sman10semarang.model.ModelAkun;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Application id handed to MobileAds.initialize in onCreate; Interstitial_ID below is the ad
     * unit of the one shared interstitial.
     */
    public static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String Interstitial_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * While true and the drawer is closed, onBackPressed asks to confirm exit instead of letting
     * the system pop the back stack; onNavigationItemSelected sets it back to true on every
     * selection.
     */
    public static boolean is_home = true;
    /**
     * Static so show_snackbar and other classes can anchor a Snackbar to it without a reference to
     * this activity.
     */
    public static Toolbar toolbar;
    /**
     * Static so show_interstitial can be called from any class; onCreate creates and loads it, and
     * each close loads the next one.
     */
    public static InterstitialAd mInterstitialAd;
    AdView mAdView;
    /**
     * A one-shot flag: onCreate sets it, and the next drawer open reloads the header avatar and
     * name, then clears it. Setting it true elsewhere schedules one more header refresh on the
     * following open.
     */
    public static boolean is_refresh_akun = false;
    /**
     * Read each time the drawer opens; a value of 0 hides the badge, any other value is shown in
     * parentheses.
     */
    public static int counter_undangan = 0;
    public static int counter_pemberitahuan = 0;
    /**
     * Filled once in onCreate from the default display's metrics; stays 0 until then.
     */
    public static int screen_height = 0;
    public static int screen_width = 0;
    public static NavigationView navigationView;
    /**
     * Set in onCreate and sent with every store_id_onesignal request.
     */
    public static int app_versionCode = 0;
    public static String app_versionName = "";
    /**
     * Empty until OneSignal's idsAvailable callback stores the user id; store_id_onesignal sends
     * whatever value it holds at call time.
     */
    public static String id_onesignal = "";
    FragmentManager fragmentManager;
    ModelAkun modelAkun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must be assigned before store_id_onesignal runs, because it reads these statics.
        app_versionCode = 3;
        app_versionName = "3.0";
        modelAkun = new ModelAkun(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set here so the first drawer open fills the header from the stored account.
        is_refresh_akun = true;

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle subclass redraws both badges on every open and reloads the header only when
        // is_refresh_akun asks for it.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
                // A zero count becomes an empty string, which set_badge_undangan turns into empty
                // text; a count of 3 becomes "3" and is shown as "( 3 )".
                if (counter_undangan == 0) {
                    set_badge_undangan("");
                } else {
                    set_badge_undangan(String.valueOf(counter_undangan));
                }

                if (counter_pemberitahuan == 0) {
                    set_badge_pemberitahuan("");
                } else {
                    set_badge_pemberitahuan(String.valueOf(counter_pemberitahuan));
                }
                if (is_refresh_akun == true) {
                    View header = navigationView.getHeaderView(0);
                    final ImageView drawer_akun_img = (ImageView) header.findViewById(R.id.img_nav_akun);
                    // The avatar URL is the image base URL plus the account's image name. The
                    // launcher icon is set as placeholder and error image, and the SOURCE strategy
                    // caches the original download on disk.
                    Glide.with(getApplicationContext())
                            .load(HelperVar.var_url_img_siswa + modelAkun.getAkun_img())
                            .asBitmap()
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(new BitmapImageViewTarget(drawer_akun_img) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getApplicationContext().getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    drawer_akun_img.setImageDrawable(circularBitmapDrawable);
                                }

                                // Overridden empty, so this target does not put the placeholder
                                // into the view as the default ImageViewTarget would; the view
                                // keeps its current image while loading.
                                @Override
                                public void onLoadStarted(Drawable placeholder) {
                                }

                                // Likewise empty, so a failed load leaves the previous image in
                                // place instead of the error drawable.
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                }
                            });

                    TextView drawer_akun_nama = (TextView) header.findViewById(R.id.txt_nav_nama);
                    drawer_akun_nama.setText(modelAkun.getAkun_nama());
                    // Cleared so later opens skip the reload until something sets the flag again.
                    is_refresh_akun = false;
                }
            }
        };
        // Registers the toggle for drawer events; syncState then matches the toolbar's drawer icon
        // to the current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon's own colours instead of the default tint.
        navigationView.setItemIconTintList(null);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screen_height = displaymetrics.heightPixels;
        screen_width = displaymetrics.widthPixels;
        fragmentManager = getSupportFragmentManager();

        // A pending screen name kept by ModelAkun. It must be non-null here, since length() is
        // called on it. Matching is by exact title, e.g. "Presensi" opens attendance, and any
        // unknown name falls back to home.
        String goto_fragment = modelAkun.getGoto_fragment();

        if (goto_fragment.length() == 0) {
            show_fragment_home();
        } else {
            MainActivity.show_debug("Ada notif goto_fragment: " + goto_fragment);
            switch (goto_fragment) {
                case "School Story":
                    show_fragment_school_story();
                    break;
                case "Presensi":
                    show_fragment_presensi();
                    break;
                case "Undangan":
                    show_fragment_undangan();
                    break;
                case "Pemberitahuan":
                    show_fragment_pemberitahuan();
                    break;
                case "Saran":
                    show_fragment_saran();
                    break;
                case "Kaldik":
                    show_fragment_kaldik();
                    break;
                case "Akun":
                    show_fragment_akun();
                    break;
                default:
                    show_fragment_home();
                    break;
            }
            // Clears the stored target after it has been acted on in this launch.
            modelAkun.setGoto_fragment(null);
        }

        // Tapping the header avatar opens ActivityImageView with the avatar URL and a caption of
        // the form "name [nisn]"; any exception while building or starting the intent is reported
        // with a snackbar.
        View header = navigationView.getHeaderView(0);
        ImageView drawer_akun_img = (ImageView) header.findViewById(R.id.img_nav_akun);
        drawer_akun_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String str_img_akun = HelperVar.var_url_img_siswa + modelAkun.getAkun_img();
                    String str_dec_akun = modelAkun.getAkun_nama() + " [" + modelAkun.getAkun_nisn() + "]";
                    Intent intent = new Intent(getBaseContext(), ActivityImageView.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url_image", str_img_akun);
                    bundle.putString("desc_image", str_dec_akun);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    MainActivity.show_snackbar("Zoom Image Gagal");
                }
            }
        });

        // The banner is loaded once here and reloaded from onAdClosed, so a fresh ad follows each
        // one the user closes.
        MobileAds.initialize(this, APP_ID);
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                mAdView.loadAd(new AdRequest.Builder().build());
            }
        });

        // The interstitial is loaded right away so show_interstitial usually finds one ready.
        // After it closes, reset_val_ads is called on the account model and the next ad is
        // requested.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Interstitial_ID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                show_debug("onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                show_debug("onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                show_debug("onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                show_debug("onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                show_debug("onAdClosed");
                modelAkun.reset_val_ads();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Notifications arriving while the app is in front are shown as normal notifications, and
        // the device is unsubscribed when notifications are disabled; both handlers only log.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationReceivedHandler(new NotificationReceivedHandler())
                .setNotificationOpenedHandler(new NotificationOpenedHandler())
                .init();

        // Runs when OneSignal has ids. It logs them, saves userId in id_onesignal, then reports to
        // the server: "Delete" with the empty account id when no one is logged in, otherwise
        // "Update" with the account id.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                String str_onsignal_id = "OneSignal UserID:\n" + userId + "\n\n";
                // A null registrationId means the device could not subscribe for push; this only
                // changes the logged text.
                if (registrationId != null)
                    str_onsignal_id += "Google Registration Id:\n" + registrationId;
                else
                    str_onsignal_id += "Google Registration Id:\nCould not subscribe for push";

                MainActivity.show_debug(str_onsignal_id);
                id_onesignal = userId;

                // getAkun_id is assumed non-null; an empty string is treated as logged out, here
                // and in every show_fragment method.
                if (modelAkun.getAkun_id().equals("")) {
                    MainActivity.store_id_onesignal(MainActivity.this, "Delete", modelAkun.getAkun_id());
                } else {
                    MainActivity.store_id_onesignal(MainActivity.this, "Update", modelAkun.getAkun_id());
                }
            }
        });
    }

    /**
     * Receives OneSignal's received callback and only writes a log line.
     */
    private class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

        @Override
        public void notificationReceived(OSNotification notification) {
            MainActivity.show_debug("notificationReceived");
        }
    }

    /**
     * Receives OneSignal's opened callback and only writes a log line; it does not navigate.
     */
    private class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            MainActivity.show_debug("NotificationOpenedHandler ");
        }
    }

    /**
     * Three cases in order: an open drawer is closed first; otherwise, while is_home is true, the
     * exit dialog appears; only when is_home is false does the default back handling run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else {
            if (is_home) {
                konfirm_exit();

            } else {
                // The default handling pops the fragment back stack if it has entries, otherwise
                // finishes the activity.
                super.onBackPressed();
            }
        }
    }

    /**
     * The banner is paused before the activity pauses; the null check covers a pause before
     * onCreate assigned mAdView.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * The banner resumes only after the activity has resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the banner's resources before the activity itself is destroyed.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Sets is_home, then dispatches on the menu item id: eight items open screens, share sends a
     * store link built from this package's name, and exit shows the confirm dialog. The drawer is
     * closed afterwards in every case, and returning true marks the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        is_home = true;

        if (id == R.id.nav_home) {
            show_fragment_home();
        } else if (id == R.id.nav_school_story) {
            show_fragment_school_story();
        } else if (id == R.id.nav_presensi) {
            show_fragment_presensi();
        } else if (id == R.id.nav_undangan) {
            show_fragment_undangan();
        } else if (id == R.id.nav_pemberitahuan) {
            show_fragment_pemberitahuan();
        } else if (id == R.id.nav_saran) {
            show_fragment_saran();
        } else if (id == R.id.nav_kaldik) {
            show_fragment_kaldik();
        } else if (id == R.id.nav_akun) {
            show_fragment_akun();
        } else if (id == R.id.nav_share) {
            // The link is the Play Store details page plus the package name, so it stays correct
            // if the application id changes.
            String package_name = getApplicationContext().getPackageName();
            Intent MyIntent = new Intent(Intent.ACTION_SEND);
            MyIntent.setType("text/plain");
            MyIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Aplikasi Sistem Informasi Sekolah (SIP)");
            MyIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + package_name);
            startActivity(Intent.createChooser(MyIntent, "Share"));

        } else if (id == R.id.nav_exit) {
            konfirm_exit();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Login replaces the frame and is pushed on the back stack, so system back from it returns to
     * the previous screen once is_home is false.
     */
    private void show_fragment_login() {
        getSupportActionBar().setTitle("Login");
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out)
                .addToBackStack(null)
                .replace(R.id.frame_content, new FragmentAkunLogin())
                .commit();
    }

    /**
     * Home is not added to the back stack, so there is no entry to pop back to from it.
     */
    private void show_fragment_home() {
        getSupportActionBar().setTitle("Home");
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out)
                .replace(R.id.frame_content, new FragmentHome())
                .commit();
    }

    /**
     * Each gated screen follows the same pattern: with an empty account id it shows login instead.
     * Otherwise it sets the toolbar title first, then replaces the frame with a new fragment
     * instance.
     */
    private void show_fragment_school_story() {
        if (modelAkun.getAkun_id().equals("")) {
            show_fragment_login();
        } else {
            getSupportActionBar().setTitle("School Story");
            // School Story, Presensi, Saran and Akun are added to the back stack; Undangan,
            // Pemberitahuan and Kaldik are not.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out)
                    .addToBackStack(null)
                    .replace(R.id.frame_content, new FragmentSchoolStory())
                    .commit();
        }
    }

    private void show_fragment_presensi() {
        if (modelAkun.getAkun_id().equals("")) {
            show_fragment_login();
        } else {
            getSupportActionBar().setTitle("Presensi");
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out)
                    .addToBackStack(null)
                    .replace(R.id.frame_content, new FragmentPresensi())
                    .commit();
        }
    }

    private void show_fragment_undangan() {
        if (modelAkun.getAkun_id().equals("")) {
            show_fragment_login();
        } else {
            getSupportActionBar().setTitle("Undangan");
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out)
                    .replace(R.id.frame_content, new FragmentUndangan())
                    .commit();
        }
    }

    private void show_fragment_pemberitahuan() {
        if (modelAkun.getAkun_id().equals("")) {
            show_fragment_login();
        } else {
            getSupportActionBar().setTitle("Pemberitahuan");
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out)
                    .replace(R.id.frame_content, new FragmentPemberitahuan())
                    .commit();
        }
    }

    private void show_fragment_saran() {
        if (modelAkun.getAkun_id().equals("")) {
            show_fragment_login();
        } else {
            getSupportActionBar().setTitle("Saran");
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out)
                    .addToBackStack(null)
                    .replace(R.id.frame_content, new FragmentSaran())
                    .commit();
        }
    }

    private void show_fragment_kaldik() {
        if (modelAkun.getAkun_id().equals("")) {
            show_fragment_login();
        } else {
            getSupportActionBar().setTitle("Kaldik");
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out)
                    .replace(R.id.frame_content, new FragmentKaldik())
                    .commit();
        }
    }

    private void show_fragment_akun() {
        if (modelAkun.getAkun_id().equals("")) {
            show_fragment_login();
        } else {
            getSupportActionBar().setTitle("Akun");
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out)
                    .addToBackStack(null)
                    .replace(R.id.frame_content, new FragmentAkunDetail())
                    .commit();
        }
    }

    /**
     * Writes the invitation badge into the menu item's action view. That view must be a TextView,
     * and navigationView must already be set. An empty string clears the text, while "5" becomes
     * "( 5 )", drawn bold, red and right-aligned.
     */
    public static void set_badge_undangan(String str_badge) {
        String str_msg = "";
        if (str_badge.length() > 0) {
            str_msg = "( " + str_badge + " )";
        }
        TextView txt;
        txt = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_undangan));
        txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        txt.setTypeface(null, Typeface.BOLD);
        txt.setTextColor(Color.RED);
        txt.setText(str_msg);
    }

    /**
     * Same as set_badge_undangan but for the notifications item; it needs the same preconditions.
     */
    public static void set_badge_pemberitahuan(String str_badge) {
        String str_msg = "";
        if (str_badge.length() > 0) {
            str_msg = "( " + str_badge + " )";
        }
        TextView txt;
        txt = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_pemberitahuan));
        txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        txt.setTypeface(null, Typeface.BOLD);
        txt.setTextColor(Color.RED);
        txt.setText(str_msg);
    }

    /**
     * A cancelable yes/no dialog: "Ya" finishes this activity, while "Batal" or tapping outside
     * only cancels the dialog.
     */
    private void konfirm_exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Keluar Dari App ?");
        builder.setCancelable(true);
        builder.setNegativeButton("Batal",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.setPositiveButton("Ya",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows the interstitial if one has loaded. Otherwise it starts a new load so a later call can
     * show it. onCreate must have run first, or mInterstitialAd is null.
     */
    public static void show_interstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            show_debug("The interstitial wasn't loaded yet.");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void show_snackbar(String pesan_snackbar) {
        // Anchoring to the static toolbar lets any class show a snackbar while this activity
        // exists.
        Snackbar.make(MainActivity.toolbar, pesan_snackbar, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The dialog has a single neutral OK button that dismisses it. The context must be one that
     * can host a dialog, such as an activity.
     */
    public static void show_alert_dialog(Context context, String pesan_dialog) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(pesan_dialog);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Short-duration toast shown on the given context.
     */
    public static void show_toast_short(Context context, String pesan_toast) {
        Toast.makeText(context, pesan_toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Long-duration toast shown on the given context.
     */
    public static void show_toast_long(Context context, String pesan_toast) {
        Toast.makeText(context, pesan_toast, Toast.LENGTH_LONG).show();
    }

    public static void show_debug(String pesan_debug) {
        Log.d("SIP\u00a0Sekolah", pesan_debug);
    }

    /**
     * Registers or removes this device's OneSignal id for a student on the server. Each Build
     * field is read in its own try, so a failure stores that exception's text in its place and the
     * rest still run. The values go out as one POST form, and the JSON reply may carry a toast and
     * an alert to show.
     */
    public static void store_id_onesignal(final Context context, final String action, final String id_siswa) {
        MainActivity.show_debug(action + " ID OneSignal: " + id_siswa + "=>" + MainActivity.id_onesignal);

        // Each field starts empty and is replaced either by the Build value or by the exception
        // text, so every parameter below has a string.
        String device_BOOTLOADER = "";
        try {
            device_BOOTLOADER = Build.BOOTLOADER;
        } catch (Exception e) {
            device_BOOTLOADER = e.toString();
            show_debug(e.toString());
        }
        String device_BOARD = "";
        try {
            device_BOARD = Build.BOARD;
        } catch (Exception e) {
            device_BOARD = e.toString();
            show_debug(e.toString());
        }
        String device_BRAND = "";
        try {
            device_BRAND = Build.BRAND;
        } catch (Exception e) {
            device_BRAND = e.toString();
            show_debug(e.toString());
        }
        String device_DEVICE = "";
        try {
            device_DEVICE = Build.DEVICE;
        } catch (Exception e) {
            device_DEVICE = e.toString();
            show_debug(e.toString());
        }
        String device_DISPLAY = "";
        try {
            device_DISPLAY = Build.DISPLAY;
        } catch (Exception e) {
            device_DISPLAY = e.toString();
            show_debug(e.toString());
        }
        String device_FINGERPRINT = "";
        try {
            device_FINGERPRINT = Build.FINGERPRINT;
        } catch (Exception e) {
            device_FINGERPRINT = e.toString();
            show_debug(e.toString());
        }
        String device_HARDWARE = "";
        try {
            device_HARDWARE = Build.HARDWARE;
        } catch (Exception e) {
            device_HARDWARE = e.toString();
            show_debug(e.toString());
        }
        String device_ID = "";
        try {
            device_ID = Build.ID;
        } catch (Exception e) {
            device_ID = e.toString();
            show_debug(e.toString());
        }
        String device_MANUFACTURER = "";
        try {
            device_MANUFACTURER = Build.MANUFACTURER;
        } catch (Exception e) {
            device_MANUFACTURER = e.toString();
            show_debug(e.toString());
        }
        String device_MODEL = "";
        try {
            device_MODEL = Build.MODEL;
        } catch (Exception e) {
            device_MODEL = e.toString();
            show_debug(e.toString());
        }
        String device_PRODUCT = "";
        try {
            device_PRODUCT = Build.PRODUCT;
        } catch (Exception e) {
            device_PRODUCT = e.toString();
            show_debug(e.toString());
        }
        String device_SERIAL = "";
        try {
            device_SERIAL = Build.SERIAL;
        } catch (Exception e) {
            device_SERIAL = e.toString();
            show_debug(e.toString());
        }
        String device_TAGS = "";
        try {
            device_TAGS = Build.TAGS;
        } catch (Exception e) {
            device_TAGS = e.toString();
            show_debug(e.toString());
        }
        String device_TYPE = "";
        try {
            device_TYPE = Build.TYPE;
        } catch (Exception e) {
            device_TYPE = e.toString();
            show_debug(e.toString());
        }
        String device_UNKNOWN = "";
        try {
            device_UNKNOWN = Build.UNKNOWN;
        } catch (Exception e) {
            device_UNKNOWN = e.toString();
            show_debug(e.toString());
        }
        String device_USER = "";
        try {
            device_USER = Build.USER;
        } catch (Exception e) {
            device_USER = e.toString();
            show_debug(e.toString());
        }
        String device_CODENAME = "";
        try {
            device_CODENAME = Build.VERSION.CODENAME;
        } catch (Exception e) {
            device_CODENAME = e.toString();
            show_debug(e.toString());
        }
        String device_INCREMENTAL = "";
        try {
            device_INCREMENTAL = Build.VERSION.INCREMENTAL;
        } catch (Exception e) {
            device_INCREMENTAL = e.toString();
            show_debug(e.toString());
        }
        // SDK_INT is an int, so it is turned into text to fit the all-string parameter map.
        String device_SDK_INT = "";
        try {
            device_SDK_INT = String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            device_SDK_INT = e.toString();
            show_debug(e.toString());
        }

        // A fresh ModelAkun on the caller's context, used by the response listener to call
        // cek_show_ads.
        final ModelAkun modelAkun = new ModelAkun(context);
        // The random tag is attached to the request below, so the request can be cancelled by that
        // tag.
        String id_request = HelperVar.get_random();
        // Timeout in milliseconds (10 s), used in the retry policy below.
        int volley_timeout = 10000;
        String url_request = HelperVar.var_url_store_id_onesignal;
        // Copied into final locals so the anonymous listeners and getParams can capture them.
        final String str_onesignal_id = MainActivity.id_onesignal;
        final String str_app_versionCode = String.valueOf(MainActivity.app_versionCode);
        final String str_app_versionName = MainActivity.app_versionName;
        final String str_device_BOOTLOADER = device_BOOTLOADER;
        final String str_device_BOARD = device_BOARD;
        final String str_device_BRAND = device_BRAND;
        final String str_device_DEVICE = device_DEVICE;
        final String str_device_DISPLAY = device_DISPLAY;
        final String str_device_FINGERPRINT = device_FINGERPRINT;
        final String str_device_HARDWARE = device_HARDWARE;
        final String str_device_ID = device_ID;
        final String str_device_MANUFACTURER = device_MANUFACTURER;
        final String str_device_MODEL = device_MODEL;
        final String str_device_PRODUCT = device_PRODUCT;
        final String str_device_SERIAL = device_SERIAL;
        final String str_device_TAGS = device_TAGS;
        final String str_device_TYPE = device_TYPE;
        final String str_device_UNKNOWN = device_UNKNOWN;
        final String str_device_USER = device_USER;
        final String str_device_CODENAME = device_CODENAME;
        final String str_device_INCREMENTAL = device_INCREMENTAL;
        final String str_device_SDK_INT = device_SDK_INT;

        // Form fields: access key, school id, student id, app version, action ("Update" or
        // "Delete" from onCreate), OneSignal id, then one entry per device field.
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("access_key", HelperVar.var_access_key);
        parameter.put("id_sekolah", HelperVar.var_sekolah_id);
        parameter.put("id_siswa", id_siswa);
        parameter.put("app_versionCode", str_app_versionCode);
        parameter.put("app_versionName", str_app_versionName);
        parameter.put("action", action);
        parameter.put("id_onesignal", str_onesignal_id);

        parameter.put("device_BOOTLOADER", str_device_BOOTLOADER);
        parameter.put("device_BOARD", str_device_BOARD);
        parameter.put("device_BRAND", str_device_BRAND);
        parameter.put("device_DEVICE", str_device_DEVICE);
        parameter.put("device_DISPLAY", str_device_DISPLAY);
        parameter.put("device_FINGERPRINT", str_device_FINGERPRINT);
        parameter.put("device_HARDWARE", str_device_HARDWARE);
        parameter.put("device_ID", str_device_ID);
        parameter.put("device_MANUFACTURER", str_device_MANUFACTURER);
        parameter.put("device_MODEL", str_device_MODEL);
        parameter.put("device_PRODUCT", str_device_PRODUCT);
        parameter.put("device_SERIAL", str_device_SERIAL);
        parameter.put("device_TAGS", str_device_TAGS);
        parameter.put("device_TYPE", str_device_TYPE);
        parameter.put("device_UNKNOWN", str_device_UNKNOWN);
        parameter.put("device_USER", str_device_USER);
        parameter.put("device_CODENAME", str_device_CODENAME);
        parameter.put("device_INCREMENTAL", str_device_INCREMENTAL);
        parameter.put("device_SDK_INT", str_device_SDK_INT);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_request,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        show_debug("request : " + url_request);
                        show_debug("response: " + response);
                        // Called on every successful reply, before parsing, so it runs even when
                        // the JSON is bad.
                        modelAkun.cek_show_ads();

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // getString throws when a key is missing, so the reply needs both
                            // str_toast and str_alert. A missing str_toast skips the alert check
                            // and jumps to the catch, and an empty value shows nothing.
                            String str_toast = jsonObject.getString("str_toast");
                            if (str_toast.length() > 0) {
                                show_toast_long(context, str_toast);
                            }

                            String str_alert = jsonObject.getString("str_alert");
                            if (str_alert.length() > 0) {
                                show_alert_dialog(context, str_alert);
                            }

                        } catch (JSONException e) {
                            // Any parse failure, including a missing key or a non-JSON body, ends
                            // in a short error toast.
                            e.printStackTrace();
                            MainActivity.show_toast_short(context, "EXTRACT JSON ERROR");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP failure shows a snackbar on the static toolbar,
                        // which must still exist, and logs the message.
                        MainActivity.show_snackbar("Koneksi Terputus !!!");
                        show_debug("request : " + url_request);
                        show_debug("response: " + error.getMessage());
                    }
                }) {
            @Override
            public void cancel() {
                super.cancel();
            }

            // Volley encodes this map as the POST form body.
            @Override
            protected HashMap<String, String> getParams() {
                return parameter;
            }
        };
        stringRequest.setTag(id_request);
        // Arguments: a 10000 ms timeout and 0 retries, so the request is tried once and the
        // backoff multiplier is never used.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(volley_timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests go through the app's shared queue from MySingleton, so calls from different
        // screens share one queue.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
}
