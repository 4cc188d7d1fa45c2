/*
 * Builds one full-window Dialog around an empty FrameLayout, and subclasses supply the content
 * through onCreateView. Setters called before the dialog is shown choose its theme, background,
 * touch-outside and back-key behaviour. onCreateDialog reads these settings once, when it builds
 * and caches the dialog. The inner dialog class passes every touch to an optional cancel callback,
 * and getCallBack gives subclasses a callback that is never null.
 */
package com.fenvevan.flowsdk.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.ui.UIManager;

import org.json.JSONObject;

public abstract class BaseDialog extends DialogFragment {

    /**
     * When true, a back key down goes to onBackPressed; when false, the key down is consumed with
     * no action.
     */
    protected boolean mDisableBackPress = true;
    private boolean mEnableTouchCancel = false;// 启用触摸取消
    /**
     * Read in onCreateDialog, where the value start_protocol selects a color resource looked up by
     * name instead of dialogBackgroundColor.
     */
    private String viewType = "";//view类型
    private boolean isFullScreen = false;
    private boolean isShowEditText = false;
    /**
     * Subclasses that override onCreateView may return 0 here, since only the default onCreateView
     * inflates this id.
     */
    protected abstract int getLayoutResId();

    /**
     * Holds a resource id for setBackgroundDrawableResource, not a color value.
     */
    private int dialogBackgroundColor = android.R.color.transparent;

    public void disableBackPress(boolean b) {
        mDisableBackPress = b;
    }

    public void setEnableTouchCancel(boolean b) {
        mEnableTouchCancel = b;
    }

    public void setViewType(String type){
        viewType = type;
    }

    private FrameLayout root;
    private WSDKCallback callBack;
    private WSDKCallback cancelCallBack;
    private Bundle bundleInfo;

    public void setCallBack(WSDKCallback callBack) {
        this.callBack = callBack;
    }

    public void setBundleInfo(Bundle bundleInfo) {
        this.bundleInfo = bundleInfo;
    }

    public void setGravity(int gravity){
        // dialog is assigned only in onCreateDialog, so this method and setDialogWidth work only
        // after the dialog exists.
        dialog.getWindow().setGravity(gravity);
    }


    public void setFullScreen(boolean fullScreen){
        isFullScreen = fullScreen;
    }

    public void setShowEditText(boolean isShow){
        isShowEditText = isShow;
    }

    public void setDialogBackgroundColor(int background){
        dialogBackgroundColor = background;
    }

    private MyDialog dialog;

    public void setInputText(String inputText) {

    }

    /**
     * 重写 可处理触摸dialog外回调
     */
    public class MyDialog extends Dialog {
        public MyDialog(Context context) {
            super(context);
        }

        public MyDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        /**
         * 监听Touch事件
         *
         * @param event motionEvent
         * @return boolean
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Runs on every touch the dialog itself receives, before the normal handling that
            // includes the touch-outside cancel check.
            if (cancelCallBack != null) {
                cancelCallBack.onFinished(0, null);
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * 设置监听取消touch事件方法
     *
     * @param callback 回调
     */
    public void setTouchCancelCallBack(WSDKCallback callback) {
        cancelCallBack = callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built once and then reused, so setters called after the first build do not
        // change its theme or background.
        if (dialog != null) {
            return dialog;
        }

        root = new FrameLayout(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(layoutParams);
        // Theme order: the edit-text flag wins, then an activity that is already fullscreen, then
        // the isFullScreen flag; otherwise the default theme is used.
        if(isShowEditText){
            dialog = new MyDialog(getActivity(), android.R.style.Theme_Holo_Dialog);
        //第二个条件适配隐藏虚拟栏
        }else if ((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) ==
                WindowManager.LayoutParams.FLAG_FULLSCREEN){
            dialog = new MyDialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }else if(isFullScreen){
            dialog = new MyDialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }else{
            dialog = new MyDialog(getActivity());
        }

        dialog.setCanceledOnTouchOutside(mEnableTouchCancel);

        // 是否显示标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Dimming is cleared, so whatever shows through the window background stays at full
        // brightness.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(root);

        LogUtil.d("BaseDialog viewType:"+viewType);
        // A failed name lookup or an invalid resource id falls back to a transparent background
        // instead of stopping dialog creation.
        if(viewType.equals("start_protocol")){
            try{
                dialog.getWindow().setBackgroundDrawableResource(UIManager.getColor(getActivity(),"protocol_background"));
            }catch (Throwable e){
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }


        }else{
            try{
                dialog.getWindow().setBackgroundDrawableResource(dialogBackgroundColor);
            }catch (Throwable e){
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }


        // 直接铺满全屏
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        //此处适配隐藏虚拟栏，隐藏状态栏和底部虚拟导航栏
        if ((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) ==
                WindowManager.LayoutParams.FLAG_FULLSCREEN || isFullScreen) {
            // Between Honeycomb and KitKat, the decor view flags hide both bars. From KitKat on,
            // immersive mode with hidden navigation is set through the window attributes. An
            // SDK_INT equal to HONEYCOMB matches neither branch.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                Window window = dialog.getWindow();
                final WindowManager.LayoutParams lp = window.getAttributes();
                lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                window.setAttributes(lp);
            }
        }

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key's ACTION_DOWN is handled here; the ACTION_UP and all other
                // keys return false and get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mDisableBackPress) {
                        onBackPressed();
                        return true;
                    } else {
                        if (!mDisableBackPress) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return dialog;
    }

    // 是否需要处理返回
    protected void onBackPressed() {
        LogUtil.d("按了返回键");
        // Subclasses can override this to keep the dialog open or to do other work before
        // dismissing.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public void dismiss() {
        try {
            // Exceptions from the super dismiss are printed and swallowed, so callers never see a
            // failing dismiss.
            super.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public WSDKCallback getCallBack() {
        // A missing callback is replaced by one that only logs, so subclasses can call onFinished
        // without a null check.
        return callBack == null ? new WSDKCallback() {
            @Override
            public void onFinished(int state, JSONObject msg) {
                LogUtil.d("[BaseDialog] getCallBack == null");
            }
        } : callBack;
    }


    public Bundle getBundleInfo() {
        return bundleInfo;
    }


    public void setDialogWidth(int width, int height) {
        // Zero or negative sizes mean MATCH_PARENT, so setDialogWidth(0, 400) gives a full-width
        // window 400 pixels high.
        width = width <= 0 ? WindowManager.LayoutParams.MATCH_PARENT : width;
        height = height <= 0 ? WindowManager.LayoutParams.MATCH_PARENT : height;
        dialog.getWindow().setLayout(width, height);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
