/*
 * Drives the account screen through its real widgets: login, a refused login, leaving during a
 * login, the password-change rules and logout. Each test starts from Splash and waits for Home to
 * load, so no request from the start overlaps the one under test. Results are checked in the saved
 * account (ModelAkun), on screen, and in the server's devices map.
 */
package com.torbelio.sman10semarang;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.torbelio.sman10semarang.fragment.FragmentAkunDetail;
import com.torbelio.sman10semarang.fragment.FragmentAkunLogin;
import com.torbelio.sman10semarang.model.ModelAkun;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AkunTest extends AppTestBase {

    /**
     * Only types and taps, without running the looper, so callers choose how long to wait for the
     * answer.
     */
    private static void login(MainActivity main, String nisn, String pass) {
        ((EditText) main.findViewById(R.id.inp_user)).setText(nisn);
        ((EditText) main.findViewById(R.id.inp_pass)).setText(pass);
        main.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void loginStoresAccountAndShowsIt() {
        MainActivity main = startApp();
        homeLoaded(main);
        open(main, R.id.nav_akun);
        login(main, "0011223344", "1234");
        // Checked right after the tap, before the looper runs, so these show the state while the
        // login request is still open.
        assertEquals(1, ((ActionProcessButton) main.findViewById(R.id.btn_login)).getProgress());
        assertFalse(main.findViewById(R.id.inp_user).isEnabled());
        // The answer arrives from the network thread, so the looper must run until the detail
        // fragment replaces the login form.
        waitFor(() -> top(main) instanceof FragmentAkunDetail);
        assertEquals("Selamat Datang Budi", toast());
        assertEquals("1", new ModelAkun(main).getAkun_id());
        assertEquals(": Budi", text(main, R.id.lbl_akun_detail_nama));
        assertEquals(": 0011223344", text(main, R.id.lbl_akun_detail_nisn));
        assertEquals(": XII IPA 1", text(main, R.id.lbl_akun_detail_kelas));
        assertEquals(": Bpk Slamet", text(main, R.id.lbl_akun_detail_wali));
        assertEquals(": Jl. Mawar 5", text(main, R.id.lbl_akun_detail_alamat));
        // The device registration for account "1" is sent after login, so it may arrive later than
        // the detail screen.
        waitFor(() -> server.devices.values().stream().anyMatch(d -> d[0].equals("1")));
    }

    @Test
    public void wrongPasswordShowsAlertAndStoresNothing() {
        MainActivity main = startApp();
        homeLoaded(main);
        open(main, R.id.nav_akun);
        // Student 2's NISN with student 1's password, so the pair does not match.
        login(main, "0011223355", "1234");
        waitFor(() -> "NISN atau Password Salah".equals(dialog()));
        assertEquals("", new ModelAkun(main).getAkun_id());
        assertTrue(top(main) instanceof FragmentAkunLogin);
        assertTrue(main.findViewById(R.id.inp_user).isEnabled());
    }

    @Test
    public void leavingBeforeTheLoginAnswerStaysWhereTheUserWent() throws Exception {
        MainActivity main = startApp();
        homeLoaded(main);
        open(main, R.id.nav_akun);
        // The server waits while its monitor is held, so the login answer can arrive only after
        // the user has already opened Home.
        whileServerWaits(() -> {
            login(main, "0011223344", "1234");
            open(main, R.id.nav_home);
        });
        // Lets the held answer arrive; the check then proves that a late answer does not switch
        // the screen back.
        settle(1000);
        assertTrue(top(main) instanceof com.torbelio.sman10semarang.fragment.FragmentHome);
    }

    /** Opens the change dialog on the account screen, types and taps Ganti. */
    private static void ganti(MainActivity main, String lama, String baru, String confirm) {
        // The dialog is fetched as the latest dialog, so nothing else may open one between the
        // click and the typing.
        main.findViewById(R.id.btn_ganti).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inp_pass)).setText(lama);
        ((EditText) dialog.findViewById(R.id.inp_pass_baru)).setText(baru);
        ((EditText) dialog.findViewById(R.id.inp_pass_confirm)).setText(confirm);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void changePasswordChecksLengthsOldPasswordAndHolds() {
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        open(main, R.id.nav_akun);
        // The first three attempts each break one rule in turn (a three-character new password, a
        // two-character confirmation, a wrong old password), and only the fourth is accepted.
        ganti(main, "1234", "123", "123");
        waitFor(() -> shows(main, "Panjang Pasword Baru 4 Karakter !!!"));
        ganti(main, "1234", "4321", "43");
        waitFor(() -> shows(main, "Panjang Confirm Pasword Baru 4 Karakter !!!"));
        ganti(main, "9999", "4321", "4321");
        waitFor(() -> shows(main, "Password Lama Salah"));
        ganti(main, "1234", "4321", "4321");
        waitFor(() -> "Selamat, Password Berhasil Diganti".equals(toast()));

        // Logging in again proves the server stored the change: the old password is refused, and
        // the new one succeeds.
        main.findViewById(R.id.btn_logout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        login(main, "0011223344", "1234");
        waitFor(() -> "NISN atau Password Salah".equals(dialog()));
        // Closes the refusal alert so that the form can be used again.
        answer(DialogInterface.BUTTON_NEUTRAL);
        login(main, "0011223344", "4321");
        waitFor(() -> top(main) instanceof FragmentAkunDetail);
    }

    @Test
    public void logoutAsksThenClearsAccount() {
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        // Waits for the registration first, so the emptiness check at the end shows that logout
        // removed it.
        waitFor(() -> !server.devices.isEmpty());
        open(main, R.id.nav_akun);
        main.findViewById(R.id.btn_logout).performClick();
        assertEquals("Logout ?", dialog());
        // Cancelling must leave the saved account untouched.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", new ModelAkun(main).getAkun_id());

        // Set to a nonzero value so the test can show that logout resets it to 0.
        MainActivity.counter_undangan = 3;
        main.findViewById(R.id.btn_logout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Runs the work that logout posts to the main looper before the checks.
        shadowOf(getMainLooper()).idle();
        assertEquals("", new ModelAkun(main).getAkun_id());
        assertEquals(0, MainActivity.counter_undangan);
        assertTrue(top(main) instanceof FragmentAkunLogin);
        waitFor(() -> server.devices.isEmpty());
    }
}
