/*
 * Shows one remote image full-screen with a description and pinch zoom. onCreate reads the image
 * URL and text from the launching intent's extras, wires the back button to finish, and hands the
 * URL to Glide. The anonymous BitmapImageViewTarget then drives the view: it hides the image while
 * loading, installs the bitmap and a PhotoViewAttacher on success, and closes the screen on
 * failure.
 */
package com.torbelio.sman10semarang;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ActivityImageView extends Activity {

    ImageView imgview;
    ImageView btn_back;
    TextView txt_deskripsi;
    /**
     * Stays null until setResource runs, because it is built only once the loaded bitmap is in the
     * view.
     */
    PhotoViewAttacher mAttacher;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        imgview = (ImageView) findViewById(R.id.imgview);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        txt_deskripsi = (TextView) findViewById(R.id.txt_deskripsi);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with url_image and desc_image; a missing
        // desc_image key leaves the text empty.
        final String url_image = bundle.getString("url_image");
        txt_deskripsi.setText(bundle.getString("desc_image"));

        // Loading with this activity ties the request to its lifecycle: Glide clears it when the
        // activity is destroyed, so no callback arrives after that.
        Glide.with(this)
                .load(url_image)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new BitmapImageViewTarget(imgview) {

                    // Runs before the fetch begins; the view stays invisible until setResource
                    // shows it, so nothing stale appears during the load.
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        imgview.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    protected void setResource(Bitmap resource) {
                        // setCircular(false) leaves the bitmap uncropped, so the drawable shows
                        // the whole image.
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getApplicationContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(false);
                        imgview.setImageDrawable(circularBitmapDrawable);
                        imgview.setVisibility(View.VISIBLE);
                        imgview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The layout params are edited in place and take effect on the view's next
                        // layout pass.
                        imgview.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        imgview.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        imgview.setAdjustViewBounds(true);

                        // Attached after the drawable and scale settings so update() computes its
                        // zoom matrix from the loaded bitmap.
                        mAttacher = new PhotoViewAttacher(imgview);
                        mAttacher.update();

                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    // Any load error ends the screen; the toast uses the application context so it
                    // stays visible after finish().
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Toast.makeText(getApplicationContext(), "ZOOM Image Gagal", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.INVISIBLE);
                        finish();
                    }
                });
    }

}
