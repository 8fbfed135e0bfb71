/*
 * Attaches the route watcher to the ZooKeeper client named by the caller, so node events reach the
 * gateway's route locator. Spring builds it despite the private constructor and injects the
 * watcher.
 */
package com.ai.zuul.dynamic.listener;

import com.ai.ipu.zk.ICuratorClient;
import com.ai.ipu.zk.ZkClientFactory;
import com.ai.ipu.zk.util.OperType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(prefix = "ipu.dynamic",name = "route",havingValue = "true")
public class DynamicRouteListener {

    private static final Logger LOG = LoggerFactory.getLogger(DynamicRouteListener.class);

    @Autowired
    ZuulRoutePathWatcher zuulRoutePathWatcher;

    private DynamicRouteListener(){
    }

    /*<pre>
    * 方法功能:添加路由自定义节点监听
    * 参数:@param zkConnName zk的连接名称
    * 参数:@param type 监听节点的类型
    * 返回值类型:void
    *</pre>
    */
    public void addListener(String zkConnName, OperType type){
        try {
            // The client comes from the factory initialized at startup; the cast assumes it is a
            // Curator-based client.
            ICuratorClient myClient = (ICuratorClient) ZkClientFactory.getZkClient(zkConnName);
            myClient.addPathCacheListener(type,null,true,zuulRoutePathWatcher);

        }catch (Exception e){
            // The cause is logged here because the rethrown exception carries only its message.
            LOG.error("Exception:", e);
            throw new RuntimeException(e.getMessage());
        }
    }


}
