/*
 * Holds the app's backend settings as static strings: a server base, an API base and an image base
 * are built from it, and each endpoint or image folder is one more concatenation onto those bases.
 * All values are computed once when the class loads, in declaration order, so a base must be
 * declared above the fields that use it. Reassigning var_url_server afterwards leaves every
 * derived string unchanged. get_random builds a short random string with no link to the URL
 * fields.
 */
package com.torbelio.sman10semarang.helper;

import java.util.Random;

public class HelperVar {

    // DAFTAR VARIABEL APP
    public static String var_access_key = "YOUR_ACCESS_KEY";
    // The system property "var_url_server", when set, points the app at another server.
    public static String var_url_server = System.getProperty("var_url_server", "http://www.app-backend.example/");
    public static String var_sekolah_id = "12";
    /**
     * Appends to the server base: a base of "X/" yields "X/api/api_sekolah/", so the server value
     * needs its trailing slash for the paths to join correctly.
     */
    public static String var_url_api = var_url_server + "api/api_sekolah/";

    // DAFTAR API
    public static String var_url_splash = var_url_api + "splash.php";
    /**
     * Each endpoint is the API base plus one PHP script name, fixed at class load.
     */
    public static String var_url_home = var_url_api + "home.php";
    public static String var_url_store_id_onesignal = var_url_api + "store_id_onesignal.php";

    public static String var_url_school_story = var_url_api + "school_story.php";
    public static String var_url_school_story_l_u = var_url_api + "school_story_l_u.php";
    public static String var_url_school_story_post = var_url_api + "school_story_post.php";

    public static String var_url_login = var_url_api + "login.php";
    public static String var_url_login_ganti_pass = var_url_api + "login_ganti_pass.php";
    public static String var_url_kaldik = var_url_api + "kaldik.php";
    public static String var_url_undangan = var_url_api + "undangan.php";
    public static String var_url_undangan_read = var_url_api + "undangan_read.php";
    public static String var_url_pemberitahuan = var_url_api + "pemberitahuan.php";
    public static String var_url_pemberitahuan_read = var_url_api + "pemberitahuan_read.php";
    public static String var_url_presensi = var_url_api + "presensi.php";
    public static String var_url_presensi_detail = var_url_api + "presensi_detail.php";
    public static String var_url_saran = var_url_api + "saran.php";
    public static String var_url_saran_kirim = var_url_api + "saran_kirim.php";


    // DAFTAR ALAMAT IMAGE
    public static String var_url_img = var_url_server + "app_data/";
    /**
     * Folder paths end in "/" so a file name can be appended directly.
     */
    public static String var_url_img_background = var_url_img + "background/";
    public static String var_url_img_gallery = var_url_img + "gallery/";
    public static String var_url_img_siswa = var_url_img + "siswa/";
    public static String var_url_img_school_story = var_url_img + "school_story/";
    public static String var_url_img_undangan = var_url_img + "undangan/";
    public static String var_url_img_pemberitahuan = var_url_img + "pemberitahuan/";

    // Returns a string of zero or one random ASCII characters (codes 32-127)
    public static String get_random(){
        Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder();
        int randomLength = generator.nextInt(2);
        char tempChar;
        for (int i = 0; i < randomLength; i++){
            // nextInt(96) gives 0 to 95, which is shifted by 32; a draw of 33 becomes 65, the
            // character 'A'.
            tempChar = (char) (generator.nextInt(96) + 32);
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }

}
