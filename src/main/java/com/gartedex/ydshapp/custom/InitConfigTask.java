package com.gartedex.ydshapp.custom;

import android.app.Activity;
import android.widget.Toast;

import com.gartedex.ydshapp.kit.ConfigProvider;
import com.gartedex.ydshapp.kit.MyAsyncTask;

import java.lang.ref.WeakReference;

/**
 * 异步任务
 */
public class InitConfigTask extends MyAsyncTask<Void, Void, String[]> {
        
        /**
         * A weak reference keeps the task from holding the activity alive.
         */
        private WeakReference<Activity> mActivityWeakReference;
        private Exception e;
        private int attempt;
        
        public InitConfigTask(Activity activity) {
                
                mActivityWeakReference = new WeakReference<Activity>(activity);
                // Attempt counter: starting at 1 with "++attempt <= 3" allows two retries, three
                // attempts in all.
                attempt = 1; // 初始化计数器
        }
        
        /***************************** background *****************************/
        
        @Override
        protected String[] doInBackground(Void... params) {
                //用于防止无限循环(默认尝试3次如果还不行的话即跳出，也就是说此次程序即不能运行了)
                String[] strings = new String[1];
                boolean isInit = false;
                
                try {
                        
                        isInit = ConfigProvider.initApiUrl();
                        
                        // A retry calls this method again on the same thread, and the nested calls
                        // share the counter; its result is this attempt's result.
                        if (!isInit && ++attempt <= 3) {
                                
                                isInit = doInBackground()[0] != null;
                        }
                } catch (Exception e) {
                        
                        // Kept for onPostExecute unless a retry succeeds.
                        this.e = e;
                        e.printStackTrace();
                        
                        if (++attempt <= 3) {
                                
                                isInit = doInBackground()[0] != null;
                        }
                }
                
                // strings[0] stays null unless initApiUrl (or a retry) reported success.
                if (isInit) {
                        strings[0] = "success";
                        this.e = null;
                } 
                
                return strings;
        }
        
        /***************************** foreground *****************************/
        
        @Override
        protected void onPostExecute(String[] s) {
                
                super.onPostExecute(s);
                
                Activity activity = mActivityWeakReference.get();
                
                // Nothing is shown if the activity has already been collected.
                if (activity != null) {
                        // A missing success marker or an exception that no retry overcame counts as failure.
                        if (s[0] == null || e != null) {
                                
                                Toast.makeText(activity, "系统初始化失败，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                }
        }
}
