/*
 * Drives the main activity through its navigation drawer, back button, share and exit entries,
 * pending destination and ad counters. Each test starts the app, logged in or not, and waits for
 * the home screen before it acts. Drawer items come from two parallel arrays, so each opened
 * screen can be checked against its action-bar title. Several tests write ModelAkun values before
 * or after starting the activity, and that order decides what the activity reads.
 */
package com.torbelio.sman10semarang;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.torbelio.sman10semarang.fragment.FragmentAkunLogin;
import com.torbelio.sman10semarang.fragment.FragmentHome;
import com.torbelio.sman10semarang.fragment.FragmentPresensi;
import com.torbelio.sman10semarang.fragment.FragmentPresensiDetail;
import com.torbelio.sman10semarang.model.ModelAkun;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * ITEMS and TITLES pair by index, so ITEMS[i] must give title TITLES[i]. Home is kept last so
     * the logged-out test can skip it with length - 1.
     */
    private static final int[] ITEMS = {R.id.nav_school_story, R.id.nav_presensi, R.id.nav_undangan,
            R.id.nav_pemberitahuan, R.id.nav_saran, R.id.nav_kaldik, R.id.nav_akun, R.id.nav_home};
    private static final String[] TITLES = {"School Story", "Presensi", "Undangan", "Pemberitahuan", "Saran",
            "Kaldik", "Akun", "Home"};

    @Test
    public void drawerOpensEachScreen() {
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        for (int i = 0; i < ITEMS.length; i++) {
            open(main, ITEMS[i]);
            assertEquals(TITLES[i], main.getSupportActionBar().getTitle());
            // Only the "Home" pair expects FragmentHome on top; for the other seven the expected
            // value is false.
            assertEquals(TITLES[i].equals("Home"), top(main) instanceof FragmentHome);
        }
    }

    @Test
    public void everyScreenButHomeAsksForLogin() {
        MainActivity main = startApp();
        homeLoaded(main);
        // The loop stops before nav_home, the last entry, because home is the one screen that
        // opens without logging in.
        for (int i = 0; i < ITEMS.length - 1; i++) {
            open(main, ITEMS[i]);
            assertEquals("Login", main.getSupportActionBar().getTitle());
            assertTrue(top(main) instanceof FragmentAkunLogin);
        }
    }

    @Test
    public void headerAndBadgesShowOnOpening() throws Exception {
        // Two invitation records dated today. The invitation badge is expected to read "( 2 )",
        // while the notice badge stays empty because no notice records are seeded.
        data("undangan|1|" + TODAY + "|Rapat|<p>x</p>|null|null|null",
                "undangan|2|" + TODAY + "|Pentas|<p>y</p>|null|null|null");
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Idling the main looper lets the drawer's open callbacks run before the header name and
        // badges are read.
        shadowOf(getMainLooper()).idle();
        assertEquals("Budi", ((TextView) main.findViewById(R.id.txt_nav_nama)).getText().toString());
        assertEquals("( 2 )", badge(R.id.nav_undangan));
        assertEquals("", badge(R.id.nav_pemberitahuan));
    }

    private static String badge(int item) {
        // Reads the badge from the action view attached to the menu item of the static
        // navigationView held by MainActivity.
        return ((TextView) MenuItemCompat.getActionView(MainActivity.navigationView.getMenu().findItem(item))).getText().toString();
    }

    @Test
    public void backClosesDrawerThenAsksToExit() {
        MainActivity main = startApp();
        homeLoaded(main);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // The drawer closes with an animation, so each poll calls computeScroll to advance it. The
        // first back press only closes the drawer, so no dialog may appear yet.
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertEquals(null, dialog());

        // With the drawer closed on home, back asks to exit. The negative answer keeps the
        // activity and the positive one finishes it.
        main.onBackPressed();
        assertEquals("Keluar Dari App ?", dialog());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(null, dialog());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backElsewhereGoesBack() {
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        open(main, R.id.nav_presensi);
        main.findViewById(R.id.btn_detail_presensi).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(top(main) instanceof FragmentPresensiDetail);
        // Back from the detail returns to FragmentPresensi with no exit dialog, since that dialog
        // appeared only when back was pressed on home.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(top(main) instanceof FragmentPresensi);
        assertEquals(null, dialog());
    }

    @Test
    public void shareSendsStoreLinkAndExitAsks() {
        MainActivity main = startApp();
        homeLoaded(main);
        open(main, R.id.nav_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Share starts a chooser, and the real send intent travels inside it as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.torbelio.sman10semarang",
                send.getStringExtra(Intent.EXTRA_TEXT));
        open(main, R.id.nav_exit);
        assertEquals("Keluar Dari App ?", dialog());
    }

    @Test
    public void pendingDestinationOpensOnceAndUnknownOpensHome() {
        // The destination is stored before the activity starts. After Presensi opens, the stored
        // value reads "", so it is used only once.
        new ModelAkun(RuntimeEnvironment.getApplication()).setGoto_fragment("Presensi");
        MainActivity main = startLoggedIn();
        shadowOf(getMainLooper()).idle();
        assertTrue(top(main) instanceof FragmentPresensi);
        assertEquals("", new ModelAkun(main).getGoto_fragment());

        // "Nilai" matches no drawer title, so the app falls back to FragmentHome.
        new ModelAkun(main).setGoto_fragment("Nilai");
        MainActivity again = startApp();
        homeLoaded(again);
        assertTrue(top(again) instanceof FragmentHome);
    }

    @Test
    public void answeredRequestsShowTheInterstitialWhichResetsTheCounters() throws Exception {
        schoolData("|0|0", "|2|0");
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        // After the wait, the request threshold read back is "2". Opening Presensi after a reset
        // counts one answered request, and the refresh that follows brings the counter back to
        // "0".
        settle(1000);
        ModelAkun akun = new ModelAkun(main);
        assertEquals("2", akun.getVar_ads_req());
        akun.reset_val_ads();
        open(main, R.id.nav_presensi);
        waitFor(() -> akun.getVal_ads_req().equals("1"));
        refresh(main.findViewById(R.id.swipeRefresh));
        waitFor(() -> akun.getVal_ads_req().equals("0"));
    }

    @Test
    public void adRulesCountRequestsAndDays() {
        MainActivity main = startApp();
        homeLoaded(main);
        ModelAkun akun = new ModelAkun(main);
        akun.reset_val_ads();
        // With the threshold set to "2", the first call returns false and the second true, so each
        // call counts one request toward the threshold.
        assertFalse(akun.show_ads_by_req());
        akun.setVar_ads_req("2");
        assertFalse(akun.show_ads_by_req());
        assertTrue(akun.show_ads_by_req());

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        // The last ad day is set two days back in dd-MM-yyyy. A three-day threshold gives false
        // and a two-day threshold gives true.
        akun.setVal_ads_day(format.format(day.getTime()));
        assertFalse(akun.show_ads_by_day());
        akun.setVar_ads_day("3");
        assertFalse(akun.show_ads_by_day());
        akun.setVar_ads_day("2");
        assertTrue(akun.show_ads_by_day());
    }
}
