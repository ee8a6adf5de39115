/*
 * Tests the school story feed: five-item pages loaded newest first, likes that persist across
 * reloads, opening the photo viewer, posting a new story with a picked image, and the image resize
 * helper. Feed state sits in static fields of FragmentSchoolStory (the list, req_number,
 * is_page_loading), which survive between tests. The feed helper therefore resets the loading flag
 * before opening the screen, then waits until a page request has finished.
 */
package com.torbelio.sman10semarang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelio.sman10semarang.adapter.AdapterSchoolStory;
import com.torbelio.sman10semarang.fragment.FragmentSchoolStory;
import com.torbelio.sman10semarang.fragment.FragmentSchoolStoryNew;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SchoolStoryTest extends AppTestBase {

    /** Seven stories by Siti, story 7 the newest; story 6 liked by Siti. */
    private static void stories() throws Exception {
        List<String> records = new ArrayList<>();
        // Records are pipe-separated: story id, poster id 2, image file, caption, date. All seven
        // share one image file.
        for (int i = 1; i <= 7; i++) records.add("story|" + i + "|2|story_1.png|Cerita " + i + "|" + TODAY);
        // A like on story 6 by student 2, so story 6 starts with one like and story 7 with none.
        records.add("like|6|2");
        data(records.toArray(new String[0]));
    }

    private static MainActivity feed() {
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        FragmentSchoolStory.is_page_loading = false; // an answer that an earlier test left open never comes
        open(main, R.id.nav_school_story);
        // req_number above zero shows that at least one page request went out, and the cleared
        // flag shows that it finished.
        waitFor(() -> FragmentSchoolStory.req_number > 0 && !FragmentSchoolStory.is_page_loading);
        return main;
    }

    private static AdapterSchoolStory.ViewHolder holder(MainActivity main, int position) {
        shadowOf(getMainLooper()).idle();
        RecyclerView rv = main.findViewById(R.id.rv_school_story);
        return (AdapterSchoolStory.ViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void feedPagesByFiveUntilAShortPage() throws Exception {
        stories();
        MainActivity main = feed();
        // The first page holds stories 7 down to 3, so position 1 is story 6 with its one like.
        assertEquals(5, FragmentSchoolStory.list_ModelSchoolStory.size());
        assertEquals("7", FragmentSchoolStory.list_ModelSchoolStory.get(0).getId());
        AdapterSchoolStory.ViewHolder first = holder(main, 0);
        assertEquals("Siti", first.lbl_nama.getText().toString());
        assertEquals("XI IPS 2", first.lbl_kelas.getText().toString());
        assertEquals("Cerita 7", first.lbl_ket_image_story.getText().toString());
        assertEquals("1", holder(main, 1).lbl_total_like.getText().toString());
        // A full page keeps the end-of-feed label hidden.
        assertEquals(View.GONE, main.findViewById(R.id.lbl_ahir_halaman).getVisibility());

        NestedScrollView scroll = main.findViewById(R.id.scroll_view);
        // Scrolling to the bottom fetches the next page. Only stories 2 and 1 remain, so this
        // short page shows the end label, and later scrolls start no new load.
        scroll.scrollTo(0, 100000);
        waitFor(() -> FragmentSchoolStory.list_ModelSchoolStory.size() == 7 && !FragmentSchoolStory.is_page_loading);
        assertEquals("1", FragmentSchoolStory.list_ModelSchoolStory.get(6).getId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lbl_ahir_halaman).getVisibility());
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        shadowOf(getMainLooper()).idle();
        assertEquals(false, FragmentSchoolStory.is_page_loading);
    }

    @Test
    public void likeAndUnlikeMoveTheCountAndHold() throws Exception {
        stories();
        MainActivity main = feed();
        // The count view is captured before the click, so the wait reads the same bound view as it
        // goes from 0 to 1.
        TextView count = holder(main, 0).lbl_total_like;
        holder(main, 0).btn_like.performClick();
        waitFor(() -> count.getText().toString().equals("1"));

        ((NestedScrollView) main.findViewById(R.id.scroll_view)).scrollTo(0, 100000);
        waitFor(() -> FragmentSchoolStory.list_ModelSchoolStory.size() == 7 && !FragmentSchoolStory.is_page_loading);
        assertEquals("1", holder(main, 0).lbl_total_like.getText().toString()); // the next page's rebind keeps it

        open(main, R.id.nav_home);
        open(main, R.id.nav_school_story);
        // Leaving and reopening reloads the first page from the server. Story 7 now carries the
        // like, and a second click takes it back to 0.
        waitFor(() -> FragmentSchoolStory.list_ModelSchoolStory.size() == 5 && !FragmentSchoolStory.is_page_loading);
        assertEquals("1", FragmentSchoolStory.list_ModelSchoolStory.get(0).getLike());
        TextView again = holder(main, 0).lbl_total_like;
        assertEquals("1", again.getText().toString());
        holder(main, 0).btn_like.performClick();
        waitFor(() -> again.getText().toString().equals("0"));
    }

    @Test
    public void photoAndAvatarOpenTheViewer() throws Exception {
        stories();
        MainActivity main = feed();
        holder(main, 0).img_story.performClick();
        Intent photo = shadowOf(main.getApplication()).getNextStartedActivity();
        // The viewer gets url_image and desc_image. The avatar path is built from the poster's id,
        // 2.
        assertTrue(photo.getStringExtra("url_image").endsWith("app_data/school_story/story_1.png"));
        assertEquals("Cerita 7", photo.getStringExtra("desc_image"));
        holder(main, 0).img_akun.performClick();
        Intent avatar = shadowOf(main.getApplication()).getNextStartedActivity();
        assertTrue(avatar.getStringExtra("url_image").endsWith("app_data/siswa/siswa_2.png"));
    }

    @Test
    public void leavingWhileAPageLoadsStartsAgainFromTheNewest() throws Exception {
        stories();
        MainActivity main = feed();
        whileServerWaits(() -> {
            ((NestedScrollView) main.findViewById(R.id.scroll_view)).scrollTo(0, 100000);
            open(main, R.id.nav_home);
            open(main, R.id.nav_school_story);
        });
        waitFor(() -> FragmentSchoolStory.list_ModelSchoolStory.size() == 5 && !FragmentSchoolStory.is_page_loading);
        assertEquals("7", FragmentSchoolStory.list_ModelSchoolStory.get(0).getId());
    }

    /** Picks a 600 x 1200 image on the new-story screen, as the gallery hands it back. */
    private static void pickImage(MainActivity main) {
        main.findViewById(R.id.btn_select_image).performClick();
        // The chooser wraps an ACTION_GET_CONTENT intent. The shadow size hint makes decoding the
        // returned uri give 600 x 1200.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri uri = Uri.parse("content://media/external/images/media/1");
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, 600, 1200);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void newStoryIsShrunkRotatedAndUploaded() throws Exception {
        MainActivity main = feed();
        main.findViewById(R.id.btn_add_school_story).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.btn_rotate).performClick();
        // Rotating before any image is picked only shows "Gambar Kosong".
        waitFor(() -> shows(main, "Gambar Kosong"));

        pickImage(main);
        ImageView img = main.findViewById(R.id.img_story);
        Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // 600 x 1200 is scaled so the long side is 500, which keeps the 1:2 ratio at 250 x 500.
        // Rotating then swaps the sides, giving width 500.
        assertEquals(250, shown.getWidth());
        assertEquals(500, shown.getHeight());
        main.findViewById(R.id.btn_rotate).performClick();
        assertEquals(500, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

        ((EditText) main.findViewById(R.id.inp_ket_gambar)).setText("Pentas");
        main.findViewById(R.id.btn_kirim_post).performClick();
        TextView status = main.findViewById(R.id.lbl_status);
        // While uploading, the status reports the kilobytes sent out of the total.
        waitFor(() -> status.getText().toString().matches("Uploading\\.\\.\\. \\d+ KB / \\d+ KB"));
        // No stories are seeded here, so after posting, the feed holds just the new one.
        waitFor(() -> !(top(main) instanceof FragmentSchoolStoryNew)
                && FragmentSchoolStory.list_ModelSchoolStory.size() == 1 && !FragmentSchoolStory.is_page_loading);
        assertEquals("Pentas", FragmentSchoolStory.list_ModelSchoolStory.get(0).getKet_image());
        String saved = FragmentSchoolStory.list_ModelSchoolStory.get(0).getImage();
        assertTrue(saved.startsWith("1_"));
        // The saved name starts with "1_", and the file exists with nonzero size under the test
        // directory's school_story folder.
        assertTrue(Files.size(dir.resolve("app_data/school_story").resolve(saved)) > 0);
    }

    @Test
    public void backWhileUploadingKeepsTheApp() throws Exception {
        MainActivity main = feed();
        main.findViewById(R.id.btn_add_school_story).performClick();
        shadowOf(getMainLooper()).idle();
        pickImage(main);
        // Send and back both run while the server holds the upload answer. After it settles, the
        // feed must be on top and the app still running.
        whileServerWaits(() -> {
            main.findViewById(R.id.btn_kirim_post).performClick();
            main.onBackPressed();
        });
        settle(1000);
        assertTrue(top(main) instanceof FragmentSchoolStory);
    }

    @Test
    public void sendWithoutImageSaysSo() {
        MainActivity main = feed();
        main.findViewById(R.id.btn_add_school_story).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.btn_kirim_post).performClick();
        waitFor(() -> shows(main, "Gambar Kosong"));
    }

    @Test
    public void shrinkKeepsRatioAndLeavesSmallImages() {
        Bitmap small = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // 400 x 300 is under the limit on both sides, so the very same bitmap comes back. 1200 x
        // 600 shrinks to 500 x 250.
        assertSame(small, FragmentSchoolStoryNew.resizeImage(small, null));
        Bitmap wide = FragmentSchoolStoryNew.resizeImage(Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888), null);
        assertEquals(500, wide.getWidth());
        assertEquals(250, wide.getHeight());
    }
}
