/*
 * Runs CrashLogDao.send on the background thread of MyAsyncTask and ignores its boolean result;
 * unlike MobileLogTask, it never writes a local copy when sending fails.
 */
package com.gartedex.ydshapp.custom;

import com.gartedex.ydshapp.kit.MyAsyncTask;

/**
 * 异步任务
 */
public class CrashLogTask extends MyAsyncTask<Void, Void, Void> {
	
	private MyException e;
	
	private CrashLogBean crashLogBean;
	
	public CrashLogTask(CrashLogBean crashLogBean) {
		
		this.crashLogBean = crashLogBean;
	}	
	
	/***************************** background *****************************/
	
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			
			CrashLogDao carshLogDao = new CrashLogDao(crashLogBean);
			
			carshLogDao.send();
			
		} catch (MyException e) {
			
			this.e = e;
			e.printStackTrace();
		}
		
		return null;
	}
}
