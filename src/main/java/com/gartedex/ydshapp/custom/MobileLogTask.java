/*
 * Sends a device-information log in the background and keeps a local copy in step with the
 * outcome. A failed send writes the log to a file, but only once, while a successful send of a
 * bean already marked saved calls its delete. A MyException from send skips both steps.
 */
package com.gartedex.ydshapp.custom;

import com.gartedex.ydshapp.kit.MyAsyncTask;

/**
 * 异步任务
 */
public class MobileLogTask extends MyAsyncTask<Void, Void, Void> {
	
	private MyException e;
	
	private MobileLogBean mobileLogBean;
	
	public MobileLogTask(MobileLogBean mobileLogBean) {
		
		this.mobileLogBean = mobileLogBean;
	}	
	
	/***************************** background *****************************/
	
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			
			MobileLogDao mobileLogDao = new MobileLogDao(mobileLogBean);
			
			boolean result = mobileLogDao.send();
			
			if (!result && !mobileLogBean.isSaved()) {
				//如果没有发送到服务器并且手机信息日志文件没有保存到本地的话
				mobileLogDao.write();
			}
			
			if (result && mobileLogBean.isSaved()) {
				//如果发送到服务器并且手机信息日志文件保存到本地了的话
				mobileLogBean.delete();
			}
			
		} catch (MyException e) {
			
			this.e = e;
			e.printStackTrace();
		}
		
		return null;
	}
}
