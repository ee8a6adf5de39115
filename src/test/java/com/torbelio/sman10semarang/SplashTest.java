/*
 * Checks the splash start-up: a saved account is refreshed and its push id registered, an unknown
 * account is logged out, an old app version leads to the update screen, a dead server shows a
 * retry, and a denied permission closes the app. Splash asks for permissions one after another, so
 * the tests that go past it answer two requests in turn.
 */
package com.torbelio.sman10semarang;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.torbelio.sman10semarang.model.ModelAkun;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    @Test
    public void savedAccountIsRefreshedAndItsPushIdSent() throws Exception {
        ModelAkun akun = new ModelAkun(RuntimeEnvironment.getApplication());
        // The stale stored name is overwritten with the server's "Budi" and "XII IPA 1" during
        // start-up.
        akun.setAkun_nama("Nama Lama");
        MainActivity main = startLoggedIn();
        assertEquals("Budi", akun.getAkun_nama());
        assertEquals("XII IPA 1", akun.getAkun_kelas());
        // The device registration arrives asynchronously. Its first field is the account id "1"
        // and its third the SDK level.
        waitFor(() -> !server.devices.isEmpty());
        String[] device = server.devices.values().iterator().next();
        assertEquals("1", device[0]);
        assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), device[2]);
        homeLoaded(main);
    }

    @Test
    public void unknownStudentIsLoggedOut() {
        // Id 9 matches no student, so start-up shows the toast and clears the stored id to "".
        new ModelAkun(RuntimeEnvironment.getApplication()).setAkun_id("9");
        MainActivity main = startApp();
        assertEquals("Akun Tidak Ditemukan, Silakan Login Kembali", toast());
        assertEquals("", new ModelAkun(main).getAkun_id());
        homeLoaded(main);
    }

    @Test
    public void oldAppVersionOpensUpdatePrompt() throws Exception {
        // The school data changes so that Splash treats this app version as too old and starts
        // ActivityUpdateApp rather than MainActivity.
        schoolData("|YOUR_ACCESS_KEY|3|", "|YOUR_ACCESS_KEY|4|");
        new ModelAkun(RuntimeEnvironment.getApplication()).setAkun_id("1");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        grant(splash);
        grant(splash);
        Intent next = nextStarted(splash);
        assertEquals(ActivityUpdateApp.class.getName(), next.getComponent().getClassName());
        ActivityUpdateApp update = Robolectric.buildActivity(ActivityUpdateApp.class, next).setup().get();
        assertTrue(texts(update.getWindow().getDecorView()).get(0).startsWith("Versi aplikasi"));
        // The stored account name reads "" on the update screen, so the account was cleared along
        // the way.
        assertEquals("", new ModelAkun(update).getAkun_nama());
    }

    @Test
    public void serverDownShowsRetryUntilItAnswers() throws Exception {
        new ModelAkun(RuntimeEnvironment.getApplication()).setAkun_id("1");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The server stops after Splash is built but before the permissions are answered, so the
        // account check fails and the retry layout appears. The finally block restarts the server
        // even if the wait fails.
        stopServer();
        try {
            grant(splash);
            grant(splash);
            View coba_lagi = splash.findViewById(R.id.lyt_coba_lagi);
            waitFor(() -> coba_lagi.getVisibility() == View.VISIBLE);
        } finally {
            startServer();
        }
        // With the server back, the retry shows the progress layout again and goes on to
        // MainActivity.
        splash.findViewById(R.id.btn_coba_lagi).performClick();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.lyt_progress).getVisibility());
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedPermissionClosesTheApp() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        grant(splash);
        // After the first answer, the last request is WRITE_EXTERNAL_STORAGE, and denying it makes
        // Splash finish.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest write = shadowOf(splash).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, write.requestedPermissions[0]);
        splash.onRequestPermissionsResult(write.requestCode, write.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
