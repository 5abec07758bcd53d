/*
 * Runs JpushDao.signIn on the background thread with the fields given to the constructor and hands
 * the reply array to onPostExecute. Only a MyException thrown by signIn leads to feedback: a toast
 * with its error text, shown only if the activity is still alive. A failure the server reports in
 * the reply shows nothing.
 */
package com.gartedex.ydshapp.custom;

import android.app.Activity;
import android.widget.Toast;

import com.gartedex.ydshapp.kit.MyAsyncTask;

import java.lang.ref.WeakReference;

public class JpushTask extends MyAsyncTask<Void, Void, String[]> {

	/**
	 * Held weakly so that a finished activity can be collected while the request runs;
	 * onPostExecute checks it for null.
	 */
	private WeakReference<Activity> mActivityWeakReference;

	private MyException e;
	
	private String regid;
	private String userid; //用户ID
	private String username; //用户名称
	private String userstatus; //用户类型
	private String systemtype; // 系统类型
	private String apptype; // 应用类型
	private String alias; // 别名
	private Activity m_activity;

	public JpushTask(Activity activity,String regid,String alias,String userid,String username,String userstatus,String systemtype,String apptype) {

		mActivityWeakReference = new WeakReference<Activity>(activity);
		
		this.regid = regid;
		this.alias = alias;
		this.userid = userid;
		this.username = username;
		this.userstatus = userstatus;
		this.systemtype = systemtype;
		this.apptype = apptype;
		this.m_activity= activity; 
	}
	

	/***************************** background *****************************/

	@Override
	protected String[] doInBackground(Void... params) {
		
		String[] ss = null;

		try {

			JpushDao jpushDao = new JpushDao(regid,alias,userid,username,userstatus,systemtype,apptype);

			ss = jpushDao.signIn();
			
			if(ss!=null){
				boolean isFlags = ss[0].equals("1");				
			}


		} catch (MyException e) {

			this.e = e;

			e.printStackTrace();

		}
		
		// ss is null when signIn threw or got no usable JSON reply.
		return ss;

	}

	/***************************** foreground *****************************/

	@Override
	protected void onPostExecute(String[] s) {

		super.onPostExecute(s);

		Activity activity = mActivityWeakReference.get();

		if (activity != null) {		

			if (e != null) {
				// 有错发生
				Toast.makeText(activity, e.getError(), Toast.LENGTH_SHORT).show();
			} 
		}
	}
}
