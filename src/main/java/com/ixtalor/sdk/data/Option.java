/*
 * Holds the SDK's start-up configuration: game, promotion channel, access key, server address and
 * a debug flag. getOption reads a JSON file from assets through fromJson, which strips spaces and
 * builds the object with Builder. checkOptionParams then rejects the result if any string field is
 * empty. Getters turn null fields into empty strings, which lets the checks call isEmpty without a
 * null test. The @Table and @Column annotations map the fields to an option table, with gameId as
 * a key that is not generated; isDebug carries no @Column.
 */
package com.ixtalor.sdk.data;

import com.ixtalor.core.db.annotation.Column;
import com.ixtalor.core.db.annotation.Table;
import com.ixtalor.core.util.FileHelper;
import com.ixtalor.core.util.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @方法描述 配置参数实体类
 */
@Table(name = "option")
public class Option {

    /**
     * 游戏ID
     */
    @Column(isId = true, autoGen = false, name = "id")
    private final String gameId;

    /**
     * 游戏名称
     */
    @Column(name = "game_name")
    private final String gameName;

    /**
     * 推广ID
     */
    @Column(name = "promote_id")
    private final String promoteId;

    /**
     * 推广渠道标识，账号英文缩写
     */
    @Column(name = "promote_account")
    private final String promoteAccount;

    /**
     * SDK登录AccessKey
     */
    @Column(name = "access_key")
    private final String accessKey;

    /**
     * SDK登录ipAddress
     */
    @Column(name = "ip_address")
    private final String ipAddress;

    /**
     * 是否debug模式
     */
    private final boolean isDebug;

    /**
     * 空参构造
     */
    public Option() {
        // Every string is empty and debug is on, so an Option built this way fails
        // checkOptionParams at gameId.
        this("", "", "", "", "", "", true);
    }

    /**
     * 构造
     *
     * @param gameId         游戏ID
     * @param gameName       游戏名称
     * @param promoteId      推广渠道编码
     * @param promoteAccount 推广渠道标识
     * @param accessKey      登录接口标识
     * @param ipAddress      ip地址
     * @param isDebug        是否debug模式
     */
    public Option(String gameId, String gameName, String promoteId, String promoteAccount, String accessKey,
                  String ipAddress, boolean isDebug) {
        this.gameId = gameId;
        this.gameName = gameName;
        this.promoteId = promoteId;
        this.promoteAccount = promoteAccount;
        this.accessKey = accessKey;
        this.ipAddress = ipAddress;
        this.isDebug = isDebug;
    }

    /**
     * 构造
     *
     * @param builder {@link Builder}构造器
     */
    public Option(Builder builder) {
        // Fields the builder never set arrive here as null and later read as empty strings through
        // the getters.
        this.promoteId = builder.promoteId;
        this.promoteAccount = builder.promoteAccount;
        this.gameId = builder.gameId;
        this.gameName = builder.gameName;
        this.accessKey = builder.accessKey;
        this.ipAddress = builder.ipAddress;
        this.isDebug = builder.isDebug;
    }

    /**
     * 获取配置参数
     *
     * @param filePath 配置文件相对路径
     * @return {@link Option}
     * @throws NullPointerException     空指针异常
     * @throws IllegalArgumentException 错误异常
     */
    public static Option getOption(String filePath) {
        // Checks run in this order: missing path, wrong extension, unparseable content, then field
        // completeness. Each failure throws rather than returning null.
        if (TextHelper.isEmpty(filePath)) {
            throw new NullPointerException("缺少配置文件!");
        }
        // Only the suffix is checked, and the check is case-sensitive, so config.JSON is rejected.
        if (!filePath.endsWith(".json")) {
            throw new IllegalArgumentException("配置文件格式不正确!");
        }
        // A null here means the file text was not valid JSON.
        Option option = fromJson(filePath);
        if (option == null) {
            throw new NullPointerException("缺少配置参数，请完善配置文件!");
        }
        return checkOptionParams(option);//检测配置参数
    }

