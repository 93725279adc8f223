/**
 * Stand-in for the Baidu search SDK's SearchResult: not the real SDK; the error of a result.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR, AMBIGUOUS_ROURE_ADDR
    }
}
