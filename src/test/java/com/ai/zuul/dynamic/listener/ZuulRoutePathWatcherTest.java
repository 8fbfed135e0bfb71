/*
 * Checks that the route watcher ignores an event whose data is null in all three callbacks: it
 * neither changes the route locator nor publishes anything.
 */
package com.ai.zuul.dynamic.listener;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;

import com.ai.zuul.dynamic.locator.CustomRouteLocator;

import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationEventPublisher;

class ZuulRoutePathWatcherTest {

    @Test
    void eventWithoutNodeDataChangesAndPublishesNothing() {
        ZuulRoutePathWatcher watcher = new ZuulRoutePathWatcher();
        watcher.publisher = mock(ApplicationEventPublisher.class);
        watcher.routeLocator = mock(CustomRouteLocator.class);
        // The null second argument is the child data, so the event carries no node path or
        // content.
        PathChildrenCacheEvent event = new PathChildrenCacheEvent(PathChildrenCacheEvent.Type.CHILD_ADDED, null);
        watcher.addListener(event);
        watcher.removeListener(event);
        watcher.changeListener(event);
        // Both mocks must be untouched, so not even a refresh or a publish happens.
        verifyNoInteractions(watcher.publisher, watcher.routeLocator);
    }
}
