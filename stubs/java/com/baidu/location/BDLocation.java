// Stand-in for Baidu location's BDLocation (the SDK can't be had here): a location fix. The stand-in
// location service makes none, so this only describes an empty one (type 0, no address).
package com.baidu.location;

public class BDLocation {

    /** How the fix was made; 0: none. */
    public int getLocType() {
        return 0;
    }

    /** The fix's street address; none here. */
    public String getAddrStr() {
        return null;
    }
}
