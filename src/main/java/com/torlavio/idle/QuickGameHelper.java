package com.torlavio.idle;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A full-screen window does not resize for the soft keyboard, so this keeps the content's height
 * to the part of the window that the keyboard leaves visible.
 */
public class QuickGameHelper {
    private final View mContent;
    private int mUsableHeight;

    /**
     * Call this after setContentView, because the content frame's first child must exist. The
     * registered listener keeps the helper alive.
     */
    public static void assistActivity(Activity activity) {
        new QuickGameHelper(activity);
    }

    private QuickGameHelper(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mContent = content.getChildAt(0);
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeToVisible);
    }

    private void resizeToVisible() {
        Rect visible = new Rect();
        mContent.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        // Skipping unchanged heights ends the loop, since requestLayout below sets off another
        // global layout. mUsableHeight starts at 0.
        if (usableHeight == mUsableHeight) {
            return;
        }
        // For a 1920 window, 1100 visible hides 820, which is over 480, so the height becomes
        // 1100. 1800 visible hides only 120, so the content fills the window.
        int fullHeight = mContent.getRootView().getHeight();
        // More than a quarter hidden means the keyboard is up; otherwise the content fills the window.
        mContent.getLayoutParams().height = fullHeight - usableHeight > fullHeight / 4
                ? usableHeight : FrameLayout.LayoutParams.MATCH_PARENT;
        mContent.requestLayout();
        mUsableHeight = usableHeight;
    }
}
