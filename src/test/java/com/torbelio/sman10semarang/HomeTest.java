/*
 * Checks the Home screen against the records loaded into the server: texts, running text, the
 * slider, the contact cards, refreshes, the ads panel and lost access or connection. It also
 * covers the image viewer that a slide opens. Tests that hold the server's answers with
 * whileServerWaits then call settle, so late answers arrive before the assertions.
 */
package com.torbelio.sman10semarang;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Counts the slides by reading SliderLayout's private adapter through reflection, because no
     * public count is used here.
     */
    private static int slides(MainActivity main) throws Exception {
        Field adapter = SliderLayout.class.getDeclaredField("mSliderAdapter");
        adapter.setAccessible(true);
        return ((android.support.v4.view.PagerAdapter) adapter.get(main.findViewById(R.id.slider))).getCount();
    }

    @Test
    public void homeShowsTheSchoolAndRefreshes() throws Exception {
        // A second gallery image and a notice dated today give 2 slides and a notice counter of 1.
        data("gallery|2|gallery_2.png|Lomba", "pemberitahuan|1|" + TODAY + "|Libur|<p>x</p>|null|null|null");
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        assertEquals("Jl. Uji 1", text(main, R.id.lbl_alamat_sekolah));
        assertEquals("Visi Uji", text(main, R.id.lbl_visi_sekolah));
        assertEquals("Misi Uji", text(main, R.id.lbl_misi_sekolah));
        String running = shadowOf((WebView) main.findViewById(R.id.webview_running_text)).getLastLoadDataWithBaseURL().data;
        // The saying's angle brackets must arrive HTML-escaped, followed by the author in
        // parentheses.
        assertTrue(running.contains("Rajin &lt;pangkal&gt; pandai &nbsp ( Pepatah )"));
        assertEquals(2, slides(main));
        assertEquals(1, MainActivity.counter_pemberitahuan);

        View swipe = main.findViewById(R.id.swipeRefresh);
        // A second pull while the first is still open must show the loading message instead of
        // loading again, and the slide count stays at 2 rather than doubling.
        refresh(swipe);
        refresh(swipe);
        waitFor(() -> shows(main, "Sistem Masih Loading ..."));
        waitFor(() -> !((SwipeRefreshLayout) swipe).isRefreshing());
        assertEquals(2, slides(main));
    }

    @Test
    public void slideTapOpensZoomableViewer() {
        MainActivity main = startApp();
        homeLoaded(main);
        // The first view under the slider that has a click listener, found depth-first; it is null
        // if none is found.
        View slide = clickable(main.findViewById(R.id.slider));
        slide.performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        // The viewer gets the image's full URL under app_data/gallery and the gallery description.
        assertTrue(viewer.getStringExtra("url_image").endsWith("app_data/gallery/gallery_1.png"));
        assertEquals("Upacara", viewer.getStringExtra("desc_image"));

        ActivityImageView view = Robolectric.buildActivity(ActivityImageView.class, viewer).setup().get();
        // mAttacher is set only once the image has loaded, so the zoom can be tested only after
        // that.
        waitFor(() -> view.mAttacher != null);
        assertEquals("Upacara", ((TextView) view.findViewById(R.id.txt_deskripsi)).getText().toString());
        view.mAttacher.setScale(2f);
        assertEquals(2f, view.mAttacher.getScale(), 0.01f);
        view.findViewById(R.id.btn_back).performClick();
        assertTrue(view.isFinishing());
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void missingImageClosesViewer() {
        // Points at a file the server does not have, so the load fails, and the viewer closes with
        // a toast.
        Intent intent = new Intent().putExtra("url_image", System.getProperty("var_url_server") + "app_data/gallery/none.png")
                .putExtra("desc_image", "x");
        ActivityImageView view = Robolectric.buildActivity(ActivityImageView.class, intent).setup().get();
        waitFor(view::isFinishing);
        assertEquals("ZOOM Image Gagal", toast());
    }

    @Test
    public void closingTheViewerBeforeTheImageComesEndsItsLoad() throws Exception {
        Intent intent = new Intent().putExtra("url_image", System.getProperty("var_url_server") + "app_data/gallery/none.png")
                .putExtra("desc_image", "x");
        // The viewer is closed and destroyed while the image request is still held; after
        // settling, no toast must appear.
        whileServerWaits(() -> {
            org.robolectric.android.controller.ActivityController<ActivityImageView> viewer =
                    Robolectric.buildActivity(ActivityImageView.class, intent).setup();
            viewer.get().findViewById(R.id.btn_back).performClick();
            viewer.pause().stop().destroy();
        });
        settle(1000);
        assertEquals(null, toast());
    }

    @Test
    public void leavingHomeBeforeItsAnswerKeepsTheApp() throws Exception {
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        // A refresh is pending when the user opens another screen; its late answer must not pull
        // the user back to Home.
        whileServerWaits(() -> {
            refresh(main.findViewById(R.id.swipeRefresh));
            open(main, R.id.nav_undangan);
        });
        settle(1000);
        assertTrue(top(main) instanceof com.torbelio.sman10semarang.fragment.FragmentUndangan);
    }

    @Test
    public void cardsOpenMapDialAndWeb() {
        MainActivity main = startApp();
        homeLoaded(main);
        main.findViewById(R.id.cv_lokasi).performClick();
        // The location card starts a chooser, and the wrapped intent carries a geo URI built from
        // latitude, longitude and the school name.
        Intent map = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("geo:-6.99, 110.42?q=-6.99, 110.42(SMA Uji)", map.getData().toString());
        main.findViewById(R.id.cv_telepon).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:024123", dial.getData().toString());
        main.findViewById(R.id.cv_web).performClick();
        assertEquals("http://sekolah.example", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void schoolWithoutContactsSaysSo() throws Exception {
        // Blanks the coordinates, phone and website in the school record, for this load only.
        schoolData("|-6.99|110.42|024123|sekolah.example|", "|||||");
        MainActivity main = startApp();
        homeLoaded(main);
        main.findViewById(R.id.cv_lokasi).performClick();
        waitFor(() -> shows(main, "Sekolah Belum Mempunyai Lokasi"));
        main.findViewById(R.id.cv_web).performClick();
        waitFor(() -> shows(main, "Sekolah Belum Mempunyai Website"));
    }

    @Test
    public void logoLongPressShowsAdsPanel() {
        MainActivity main = startApp();
        homeLoaded(main);
        // A long press on the logo reveals the ads panel; both of its buttons leave "Show Ads Req:
        // false" at the start of the label.
        main.findViewById(R.id.img_logo).performLongClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_ads).getVisibility());
        assertTrue(text(main, R.id.lbl_point).contains("var ads_req: 0"));
        main.findViewById(R.id.btn_req).performClick();
        assertTrue(text(main, R.id.lbl_point).startsWith("Show Ads Req: false"));
        main.findViewById(R.id.btn_day).performClick();
        assertTrue(text(main, R.id.lbl_point).startsWith("Show Ads Req: false"));
    }

    @Test
    public void alertLeavesPageEmptyAndLostServerSaysSo() throws Exception {
        // A changed access key makes the server refuse, so the alert shows and the school name
        // stays empty.
        schoolData("|YOUR_ACCESS_KEY|", "|OTHER_KEY|");
        MainActivity refused = startApp();
        waitFor(() -> "Akses Ditolak".equals(dialog()));
        assertEquals("", text(refused, R.id.lbl_nama_sekolah));

        data();
        MainActivity main = startApp();
        homeLoaded(main);
        settle(1000);
        // Stopped only after Home has settled, so the refresh alone meets the lost connection; the
        // finally block restarts the server on the same port for later tests.
        stopServer();
        try {
            refresh(main.findViewById(R.id.swipeRefresh));
            waitFor(() -> shows(main, "Koneksi Terputus ! "));
        } finally {
            startServer();
        }
    }
}
