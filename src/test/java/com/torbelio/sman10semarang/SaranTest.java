/*
 * Covers the suggestion screen: the logged-in student's list with replies, sending a new
 * suggestion, the empty-input alert, pull-to-refresh, and pressing back before the server answers
 * a send. The saran helper seeds two suggestions by student 1 and one by student 2, clears the
 * static list, opens the screen and waits for rows.
 */
package com.torbelio.sman10semarang;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dd.processbutton.iml.ActionProcessButton;
import com.torbelio.sman10semarang.adapter.AdapterSaran;
import com.torbelio.sman10semarang.fragment.FragmentSaran;
import com.torbelio.sman10semarang.fragment.FragmentSaranKirim;

import org.junit.Test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaranTest extends AppTestBase {

    private static MainActivity saran() throws Exception {
        data("saran|1|1|" + TODAY + "|Kran bocor|" + TODAY + "|Sudah diperbaiki",
                "saran|2|1|" + TODAY + "|Kantin kotor|null|null",
                "saran|3|2|" + TODAY + "|Bukan milik Budi|null|null");
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        // list_ModelSaran is static and outlives each test, so it is cleared first; otherwise the
        // size wait could pass on stale rows.
        FragmentSaran.list_ModelSaran.clear();
        open(main, R.id.nav_saran);
        waitFor(() -> FragmentSaran.list_ModelSaran.size() > 0);
        return main;
    }

    private static AdapterSaran.ViewHolder row(MainActivity main, int position) {
        shadowOf(getMainLooper()).idle();
        return (AdapterSaran.ViewHolder) ((RecyclerView) main.findViewById(R.id.rv_detail_saran)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listShowsRepliesAndSendingAddsOne() throws Exception {
        MainActivity main = saran();
        // Only student 1's two rows appear. Record 2 comes first, and its missing reply shows
        // "Belum Ada Response" in the date field.
        assertEquals(2, FragmentSaran.list_ModelSaran.size());
        assertEquals("Kantin kotor", row(main, 0).txt_saran.getText().toString());
        assertEquals("Belum Ada Response", row(main, 0).txt_tgl_response.getText().toString());
        assertEquals("Sudah diperbaiki", row(main, 1).txt_response.getText().toString());
        assertEquals(TODAY, row(main, 1).txt_tgl_response.getText().toString());

        main.findViewById(R.id.btn_kirim_saran).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(top(main) instanceof FragmentSaranKirim);
        ((EditText) top(main).getView().findViewById(R.id.inp_saran)).setText("Tambah wastafel");
        ActionProcessButton kirim = top(main).getView().findViewById(R.id.btn_kirim_saran);
        kirim.performClick();
        // Right after the click the button's progress reads 1, before any answer has come back.
        assertEquals(1, kirim.getProgress());
        // On success the list fragment returns with three rows, and the new suggestion sits at
        // index 0.
        waitFor(() -> top(main) instanceof FragmentSaran && FragmentSaran.list_ModelSaran.size() == 3);
        assertEquals("Selamat, Saran Berhasil Dikirim", toast());
        assertEquals("Tambah wastafel", FragmentSaran.list_ModelSaran.get(0).getSaran());
    }

    @Test
    public void emptySuggestionShowsAlertAndFormStays() throws Exception {
        MainActivity main = saran();
        main.findViewById(R.id.btn_kirim_saran).performClick();
        shadowOf(getMainLooper()).idle();
        top(main).getView().findViewById(R.id.btn_kirim_saran).performClick();
        // An empty input raises the alert, and the form stays on top with its input still enabled.
        waitFor(() -> "Saran Tidak Boleh Kosong".equals(dialog()));
        assertTrue(top(main) instanceof FragmentSaranKirim);
        assertTrue(top(main).getView().findViewById(R.id.inp_saran).isEnabled());
    }

    @Test
    public void pullToRefreshLoadsAgain() throws Exception {
        MainActivity main = saran();
        data("saran|9|1|" + TODAY + "|Baru dari sekolah|null|null");
        refresh(main.findViewById(R.id.swipeRefresh));
        // After re-seeding with one record, a refresh leaves exactly that row, so the list is
        // replaced rather than appended.
        waitFor(() -> FragmentSaran.list_ModelSaran.size() == 1);
        assertEquals("Baru dari sekolah", FragmentSaran.list_ModelSaran.get(0).getSaran());
    }

    @Test
    public void backBeforeTheAnswerReturnsToTheList() throws Exception {
        MainActivity main = saran();
        main.findViewById(R.id.btn_kirim_saran).performClick();
        shadowOf(getMainLooper()).idle();
        ((EditText) top(main).getView().findViewById(R.id.inp_saran)).setText("Tambah wastafel");
        // The click and the back press both run while the server holds its answer, so back happens
        // mid-request. After the answer settles, the list must still be on top.
        whileServerWaits(() -> {
            top(main).getView().findViewById(R.id.btn_kirim_saran).performClick();
            main.onBackPressed();
        });
        settle(1000);
        assertTrue(top(main) instanceof FragmentSaran);
    }
}
