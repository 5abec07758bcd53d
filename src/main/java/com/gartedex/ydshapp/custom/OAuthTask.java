package com.gartedex.ydshapp.custom;

import com.gartedex.ydshapp.kit.MyAsyncTask;

/**
 * 异步任务
 */
public class OAuthTask extends MyAsyncTask<Void, Void, String[]> {
	
	private MyException e;
	
	public OAuthTask() { }	
	
	/***************************** background *****************************/
	
	@Override
	protected String[] doInBackground(Void... params) {

		// The request uses the stored account's access token.
		AccountBean accountBean = AccountDBTask.getAccountBean();
		
		try {
			
			OAuthDao oauthDao = new OAuthDao(accountBean.getAccessToken());

			UserBean user = oauthDao.getOAuthUserInfo();

			// The fetched user replaces the user stored by UserSPTask and in the account record;
			// the empty one a failed reply gives leaves them as they are.
			if (user.getUserName() != null) {
				UserSPTask.addOrUpdateUser(user);

				accountBean.setUser(user);
				AccountDBTask.addOrUpdateAccount(accountBean);
			}
			
		} catch (MyException e) {
			
			this.e = e;
			e.printStackTrace();
		}
		
		// Always returns null.
		return null;
	}
}
