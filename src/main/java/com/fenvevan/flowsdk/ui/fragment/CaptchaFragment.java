/*
 * Shows an image captcha inside a BaseDialog and checks the typed answer with the server.
 * onCreateView builds the view once, loads the first image, and wires the submit and refresh
 * buttons. Each button is disabled while its request runs and re-enabled in that request's
 * callbacks. A submit encodes the answer, sends it, decodes the response data locally and reports
 * pass or fail through getCallBack. The dialog is dismissed once a decoded result starting with 1
 * arrives.
 */
package com.fenvevan.flowsdk.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ibingniao.bnnative.BnFmdsz;
import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.commom.ImageUtil;
import com.fenvevan.flowsdk.commom.InputUtils;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.commom.TimeUtil;
import com.fenvevan.flowsdk.manager.WZSdkManager;
import com.fenvevan.flowsdk.network.MyRequestManager;
import com.fenvevan.flowsdk.ui.UIManager;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class CaptchaFragment extends BaseDialog {



    private static String TAG = "[CaptchaFragment]";
    private FrameLayout rootView;
    private ImageView imageCaptcha,imgRefresh;
    private EditText edCaptchaEdtext;
    private Button btnCaptcha;
    @Override
    protected int getLayoutResId() {
        // Not used, because onCreateView is overridden and builds the layout by name.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created once and cached, so rebuilding the fragment view keeps the typed
        // text and the loaded image.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
            initData();
        }
        return rootView;
    }

    private void initData() {
        //加载验证码图片
        loadImage();
        btnCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before validation so a double tap cannot send two checks; every exit
                // path below re-enables it, either directly or from a request callback.
                btnCaptcha.setEnabled(false);
                String captcha = edCaptchaEdtext.getText().toString().trim();
                if(TextUtils.isEmpty(captcha)){
                    btnCaptcha.setEnabled(true);
                    Toast.makeText(getActivity(),"请先输入验证码",Toast.LENGTH_SHORT).show();
                    return;
                }
                String timeStamp = System.currentTimeMillis() + "";
                // Two "_^"-separated millisecond timestamps are appended to the answer before
                // getEnCode encodes it.
                captcha += "_^" + timeStamp;
                captcha += "_^" + System.currentTimeMillis() + "";

                String fmdszCode = WZSdkManager.getInstance().getEnCode(getActivity(), captcha);
                //开始校验验证码
                verifyCaptcha(fmdszCode);
            }
        });
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until loadImage's callback re-enables it, so only one image
                // request runs at a time.
                imgRefresh.setEnabled(false);
                //加载验证码图片
                loadImage();
            }
        });
    }

    /***
     * 验证验证码是否正确
     */
    private void verifyCaptcha(String fmdszCode) {
        // This timestamp is sent with the request and later compared with the decoded reply, so
        // one value serves both uses.
        String timeStamp = TimeUtil.unixTimeString();
        MyRequestManager.getInstance().verifyCaptcha(getActivity(), timeStamp, fmdszCode, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int resultCode, Call call, Response response, Object result) {
                btnCaptcha.setEnabled(true);
                String res = String.valueOf(result);
                // An empty body reports failure but leaves the dialog open, so the user can try
                // again.
                if (TextUtils.isEmpty(res)) {
                    LogUtil.d(TAG + "请求成功 data 为空");
                    getCallBack().onFinished(0,MyCommon.jsonMsg("请求成功 data 为空"));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    JSONObject content = jsonObject.optJSONObject("content");
                    // A ret of 0 reports failure once, with the server's msg.
                    if (ret == 0) {
                        getCallBack().onFinished(0,MyCommon.jsonMsg(msg));
                        return;
                    }
                    //本地解密——data
                    BnFmdsz bnFmdsz = new BnFmdsz();
                    // The content data is decoded by BnFmdsz and then by Base64. A response with a
                    // nonzero ret but no content throws here, and the catch reports it as a
                    // failure with the exception message.
                    String resultStr = content.optString("data");
                    String temp = bnFmdsz.textDecode(getActivity(), resultStr);
                    String data = new String(Base64.decode(temp, Base64.NO_WRAP));
                    JSONObject jsonObject1 = new JSONObject();
                    // A decoded result starting with 0 reports failure with an empty object and
                    // leaves the dialog open for another try.
                    if (data.startsWith("0")) {
                        getCallBack().onFinished(0,jsonObject1);
                        return;
                    }
                    if (data.startsWith("1")) {
                        // A pass needs exactly "1," followed by this request's timestamp: for
                        // timestamp T, "1,T" passes, and any other text starting with 1 fails.
                        if (data.equals("1," + timeStamp)) {
                            jsonObject1.put("ret", 1);
                            jsonObject1.put("msg", "校验通过");
                            getCallBack().onFinished(1,jsonObject1);
                        } else {
                            jsonObject1.put("ret", 0);
                            jsonObject1.put("msg", "校验失败:" + msg);
                            getCallBack().onFinished(0,jsonObject1);
                        }
                        // The dialog closes only in this branch; decoded text starting with
                        // neither 0 nor 1 falls through with no callback.
                        dismiss();
                        return;
                    }
                } catch (Throwable e) {
                    // Parse and decode errors become a failure callback carrying the exception
                    // message.
                    btnCaptcha.setEnabled(true);
                    e.printStackTrace();
                    getCallBack().onFinished(0,MyCommon.jsonMsg(e.getMessage()));
                }
            }

            @Override
            public void onFailure(int resultCode, Call call, String msg) {
                btnCaptcha.setEnabled(true);
                LogUtil.d(TAG + "verifyCaptcha onFailure msg:" + msg);
                getCallBack().onFinished(0,MyCommon.jsonMsg(msg));
            }
        });
    }

    /**
     * 异步加载网络图片
     */
    private void loadImage() {
        // Fetches a new image. Every failure case below shows the same retry toast and keeps the
        // previous image.
        MyRequestManager.getInstance().getCaptcha(getActivity(), "1", "reward", new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int resultCode, Call call, Response response, Object result) {
                imgRefresh.setEnabled(true);
                String res = String.valueOf(result);
                if (TextUtils.isEmpty(res)) {
                    LogUtil.d(TAG + "获取验证码失败 msg: 请求成功返回为空");
                    Toast.makeText(getActivity(), "获取验证码失败,请刷新重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 0) {
                        LogUtil.d(TAG + "获取验证码失败 msg: ret=0.msg:" + msg);
                        Toast.makeText(getActivity(), "获取验证码失败,请刷新重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject content = jsonObject.optJSONObject("content");
                    if (content == null) {
                        LogUtil.d(TAG + "获取验证码失败 content 为空 msg: ret=0.msg:" + msg);
                        Toast.makeText(getActivity(), "获取验证码失败,请刷新重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String base64Img = content.optString("base64img");
                    if (TextUtils.isEmpty(base64Img)) {
                        LogUtil.d(TAG + "获取验证码失败 base64Img 为空 msg: ret=0.msg:" + msg);
                        Toast.makeText(getActivity(), "获取验证码失败,请刷新重试", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // ImageUtil turns the base64img field into a Bitmap, which replaces the image
                    // on screen.
                    Bitmap bitmap = ImageUtil.getInstance().base64ToBitmap(base64Img);
                    imageCaptcha.setImageBitmap(bitmap);
                } catch (Throwable e) {
                    // Errors at this point are only printed, with no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int resultCode, Call call, String msg) {
                imgRefresh.setEnabled(true);
                LogUtil.d(TAG + "获取验证码失败 msg:" + msg);
                Toast.makeText(getActivity(), "获取验证码失败,请刷新重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 初始化view
     */
    private void initView() {
        // The layout and view ids are looked up by name through UIManager, and the inflated view
        // is added to the cached rootView.
        View view = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "flow_fragment_captcha"), null);
        imageCaptcha = view.findViewById(UIManager.getID(getActivity(), "iv_captcha_image"));
        edCaptchaEdtext = view.findViewById(UIManager.getID(getActivity(), "ed_captcha_code"));
        btnCaptcha = view.findViewById(UIManager.getID(getActivity(), "btn_captcha_button"));
        imgRefresh = view.findViewById(UIManager.getID(getActivity(), "iv_refresh_img"));
        // The soft keyboard is requested for the answer field as soon as the view is built.
        InputUtils.showSoftInput(getActivity(), edCaptchaEdtext);
        rootView.addView(view);
    }
}
