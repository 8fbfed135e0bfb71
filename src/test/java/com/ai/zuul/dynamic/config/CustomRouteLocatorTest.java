package com.ai.zuul.dynamic.config;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ai.zuul.dynamic.locator.CustomRouteLocator;
import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.Test;
import org.springframework.cloud.netflix.zuul.filters.ZuulProperties;

class CustomRouteLocatorTest {

    private final CustomRouteLocator locator = locator();

    private static CustomRouteLocator locator() {
        CustomZuulConfig config = new CustomZuulConfig();
        config.zuulProperties = new ZuulProperties();
        config.zuulProperties.getRoutes().put("conf",
                new ZuulProperties.ZuulRoute("conf", "/conf/**", null, "http://localhost:1", true, null, null));
        return config.routeLocator();
    }

    private void event(String id, String path, int operType) {
        // The tests use operation codes 0 to add, 1 to remove and 2 to modify; every route points
        // at the same URL.
        locator.setRouteMap(JSON.parseObject("{'id':'" + id + "','path':'" + path + "','url':'http://localhost:2'}"), operType);
        // The event only becomes visible for matching after refresh.
        locator.refresh();
    }

    @Test
    void addedRouteStandsBesideConfiguredOne() {
        assertNull(locator.getMatchingRoute("/a/x"));
        event("a", "/a/**", 0);
        assertNotNull(locator.getMatchingRoute("/a/x"));
        assertNotNull(locator.getMatchingRoute("/conf/x"));
    }

    @Test
    void removeTakesAwayOnlyTheRouteWithItsPath() {
        event("other", "/other/**", 1);
        assertNotNull(locator.getMatchingRoute("/conf/x"));
        event("conf", "/conf/**", 1);
        assertNull(locator.getMatchingRoute("/conf/x"));
    }

    @Test
    void routesOfEarlierEventsStandAndModifyMovesOne() {
        event("a", "/a/**", 0);
        event("b", "/b/**", 0);
        event("a", "/c/**", 2);
        assertNull(locator.getMatchingRoute("/a/x"));
        assertNotNull(locator.getMatchingRoute("/b/x"));
        assertNotNull(locator.getMatchingRoute("/c/x"));
    }
}
