package com.ixtalor.core.util;

/**
 * Page numbers of a paged list: LoadMore asks for the page after the last one, anything else
 * starts again at page 1.
 */
public class PagingHelper {
    private int page = 1;

    public static PagingHelper create() {
        return new PagingHelper();
    }

    public int getCurrentPage(ViewRefreshState state) {
        page = state == ViewRefreshState.LoadMore ? page + 1 : 1;
        return page;
    }
}
