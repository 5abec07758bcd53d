/*
 * Holds only a nested dialog fragment that shows a progress message.
 */
package com.gartedex.ydshapp.custom;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * 退出登录：MyWebView 在请求服务器时显示的进度框
 */
public class SignOutTask {

	public static class ProgressFragment extends DialogFragment {

		public static ProgressFragment newInstance() {
			ProgressFragment frag = new ProgressFragment();
			// Retaining the instance keeps the fragment across configuration changes such as
			// rotation, so the progress dialog is recreated rather than lost.
			frag.setRetainInstance(true);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("正在退出...");
			return pDialog;
		}
	}
}
