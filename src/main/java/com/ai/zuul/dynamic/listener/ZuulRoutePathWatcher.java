/*
 * Turns ZooKeeper child-node events into route updates. Each handler parses the node's data as a
 * JSON object and hands the map and an operation code to the shared locator. It then publishes a
 * RoutesRefreshedEvent with the locator as its source. The locator keeps only the latest map and
 * code, so setRouteMap must come before the event.
 */
package com.ai.zuul.dynamic.listener;

import com.ai.ipu.zk.listener.AbstractEventWatcher;
import com.ai.zuul.dynamic.locator.CustomRouteLocator;
import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.netflix.zuul.RoutesRefreshedEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(prefix = "ipu.dynamic",name = "route",havingValue = "true")
public class ZuulRoutePathWatcher extends AbstractEventWatcher<PathChildrenCacheEvent> {

    private static final Logger LOG = LoggerFactory.getLogger(ZuulRoutePathWatcher.class);

    @Autowired
    ApplicationEventPublisher publisher;

    @Autowired
    CustomRouteLocator routeLocator;

    // operation types passed to the locator: 0 = add, 1 = remove, 2 = modify
    @Override
    public void addListener(PathChildrenCacheEvent pathChildrenCacheEvent) {
        // Events without node data carry no route, so nothing is changed or published.
        if(pathChildrenCacheEvent.getData()==null){
            return;
        }
        LOG.debug("add:path=["+pathChildrenCacheEvent.getData().getPath()+"],value=["+new String(pathChildrenCacheEvent.getData().getData())+"]");
        // The bytes are decoded with the platform's default charset; data that is not a JSON
        // object fails this cast.
        Map<String,Object> properties = (Map<String, Object>) JSON.parse(new String(pathChildrenCacheEvent.getData().getData()));
        routeLocator.setRouteMap(properties,0);
        publisher.publishEvent(new RoutesRefreshedEvent(routeLocator));
    }

    @Override
    public void removeListener(PathChildrenCacheEvent pathChildrenCacheEvent) {
        if(pathChildrenCacheEvent.getData()==null){
            return;
        }
        LOG.debug("remove:path=["+pathChildrenCacheEvent.getData().getPath()+"],value=["+new String(pathChildrenCacheEvent.getData().getData())+"]");
        Map<String,Object> properties = (Map<String, Object>) JSON.parse(new String(pathChildrenCacheEvent.getData().getData()));
        // Removal goes by the path inside this event's data; a map without a path removes nothing.
        routeLocator.setRouteMap(properties,1);
        publisher.publishEvent(new RoutesRefreshedEvent(routeLocator));
    }

    @Override
    public void changeListener(PathChildrenCacheEvent pathChildrenCacheEvent) {
        if(pathChildrenCacheEvent.getData()==null){
            return;
        }
        LOG.debug("modify:path=["+pathChildrenCacheEvent.getData().getPath()+"],value=["+new String(pathChildrenCacheEvent.getData().getData())+"]");
        Map<String,Object> properties = (Map<String, Object>) JSON.parse(new String(pathChildrenCacheEvent.getData().getData()));
        // A modify first drops any earlier dynamic route with the same id, then stores this one
        // under its path.
        routeLocator.setRouteMap(properties,2);
        publisher.publishEvent(new RoutesRefreshedEvent(routeLocator));

    }
}
