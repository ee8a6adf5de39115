/*
 * Checks the school calendar screen: the current month's holidays are marked red on the
 * CaldroidFragment and listed as rows. Moving to the next month reloads both, and leaving the
 * screen removes the calendar. A refused load must mark no days.
 */
package com.torbelio.sman10semarang;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.roomorama.caldroid.CaldroidFragment;
import com.torbelio.sman10semarang.adapter.AdapterKaldik;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Map;
import java.util.TreeSet;

import hirondelle.date4j.DateTime;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class KaldikTest extends AppTestBase {

    /**
     * Starts from day 1 before adding a month so that a day such as 31 cannot be clamped, then
     * keeps the "yyyy-mm-" prefix.
     */
    private static final String NEXT = LocalDate.now().withDayOfMonth(1).plusMonths(1).toString().substring(0, 8);

    /**
     * The calendar is a child of the top fragment and is added asynchronously, so callers get null
     * until it exists.
     */
    private static CaldroidFragment calendar(MainActivity main) {
        for (Fragment f : top(main).getChildFragmentManager().getFragments()) {
            if (f instanceof CaldroidFragment) return (CaldroidFragment) f;
        }
        return null;
    }

    /** The marked days, "yyyy-mm-dd", all marked red. */
    private static TreeSet<String> marked(CaldroidFragment calendar) {
        // Keys are formatted with date4j's "YYYY-MM-DD" pattern so they compare with the
        // MONTH-based strings, and each entry also checks that its background is red.
        TreeSet<String> days = new TreeSet<>();
        for (Map.Entry<DateTime, android.graphics.drawable.Drawable> e : calendar.getBackgroundForDateTimeMap().entrySet()) {
            assertEquals(Color.RED, ((ColorDrawable) e.getValue()).getColor());
            days.add(e.getKey().format("YYYY-MM-DD"));
        }
        return days;
    }

    private static String row(MainActivity main, int position) {
        // Lets the RecyclerView lay out first; a position without a laid-out holder would give
        // null here.
        shadowOf(getMainLooper()).idle();
        AdapterKaldik.ViewHolder holder = (AdapterKaldik.ViewHolder) ((RecyclerView) main.findViewById(R.id.rv_main)).findViewHolderForAdapterPosition(position);
        return holder.txt_tgl.getText() + " " + holder.txt_keterangan.getText();
    }

    @Test
    public void monthShowsItsHolidaysAndChangesMonth() throws Exception {
        // Two holidays this month and one next month, so the first view must list only two rows.
        data("libur|" + MONTH + "05|Hari Guru", "libur|" + MONTH + "20|Rapat Dinas", "libur|" + NEXT + "01|Tahun Baru");
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        open(main, R.id.nav_kaldik);
        RecyclerView rows = main.findViewById(R.id.rv_main);
        waitFor(() -> calendar(main) != null && rows.getAdapter().getItemCount() == 2);
        assertEquals(new TreeSet<>(java.util.Arrays.asList(MONTH + "05", MONTH + "20")), marked(calendar(main)));
        assertEquals("05 : Hari Guru", row(main, 0));
        assertEquals("20 : Rapat Dinas", row(main, 1));

        // Turning the page makes the screen load the next month, so the list shrinks to its single
        // holiday.
        calendar(main).nextMonth();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("01 : Tahun Baru", row(main, 0));
        assertEquals(true, marked(calendar(main)).contains(NEXT + "01"));

        open(main, R.id.nav_home);
        // Leaving the screen must remove the calendar from the activity's fragment manager.
        assertEquals(0, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CaldroidFragment).count());
    }

    @Test
    public void alertLeavesTheCalendarUnmarked() throws Exception {
        data("libur|" + MONTH + "05|Hari Guru");
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        // The key is changed only after Home has loaded, so only the calendar's request is
        // refused.
        schoolData("|YOUR_ACCESS_KEY|", "|OTHER_KEY|", "libur|" + MONTH + "05|Hari Guru");
        open(main, R.id.nav_kaldik);
        waitFor(() -> "Akses Ditolak".equals(dialog()));
        assertEquals(0, marked(calendar(main)).size());
    }
}
