/*
 * Starts the app with no saved account against the base data and checks that Home shows the base
 * school's name and address, a zero invitation counter and the ad strip.
 */
package com.torbelio.sman10semarang;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void startWithoutAccountOpensHome() {
        MainActivity main = startApp();
        TextView nama = main.findViewById(R.id.lbl_nama_sekolah);
        waitFor(() -> nama.getText().length() > 0);
        assertEquals("SMA Uji", nama.getText().toString());
        assertEquals("Jl. Uji 1", ((TextView) main.findViewById(R.id.lbl_alamat_sekolah)).getText().toString());
        assertEquals(0, MainActivity.counter_undangan);
        assertTrue(shows(main, "Iklan"));
    }
}
