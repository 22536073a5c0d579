package com.ixtalor.core.util;

/**
 * Why a list is being loaded: LoadMore appends the next page, the others reload from page 1.
 */
public enum ViewRefreshState {
    Default,
    Refresh,
    LoadMore,
    Append
}
