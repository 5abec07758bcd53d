// Stand-in for the Baidu location SDK: receives the fixes LocationClient delivers on the main looper.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
