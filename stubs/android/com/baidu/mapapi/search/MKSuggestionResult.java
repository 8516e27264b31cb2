package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKSuggestionResult: named by MKSearchListener only; the
 * stand-in has no suggestion search.
 */
public class MKSuggestionResult {
}
