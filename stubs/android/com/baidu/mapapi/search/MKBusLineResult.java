package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKBusLineResult: named by MKSearchListener only; the stand-in
 * has no bus line search.
 */
public class MKBusLineResult {
}
