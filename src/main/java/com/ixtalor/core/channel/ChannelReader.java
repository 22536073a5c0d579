/*
 * Finds the installed APK's channel text and turns it into a Channel once per process, caching it
 * in a lazily created singleton. The first source is a window of bytes just before the APK Signing
 * Block footer. It is located by finding the ZIP end-of-central-directory record, reading the
 * central directory offset from it, and checking the footer magic. If that yields nothing, a
 * classpath resource of the same file name is tried, and then a matching META-INF entry inside the
 * APK. The text must look like a JSON object, and any failure along the way produces a Channel
 * built from OptionManager defaults.
 */
package com.ixtalor.core.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixtalor.core.provider.ApplicationWrapper;
import com.ixtalor.core.util.FileHelper;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.TextHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelReader {
    public static final String CHANNEL_FILE_NAME = "sdk_package.properties";
    /**
     * Upper bound of the two-byte EOCD comment length field, which caps how far back the EOCD
     * search scans.
     */
    private static final int UINT16_MAX_VALUE = 0xFFFF;           // 65535

    private static final int ZIP_EOCD_REC_MIN_SIZE = 22;         // 1、EOCD记录的最小长度为22字节。
    private static final int ZIP_EOCD_REC_SIG = 0x06054b50;      // 2、EOCD魔术数字，将0x06054b50以小端序方式存储于文件中，即变成字符串PK\5\6
    /**
     * Byte offset of the comment length field from the start of the EOCD record.
     */
    private static final int ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET = 20;

    /**
     * These two constants are compared with the little-endian longs at footer bytes 16..23 and
     * 8..15, which together form the 16-byte magic.
     */
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;

    // 签名块的最小长度，包括一个Size字段，0字节的ID键值对序列，和一个Size字段，及魔术数字
    private static final int APK_SIG_BLOCK_MIN_SIZE = 32;

    /**
     * Number of bytes read just before the signing block footer when searching for channel text.
     */
    private static final int DEFAULT_CHANNEL_MAX_LENGTH = 1024;

    /**
     * Resolved once in the constructor; getChannel returns this same instance every time.
     */
    private final Channel channel;

    private ChannelReader() {
        channel = getChannelContent();
    }

    private static class SingletonHolder {
        /**
         * Built on the first call to with(), so all APK and resource reading happens then. That
         * call needs ApplicationWrapper.context() to be usable.
         */
        private static final ChannelReader singleton = new ChannelReader();
    }

    public static ChannelReader with() {
        return SingletonHolder.singleton;
    }

    /**
     * 获取渠道包自定义内容
     *
     * @return 渠道信息
     */
    private Channel getChannelContent() {
        //先从v2签名区块信息中获取
        String v2SignChannelInfo = getSignDirChannelInfo(ApplicationWrapper.context());
        String channelInfo;
        if (TextHelper.isNotEmpty(v2SignChannelInfo)) {
            channelInfo = v2SignChannelInfo;
            LogHelper.d("v2签名区块中读取到的渠道信息：" + channelInfo);
        } else {
            //再去读取META-INF临时说明文件的信息
            channelInfo = getSignDirFileContent(CHANNEL_FILE_NAME);
            LogHelper.d("META-INF签名目录下读取到的渠道信息：" + channelInfo);
        }
        // 校验内容均为null的情况（即渠道包无自定义内容）或异常情况
        Channel channel;
        if (TextHelper.isEmpty(channelInfo)) {
            // Empty arguments make Channel take the promote id and account from OptionManager.
            channel = new Channel("", "", "");
        } else if (!channelInfo.startsWith("{") || !channelInfo.endsWith("}")) {
            LogHelper.d("渠道文件内容与约定格式不匹配~");
            channel = new Channel("", "", "");
        } else {
            try {
                LogHelper.d("渠道信息：" + channelInfo);
                final JSONObject jsonObject = new JSONObject(channelInfo);
                String promoteId = jsonObject.optString("promote_id");
                String promoteAccount = jsonObject.optString("promote_account");
                // Unlike optString, getString throws when "version" is missing, so JSON without a
                // version falls to the catch and yields the default Channel.
                String version = jsonObject.getString("version");
                channel = new Channel(promoteId, promoteAccount, version);
                System.out.println(channel);
            } catch (JSONException e) {
                LogHelper.d("解析渠道信息异常：" + e.getMessage());
                channel = new Channel("", "", "");
            }
        }
        return channel;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * 获取签名目录（META-INF）下指定文件的内容
     *
     * @param fileName 相对于签名目录下文件名称
     * @return 文件的内容字符串
     */
    public static String getSignDirFileContent(String fileName) {
        // Null or empty names end here, so the lookups below always receive a real name.
        if (TextHelper.isEmpty(fileName)) {
            LogHelper.d("读取" + fileName + "文件内容\t文件地址有误~");
            return "";
        }
        try {
            //先读取项目中资源文件夹下面的说明文件
            String fileContent = FileHelper.readFileContent("/" + fileName, TextHelper.class.getResourceAsStream("/" + fileName));
            if (TextHelper.isNotEmpty(fileContent)) return fileContent;
            //再去读取META-INF临时说明文件的信息
            return getMetaInfDirFileContent(fileName);
        } catch (Exception e) {
            LogHelper.d("获取" + fileName + "文件异常\t" + e.getMessage());
            return "";
        }
    }

    /**
     * 读取META-INF目录下的文件内容（说明文件）
     *
     * @param fileName 读取的文件名称
     * @return 文件的内容字符串
     */
    public static String getMetaInfDirFileContent(String fileName) {
        final String pkgCodePath = ApplicationWrapper.context().getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        BufferedReader in;
        String line;

        StringBuilder result = null;
        try {
            zipFile = new ZipFile(pkgCodePath);
            for (Enumeration<?> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // getSize() is -1 when the size is unknown, so those entries are skipped along
                // with empty ones.
                if (entry.getSize() <= 0) continue;
                // This is a prefix match, so the first entry in ZIP order whose name starts with
                // META-INF/ plus fileName is used, even if it carries a longer name.
                if (!entry.getName().startsWith("META-INF/" + fileName)) continue;
                in = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
                result = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    // readLine strips line terminators, so the lines of a multi-line file are
                    // joined with nothing between them.
                    result.append(line);
                }
                in.close();
                // Returning from inside the loop still runs the finally block, which closes the
                // ZipFile.
                return result.toString();
            }
        } catch (IOException e) {
            LogHelper.d("获取META-INF目录下文件信息异常" + e.getMessage());
            return "";
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // No entry matched.
        return "";
    }

    private String getSignDirChannelInfo(Context context) {
        String sourceApk;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo == null) {
                LogHelper.d("获取当前APK安装包路径失败：ApplicationInfo = null !");
                return "";
            }
            sourceApk = appInfo.sourceDir;
        } catch (Throwable e) {
            LogHelper.d("获取当前APK安装包路径异常：" + e.getMessage());
            return "";
        }
        String channelInfo;
        if (TextHelper.isEmpty(sourceApk)) {
            LogHelper.d("未读取到当前安装的APK地址!");
            channelInfo = "";
        } else {
            // The window size is fixed at DEFAULT_CHANNEL_MAX_LENGTH, the only value this method
            // passes.
            channelInfo = getV2SignChannelInfo(new File(sourceApk), DEFAULT_CHANNEL_MAX_LENGTH);
        }
        return channelInfo;
    }


    public String getV2SignChannelInfo(final File file, final int channelMaxLength) {
        String channelString;
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
             FileChannel fileChannel = randomAccessFile.getChannel()) {
            // try-with-resources closes both the channel and the file. Only IOException is mapped
            // to "".
            channelString = findApkSigningBlock(fileChannel, channelMaxLength);
        } catch (IOException e) {
            LogHelper.d("读取APK签名中ApkSigningBlock区块异常：" + e.getMessage());
            channelString = "";
        }
        return channelString;
    }

    private String findApkSigningBlock(final FileChannel fileChannel, final int channelMaxLength) throws IOException {
        //获取EOCD数据的注释长度
        long commentLength = getCommentLength(fileChannel);
        //读取zip中心目录的偏移信息值
        long centralDirOffset = findCentralDirStartOffset(fileChannel, commentLength);
        return findApkSigningBlock(fileChannel, centralDirOffset, channelMaxLength);
    }

    /**
     * Scans backward from the end of the file, one candidate comment length at a time, for the
     * EOCD signature.
     */
    private long getCommentLength(FileChannel fileChannel) throws IOException {
        final long fileSize = fileChannel.size();
        if (fileSize < ZIP_EOCD_REC_MIN_SIZE) {
            LogHelper.d("APK too small for ZIP End of Central Directory (EOCD) record");
            return 0;
        }
        // 获取zip文件最大结尾注释长度
        // 注：zip文件结构，zip的前面全是文件的数据（local file data），紧接着是中央目录信息（central directory file header）
        // 中央目录信息的结尾是：[end of central directory record]，其中有一个字段是注释。
        long maxCommentLength = Math.min(fileSize - ZIP_EOCD_REC_MIN_SIZE, UINT16_MAX_VALUE);
        // EOCD记录的注释字段长度可变，其长度字段占两个字节，最大为0xFFFF（65535）。
        // 然而，实际评论长度可以比这个数字小
        // 注释为空时EOCD记录的起始位置，即：
        long eocdWithEmptyCommentStartPosition = fileSize - ZIP_EOCD_REC_MIN_SIZE;
        // 遍历范围:[0，最大尺寸（maxCommentSize]。
        for (int expectedCommentLengthTest = 0; expectedCommentLengthTest <= maxCommentLength; expectedCommentLengthTest++) {
            //计算EOCD记录的起始位置
            final long eocdStartPos = eocdWithEmptyCommentStartPosition - expectedCommentLengthTest;
            //读取四个字节，并组合成一个int整型进行内容校验
            final ByteBuffer expectedSigFieldBytes = ByteBuffer.allocate(4);
            fileChannel.position(eocdStartPos);
            fileChannel.read(expectedSigFieldBytes);
            // ZIP_EOCD_REC_SIG用于校验此处是否是EOCD的起始坐标，此值以小端序存储
            expectedSigFieldBytes.order(ByteOrder.LITTLE_ENDIAN);
            if (expectedSigFieldBytes.getInt(0) == ZIP_EOCD_REC_SIG) {
                // 此时已经确定了起始位置，但需要确认一下注释长度字段的数据是否匹配。
                final ByteBuffer commentLengthBuf = ByteBuffer.allocate(2);
                // 此处算出的是注释长度字段的偏移量
                final long commentLengthFieldOffset = eocdStartPos + ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET;
                fileChannel.position(commentLengthFieldOffset);
                fileChannel.read(commentLengthBuf);
                commentLengthBuf.order(ByteOrder.LITTLE_ENDIAN);
                int actualCommentLength = commentLengthBuf.getShort(0);
                // Accepts a signature match only when the stored comment length equals the
                // distance tested, so signature bytes that happen to sit inside a comment are
                // skipped.
                if (actualCommentLength == expectedCommentLengthTest) {
                    return actualCommentLength;
                }
            }
        }

        LogHelper.d("ZIP End of Central Directory (EOCD) record not found");
        // A result of 0 makes the offset lookup read as if the archive had no comment.
        return 0;
    }

    private long findCentralDirStartOffset(FileChannel channel, long commentLength) throws IOException {
        final ByteBuffer offsetBuffer = ByteBuffer.allocate(4);
        offsetBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The central directory offset field occupies bytes 16..19 of the 22-byte EOCD record, so
        // it starts 6 bytes before the comment. For example, with size 1000 and comment 0, the
        // read happens at 994.
        channel.position(channel.size() - commentLength - 6);
        channel.read(offsetBuffer);
        //读取zip文件的中心目录偏移量
        return offsetBuffer.getInt(0);
    }

    @SuppressWarnings("SameParameterValue")
    private String findApkSigningBlock(final FileChannel fileChannel, final long centralDirOffset, final int channelMaxLength) throws IOException {
        // Too small for a footer to sit before the central directory, so there is no signing block
        // to read.
        if (centralDirOffset < APK_SIG_BLOCK_MIN_SIZE) {
            LogHelper.e("APK too small for APK Signing Block. ZIP Central Directory offset: " + centralDirOffset);
            return "";
        }
        // Read the size and magic in the APK Signing Block trailer.
        // 从中心目录偏移量往前24个字节处读取签名块尾部：8字节的大小字段和16字节的魔术数（两个long型）。
        fileChannel.position(centralDirOffset - 24);
        //读取APK签名块脚部的常量（魔法字节）和大小字段
        final ByteBuffer footer = ByteBuffer.allocate(24);
        // Bytes 0..7 hold the block size, which is not used here. Only the two magic halves are
        // checked.
        fileChannel.read(footer);
        footer.order(ByteOrder.LITTLE_ENDIAN);
        //查找APK签名块的开始部分，进而读取渠道参数内容。
        if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
            LogHelper.e("No APK Signing Block before ZIP Central Directory");
            return "";
        }
        //根据渠道信息最大长度计算读取的起始偏移量
        long apkSigBlockOffset = centralDirOffset - channelMaxLength - footer.capacity();
        // The window would start before the beginning of the file.
        if (apkSigBlockOffset < 0) {
            LogHelper.e("APK Signing Block offset out of range: " + apkSigBlockOffset);
            return "";
        }
        // 从起始偏移量读取渠道信息最大长度的数据
        fileChannel.position(apkSigBlockOffset);
        ByteBuffer apkSignData = ByteBuffer.allocate(channelMaxLength);
        fileChannel.read(apkSignData);
        apkSignData.order(ByteOrder.LITTLE_ENDIAN);
        //获取到添加的渠道信息
        String channelContent = new String(apkSignData.array(), StandardCharsets.UTF_8);
        // The window also holds the signing block's bytes before the channel text, which follows
        // the first "wwwq"; without that marker there is no channel text.
        int start = channelContent.indexOf("wwwq");
        // Characters after the marker run to the end of the window, and trim removes surrounding
        // whitespace and control characters.
        return start < 0 ? "" : channelContent.substring(start + 4).trim();
    }

}
