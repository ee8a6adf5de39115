/*
 * Checks the attendance screen: today's status, the per-status counts, the month-by-month detail
 * list with holiday rows and colours, and that an access denial leaves the shown data as it was.
 * The presensi helper seeds rows for student 1 and student 2 plus two holidays, logs in, opens the
 * screen and waits until today's status label is filled.
 */
package com.torbelio.sman10semarang;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbelio.sman10semarang.adapter.AdapterPresensiDetail;
import com.torbelio.sman10semarang.fragment.FragmentPresensi;
import com.torbelio.sman10semarang.fragment.FragmentPresensiDetail;

import org.junit.Test;

import java.time.LocalDate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PresensiTest extends AppTestBase {

    /**
     * OTHER is the 3rd of the month six months away, moved back into the current year. Starting
     * from a date in October it becomes 3 April of the same year, so it never falls in the current
     * month and the year spinner needs no change.
     */
    private static final LocalDate OTHER = LocalDate.now().withDayOfMonth(3).plusMonths(6).withYear(LocalDate.now().getYear());

    private static MainActivity presensi() throws Exception {
        // A second date in this month that never equals TODAY: the 2nd when today is the 1st,
        // otherwise the 1st.
        String day = LocalDate.now().getDayOfMonth() == 1 ? MONTH + "02" : MONTH + "01";
        data("presensi|1|" + TODAY + "|S|Demam", "presensi|1|" + day + "|H|", "presensi|2|" + TODAY + "|A|",
                "presensi|1|" + OTHER + "|A|Bolos", "libur|" + MONTH + "28|Hari Guru", "libur|" + OTHER.plusDays(1) + "|Lain");
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        open(main, R.id.nav_presensi);
        waitFor(() -> text(main, R.id.lbl_presensi).length() > 0);
        return main;
    }

    @Test
    public void todayAndCountsShowAndRefresh() throws Exception {
        MainActivity main = presensi();
        assertEquals(TODAY, text(main, R.id.lbl_tgl_hari_ini));
        assertEquals(": Sakit", text(main, R.id.lbl_presensi));
        assertEquals(": Demam", text(main, R.id.lbl_keterangan));
        // Student 1 has H and S this month and the A on OTHER, so hadir, sakit and alpha are 1
        // each and the total is 3. Student 2's A is not counted, and the summary covers OTHER's
        // month as well.
        assertEquals(": 1 Kali", text(main, R.id.lbl_kali_hadir));
        assertEquals(": 1 Kali", text(main, R.id.lbl_kali_sakit));
        assertEquals(": 1 Kali", text(main, R.id.lbl_kali_alpha));
        assertEquals(": 0 Kali", text(main, R.id.lbl_kali_ijin));
        assertEquals(": 3 Kali", text(main, R.id.lbl_kali_total));

        // Re-seeding with a single Ijin record brings the total to 1, so a refresh replaces the
        // counts rather than adding to them.
        data("presensi|1|" + TODAY + "|I|Lomba");
        refresh(main.findViewById(R.id.swipeRefresh));
        waitFor(() -> text(main, R.id.lbl_presensi).equals(": Ijin"));
        assertEquals(": 1 Kali", text(main, R.id.lbl_kali_total));
    }

    @Test
    public void detailShowsTheMonthDayByDay() throws Exception {
        MainActivity main = presensi();
        main.findViewById(R.id.btn_detail_presensi).performClick();
        shadowOf(getMainLooper()).idle();
        // Spinner positions start at 0, so the selected month equals the month value minus one.
        assertEquals(LocalDate.now().getMonthValue() - 1, ((Spinner) main.findViewById(R.id.opsi_bulan)).getSelectedItemPosition());
        assertEquals(String.valueOf(LocalDate.now().getYear()), ((Spinner) main.findViewById(R.id.opsi_tahun)).getSelectedItem());
        int days = LocalDate.now().lengthOfMonth();
        android.view.View detail = top(main).getView();
        TextView total = detail.findViewById(R.id.lbl_kali_total);
        waitFor(() -> FragmentPresensiDetail.list_ModelPresensiDetail.size() == days && total.getText().length() > 0);
        // Index 27 is the 28th, the seeded holiday. Index day-of-month minus one is today's sick
        // row, whose reason is shown in parentheses.
        assertEquals("Libur (Hari Guru)", FragmentPresensiDetail.list_ModelPresensiDetail.get(27).getKeterangan());
        int today = LocalDate.now().getDayOfMonth() - 1;
        assertEquals("Sakit (Demam)", FragmentPresensiDetail.list_ModelPresensiDetail.get(today).getKeterangan());
        // The detail counts cover only the shown month, so OTHER's alpha is left out here, unlike
        // on the summary screen.
        assertEquals(": 1 Kali", ((TextView) detail.findViewById(R.id.lbl_kali_sakit)).getText().toString());
        assertEquals(": 0 Kali", ((TextView) detail.findViewById(R.id.lbl_kali_alpha)).getText().toString());

        RecyclerView rows = detail.findViewById(R.id.rv_detail_presensi);
        shadowOf(getMainLooper()).idle();
        // The holiday row is drawn red and the sick row yellow.
        assertEquals(Color.RED, ((AdapterPresensiDetail.ViewHolder) rows.findViewHolderForAdapterPosition(27)).txt_keterangan.getCurrentTextColor());
        assertEquals(Color.YELLOW, ((AdapterPresensiDetail.ViewHolder) rows.findViewHolderForAdapterPosition(today)).txt_keterangan.getCurrentTextColor());

        ((Spinner) detail.findViewById(R.id.opsi_bulan)).setSelection(OTHER.getMonthValue() - 1);
        // After switching to OTHER's month, index 2 (the 3rd) holds the Alpha row, index 3 (the
        // 4th) the holiday, and the total is just that one alpha.
        waitFor(() -> FragmentPresensiDetail.list_ModelPresensiDetail.size() == OTHER.lengthOfMonth()
                && "Alpha (Bolos)".equals(FragmentPresensiDetail.list_ModelPresensiDetail.get(2).getKeterangan()));
        assertEquals("Libur (Lain)", FragmentPresensiDetail.list_ModelPresensiDetail.get(3).getKeterangan());
        assertEquals(": 1 Kali", total.getText().toString());

        detail.findViewById(R.id.btn_back).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(top(main) instanceof FragmentPresensi);
    }

    @Test
    public void alertLeavesThePageAsItWas() throws Exception {
        MainActivity main = presensi();
        // After the school data changes, the refresh ends in the "Akses Ditolak" dialog, and the
        // status label keeps its earlier ": Sakit".
        schoolData("|YOUR_ACCESS_KEY|", "|OTHER_KEY|");
        refresh(main.findViewById(R.id.swipeRefresh));
        waitFor(() -> "Akses Ditolak".equals(dialog()));
        assertEquals(": Sakit", text(main, R.id.lbl_presensi));
    }
}
