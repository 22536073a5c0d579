/*
 * Holds one channel's identity, merging values passed in with stored defaults from OptionManager,
 * and reads it out through getters. Instances are immutable after construction.
 */
package com.ixtalor.core.channel;

import com.ixtalor.core.util.TextHelper;
import com.ixtalor.sdk.data.db.OptionManager;

public class Channel {
    private final String channelId;
    private final String channelName;
    private final String gameId;
    private final String gameName;
    private final String version;

    public Channel() {
        this("", "", "");
    }

    /**
     * Empty or null channelId and channelName fall back to OptionManager's promote id and promote
     * account, while gameId and gameName always come from OptionManager and version is stored as
     * given. The no-argument constructor therefore takes both promote values from the manager and
     * leaves version as "".
     */
    public Channel(String channelId, String channelName, String version) {
        OptionManager manager = OptionManager.with();
        this.channelId = TextHelper.isEmpty(channelId) ? manager.getPromoteId() : channelId;
        this.channelName = TextHelper.isEmpty(channelName) ? manager.getPromoteAccount() : channelName;
        this.gameId = manager.getGameId();
        this.gameName = manager.getGameName();
        this.version = version;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Brace-wrapped, quoted key/value format printed by ChannelReader after a successful
        // parse.
        return "{" +
                "channelId='" + channelId + '\'' +
                ", channelName='" + channelName + '\'' +
                ", gameId='" + gameId + '\'' +
                ", gameName='" + gameName + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
