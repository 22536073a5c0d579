package com.ixtalor.sdk.report;

/**
 * Online reports: 1 when the player comes online, 0 when the player leaves.
 */
public interface IReportTaskProvider {

    void send(int playerState);

    void finish();
}
