package com.ixtalor.core.util;

import com.ixtalor.core.provider.ApplicationWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileHelper {

    /**
     * Reads the whole stream as UTF-8 and closes it; a null stream gives "".
     */
    public static String readFileContent(String name, InputStream in) {
        if (in == null) return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            LogHelper.e("读取" + name + "异常：" + e.getMessage());
            return "";
        }
    }

    /**
     * Content of a file under the app's assets; "" when there is none.
     */
    public static String getAssetsFileContent(String path) {
        try {
            return readFileContent(path, ApplicationWrapper.context().getAssets().open(path));
        } catch (IOException e) {
            LogHelper.e("读取assets文件" + path + "异常：" + e.getMessage());
            return "";
        }
    }
}
