/*
 * Shows a bottom-anchored dialog, built in code, with a single-line text field and an OK button.
 * The field is prefilled from the text handed over by setGameSpititFragment. Shortly after the
 * view is built, it focuses the field and asks the input method to show the keyboard, and OK only
 * dismisses. On destroy, the typed text is pushed back into the registered dialog through
 * setInputText, however the dialog was closed. setGameSpititFragment must be called before the
 * view is created for the prefill to appear.
 */
package com.fenvevan.flowsdk.view.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevan.flowsdk.ui.UIManager;
import com.fenvevan.flowsdk.ui.fragment.BaseDialog;

import java.lang.reflect.Field;

public class WebInputFragmentManager extends BaseDialog {

    private String text = "";
    private FrameLayout frameLayout;

    private EditText edtSoftInput;
    private Button button;
    private InputMethodManager imm;
    private BaseDialog gameSpiritFragment;
    private View rootView;

    /**
     * The view is built entirely in code in onCreateView, which does not call the base
     * implementation, so no layout resource is given.
     */
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // rootView is kept across onCreateView calls so the hierarchy is built once. After a
            // failure the dialog dismisses itself and returns whatever rootView holds, possibly a
            // partly built frame.
            if (rootView == null) {
                frameLayout = new FrameLayout(getActivity());
                rootView = frameLayout;
                initView();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            dismiss();
        }
        return rootView;
    }

    public void initView() {
        setDialogWidth(0, UIManager.dip2px(getActivity(), 40));
        setGravity(Gravity.BOTTOM);
        frameLayout = (FrameLayout) rootView;

        //弹窗文本框和按钮
        LinearLayout.LayoutParams pAll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout chatBoxLl = new LinearLayout(getActivity());
        chatBoxLl.setFitsSystemWindows(true);
        chatBoxLl.setOrientation(LinearLayout.HORIZONTAL);
        pAll.gravity = Gravity.BOTTOM;
        chatBoxLl.setGravity(Gravity.BOTTOM);
        chatBoxLl.setBackgroundColor(Color.parseColor("#FF0000"));
        chatBoxLl.setLayoutParams(pAll);

        LinearLayout.LayoutParams pFuRight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        edtSoftInput = new EditText(getActivity());
        edtSoftInput.setTextColor(Color.BLACK);
        edtSoftInput.setText(text);
        edtSoftInput.setMaxLines(1);
        edtSoftInput.setLines(1);
        edtSoftInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // This must follow setText. For example, a prefilled "abc" puts the cursor at index 3,
        // after the last character.
        edtSoftInput.setSelection(edtSoftInput.getText().length());
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its full-screen extract editor in
        // landscape, so the field itself stays the place being edited.
        edtSoftInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        edtSoftInput.setBackgroundColor(Color.WHITE);

        // Reflection on TextView's private mCursorDrawableRes sets the cursor drawable. Where that
        // field is missing or inaccessible, the exception is dropped and the default cursor
        // remains.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            int res = UIManager.getDrawable(getActivity(), "bn_os_cursor_color");
            f.set(edtSoftInput, res);
        } catch (Throwable e) {
        }
        edtSoftInput.setPadding(UIManager.dip2px(getActivity(), 10), 0, UIManager.dip2px(getActivity(), 10), 0);
        edtSoftInput.setLayoutParams(pFuRight);


        LinearLayout.LayoutParams pSendL = new LinearLayout.LayoutParams(UIManager.dip2px(getActivity(), 150), LinearLayout.LayoutParams.MATCH_PARENT, 1);
        button = new Button(getActivity());
        button.setText("OK");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor("#3091C2"));
        button.setLayoutParams(pSendL);

        chatBoxLl.addView(edtSoftInput);
        chatBoxLl.addView(button);
        frameLayout.addView(chatBoxLl);
        // 软键盘弹出时调整页面大小
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.initData();
    }

    public void initData() {

        //软键盘弹出
        Handler handler = new Handler();
        // Posting with a 100 ms delay runs input() after onCreateView has returned its view, not
        // while it is being built. new Handler() binds to the looper of the thread calling
        // initView.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    input();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 100);


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void input() {
        try {
            // If the dialog is detached before the delayed run, getActivity() returns null and the
            // exception is caught and printed.
            imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                edtSoftInput.requestFocus();
                edtSoftInput.requestFocusFromTouch();
                // Focus is requested before showSoftInput so the keyboard attaches to this field,
                // and flag 0 makes it an explicit request.
                imm.showSoftInput(edtSoftInput, 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the field was never created.
     */
    public String getContent() {
        String content = "";
        if (edtSoftInput != null) {
            content = edtSoftInput.getText().toString();
        }
        return content;
    }

    /**
     * Only stores the values. The text is read once in initView, so calling this after the view
     * exists does not change the field.
     */
    public void setGameSpititFragment(BaseDialog baseDialog, String text) {
        gameSpiritFragment = baseDialog;
        this.text = text;
    }

    /**
     * This runs on every destroy path, whether OK, back press or a self-dismiss after a build
     * failure, so the registered dialog always gets the current content or an empty string.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (gameSpiritFragment != null) {
                gameSpiritFragment.setInputText(getContent());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
