/*
 * A named privacy choice: getSpinnerValue, required by SpinnerGetValueCallBack, returns the name,
 * and getStatus gives STATUS_PRIVATE (0) or STATUS_PUBLIC (1), with an int imgid carried
 * alongside. The only constructor sets all three fields, so the private default is always
 * replaced, and any int is accepted as status.
 */
package com.garvirio.model;

public class Privacy implements SpinnerGetValueCallBack {

    public static final int STATUS_PRIVATE = 0;
    public static final int STATUS_PUBLIC = 1;
    private String name = "";
    private int status = STATUS_PRIVATE;
    private int imgid;

    public Privacy(String name, int imgid, int status) {
        this.name = name;
        this.imgid = imgid;
        this.status = status;
    }

    public int getImgid() {
        return imgid;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSpinnerValue() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setImgid(int imgid) {
        this.imgid = imgid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
