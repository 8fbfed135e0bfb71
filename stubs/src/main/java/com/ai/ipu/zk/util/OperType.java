package com.ai.ipu.zk.util;

/**
 * Stand-in for the maker's com.ai.ipu.zk library: the ZooKeeper node types.
 */
public enum OperType {
    /** User-defined nodes, rooted where ZkClientFactory.initUserDefine says. */
    Define
}
