/*
 * Registers the custom route locator as the routeLocator bean, only when ipu.dynamic.route is
 * true, so the ZooKeeper watcher has a locator to update. It is built from the configured Zuul
 * properties, which supply the static routes that each locate starts from.
 */
package com.ai.zuul.dynamic.config;

import com.ai.zuul.dynamic.locator.CustomRouteLocator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.netflix.zuul.filters.ZuulProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "ipu.dynamic",name = "route",havingValue = "true")
public class CustomZuulConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomZuulConfig.class);

    @Autowired
    ZuulProperties zuulProperties;

    @Bean
    public CustomRouteLocator routeLocator() {
        LOGGER.info("执行了 routeLocator");
        return new CustomRouteLocator(null,zuulProperties);
    }

}
