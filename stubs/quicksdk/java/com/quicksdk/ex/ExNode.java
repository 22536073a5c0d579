// Stand-in for the QuickSDK host framework: where a channel's error happened.
package com.quicksdk.ex;

public enum ExNode {
    INIT, LOGIN, LOGOUT, PAY, EXIT
}
