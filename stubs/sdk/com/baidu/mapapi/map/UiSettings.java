// Stand-in for the Baidu map SDK: UiSettings (gesture switches of a map that draws nothing).
package com.baidu.mapapi.map;

/** Stand-in for Baidu's map UiSettings. */
public class UiSettings {

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
