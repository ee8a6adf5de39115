/*
 * Plain data holder for one suggestion and the reply to it, all as Strings. Nothing links the two
 * dates or requires a reply, so the reply fields stay null until set.
 */
package com.torbelio.sman10semarang.model;

public class ModelSaran {

    private String id;
    private String tgl;
    private String saran;
    private String tgl_response;
    private String response;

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

    public String getSaran() {
        return saran;
    }

    public void setSaran(String saran) {
        this.saran = saran;
    }

    public String getTgl_response() {
        return tgl_response;
    }

    public void setTgl_response(String tgl_response) {
        this.tgl_response = tgl_response;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
