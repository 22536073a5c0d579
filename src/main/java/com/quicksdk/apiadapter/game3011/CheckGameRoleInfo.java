/*
 * Static holder for the role the game last reported, which UserAdapter.setGameRoleInfo stores. The
 * getters return the server id and name, or "" when no role is held or the field is null.
 */
package com.quicksdk.apiadapter.game3011;

import com.quicksdk.entity.GameRoleInfo;

/**
 * The role the game reported last, for the order's server fields.
 */
public class CheckGameRoleInfo {
    private static GameRoleInfo gameRoleInfo;

    public static void setGameRoleInfo(GameRoleInfo roleInfo) {
        gameRoleInfo = roleInfo;
    }

    public static String getServerID() {
        return gameRoleInfo == null || gameRoleInfo.getServerID() == null ? "" : gameRoleInfo.getServerID();
    }

    public static String getServerName() {
        return gameRoleInfo == null || gameRoleInfo.getServerName() == null ? "" : gameRoleInfo.getServerName();
    }
}
