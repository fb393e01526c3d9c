/*
 * Carries one download's state change from DownWorker to ApkDownloader listeners over EventBus.
 * Each constructor fills only the fields that matter for one state: a total for ENQUEUED, progress
 * for RUNNING, a fail code and message for FAILED, and the saved path for SUCCEEDED.
 */
package com.brilavan.core.common.download;

public class DownMsg {
    /**
     * State codes held in state. For a successful download, DownWorker posts them in this order.
     */
    public static final int ENQUEUED = 0;
    public static final int RUNNING = 1;
    public static final int SUCCEEDED = 2;
    public static final int FAILED = 3;
    public long id;
    public int state;
    /**
     * Percent from 0 to 100 in the RUNNING messages posted by DownWorker.
     */
    public int progress;
    public int total;
    public String path;
    public int failCode;
    public String failMsg;

    public DownMsg(long id, int state, int progress) {
        this.id = id;
        this.state = state;
        this.progress = progress;
    }

    /**
     * Chosen over the fail constructor when the fourth argument is an int rather than a String.
     */
    public DownMsg(long id, int state, int progress, int total) {
        this.id = id;
        this.state = state;
        this.progress = progress;
        this.total = total;
    }

    public DownMsg(long id, int state, int failCode, String failMsg) {
        this.id = id;
        this.state = state;
        this.failCode = failCode;
        this.failMsg = failMsg;
    }

    public DownMsg(long id, int state, String path) {
        this.id = id;
        this.state = state;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFailCode() {
        return failCode;
    }

    public void setFailCode(int failCode) {
        this.failCode = failCode;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }

}
