package com.torlavio.idle.control;

/**
 * App-wide switches. The splash is off, so the QuickGame SDK starts at once.
 */
public class QuickGameControl {
    private static final QuickGameControl sInstance = new QuickGameControl();

    /**
     * There is no setter. MainActivityTest switches this by reflection under this field name, so
     * renaming it breaks that test.
     */
    private boolean mSplash = false;

    public static QuickGameControl getInstance() {
        return sInstance;
    }

    public boolean isSplash() {
        return mSplash;
    }
}
