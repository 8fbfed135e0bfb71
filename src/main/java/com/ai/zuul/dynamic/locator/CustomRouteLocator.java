package com.ai.zuul.dynamic.locator;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.netflix.zuul.filters.RefreshableRouteLocator;
import org.springframework.cloud.netflix.zuul.filters.SimpleRouteLocator;
import org.springframework.cloud.netflix.zuul.filters.ZuulProperties;

/**
 * Adds one ZooKeeper-supplied route to the configured routes, or removes it from them, on each
 * refresh.
 */
public class CustomRouteLocator extends SimpleRouteLocator implements RefreshableRouteLocator {

    public static final Logger LOGGER = LoggerFactory.getLogger(CustomRouteLocator.class);

    Map<String,Object> routeMap;
    int operType;

    /**
     * Holds only the latest event; any earlier route and type are overwritten.
     */
    public void setRouteMap(Map<String,Object> map,int operType){
        this.operType = operType;
        routeMap = map;
    }

    public CustomRouteLocator(String servletPath, ZuulProperties properties){
        super(servletPath, properties);
    }

    @Override
    public void refresh() {
        doRefresh();
    }

    @Override
    protected Map<String, ZuulProperties.ZuulRoute> locateRoutes() {
        // Each refresh starts again from the configured routes, so only the latest event's route
        // is applied on top of them.
        LinkedHashMap<String, ZuulProperties.ZuulRoute> routesMap = new LinkedHashMap<String, ZuulProperties.ZuulRoute>();
        routesMap.putAll(super.locateRoutes());
        // 0 = add, 1 = remove, 2 = modify
        switch (operType){
            case 0:
                routesMap.putAll(locateRoutesFromMap());
                break;
            case 1:
                // Removal is by path key only; the other fields of the parsed route play no part.
                Map<String,ZuulProperties.ZuulRoute> deleteMap = locateRoutesFromMap();
                deleteMap.keySet().forEach(key -> {
                    ZuulProperties.ZuulRoute route = routesMap.remove(key);
                });
                break;
            case 2:
                routesMap.putAll(locateRoutesFromMap());
                break;
            default:
                break;
        }
        return routesMap;
    }

    private Map<String,ZuulProperties.ZuulRoute> locateRoutesFromMap(){
        Map<String, ZuulProperties.ZuulRoute> newRoutes = new LinkedHashMap<String, ZuulProperties.ZuulRoute>();
        // Returns exactly one entry keyed by the route's path; with a null or empty map, or a
        // failed populate, the key may be null.
        ZuulProperties.ZuulRoute zuulRoute = new ZuulProperties.ZuulRoute();
        try {
            if(this.routeMap!=null && !this.routeMap.isEmpty()) {
                BeanUtils.populate(zuulRoute, this.routeMap);
            }
        }catch (Exception e){
            LOGGER.error(e.getMessage(),e);
        }
        newRoutes.put(zuulRoute.getPath(), zuulRoute);
        return newRoutes;
    }
}
