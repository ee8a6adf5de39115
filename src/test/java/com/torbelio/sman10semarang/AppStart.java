package com.torbelio.sman10semarang;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start of the app: Splash against the server that -Dvar_url_server names, until
 * Home has loaded; prints the screen's texts and writes it to the PNG that -Dpng names.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        TextView nama = main.findViewById(R.id.lbl_nama_sekolah);
        waitFor(() -> nama.getText().length() > 0);
        settle(2000);

        View screen = main.getWindow().getDecorView();
        for (String text : texts(screen)) {
            if (text.length() > 0) System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(System.getProperty("png", "home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + System.getProperty("png", "home.png"));
    }
}
