package com.gartedex.ydshapp.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.gartedex.ydshapp.R;
import com.gartedex.ydshapp.activity.TabMainActivity;
import com.gartedex.ydshapp.kit.AppConstants;
import com.gartedex.ydshapp.kit.MyAsyncTask;
import com.gartedex.ydshapp.kit.UiJump;

import java.lang.ref.WeakReference;

/**
 * Signs out off the UI thread behind a cancellable progress dialog: the server revokes the token,
 * the stored account is deleted and tab 4 opens. The result is the array from
 * SignOutDao.signOut, or null.
 */
public class SignOutTask extends MyAsyncTask<Void, Void, String[]> {
	private ProgressFragment progressFragment = ProgressFragment.newInstance();
	private MyException e;
	private WeakReference<Activity> mActivityWeakReference;

	public SignOutTask(Activity activity) {
		mActivityWeakReference = new WeakReference<Activity>(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressFragment.setAsyncTask(this);
		Activity activity = mActivityWeakReference.get();
		if (activity != null) {
			progressFragment.show(activity.getFragmentManager(), "");
		}
	}

	@Override
	protected String[] doInBackground(Void... params) {
		AccountBean accountBean = AccountDBTask.getAccountBean();
		try {
			String[] check = new SignOutDao(accountBean == null ? "" : accountBean.getAccessToken()).signOut();
			if (check != null && check[0].equals("1")) {
				// 删除用户信息
				AccountDBTask.deleteAccount(accountBean);
				UserSPTask.deleteUser();
				AppConstants.isLoginUser = false;
			}
			return check;
		} catch (MyException e) {
			this.e = e;
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onCancelled(String[] key) {
		super.onCancelled(key);
		if (progressFragment != null) {
			progressFragment.dismissAllowingStateLoss();
		}
	}

	@Override
	protected void onPostExecute(String[] key) {
		super.onPostExecute(key);
		if (progressFragment != null) {
			progressFragment.dismissAllowingStateLoss();
		}
		Activity activity = mActivityWeakReference.get();
		if (activity != null) {
			if (key != null && key[0].equals("1")) {
				UiJump.TabMainHeaderGo(activity, "default", 4, TabMainActivity.class);
				activity.finish();
			} else {
				Toast.makeText(activity, e != null ? e.getError() : activity.getString(R.string.timeout), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static class ProgressFragment extends DialogFragment {
		private MyAsyncTask asyncTask = null;

		public static ProgressFragment newInstance() {
			ProgressFragment frag = new ProgressFragment();
			frag.setRetainInstance(true);
			Bundle args = new Bundle();
			frag.setArguments(args);

			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog pDialog = new ProgressDialog(getActivity());
			pDialog.setIndeterminate(false);
			pDialog.setMessage("正在退出...");
			pDialog.setCancelable(true);

			return pDialog;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			if (asyncTask != null) {
				asyncTask.cancel(true);
			}
			super.onCancel(dialog);
		}

		void setAsyncTask(MyAsyncTask task) {
			this.asyncTask = task;
		}
	}
}
