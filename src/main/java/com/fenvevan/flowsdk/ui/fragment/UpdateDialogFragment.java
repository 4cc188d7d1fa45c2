/*
 * Shows an update prompt whose single button passes the bundle's "url" to WZSdkManager.fly along
 * with the activity.
 */
package com.fenvevan.flowsdk.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.manager.WZSdkManager;
import com.fenvevan.flowsdk.ui.UIManager;

public class UpdateDialogFragment extends BaseDialog {

    private static final String TAG = "[UpdateDialogFragment]";
    private FrameLayout rootView;
    private Button btnButton;

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused on later onCreateView calls.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }
        return rootView;
    }

    private void initView() {

        View v = LayoutInflater.from(getActivity())
                .inflate(UIManager.getLayout(getActivity(),  "flow_fragment_update"), null);
        btnButton= v.findViewById(UIManager.getID(getActivity(),  "btn_flow_update"));

        btnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read at click time, not when the view is built; a missing or empty
                // value is logged and the click does nothing, leaving the dialog open.
                String url = getBundleInfo().getString("url");
                if (TextUtils.isEmpty(url)) {
                    LogUtil.d(TAG + "url为空");
                    return;
                }
                WZSdkManager.getInstance().fly(getActivity(), url);

            }
        });
        rootView.addView(v);
    }

}
