/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MKTransitRouteResult (old 1.x/2.x API): only named
 * by MKSearchListener; the app starts no route search, so none is ever made.
 */
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
