/*
 * Shows and hides the soft keyboard through InputMethodManager. The Activity variants act at once
 * on the focused view, falling back to a new unattached View when nothing has focus. The EditText
 * variants act on the given field after a 100 ms delay posted to a Handler. All four return
 * without acting when the input method service is unavailable.
 */
package com.fenvevan.flowsdk.commom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputUtils {
    /**
     * 动态显示软键盘
     * @param activity
     */
    public static void showSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, whereas the EditText
        // variant uses SHOW_IMPLICIT.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void showSoftInput(final Activity activity, final EditText input) {
        // new Handler() binds to the calling thread's Looper, so call this from a thread that has
        // one, normally the main thread.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Focus is requested first so that the field is the view the keyboard
                        // serves.
                        input.requestFocus();
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm == null) {
                            return;
                        }
                        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 100
        );
    }

    /**
     * 动态隐藏软键盘
     * @param activity
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        // When the fallback View is used, its window token is null because that view was never
        // attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(final Activity activity, final EditText input) {
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm == null) {
                            return;
                        }
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                }, 100
        );
    }
}
