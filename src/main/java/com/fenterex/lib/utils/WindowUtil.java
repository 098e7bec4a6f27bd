/*
 * Every public method ends in one of three primitives. prepareDialogWindow calls prepareWindow;
 * the adjust, lock, size and setup methods only call applyFlags; finishWindow and
 * styleDialogWindow only call applyLayout; and applyWindowFlags runs applyLayout, then applyFlags.
 * A null window is ignored throughout. A window prepared without a later applyLayout or
 * applyWindowFlags stays unfocusable, so it never receives key input.
 */
package com.fenterex.lib.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog and activity windows over a full-screen game: not focusable while showing (the system bars
 * stay hidden), immersive once shown, focusable again after that.
 */
public class WindowUtil {

    /** Before show(): the window takes no focus, so showing it does not bring back the bars. */
    public static void prepareWindow(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /** Hides the status and navigation bars (immersive sticky). */
    public static void applyFlags(Window window) {
        if (window != null) {
            // The LAYOUT_ flags lay content out as if the bars were hidden, so the layout does not
            // jump when they appear. IMMERSIVE_STICKY lets a swipe show the bars briefly without
            // clearing the hide flags.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /** After show(): the window takes input again. */
    public static void applyLayout(Window window) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public static void prepareDialogWindow(Window window) {
        prepareWindow(window);
    }

    public static void adjustWindow(Window window) {
        applyFlags(window);
    }

    public static void lockWindowFlags(Window window) {
        applyFlags(window);
    }

    public static void sizeDialogWindow(Window window) {
        applyFlags(window);
    }

    public static void setupWindow(Window window) {
        applyFlags(window);
    }

    public static void finishWindow(Window window) {
        applyLayout(window);
    }

    public static void styleDialogWindow(Window window) {
        applyLayout(window);
    }

    /** Clears the focus block and keeps the bars hidden (also used alone by activities). */
    public static void applyWindowFlags(Window window) {
        // The focus block is cleared first, so the immersive flags are set last, once the window
        // can take focus.
        applyLayout(window);
        applyFlags(window);
    }
}
