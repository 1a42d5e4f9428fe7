// Stand-in for com.baidu.mapapi.search.core.SearchResult (Baidu Map SDK): base of search results.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        SEARCH_OPTION_ERROR,
        KEY_ERROR,
        PERMISSION_UNFINISHED
    }

    public ERRORNO error = ERRORNO.NO_ERROR;

    public SearchResult() {}

    public SearchResult(ERRORNO error) {
        this.error = error;
    }
}
