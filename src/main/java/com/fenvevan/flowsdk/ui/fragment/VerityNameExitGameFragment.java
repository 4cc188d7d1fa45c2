/*
 * Shows a dialog with a message taken from its arguments and one button that exits the game. The
 * view is inflated once into a cached FrameLayout. Pressing the button dismisses the dialog,
 * finishes the host activity and then kills the app's own process.
 */
package com.fenvevan.flowsdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.ui.UIManager;

public class VerityNameExitGameFragment extends BaseDialog {

	private static final String TAG = "[VerityNameExitGameFragment]";
	private FrameLayout rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


			// Builds the content only on the first call, so a repeated onCreateView returns the
			// same root with its listener already attached.
			if (rootView == null) {
				rootView = new FrameLayout(getActivity());
				initView();
			}

			return rootView;
	}

	@Override
	protected int getLayoutResId() {
		return 0;
	}

	private void initView() {

		View view = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "flow_fragment_verifiname_msg"),
				null);

		Button exitGame = view.findViewById(UIManager.getID(getActivity(), "bt_flow_verifiname_msg_exit_game"));

		Bundle bundle = getBundleInfo();

		// With no arguments the message text is left empty.
		String text = bundle != null ? bundle.getString("msg") : "";

		TextView textView = view.findViewById(UIManager.getID(getActivity(), "tv_flow_verifiname_msg_text"));
		textView.setText(text);

		exitGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failure is only printed, and if an earlier step throws, the later steps,
				// including the process kill, are skipped.
				try {
					LogUtil.d(TAG + "onClick exitGame");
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

		rootView.addView(view);
	}

}
