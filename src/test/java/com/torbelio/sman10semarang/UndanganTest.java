/*
 * Drives the invitation and notice lists of a logged-in student against the test server. Each test
 * loads the same records through list, which opens one drawer item and waits until its rows are
 * drawn. The tests then tap a row and check the detail screen, the read dates in the shared static
 * lists and the unread counters kept on MainActivity. An unread row is marked read on the server
 * before its detail opens, so the tests also cover a lost connection and a turn of the phone while
 * that answer is held back.
 */
package com.torbelio.sman10semarang;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbelio.sman10semarang.adapter.AdapterPemberitahuan;
import com.torbelio.sman10semarang.adapter.AdapterUndangan;
import com.torbelio.sman10semarang.fragment.FragmentPemberitahuan;
import com.torbelio.sman10semarang.fragment.FragmentPemberitahuanDetail;
import com.torbelio.sman10semarang.fragment.FragmentUndangan;
import com.torbelio.sman10semarang.fragment.FragmentUndanganDetail;

import org.junit.Test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UndanganTest extends AppTestBase {

    /**
     * Account 1 has read invitation 2 only. Invitation 1 has its attachment in the first slot and
     * the notice has its attachment in the second. The wait needs an adapter with items and also
     * laid-out children, since row() looks holders up by position and finds none before layout.
     */
    private static MainActivity list(int item) throws Exception {
        data("undangan|1|" + TODAY + "|Rapat|<p>Rapat wali</p>|lampiran_1.png|null|null",
                "undangan|2|" + TODAY + "|Pentas|<p>Pentas seni</p>|null|null|null",
                "undangan|3|" + TODAY + "|Lomba|<p>Lomba</p>|null|null|null",
                "baca|undangan|2|1|" + TODAY,
                "pemberitahuan|1|" + TODAY + "|Libur|<p>Libur semester</p>|null|lampiran_1.png|null");
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        open(main, item);
        RecyclerView rows = main.findViewById(R.id.rv_undangan_dan_pemberitahuan);
        waitFor(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
        return main;
    }

    /**
     * Idles the main looper first so pending adapter updates are laid out. The holder is null when
     * the position has no view on screen.
     */
    private static RecyclerView.ViewHolder row(MainActivity main, int position) {
        shadowOf(getMainLooper()).idle();
        return ((RecyclerView) main.findViewById(R.id.rv_undangan_dan_pemberitahuan)).findViewHolderForAdapterPosition(position);
    }

    /**
     * Searches only the view of the fragment now in frame_content, so a view with the same id
     * elsewhere on the screen is not picked.
     */
    private static String detailText(MainActivity main, int id) {
        return ((TextView) top(main).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void openingAnUnreadInvitationMarksItReadFirst() throws Exception {
        MainActivity main = list(R.id.nav_undangan);
        // Three invitations less the one already read gives 2.
        assertEquals(2, MainActivity.counter_undangan);
        AdapterUndangan.ViewHolder first = (AdapterUndangan.ViewHolder) row(main, 0);
        assertEquals("Belum Terbaca", first.txt_status.getText().toString());
        assertEquals("1 lampiran", first.txt_lampiran.getText().toString());
        assertEquals("", ((AdapterUndangan.ViewHolder) row(main, 1)).txt_status.getText().toString());

        // Row 0 is unread, so the detail waits on the marking answer. The wait holds until the
        // detail fragment is on top and its title is filled.
        first.cvMain.performClick();
        waitFor(() -> top(main) instanceof FragmentUndanganDetail && detailText(main, R.id.lbl_title_undangan_dan_pemberitahuan).length() > 0);
        View detail = top(main).getView();
        assertEquals("Rapat", detailText(main, R.id.lbl_title_undangan_dan_pemberitahuan));
        assertEquals(TODAY, detailText(main, R.id.lbl_tgl_undangan_dan_pemberitahuan));
        // The HTML body reaches the WebView as it was stored, tags included.
        assertEquals("<p>Rapat wali</p>", shadowOf((WebView) detail.findViewById(R.id.webview_undangan_dan_pemberitahuan)).getLastLoadDataWithBaseURL().data);
        // Invitation 1 has only a first attachment, so the first photo slot shows and the second
        // stays invisible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lyt_foto_1).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.lyt_foto_2).getVisibility());
        // The shared static list is updated in place, and the row status and the counter (2 down
        // to 1) follow it.
        assertEquals(TODAY, FragmentUndangan.list_ModelUndangan.get(0).getTgl_baca());
        assertEquals("", ((AdapterUndangan.ViewHolder) row(main, 0)).txt_status.getText().toString());
        assertEquals(1, MainActivity.counter_undangan);

        // Tapping the first photo starts the image viewer with the attachment's URL under
        // app_data/undangan and its caption.
        detail.findViewById(R.id.img_foto_1).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertTrue(viewer.getStringExtra("url_image").endsWith("app_data/undangan/lampiran_1.png"));
        assertEquals("Lapiran 1", viewer.getStringExtra("desc_image"));

        detail.findViewById(R.id.btn_back).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(top(main) instanceof FragmentUndangan);
        // Pulling to refresh reloads the list from the server. The read date survives the reload,
        // which shows the mark was stored there and not only in the list.
        refresh(main.findViewById(R.id.swipeRefresh));
        waitFor(() -> FragmentUndangan.list_ModelUndangan.size() == 3 && !((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.swipeRefresh)).isRefreshing());
        assertEquals(TODAY, FragmentUndangan.list_ModelUndangan.get(0).getTgl_baca());
    }

    @Test
    public void aReadInvitationOpensAtOnce() throws Exception {
        MainActivity main = list(R.id.nav_undangan);
        ((AdapterUndangan.ViewHolder) row(main, 1)).cvMain.performClick();
        // Row 1 is already read, so the test needs no wait: a single idle of the main looper is
        // enough for the detail to show its title.
        shadowOf(getMainLooper()).idle();
        assertEquals("Pentas", detailText(main, R.id.lbl_title_undangan_dan_pemberitahuan));
        // Invitation 2 has no attachment, so even the first photo slot is hidden.
        assertEquals(View.INVISIBLE, top(main).getView().findViewById(R.id.lyt_foto_1).getVisibility());
    }

    @Test
    public void lostServerWhileMarkingClosesTheDetail() throws Exception {
        MainActivity main = list(R.id.nav_undangan);
        // With the server stopped, marking row 0 fails and the app shows the connection-lost text
        // instead of the detail.
        stopServer();
        try {
            ((AdapterUndangan.ViewHolder) row(main, 0)).cvMain.performClick();
            waitFor(() -> shows(main, "Koneksi Terputus !!!"));
            assertFalse(top(main) instanceof FragmentUndanganDetail);
            // The unread row keeps the text "null" as its read date, so nothing was marked locally
            // after the failure.
            assertEquals("null", FragmentUndangan.list_ModelUndangan.get(0).getTgl_baca());
        } finally {
            // Restarts on the port kept in var_url_server, so later tests in the run still reach
            // the server.
            startServer();
        }
    }

    @Test
    public void turningThePhoneWhileMarkingClosesTheLoadingDialog() throws Exception {
        MainActivity main = list(R.id.nav_undangan);
        // Holding the server's monitor keeps the marking answer back. The loading dialog is
        // therefore still up when the activity is recreated, as a turn of the phone does.
        whileServerWaits(() -> {
            ((AdapterUndangan.ViewHolder) row(main, 0)).cvMain.performClick();
            // Runs pending fragment transactions first so the check sees the screen as it stands
            // after the tap.
            main.getSupportFragmentManager().executePendingTransactions();
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
            mainController.recreate();
        });
        // Once the monitor is released, the held answer reaches the recreated activity. A second
        // of looper time lets it land, and afterwards no dialog may still be showing.
        settle(1000);
        assertEquals(null, dialog());
    }

    @Test
    public void openingAnUnreadNoticeMarksItReadFirst() throws Exception {
        // Same data, notice list: the one notice is unread.
        MainActivity main = list(R.id.nav_pemberitahuan);
        AdapterPemberitahuan.ViewHolder first = (AdapterPemberitahuan.ViewHolder) row(main, 0);
        assertEquals("Belum Terbaca", first.txt_status.getText().toString());
        first.cvMain.performClick();
        waitFor(() -> top(main) instanceof FragmentPemberitahuanDetail && detailText(main, R.id.lbl_title_undangan_dan_pemberitahuan).length() > 0);
        assertEquals("Libur", detailText(main, R.id.lbl_title_undangan_dan_pemberitahuan));
        // The notice's attachment sits in the second slot, so the second photo slot shows.
        assertEquals(View.VISIBLE, top(main).getView().findViewById(R.id.lyt_foto_2).getVisibility());
        assertEquals(TODAY, FragmentPemberitahuan.list_ModelPemberitahuan.get(0).getTgl_baca());
        // With the only notice read, the notice counter drops to zero.
        assertEquals(0, MainActivity.counter_pemberitahuan);
    }
}
