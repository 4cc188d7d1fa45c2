/*
 * Shows a message dialog whose title, body and button text come from the Bundle passed to
 * setBundleInfo, which must be set before the view is created. The button dismisses the dialog
 * and, when the bundle's isCloseApp flag is true, also finishes the host activity.
 */
package com.fenvevan.flowsdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvevan.flowsdk.ui.UIManager;

public class RetErrorFragment extends BaseDialog {
    private FrameLayout rootView;
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            // The bundle is read only once, so later setBundleInfo calls do not change the text
            // shown.
            Bundle dialogInfo = getBundleInfo();
            initView(dialogInfo);
            initData(dialogInfo);
        }
        return rootView;
    }

    private void initData(final Bundle bundleInfo) {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RetErrorFragment.this.dismiss();
                // Bundle.getBoolean returns false for a missing key, so without isCloseApp only
                // the dialog closes.
                if(bundleInfo.getBoolean("isCloseApp")){
                    getActivity().finish();
                }
            }
        });
    }

    private TextView tvTitle;
    private TextView tvContent;
    private Button btnBack;
    /**
     * 初始化view
     */
    private void initView(Bundle bundle) {
        // Reuses the flow_fragment_update layout and its ids, filled from the bundle's title,
        // content and btnContent strings.
        View view = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "flow_fragment_update"), null);
        tvTitle = view.findViewById(UIManager.getID(getActivity(), "tv_update_title"));
        tvContent = view.findViewById(UIManager.getID(getActivity(), "tv_update_content"));
        btnBack = view.findViewById(UIManager.getID(getActivity(), "btn_flow_update"));
        tvTitle.setText(bundle.getString("title"));
        tvContent.setText(bundle.getString("content"));
        btnBack.setText(bundle.getString("btnContent"));
        rootView.addView(view);
    }


}
