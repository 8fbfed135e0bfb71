package com.ai.ipu.zk;

import com.ai.ipu.zk.listener.AbstractEventWatcher;
import com.ai.ipu.zk.util.OperType;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.zookeeper.CreateMode;

/**
 * Stand-in for the maker's com.ai.ipu.zk library: a ZooKeeper connection built on Apache Curator.
 */
public class ICuratorClient {

    private final CuratorFramework client;

    ICuratorClient(CuratorFramework client) {
        this.client = client;
    }

    /**
     * Watches the children of the type's root node (or of path below it), creating the root if
     * it is missing, and hands each child's added, removed or updated event to the watcher.
     */
    public void addPathCacheListener(OperType type, String path, boolean cacheData,
            AbstractEventWatcher<PathChildrenCacheEvent> watcher) throws Exception {
        String root = ZkClientFactory.getRootPath(type);
        if (client.checkExists().forPath(root) == null) {
            client.create().creatingParentsIfNeeded()
                    .withMode(ZkClientFactory.isPersistent(type) ? CreateMode.PERSISTENT : CreateMode.EPHEMERAL)
                    .forPath(root);
        }
        PathChildrenCache cache = new PathChildrenCache(client, path == null ? root : root + "/" + path, cacheData);
        cache.getListenable().addListener((curator, event) -> {
            switch (event.getType()) {
                case CHILD_ADDED:
                    watcher.addListener(event);
                    break;
                case CHILD_REMOVED:
                    watcher.removeListener(event);
                    break;
                case CHILD_UPDATED:
                    watcher.changeListener(event);
                    break;
                default:
                    break;
            }
        });
        cache.start();
    }
}
