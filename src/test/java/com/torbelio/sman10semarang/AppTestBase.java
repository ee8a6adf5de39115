package com.torbelio.sman10semarang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.SchoolServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from Splash as a user would, against the school server stand-in started here on a
 * free loopback port (or the one that -Dvar_url_server names), with data each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static SchoolServer server;
    static Path dir;
    static final String TODAY = LocalDate.now().toString();
    static final String MONTH = TODAY.substring(0, 8);

    /** The school, one student (NISN 0011223344, password 1234) and a second one who posts. */
    static final String[] BASE = {
            "sekolah|12|YOUR_ACCESS_KEY|3|background.png|SMA Uji|Jl. Uji 1|Visi Uji|Misi Uji|-6.99|110.42|024123|sekolah.example|0|0",
            "kata|Rajin <pangkal> pandai|Pepatah",
            "gallery|1|gallery_1.png|Upacara",
            "siswa|1|0011223344|1234|Budi|siswa_1.png|L|Jl. Mawar 5|Slamet|L|XII IPA 1",
            "siswa|2|0011223355|5678|Siti|siswa_2.png|P|Jl. Melati 7|Aisyah|P|XI IPS 2",
    };

    static {
        if (System.getProperty("var_url_server") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                int port = socket.getLocalPort();
                socket.close();
                dir = Files.createTempDirectory("sman10");
                copyAppData();
                Files.write(dir.resolve("data.txt"), Arrays.asList(BASE));
                server = SchoolServer.start(port, dir.resolve("data.txt"));
                System.setProperty("var_url_server", "http://127.0.0.1:" + port + "/");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void copyAppData() throws IOException {
        Path from = Paths.get("stubs/server/app_data");
        try (java.util.stream.Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, dir.resolve("app_data").resolve(from.relativize(f).toString()));
            }
        }
    }

    @Before
    public void freshData() throws IOException {
        if (server != null) data();
    }

    /** Loads the base data plus these records into the stand-in. */
    static void data(String... records) throws IOException {
        List<String> lines = new ArrayList<>(Arrays.asList(BASE));
        lines.addAll(Arrays.asList(records));
        Files.write(dir.resolve("data.txt"), lines);
        server.load(dir.resolve("data.txt"));
    }

    /** Loads the data with the school record changed from "from" to "to". */
    static void schoolData(String from, String to, String... records) throws IOException {
        String school = BASE[0];
        BASE[0] = school.replace(from, to);
        try {
            data(records);
        } finally {
            BASE[0] = school;
        }
    }

    /** Runs the main looper until the condition holds, or fails after 15 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    interface Steps {
        void run() throws Exception;
    }

    /** Takes the steps while the stand-in holds back every answer, as a slow network does. */
    static void whileServerWaits(Steps steps) throws Exception {
        synchronized (server) {
            steps.run();
        }
    }

    /** Runs the main looper for a while, so that answers still on their way arrive. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Starts the app with account 1 saved, as after an earlier login; Splash refreshes it. */
    static MainActivity startLoggedIn() {
        new com.torbelio.sman10semarang.model.ModelAkun(RuntimeEnvironment.getApplication()).setAkun_id("1");
        return startApp();
    }

    /** Waits for Home's answer, so that no request of the start is still open. */
    static void homeLoaded(MainActivity main) {
        waitFor(() -> ((TextView) main.findViewById(R.id.lbl_nama_sekolah)).getText().length() > 0);
    }

    /** Opens a drawer item as a tap on it does. */
    static void open(MainActivity main, int item) {
        MainActivity.navigationView.getMenu().performIdentifierAction(item, 0);
        shadowOf(getMainLooper()).idle();
    }

    static android.support.v4.app.Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /** Pulls to refresh, as the swipe gesture does. */
    static void refresh(View swipe) throws ReflectiveOperationException {
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static void stopServer() {
        server.stop();
    }

    static void startServer() throws IOException {
        String url = System.getProperty("var_url_server");
        server = SchoolServer.start(Integer.parseInt(url.replaceAll(".*:|/", "")), dir.resolve("data.txt"));
    }

    /** The last MainActivity that startApp started, so that a test can turn the phone. */
    static org.robolectric.android.controller.ActivityController<MainActivity> mainController;

    /** Starts Splash, answers both permission requests with yes and follows it into MainActivity. */
    static MainActivity startApp() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        if (shadowOf(splash).getLastRequestedPermission() != null) {
            grant(splash);
            grant(splash);
        }
        Intent next = nextStarted(splash);
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        return mainController.get();
    }

    static void grant(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Waits for the activity to start another one and hands back its intent (permission requests aside). */
    static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction());
        });
        return next[0];
    }

    /** Every text shown under the view, in order. */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /** The text of the first TextView with this id on the screen. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the latest dialog. */
    static void answer(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The message of the latest dialog, or null when none is showing. */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
