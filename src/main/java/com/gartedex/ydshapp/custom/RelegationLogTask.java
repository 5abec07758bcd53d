/*
 * Sends a RelegationLogBean through a fresh RelegationLogDao on each run. When the server accepts
 * it, the task records the app's current versionCode in the APP_INFO preferences. Nothing is
 * passed back as a result.
 */
package com.gartedex.ydshapp.custom;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartedex.ydshapp.kit.AppConstants;
import com.gartedex.ydshapp.kit.MyAsyncTask;

public class RelegationLogTask extends MyAsyncTask<Void, Void, Void> {
    private RelegationLogBean relegationLogBean;
    /**
     * Set when send() throws, so the failure is kept on the task instead of propagating.
     */
    private MyException e;

    public RelegationLogTask(RelegationLogBean relegationLogBean) {
        this.relegationLogBean = relegationLogBean;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            RelegationLogDao relegationLogDao = new RelegationLogDao(relegationLogBean);
            boolean success = relegationLogDao.send();
            if (success) {
                // versionCode is stored only after a confirmed send, so a failed or rejected
                // report leaves any earlier stored value in place.
                int currentVersion = AppConstants.getPackInfo(MyApplication.getInstance()).versionCode;
                SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("versionCode", currentVersion);
                // commit() writes the value synchronously and returns only once it is stored.
                editor.commit();

            }
        } catch (MyException e) {
            this.e = e;
            e.printStackTrace();
        }

        return null;
    }

}
