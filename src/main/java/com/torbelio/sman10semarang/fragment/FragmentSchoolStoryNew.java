/*
 * Lets the user pick a gallery image, shrink it to fit within 500 by 500 pixels, turn it a quarter
 * turn at a time, and send it with a caption as a multipart upload. The chosen picture lives in
 * FixBitmap, which the pick result, the rotate button and the send button all share. Sending is
 * two steps in a fixed order: req_kirim_image writes the bitmap as a PNG into a private app
 * directory and stores that path in path_file_upload, and only then does req_upload_image read the
 * path and post the file. A reply whose resp_server contains Sukses reloads FragmentSchoolStory
 * through its static members and pops back to it. While this screen is shown, MainActivity.is_home
 * is false, and onDestroy sets it back to true.
 */
package com.torbelio.sman10semarang.fragment;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.dd.processbutton.iml.ActionProcessButton;
import com.torbelio.sman10semarang.MainActivity;
import com.torbelio.sman10semarang.R;
import com.torbelio.sman10semarang.helper.HelperVar;
import com.torbelio.sman10semarang.model.ModelAkun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSchoolStoryNew extends Fragment {

    EditText inp_ket_gambar;
    ImageView img_story;
    /**
     * Null until a pick succeeds, and both rotate and send check for that. Each rotate replaces it
     * with a new bitmap.
     */
    Bitmap FixBitmap;
    TextView lbl_status;
    Button btn_select_image, btn_rotate;
    ActionProcessButton btn_kirim_post;
    /**
     * Filled by req_kirim_image just before req_upload_image reads it, so it stays empty until the
     * first send.
     */
    String path_file_upload = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.is_home = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.is_home = false;
        View view = inflater.inflate(R.layout.fragment_school_story_new, container, false);
        img_story           = (ImageView) view.findViewById(R.id.img_story);
        btn_select_image    = (Button) view.findViewById(R.id.btn_select_image);
        btn_rotate          = (Button) view.findViewById(R.id.btn_rotate);
        lbl_status          = (TextView) view.findViewById(R.id.lbl_status);
        inp_ket_gambar      = (EditText) view.findViewById(R.id.inp_ket_gambar);

        btn_select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the only code onActivityResult handles.
                startActivityForResult(Intent.createChooser(intent, "Select Image From Gallery"), 1);
            }
        });

        btn_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( FixBitmap == null ) {
                    MainActivity.show_snackbar("Gambar Kosong");
                } else {
                    // Each tap adds 90 degrees, so four taps give back the first orientation.
                    // Width and height swap, for example 500x300 becomes 300x500, so the result
                    // still fits the 500 pixel bound.
                    FixBitmap = rotateImage( FixBitmap, 90 );
                    img_story.setImageBitmap( FixBitmap );
                }
            }
        });

        btn_kirim_post = view.findViewById(R.id.btn_kirim_post);
        btn_kirim_post.setMode(ActionProcessButton.Mode.ENDLESS);

        btn_kirim_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( FixBitmap == null ) {
                    MainActivity.show_snackbar("Gambar Kosong");
                } else {
                    req_kirim_image(FixBitmap);
                }
            }
        });

        ImageView btn_back = (ImageView) view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });


        return view;
    }




    /**
     * Always writes the same name, tmp_image.png, so each send overwrites the previous file, for
     * example <imageDir path>/tmp_image.png. PNG is lossless, so the quality value of 100 has no
     * effect. The upload is started from inside the try, so any exception before it, such as the
     * file failing to open, skips the upload.
     */
    private void req_kirim_image(Bitmap bitmapImage){
        String nama_file = "tmp_image.png";
        ContextWrapper cw = new ContextWrapper(getContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // Create imageDir
        File mypath=new File(directory,nama_file);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            path_file_upload = directory.getAbsolutePath() ;
            path_file_upload = path_file_upload+"/"+nama_file;

            req_upload_image();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while writing or queuing is shown to the user as a long toast with the
            // exception text.
            Toast.makeText(getContext(), "ERROR: "+e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "ERROR: "+e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void req_upload_image (){
        // The account id appears twice, as the id_siswa field and as the prefix of the uploaded
        // name.
        ModelAkun modelAkun = new ModelAkun(getContext());
        final File file = new File(path_file_upload);
        final String url_request = HelperVar.var_url_school_story_post;

        // The stamp has one-second resolution, so two sends from one account within the same
        // second produce the same nama_file.
        SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String waktu = df.format(new Date());
        // The extension is the text after the last dot of the local path, here "png", as the file
        // holds PNG data. The name is <akun_id>_yyyy_MM_dd_HH_mm_ss.png.
        final String nama_file = modelAkun.getAkun_id()+ "_" + waktu + "." + path_file_upload.substring(path_file_upload.lastIndexOf(".")+1);



        // In ENDLESS mode, progress 1 shows the spinner. onResponse and onError both set it back
        // to 0 and re-enable the caption box and the button, so a second tap cannot rewrite the
        // file while it is being sent.
        btn_kirim_post.setProgress(1);
        inp_ket_gambar.setEnabled(false);
        btn_kirim_post.setEnabled(false);

        // The caption is read when Send is tapped, while the box is already disabled. The PNG goes
        // in the part named file-add.
        AndroidNetworking.upload(url_request)
                .addMultipartParameter("access_key", HelperVar.var_access_key)
                .addMultipartParameter("id_sekolah", HelperVar.var_sekolah_id)
                .addMultipartParameter("id_siswa", modelAkun.getAkun_id())
                .addMultipartParameter("app_versionCode", String.valueOf(MainActivity.app_versionCode))
                .addMultipartParameter("app_versionName", MainActivity.app_versionName)
                .addMultipartParameter("nama_file", nama_file)
                .addMultipartParameter("ket_image", inp_ket_gambar.getText().toString())
                .addMultipartFile("file-add",file)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // Builds the label from whole kilobytes, for example 153600 of 307200
                        // bytes reads "Uploading... 150 KB / 300 KB".
                        String str_kb_total =  get_kb(totalBytes);
                        String str_kb_proses = get_kb(bytesUploaded);
                        lbl_status.setText("Uploading... "+str_kb_proses+" / "+str_kb_total );
                    }
                })
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that comes after this screen was closed has no screen to fill.
                        if (!isAdded()) return;
                        btn_kirim_post.setProgress(0);
                        inp_ket_gambar.setEnabled(true);
                        btn_kirim_post.setEnabled(true);

                        MainActivity.show_debug("request : " + url_request);
                        MainActivity.show_debug("response: " + response);

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            // getString throws JSONException when a key is missing. Both str_toast
                            // and str_alert must be present before resp_server is read, and a
                            // missing key ends in the short toast in the catch.
                            String str_toast = jsonObject.getString("str_toast");
                            if (str_toast.length() > 0) MainActivity.show_toast_long(getContext(), str_toast);

                            String str_alert = jsonObject.getString("str_alert");
                            // A non-empty alert takes precedence: the dialog is shown, resp_server
                            // is never read, and the user stays on this screen.
                            if (str_alert.length() > 0) {
                                MainActivity.show_alert_dialog(getContext(), str_alert);
                            } else {
                                String resp_server = jsonObject.getString("resp_server");
                                // Success is a substring match on resp_server. Any other text
                                // leaves the screen open with its controls enabled again, so the
                                // user can retry.
                                if (resp_server.contains("Sukses")){
                                    //false req data ulang
                                    FragmentSchoolStory.req_number = 0;
                                    // These static fields of FragmentSchoolStory are set back to
                                    // their start values and lbl_ahir_halaman is hidden before
                                    // load_data runs, so the list it loads starts again from its
                                    // first request.
                                    FragmentSchoolStory.is_page_complete = false;


                                    FragmentSchoolStory.lbl_ahir_halaman.setVisibility(View.GONE);
                                    FragmentSchoolStory.load_data(getContext());
                                    getFragmentManager().popBackStack();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            MainActivity.show_toast_short(getContext(),"EXTRACT JSON ERROR");
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // Any network or HTTP failure ends here. The snackbar is shown and the
                        // controls are restored, so the same FixBitmap can be sent again.
                        MainActivity.show_snackbar("Koneksi Terputus !!!");
                        btn_kirim_post.setProgress(0);
                        inp_ket_gambar.setEnabled(true);
                        btn_kirim_post.setEnabled(true);
                    }
                });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with a returned Intent is handled, and otherwise the current picture
        // stays.
        if (requestCode == 1 && data != null) {
            Uri tmpUri  = data.getData();
            try {
                // Cleared first, so if getBitmap throws, FixBitmap stays null and rotate and send
                // treat it as no image.
                FixBitmap = null;
                FixBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), tmpUri);
                FixBitmap = resizeImage(FixBitmap,getContext());
                img_story.setImageBitmap(FixBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales in two passes, width first and then height, keeping the aspect ratio. For example,
     * 2000x3000 becomes 500x750 after the width pass (scale 0.25), then 333x500 after the height
     * pass (scale 500/750). An image already within 500x500 is returned as the same object.
     */
    public static Bitmap resizeImage(Bitmap bitmapMain, Context context) {
        float max_width     = 500;
        float max_height    = 500;
        boolean resize_sistem = false;

        float scale;
        int Image_height;
        int Image_width;

        Image_width = bitmapMain.getWidth();
        scale = 0;
        // A scale of 0 means the side is within the bound and that pass is skipped.
        if (  (Image_width > max_width ) ) { scale = max_width / bitmapMain.getWidth();  }
        if (scale > 0) {
            Image_height = Math.round(bitmapMain.getHeight() * scale);
            Image_width = Math.round(bitmapMain.getWidth() * scale);
            bitmapMain = Bitmap.createScaledBitmap(bitmapMain, Image_width, Image_height, true);
            resize_sistem = true;
        }

        Image_height = bitmapMain.getHeight();
        scale = 0;
        if (  Image_height > max_height  ) { scale = max_height / bitmapMain.getHeight();  }
        if (scale > 0) {
            Image_height = Math.round(bitmapMain.getHeight() * scale);
            Image_width = Math.round(bitmapMain.getWidth() * scale);
            bitmapMain = Bitmap.createScaledBitmap(bitmapMain, Image_width, Image_height, true);
            resize_sistem = true;
        }

        return bitmapMain;
    }

    /**
     * Returns a new bitmap with filtering on. For angles that are not multiples of 90, the output
     * grows to the rotated bounding box.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * size / 1024 is integer division, so the fraction digit of the pattern never shows. 1536
     * gives "1 KB" and 2097152 gives "2,048 KB", with the grouping mark taken from the default
     * locale.
     */
    public String get_kb(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        String tampil = decimalFormat.format(size / 1024) + " KB";
        return tampil;
    }

}
