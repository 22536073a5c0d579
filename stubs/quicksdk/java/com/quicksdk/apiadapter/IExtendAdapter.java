// Stand-in for the QuickSDK host framework: what the host reads back of the player's real name.
package com.quicksdk.apiadapter;

public interface IExtendAdapter {
    boolean isAdultChannel();

    int getAgeChannel();
}