    /**
     * 将Json转换为Option对象
     *
     * @param filePath 配置文件相对路径
     * @return {@link Option}
     */
    public static Option fromJson(String filePath) {
        // The path is resolved relative to the app's assets folder.
        String optionJson = FileHelper.getAssetsFileContent(filePath); //读取assets下的JSON文件
        // Empty content throws directly instead of returning null.
        if ((optionJson == null || TextHelper.isEmpty(optionJson))) {
            throw new NullPointerException("缺少配置参数，请完善配置文件!");
        }
        Option option = null;
        try {
            JSONObject jsonObject = new JSONObject(optionJson);
            // optString yields an empty string for a missing key, and replaceAll removes every run
            // of spaces anywhere in the value, so " my game " becomes "mygame". Tabs and other
            // whitespace are kept.
            String promoteId = jsonObject.optString("promoteId").replaceAll(" +", "");//推广渠道编码
            String promoteAccount = jsonObject.optString("promoteAccount").replaceAll(" +", "");//推广渠道标识
            String gameId = jsonObject.optString("gameId").replaceAll(" +", "");//游戏ID
            String gameName = jsonObject.optString("gameName").replaceAll(" +", "");//游戏名称
            String accessKey = jsonObject.optString("accessKey").replaceAll(" +", "");//AccessKey
            String ipAddress = jsonObject.optString("ipAddress").replaceAll(" +", "");//服务器Api
            // A missing isDebug key reads as false.
            boolean isDebug = jsonObject.optBoolean("isDebug");//是否开启Debug
            option = Option.newBuilder()
                    .setPromoteId(promoteId)
                    .setPromoteAccount(promoteAccount)
                    .setGameId(gameId)
                    .setGameName(gameName)
                    .setAccessKey(accessKey)
                    .setIpAddress(ipAddress)
                    .setDebug(isDebug)
                    .build();
        } catch (JSONException ignored) {

        }
        // Null only when JSON parsing failed, since that exception is swallowed above.
        return option;
    }

    /**
     * 检测配置参数完整性
     *
     * @param option Option配置实体类
     * @return {@link Option}
     */
    public static Option checkOptionParams(Option option) {
        // The replaceAll test also rejects values made only of spaces: "   " strips to length 0.
        // Values from fromJson already have spaces removed, so this second test matters for
        // options made with Builder.
        if (option.getGameId().isEmpty() || option.getGameId().replaceAll(" +", "").length() <= 0) {
            // NullPointerException is used for every missing value; the message names the first
            // empty field in the order checked.
            throw new NullPointerException("初始化SDK时缺少gameId值!");
        }
        if (option.getGameName().isEmpty() || option.getGameName().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException("初始化SDK时缺少gameName值!");
        }
        if (option.getPromoteId().isEmpty() || option.getPromoteId().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException("初始化SDK时缺少promoteId值!");
        }
        if (option.getPromoteAccount().isEmpty() || option.getPromoteAccount().replaceAll(" +",
                "").length() <= 0) {
            throw new NullPointerException("初始化SDK时缺少promoteAccount值!");
        }
        if (option.getAccessKey().isEmpty() || option.getAccessKey().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException("初始化SDK时缺少accessKey值!");
        }
        if (option.getIpAddress().isEmpty() || option.getIpAddress().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException("初始化SDK时缺少ipAddress值!");
        }
        // Returns the same instance unchanged, so it can be chained as in getOption.
        return option;
    }

    /**
     * 获取Option构造器
     *
     * @return {@link Builder}
     */
    public static Builder newBuilder() {
        // A fresh builder has every string null and debug off.
        return new Builder();
    }

    /**
     * 获取游戏ID
     *
     * @return 游戏ID
     */
    public String getGameId() {
        // isNotEmpty decides, so a null field and an empty field both return an empty string,
        // never null.
        return TextHelper.isNotEmpty(gameId) ? gameId : "";
    }

