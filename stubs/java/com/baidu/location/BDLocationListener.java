// Stand-in for Baidu location's BDLocationListener (the SDK can't be had here): receives location fixes.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
