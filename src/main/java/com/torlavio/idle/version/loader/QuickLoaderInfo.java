/*
 * Mutable state for one download, shared by the chained QuickLoader tasks and handed to the
 * callback.
 */
package com.torlavio.idle.version.loader;

public class QuickLoaderInfo {
    public String url;
    public String filePath = "";
    public String rootPath = "";
    public String fileName = "";
    public int bytesLoaded;
    public int bytesTotal;
    public byte[] buf;
    public Integer type;
    public QuickMassLoaderCallback callback;
    public int index;
    public int size = 0;
    /**
     * Start offset of the next range, advanced by QuickLoader before each request.
     */
    public int from = 0;

    public boolean completeFlag = false;
    public boolean error = false;

    public double randomNum;

    public void dispose() {
        buf = null;
        callback = null;
    }
}
