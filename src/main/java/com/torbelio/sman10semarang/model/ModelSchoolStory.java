/*
 * Plain data holder for one school story entry: nine String fields, each with a getter returning
 * the field and a setter replacing it, with no validation or defaults.
 */
package com.torbelio.sman10semarang.model;

public class ModelSchoolStory {

    private String id;
    private String img_siswa;
    private String nama_siswa;
    private String kelas_siswa;
    private String image;
    private String ket_image;
    /**
     * like and total_like are separate strings with no link kept between them, so changing one
     * leaves the other as it was.
     */
    private String like;
    private String total_like;
    private String tgl;

    public String getId() {
        return id;
    }

    /**
     * Setters store the given reference as-is, so null is accepted, and a getter returns null
     * until its setter is called, unlike the "" defaults in ModelAkun.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getImg_siswa() {
        return img_siswa;
    }

    public void setImg_siswa(String img_siswa) {
        this.img_siswa = img_siswa;
    }

    public String getNama_siswa() {
        return nama_siswa;
    }

    public void setNama_siswa(String nama_siswa) {
        this.nama_siswa = nama_siswa;
    }

    public String getKelas_siswa() {
        return kelas_siswa;
    }

    public void setKelas_siswa(String kelas_siswa) {
        this.kelas_siswa = kelas_siswa;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getKet_image() {
        return ket_image;
    }

    public void setKet_image(String ket_image) {
        this.ket_image = ket_image;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getTotal_like() {
        return total_like;
    }

    public void setTotal_like(String total_like) {
        this.total_like = total_like;
    }

    public String getTgl() {
        return tgl;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }
}
