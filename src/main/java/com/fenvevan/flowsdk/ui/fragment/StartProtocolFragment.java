/*
 * Shows the privacy prompt with a refuse button, an agree button and inline links to the full
 * documents. Refusing sends a "privacy" analytics event with tab_a "2". Then, 500 ms later on the
 * main thread, it closes the dialog, finishes the activity and kills the process. Agreeing saves
 * true with NAME and IS_SHOW and closes the dialog. Each link opens a UserProtocolDialogFragment
 * of type "agreement" or "privacy", and every dismissal reports code 0 with a close message to the
 * callback.
 */
package com.fenvevan.flowsdk.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvevan.flowsdk.analytics.mode.MyAnalytics;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.commom.SpUtil;
import com.fenvevan.flowsdk.ui.UIManager;

import org.json.JSONObject;

public class StartProtocolFragment extends BaseDialog {

    /**
     * NAME and IS_SHOW are the name and key passed to SpUtil.saveSp when the user agrees.
     */
    public static String NAME = "start_protocol";
    public static String IS_AGREE = "is_agree_start_protocol";
    public static String IS_SHOW = "is_show_start_protocol";

    private FrameLayout rootView;

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only on the first call; later calls return the same root view.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }
        return rootView;
    }

    public void initView() {


        View v = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "bn_fragment_user_policy_prompt"), null);
        TextView tvContact = v.findViewById(UIManager.getID(getActivity(), "bn_tv_contact"));
        Button btnLeft = v.findViewById(UIManager.getID(getActivity(), "bn_btn_left"));
        Button btnRight = v.findViewById(UIManager.getID(getActivity(), "bn_btn_right"));

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Analytics errors are caught here, so they cannot stop the exit below from
                    // being scheduled.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tab_a", "2");
                    MyAnalytics.getInstance().customEvent("privacy", jsonObject.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The shutdown runs 500 ms after the analytics call on the main looper: dismiss,
                // then finish, then killProcess; any exception along the way is only printed.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            LogUtil.d("[StartProtocolFragment] onClick cancel");

                            dismiss();
                            getActivity().finish();

                            int pid = android.os.Process.myPid();
                            if (pid != 0) {
                                android.os.Process.killProcess(pid);
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);

            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                LogUtil.d("[StartProtocolFragment] onClick agree");


                // The choice is saved before dismiss, so it is already stored when onDismiss
                // reports to the callback.
                SpUtil.getInstance().saveSp(getActivity(), NAME, IS_SHOW, true);
                dismiss();
            }
        });

        SpannableString userAgreement = new SpannableString("《用户协议》");
        // The span covers the whole string; updateDrawState keeps the default link style from
        // super and only replaces the text color.
        userAgreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LogUtil.d("[StartProtocolFragment] onClick agreement");
                showProtocol("agreement");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#EA8B47"));
            }
        }, 0, userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableString privacyPolicy = new SpannableString("《隐私政策》");
        privacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                LogUtil.d("[StartProtocolFragment] onClick privacy");
                showProtocol("privacy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#EA8B47"));
            }
        }, 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // The body is plain text followed by the two link spans, privacy policy first and then the
        // user agreement; the ClickableSpans receive taps only because LinkMovementMethod is set
        // on the TextView below.
        tvContact.setText("1、我们会遵循隐私政策收集、使用信息、但不会仅因同意本隐私政策而采用强制捆绑的方式收集信息\n");
        tvContact.append("2、为了识别您的设备信息、方便注册认证，我们会申请获取您的手机号码、IMEI权限；为了你游览咨询级缓存文件，我们会申请存储权限；只有经过明示授权才会在实现功能或服务时使用；\n");
        tvContact.append("3、您可查看完整版 ");
        tvContact.append(privacyPolicy);
        tvContact.append(" 与 ");
        tvContact.append(userAgreement);
        //分别设置颜色，并添加点击事件：



        tvContact.setMovementMethod(LinkMovementMethod.getInstance());
        rootView.addView(v);

    }

    /**
     * Opens the full document on top of this prompt through the activity's fragment manager; a
     * failure, such as no attached activity, is printed and ignored.
     */
    private void showProtocol(String type){
        try {
            UserProtocolDialogFragment dialog = new UserProtocolDialogFragment();
            dialog.setType(type);
            dialog.show(getActivity().getFragmentManager(), "user_protocol");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether from agreeing or refusing, and reports the same code 0
        // each time, so a caller can learn the choice only from the saved preference.
        super.onDismiss(dialog);
        if (getCallBack() != null) {
            getCallBack().onFinished(0, MyCommon.jsonMsg("关闭"));
        }
    }
}
