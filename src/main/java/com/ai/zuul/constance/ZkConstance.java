/*
 * Shared strings: the connection name for the route listener and an id key.
 */
package com.ai.zuul.constance;

public class ZkConstance {
    public static final String IPU_ZK_CONNNAME = "config";
    public static final String ROUTE_ID = "id";
}
