package com.quaredex.sup.model;

public class LoadState {
    public static final int STATE_NONE = -1;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_FAILED = 3;

    public Integer current;
    public Integer max;
    public boolean finished;
    public String errorMessage;

    public LoadState() {
        current = max = 0;
        finished = false;
        errorMessage = "";
    }

    public LoadState(Integer current, Integer max, boolean finished, String errorMessage) {
        this.current = current;
        this.max = max;
        this.finished = finished;
        this.errorMessage = errorMessage;
    }
}
