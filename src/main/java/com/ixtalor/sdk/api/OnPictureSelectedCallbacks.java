package com.ixtalor.sdk.api;

import java.io.File;

/**
 * @方法描述 选择图片API
 */
public interface OnPictureSelectedCallbacks {

    /**
     * 选择图片回调
     *
     * @param file 图片文件
     */
    void onResult(File file);
}
