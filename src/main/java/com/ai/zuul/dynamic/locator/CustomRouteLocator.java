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
 * Adds ZooKeeper-supplied routes to the configured routes, or removes them from them, on each
 * refresh.
 */
public class CustomRouteLocator extends SimpleRouteLocator implements RefreshableRouteLocator {

    public static final Logger LOGGER = LoggerFactory.getLogger(CustomRouteLocator.class);

    Map<String,Object> routeMap;
    int operType;
    // routes of earlier add and modify events, until a remove takes their path or a modify their id
    Map<String,ZuulProperties.ZuulRoute> dynamicRoutes = new LinkedHashMap<String, ZuulProperties.ZuulRoute>();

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
    protected synchronized Map<String, ZuulProperties.ZuulRoute> locateRoutes() {
        // Each refresh starts again from the configured routes, applies the latest event to the
        // routes of earlier events and puts those on top of them.
        LinkedHashMap<String, ZuulProperties.ZuulRoute> routesMap = new LinkedHashMap<String, ZuulProperties.ZuulRoute>();
        routesMap.putAll(super.locateRoutes());
        // 0 = add, 1 = remove, 2 = modify
        switch (operType){
            case 0:
                dynamicRoutes.putAll(locateRoutesFromMap());
                break;
            case 1:
                // Removal is by path key only; the other fields of the parsed route play no part.
                locateRoutesFromMap().keySet().forEach(key -> {
                    routesMap.remove(key);
                    dynamicRoutes.remove(key);
                });
                break;
            case 2:
                // A modified route may have a new path; the route with its id goes from the old one.
                Map<String,ZuulProperties.ZuulRoute> modifyMap = locateRoutesFromMap();
                modifyMap.values().forEach(route -> dynamicRoutes.values().removeIf(old -> old.getId()!=null && old.getId().equals(route.getId())));
                dynamicRoutes.putAll(modifyMap);
                break;
            default:
                break;
        }
        routesMap.putAll(dynamicRoutes);
        return routesMap;
    }

    private Map<String,ZuulProperties.ZuulRoute> locateRoutesFromMap(){
        Map<String, ZuulProperties.ZuulRoute> newRoutes = new LinkedHashMap<String, ZuulProperties.ZuulRoute>();
        // Returns one entry keyed by the route's path; none with a null or empty map, a route
        // without a path, or a failed populate.
        ZuulProperties.ZuulRoute zuulRoute = new ZuulProperties.ZuulRoute();
        try {
            if(this.routeMap!=null && !this.routeMap.isEmpty()) {
                BeanUtils.populate(zuulRoute, this.routeMap);
            }
        }catch (Exception e){
            LOGGER.error(e.getMessage(),e);
            return newRoutes;
        }
        if(zuulRoute.getPath()!=null) {
            newRoutes.put(zuulRoute.getPath(), zuulRoute);
        }
        return newRoutes;
    }
}
