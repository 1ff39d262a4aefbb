// Stand-in for the Baidu location callback, written for this app.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
