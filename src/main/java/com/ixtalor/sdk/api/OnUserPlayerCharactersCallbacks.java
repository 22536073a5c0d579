package com.ixtalor.sdk.api;

/**
 * @Description: 玩家角色信息回调
 */
public interface OnUserPlayerCharactersCallbacks {

    /**
     * 角色信息提交成功回调
     */
    void onSuccess();

    /**
     * 角色信息提交失败
     *
     * @param msg 错误消息
     */
    void onFailure(String msg);
}
