/*
 * Holds one date and its text as two Strings, null until set, with no checks.
 */
package com.torbelio.sman10semarang.model;

public class ModelPresensiDetail {

    private String tgl;
    private String keterangan;

    public String getTgl() {
        return tgl;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }
}
