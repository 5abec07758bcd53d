// Stand-in for the JPush SDK: keeps a registration id (made once) and the alias on the device,
// in SharedPreferences "jpush_standin" (keys registration_id, alias).
package cn.jpush.android.api;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		getRegistrationID(context);
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences sp = prefs(context);
		String id = sp.getString("registration_id", null);
		if (id == null) {
			// Made locally at once; JPush's id comes from its server and reads empty until
			// registration.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("registration_id", id).commit();
		}
		return id;
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		prefs(context).edit().putString("alias", alias).commit();
		callback.gotResult(0, alias, null);
	}
}
