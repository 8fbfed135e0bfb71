package com.ai.ipu.zk;

import com.ai.ipu.zk.util.OperType;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

/**
 * Stand-in for the maker's com.ai.ipu.zk library: one started Curator client per connection
 * name, at the address that the classpath file zk.properties gives under that name.
 */
public class ZkClientFactory {

    private static final Map<OperType, String> ROOT_PATHS = new EnumMap<>(OperType.class);

    private static final Map<OperType, Boolean> PERSISTENT = new EnumMap<>(OperType.class);

    private static final Map<String, ICuratorClient> CLIENTS = new HashMap<>();

    /** Records where user-defined nodes live and how their root is made; keeps no node versions. */
    public static synchronized void initUserDefine(String rootPath, boolean persistent, boolean versionCtl) {
        ROOT_PATHS.put(OperType.Define, rootPath);
        PERSISTENT.put(OperType.Define, persistent);
    }

    static synchronized String getRootPath(OperType type) {
        return ROOT_PATHS.get(type);
    }

    static synchronized boolean isPersistent(OperType type) {
        return PERSISTENT.get(type);
    }

    public static synchronized ICuratorClient getZkClient(String connName) throws Exception {
        ICuratorClient zkClient = CLIENTS.get(connName);
        if (zkClient == null) {
            Properties properties = new Properties();
            try (InputStream in = ZkClientFactory.class.getResourceAsStream("/zk.properties")) {
                if (in != null) {
                    properties.load(in);
                }
            }
            String address = properties.getProperty(connName);
            if (address == null) {
                throw new IllegalArgumentException("No ZooKeeper address for connection " + connName + " in zk.properties");
            }
            CuratorFramework client = CuratorFrameworkFactory.newClient(address, new ExponentialBackoffRetry(1000, 3));
            client.start();
            zkClient = new ICuratorClient(client);
            CLIENTS.put(connName, zkClient);
        }
        return zkClient;
    }
}
