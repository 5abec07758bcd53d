/*
 * Runs a sign-in request behind a progress dialog, then either stores user and account data or
 * shows an error toast. onPreExecute shows ProgressFragment and links it to the task, so
 * cancelling the dialog cancels the request. doInBackground calls SignInDao. On status "1" it
 * saves a UserBean through UserSPTask and an AccountBean through AccountDBTask, then sets a push
 * alias. onPostExecute or onCancelled dismisses the dialog and, if the activity still exists,
 * shows a message. A MyException from the request is kept in e and supplies the message text.
 */
package com.gartedex.ydshapp.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gartedex.ydshapp.R;
import com.gartedex.ydshapp.kit.MyAsyncTask;

import java.lang.ref.WeakReference;
import java.util.Set;

public class SignInTask extends MyAsyncTask<Void, Void, String[]> {
    /**
     * Created along with the task, so each task owns one dialog fragment; newInstance marks it
     * retained across configuration changes.
     */
    private ProgressFragment progressFragment = ProgressFragment
            .newInstance();
    private String username;
    private String password;
    private WebView wv;
    private String url;
    private String uri;
    private MyException e;
    /**
     * The weak reference lets the UI callbacks skip their work once the activity is gone.
     * m_activity is a strong reference used by the push calls and the failure toast.
     */
    private WeakReference<Activity> mActivityWeakReference;
    private boolean isOpenShop = true, isBindMobile = true;
    private Activity m_activity;

    public SignInTask(Activity activity, String username, String password, String uri) {
        mActivityWeakReference = new WeakReference<Activity>(activity);
        this.username = username;
        this.password = password;
        this.uri = uri;
        m_activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The link is set before show, so a cancel from the dialog can reach this task.
        progressFragment.setAsyncTask(this);
        Activity activity = mActivityWeakReference.get();
        if (activity != null) {
            progressFragment.show(activity.getFragmentManager(), "");
        }
    }

    @Override
    protected String[] doInBackground(Void... params) {
        String[] check;
        try {
            SignInDao dao = new SignInDao(username, password);
            check = dao.signIn();

            // Only status "1" stores anything. The indices follow SignInDao: 1 is the session id,
            // 2 the token, 3 the key, and 4 and 5 the mall username and id.
            if (check != null && check[0].equals("1")) {
                UserBean userBean = new UserBean();
                userBean.setUserName(username);
                userBean.setKey(check[3]);
                userBean.setUsername_ydmall(check[4]);
                userBean.setUserid_ydmall(check[5]);
                UserSPTask.addOrUpdateUser(userBean);
                AccountBean accountBean = new AccountBean();
                accountBean.setAccessToken(check[2]);
                accountBean.setSessionId(check[1]);
                accountBean.setUser(userBean);
                accountBean.setExpiryDate("1231");
                AccountDBTask.addOrUpdateAccount(accountBean);

                // 极光推送
                JPushInterface.getRegistrationID(m_activity);
                if (!userBean.getUserName().equals("") ||
                    userBean.getUserName().length() >= 0) {
                    // The alias is the stored username between a fixed prefix and suffix. The
                    // callback's result is ignored.
                    JPushInterface.setAlias(m_activity, "Android_" + userBean.getUserName() + "_ydsh", new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                        }
                    });
                }
            }
        } catch (MyException e) {
            // Returning null with e set makes onPostExecute show e's error text instead of the
            // timeout text.
            this.e = e;
            e.printStackTrace();
            return null;
        }

        return check;
    }

    @Override
    protected void onCancelled(String[] key) {
        super.onCancelled(key);
        if (progressFragment != null) {
            // dismissAllowingStateLoss avoids an exception if the activity has already saved its
            // state when the task ends.
            progressFragment.dismissAllowingStateLoss();
        }
        Activity activity = mActivityWeakReference.get();
        // On cancel, a toast appears only when the request had already failed with MyException.
        if (activity != null && e != null) {
            Toast.makeText(activity, e.getError(), Toast.LENGTH_SHORT).show();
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
            // A null result shows the request's error, or the timeout text when there was no
            // usable reply.
            if (key == null || !key[0].equals("1")) {
                String msg = e != null ? e.getError() : activity.getResources().getString(R.string.timeout);
                if (key != null) {
                    // Maps server status codes to messages. Any unlisted, missing or non-numeric
                    // code keeps the timeout text.
                    switch (key[0].matches("-?\\d+") ? Integer.parseInt(key[0]) : 0) {
                        case 2:
                            msg = "用户名或手机号码为空";
                            break;
                        case 3:
                            msg = "密码为空";
                            break;
                        case 4:
                            msg = "账号或密码不正确";
                            break;
                        case -1:
                            msg = "用户不存在";
                            break;
                        case -2:
                            msg = "密码错误";
                            break;
                        case 10013:
                            msg = "手机唯一码为空";
                            break;
                        case 10016:
                            msg = "会员未激活";
                            break;
                    }
                }
                Toast.makeText(m_activity, msg, Toast.LENGTH_SHORT)
                        .show();

            }
        }
    }

    /**
     * Cancelable dialog that shows the sign-in text while the linked task runs.
     */
    public static class ProgressFragment extends DialogFragment {
        private MyAsyncTask asyncTask = null;

        public static ProgressFragment newInstance() {
            ProgressFragment frag = new ProgressFragment();
            // Retaining the instance keeps the asyncTask link when the activity is recreated.
            frag.setRetainInstance(true);
            Bundle args = new Bundle();
            frag.setArguments(args);

            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog pDialog = new ProgressDialog(getActivity());
            pDialog.setIndeterminate(false);
            pDialog.setMessage(getString(R.string.signIn));
            pDialog.setCancelable(true);

            return pDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (asyncTask != null) {
                // Cancels the running request, allowing interruption, when the user dismisses the
                // dialog.
                asyncTask.cancel(true);
            }
            super.onCancel(dialog);
        }

        void setAsyncTask(MyAsyncTask task) {
            this.asyncTask = task;
        }
    }
}
