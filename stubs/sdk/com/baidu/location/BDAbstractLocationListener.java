// Stand-in for the Baidu location SDK: BDAbstractLocationListener.
package com.baidu.location;

/** Stand-in for Baidu's location listener base class. */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