    /**
     * 获取游戏名称
     *
     * @return 游戏名称
     */
    public String getGameName() {
        return TextHelper.isNotEmpty(gameName) ? gameName : "";
    }

    /**
     * 获取推广ID
     *
     * @return 推广ID
     */
    public String getPromoteId() {
        return TextHelper.isNotEmpty(promoteId) ? promoteId : "";
    }

    /**
     * 获取推广名称
     *
     * @return 推广名称
     */
    public String getPromoteAccount() {
        return TextHelper.isNotEmpty(promoteAccount) ? promoteAccount : "";
    }

    /**
     * 获取接口标识
     *
     * @return 接口标识
     */
    public String getAccessKey() {
        return TextHelper.isNotEmpty(accessKey) ? accessKey : "";
    }

    /**
     * 获取接口域名
     *
     * @return 接口域名
     */
    public String getIpAddress() {
        return TextHelper.isNotEmpty(ipAddress) ? ipAddress : "";
    }

    /**
     * 是否开启调试模式
     *
     * @return boolean
     */
    public boolean isDebug() {
        return isDebug;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset ones appear as null rather than the empty string the
        // getters return.
        return "{" +
                "gameId='" + gameId + '\'' +
                ", gameName='" + gameName + '\'' +
                ", promoteId='" + promoteId + '\'' +
                ", promoteAccount='" + promoteAccount + '\'' +
                ", accessKey='" + accessKey + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", isDebug=" + isDebug +
                '}';
    }

    /**
     * Option构造器
     */
    public static class Builder {

        /**
         * 游戏ID
         */
        private String gameId;

        /**
         * 游戏名称
         */
        private String gameName;

        /**
         * 推广ID
         */
        private String promoteId;

        /**
         * 推广渠道标识，账号英文缩写
         */
        private String promoteAccount;

        /**
         * SDK登录AccessKey
         */
        private String accessKey;

        /**
         * SDK登录域名
         */
        private String ipAddress;

        /**
         * 是否开启调试模式
         */
        private boolean isDebug;

        /**
         * 设置推广ID
         *
         * @param promoteId 推广ID
         * @return {@link Builder}
         */
        public Builder setPromoteId(String promoteId) {
            // Setters store the value as given, without trimming; spaces are removed only on the
            // fromJson path.
            this.promoteId = promoteId;
            return this;
        }

        /**
         * 设置推广渠道标识，账号英文缩写
         *
         * @param promoteAccount 推广渠道标识，账号英文缩写
         * @return {@link Builder}
         */
        public Builder setPromoteAccount(String promoteAccount) {
            this.promoteAccount = promoteAccount;
            return this;
        }

        /**
         * 设置游戏ID
         *
         * @param gameId 游戏ID
         * @return {@link Builder}
         */
        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        /**
         * 设置游戏名称
         *
         * @param gameName 游戏名称
         * @return {@link Builder}
         */
        public Builder setGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        /**
         * 设置SDK登录AccessKey
         *
         * @param accessKey SDK登录AccessKey
         * @return {@link Builder}
         */
        public Builder setAccessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        /**
         * 设置SDK登录域名
         *
         * @param ipAddress SDK登录域名
         * @return {@link Builder}
         */
        public Builder setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        /**
         * 是否开启调试模式
         *
         * @param isDebug 是否开启调试模式
         * @return {@link Builder}
         */
        public Builder setDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        /**
         * 构造Option实体类
         *
         * @return {@link Option}
         */
        public Option build() {
            // Fields are copied into the final fields of the new Option, so later setter calls on
            // this builder do not change an Option already built.
            return new Option(this);
        }
    }

    /**
     * Option保存回调接口
     */
    public interface OnOptionSaveCallback {

        /**
         * 成功回调
         *
         * @param option {@link Option}
         */
        void onSuccess(Option option);

        /**
         * 失败回调
         *
         * @param msg 错误信息
         */
        void onFailure(String msg);
    }
}
