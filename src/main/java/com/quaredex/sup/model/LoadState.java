/*
 * Mutable record pairing a status code, meant to be one of the STATE constants, with progress, an
 * update flag and a file name.
 */
package com.quaredex.sup.model;

public class LoadState {
    public static final int STATE_NONE = -1;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_FAILED = 3;

    public Integer status;
    public Integer progress;
    public boolean isUpdate;
    public String fileName;

    public LoadState() {
        // The no-argument form sets status and progress to 0, which matches none of the named
        // constants.
        status = progress = 0;
        isUpdate = false;
        fileName = "";
    }

    public LoadState(Integer status, Integer progress, boolean isUpdate, String fileName) {
        this.status = status;
        this.progress = progress;
        this.isUpdate = isUpdate;
        this.fileName = fileName;
    }
}
