package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's MKGeneralListener: the listener handed to BMapManager.init.
 * The stand-in manager has no network or key check to report, so it asks nothing of it.
 */
public interface MKGeneralListener {
}
