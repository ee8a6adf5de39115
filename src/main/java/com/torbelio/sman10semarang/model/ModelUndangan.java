/*
 * Plain data holder for one invitation with the same shape as ModelPemberitahuan: eight String
 * fields with getters and setters. Nothing is parsed or validated, and any unset field reads back
 * as null.
 */
package com.torbelio.sman10semarang.model;

public class ModelUndangan {

    private String id;
    private String tgl;
    private String title;
    private String undangan;
    private String tgl_baca;
    /**
     * Three separate photo slots, so an invitation here carries at most three.
     */
    private String foto_1;
    private String foto_2;
    private String foto_3;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTgl() {
        return tgl;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUndangan() {
        return undangan;
    }

    public void setUndangan(String undangan) {
        this.undangan = undangan;
    }

    public String getTgl_baca() {
        return tgl_baca;
    }

    public void setTgl_baca(String tgl_baca) {
        this.tgl_baca = tgl_baca;
    }

    public String getFoto_1() {
        return foto_1;
    }

    public void setFoto_1(String foto_1) {
        this.foto_1 = foto_1;
    }

    public String getFoto_2() {
        return foto_2;
    }

    public void setFoto_2(String foto_2) {
        this.foto_2 = foto_2;
    }

    public String getFoto_3() {
        return foto_3;
    }

    public void setFoto_3(String foto_3) {
        this.foto_3 = foto_3;
    }
}
