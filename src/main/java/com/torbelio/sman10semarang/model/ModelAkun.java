/*
 * Keeps the signed-in account's details and the interstitial-ad counters in the private
 * SharedPreferences file "sman10semarang". Every getter reads its key straight from preferences
 * with a default of "", or "0" for the two ad thresholds. Every setter writes one key and commits
 * at once, so values survive restarts and are shared by all instances. cek_show_ads applies a
 * day-based rule first and a request-count rule second, both driven by stored thresholds.
 * reset_val_ads restarts both counters, and clear_akun calls it before wiping the account keys.
 */
package com.torbelio.sman10semarang.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbelio.sman10semarang.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ModelAkun {

    Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * One editor is created here and reused by every setter; each setter commits immediately, so
     * no edit waits on a later call.
     */
    public ModelAkun(Context context){
        this.context = context;

        sharedPreferences = context.getSharedPreferences("sman10semarang", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }
    public void clear_akun () {
        reset_val_ads();

        // Passing null to putString removes the key, so after clearing, each account getter
        // returns its "" default.
        setAkun_id(null);
        setAkun_nama(null);
        setAkun_img(null);
        setAkun_nisn(null);
        setAkun_l_p(null);
        setAkun_alamat(null);
        setAkun_wali(null);
        setAkun_l_p_wali(null);
        setAkun_kelas(null);
    }

    // -----------------------------------------------------------------------------------------
    // AREA IKLAN
    public void cek_show_ads() {
        // Because of the else-if, the request counter only advances when the day rule does not
        // fire.
        if (show_ads_by_day()) {

            MainActivity.show_interstitial();

        } else if (show_ads_by_req()) {

            MainActivity.show_interstitial();

        }
    }

    public boolean show_ads_by_req() {
        boolean stat = false;
        if (getVal_ads_req() == "") {
            setVal_ads_req("0");
        }
        // The stored threshold is parsed as an int. The default "0" turns this rule off, and a
        // non-numeric value makes Integer.valueOf throw.
        int int_ads_req_var = Integer.valueOf(getVar_ads_req());
        if (int_ads_req_var != 0) {
            int int_ads_req = Integer.valueOf(getVal_ads_req());
            // The count is incremented and saved before the comparison and is not reset here. With
            // a threshold of 3 and a stored "2", it becomes 3 and the method returns true. It
            // stays true on later calls until reset_val_ads writes "0".
            int_ads_req++;
            setVal_ads_req(String.valueOf(int_ads_req));

            MainActivity.show_debug("var ads_req: " + getVar_ads_req());
            MainActivity.show_debug("val ads_req: " + getVal_ads_req());

            if (int_ads_req >= int_ads_req_var) {
                stat = true;
            }
        }
        return stat;
    }

    public boolean show_ads_by_day() {
        boolean stat = false;

        // Dates are kept as day-month-year text, so the saved day parses back to midnight and the
        // time of day is lost.
        final SimpleDateFormat format_tgl = new SimpleDateFormat("dd-MM-yyyy");
        final Date tgl_sekarang = Calendar.getInstance().getTime();
        if(getVal_ads_day() == ""){
            setVal_ads_day(format_tgl.format(tgl_sekarang));
        }
        // A threshold of 0 disables the day rule, so no date is parsed.
        int int_ads_day_var = Integer.valueOf(getVar_ads_day());
        if(int_ads_day_var != 0) {
            // Any parse failure is swallowed by the empty catch, leaving the result false.
            try {
                Date tgl_tersimpan = format_tgl.parse(getVal_ads_day());

                // Math.abs makes a saved date in the future count the same as one in the past.
                // toDays truncates, so a gap of 2 days 10 hours gives 2.
                long selisih = Math.abs(tgl_sekarang.getTime() - tgl_tersimpan.getTime());
                long int_ads_day = TimeUnit.MILLISECONDS.toDays(selisih);
                MainActivity.show_debug("var ads_day: "+getVar_ads_day());
                MainActivity.show_debug("val ads_day: "+getVal_ads_day());

                if (int_ads_day >= int_ads_day_var) {
                    MainActivity.show_interstitial();

                    stat = true;
                }
            } catch (Exception ex){  }
        }

        return stat;
    }
    /**
     * Restarts both counters: the request count goes to "0" and the reference day to today, so the
     * day rule counts again from now.
     */
    public void reset_val_ads() {
        final SimpleDateFormat format_tgl = new SimpleDateFormat("dd-MM-yyyy");
        final Date tgl_sekarang = Calendar.getInstance().getTime();

        setVal_ads_req("0");
        setVal_ads_day(format_tgl.format(tgl_sekarang));
    }

    // -----------------------------------------------------------------------------------------
    // SETTER GETTER
    private String akun_id;
    public String getAkun_id() {
        return sharedPreferences.getString("akun_id", "");
    }
    /**
     * commit writes synchronously and its boolean result is discarded; every setter below follows
     * the same pattern.
     */
    public void setAkun_id(String akun_id) {
        editor.putString("akun_id", akun_id)
                .commit();
    }

    private String akun_nama;
    public String getAkun_nama() {
        return sharedPreferences.getString("akun_nama", "");
    }
    public void setAkun_nama(String akun_nama) {
        editor.putString("akun_nama", akun_nama)
                .commit();
    }

    private String akun_img;
    public String getAkun_img() {
        return sharedPreferences.getString("akun_img", "");
    }
    public void setAkun_img(String akun_img) {
        editor.putString("akun_img", akun_img)
                .commit();
    }

    private String akun_nisn;
    public String getAkun_nisn() {
        return sharedPreferences.getString("akun_nisn", "");
    }
    public void setAkun_nisn(String akun_nisn) {
        editor.putString("akun_nisn", akun_nisn)
                .commit();
    }

    private String akun_l_p;
    public String getAkun_l_p() {
        return sharedPreferences.getString("akun_l_p", "");
    }
    public void setAkun_l_p(String akun_l_p) {
        editor.putString("akun_l_p", akun_l_p)
                .commit();
    }

    private String akun_alamat;
    public String getAkun_alamat() {
        return sharedPreferences.getString("akun_alamat", "");
    }
    public void setAkun_alamat(String akun_alamat) {
        editor.putString("akun_alamat", akun_alamat)
                .commit();
    }

    private String akun_wali;
    public String getAkun_wali() {
        return sharedPreferences.getString("akun_wali", "");
    }
    public void setAkun_wali(String akun_wali) {
        editor.putString("akun_wali", akun_wali)
                .commit();
    }

    private String akun_l_p_wali;
    public String getAkun_l_p_wali() {
        return sharedPreferences.getString("akun_l_p_wali", "");
    }
    public void setAkun_l_p_wali(String akun_l_p_wali) {
        editor.putString("akun_l_p_wali", akun_l_p_wali)
                .commit();
    }

    private String akun_kelas;
    public String getAkun_kelas() {
        return sharedPreferences.getString("akun_kelas", "");
    }
    public void setAkun_kelas(String akun_kelas) {
        editor.putString("akun_kelas", akun_kelas)
                .commit();
    }

    private String val_ads_req;
    public String getVal_ads_req() {
        return sharedPreferences.getString("val_ads_req", "");
    }
    public void setVal_ads_req(String val_ads_req) {
        editor.putString("val_ads_req", val_ads_req)
                .commit();
    }

    private String val_ads_day;
    public String getVal_ads_day() {
        return sharedPreferences.getString("val_ads_day", "");
    }
    public void setVal_ads_day(String val_ads_day) {
        editor.putString("val_ads_day", val_ads_day)
                .commit();
    }

    private String var_ads_req;
    /**
     * Defaults to "0" rather than "", so parsing in show_ads_by_req succeeds and the rule stays
     * off until a threshold is stored.
     */
    public String getVar_ads_req() {
        return sharedPreferences.getString("var_ads_req", "0");
    }
    public void setVar_ads_req(String var_ads_req) {
        editor.putString("var_ads_req", var_ads_req)
                .commit();
    }

    private String var_ads_day;
    public String getVar_ads_day() {
        return sharedPreferences.getString("var_ads_day", "0");
    }
    public void setVar_ads_day(String var_ads_day) {
        editor.putString("var_ads_day", var_ads_day)
                .commit();
    }


    private String goto_fragment;
    public String getGoto_fragment() {
        return sharedPreferences.getString("goto_fragment", "");
    }
    public void setGoto_fragment(String goto_fragment) {
        editor.putString("goto_fragment", goto_fragment)
                .commit();
    }

}
