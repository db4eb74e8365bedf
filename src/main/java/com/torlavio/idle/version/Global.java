package com.torlavio.idle.version;

import com.torlavio.idle.MainActivity;

/**
 * The running game activity, for the version check's call back to the page.
 */
public class Global {
    /**
     * This is null until set, and QuickVersionCompare's callback dereferences it on the UI thread.
     */
    public static MainActivity main;
}
