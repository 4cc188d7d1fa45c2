/*
 * Collects a name and an ID number for real-name binding. The verify button rejects empty fields
 * with a toast, then sends both fields with the bundle's "token" through
 * MyRequestManager.bindRealName. The reply's ret, msg and content.is_adult decide what is reported
 * as {ret, msg} to the callback and whether the dialog closes. When ret is 0, it closes only if
 * is_adult is "1", after first opening a VerityNameExitGameFragment with msg; for any other ret it
 * closes. The exit button closes the dialog, finishes the activity and kills the process.
 */
package com.fenvevan.flowsdk.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.network.MyRequestManager;
import com.fenvevan.flowsdk.ui.UIManager;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class VerificationNameFragment extends BaseDialog {

    private static final String TAG = "[VerificationNameFragment]";
    private FrameLayout rootView;

    @Override
    protected int getLayoutResId() {
        return 0;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }
        return rootView;
    }


    private void initView() {

        View v = LayoutInflater.from(getActivity())
                .inflate(UIManager.getLayout(getActivity(),  "flow_fragement_verifiname"), null);
        EditText edName = v.findViewById(UIManager.getID(getActivity(),  "ed_flow_name"));

        EditText edCode = v.findViewById(UIManager.getID(getActivity(),  "ed_flow_code"));
        Button btnExit = v.findViewById(UIManager.getID(getActivity(),  "bt_flow_verifiname_exit_game"));
        Button btnVerity = v.findViewById(UIManager.getID(getActivity(),  "bt_flow_verifiname_verity"));

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    LogUtil.d(TAG+ "onClick exitGame");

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
        });

        btnVerity.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                // Both fields are trimmed first, so input made only of spaces counts as empty.
                String name = edName.getText().toString().trim();
                String code = edCode.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getActivity(), "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getActivity(), "身份证不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The token comes from the caller's bundle and is passed on unchecked.
                String bindToken = getBundleInfo().getString("token");
                bindRealName(name, code, bindToken);

            }
        });

        rootView.addView(v);
    }

    private void bindRealName(String realname, String idcard, String bindToken) {


        // onFailure only toasts the message: no callback is made, and the dialog stays open for
        // another try.
        MyRequestManager.getInstance().bindRealName(getActivity(), "0", bindToken, realname, idcard,
                new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int code, Call call, Response response, Object data) {
                        // data becomes text through String.valueOf, so a null data becomes "null".
                        // That text is not empty, so it goes on to the JSON parse below, which
                        // throws; the exception is only printed, and nothing is reported.
                        String s = String.valueOf(data);
                        // On empty text the dialog stays open and the callback gets ret 0 with a
                        // failure message.
                        if (TextUtils.isEmpty(s)) {
                            Toast.makeText(getActivity(), "验证失败, 请稍后再试", Toast.LENGTH_SHORT).show();

                            LogUtil.d(TAG + "返回数据为空");
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ret", 0);
                                jsonObject.put("msg", "验证失败,请稍后再试");
                                getCallBack().onFinished(0, jsonObject);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A missing ret reads as 0 and takes the branch below; any other ret
                            // skips it and goes straight to the report and dismiss.
                            int ret = jsonObject.optInt("ret", 0);
                            String msg = jsonObject.optString("msg");
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("ret", ret);
                            jsonObject1.put("msg", msg);


                            if (ret == 0) {
                                JSONObject content = jsonObject.optJSONObject("content");


                                // When content is missing, or is_adult is anything but "1" (an
                                // absent key reads as ""), msg is toasted and reported and the
                                // dialog stays open.
                                if (content == null) {
                                    LogUtil.d(TAG + "content is null");
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                                    getCallBack().onFinished(ret, jsonObject1);
                                    return;
                                }

                                String isAdult = content.optString("is_adult");
                                if (!isAdult.equals("1")) {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    getCallBack().onFinished(ret, jsonObject1);
                                    return;
                                }

                                // This is the only ret 0 path that closes the dialog: the message
                                // dialog opens first, then the callback gets {ret, msg}, and then
                                // this dialog is dismissed.
                                showVerifNameMsg(msg);


                            }
                            getCallBack().onFinished(ret, jsonObject1);

                            dismiss();


                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, Call call, String msg) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Puts msg in the bundle under "msg" and shows the dialog through the activity's fragment
     * manager.
     */
    private void showVerifNameMsg(String msg) {
        VerityNameExitGameFragment dialog = new VerityNameExitGameFragment();
        dialog.disableBackPress(false);
        Bundle info = new Bundle();
        info.putString("msg", msg);
        dialog.setBundleInfo(info);
        dialog.show(getActivity().getFragmentManager(),"");
    }
}
