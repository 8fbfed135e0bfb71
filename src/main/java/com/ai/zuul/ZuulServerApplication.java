/*
 * Starts the Zuul gateway as a Eureka client and, if ipu.dynamic.route is true, wires ZooKeeper
 * route updates into it. The context is built first so the listener bean, itself only created
 * under that property, can be fetched from it.
 */
package com.ai.zuul;

import com.ai.ipu.zk.ZkClientFactory;
import com.ai.ipu.zk.util.OperType;
import com.ai.zuul.constance.ZkConstance;
import com.ai.zuul.dynamic.listener.DynamicRouteListener;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication
@EnableZuulProxy
@EnableEurekaClient
public class ZuulServerApplication
{
    private static final boolean VERSIONCTL = false;

    private static final boolean PERSISTENT = true;

    private static final String DEFINE_TYPE = "/NETFLIX-ROUTE";

    public static void main(String[] args) {
        startZuulServer(args);
    }

    public static void startZuulServer(String[] args){
        ConfigurableApplicationContext ac= SpringApplication.run(ZuulServerApplication.class, args);
        String bool = ac.getEnvironment().getProperty("ipu.dynamic.route");
        // A missing property yields null here, which the literal's equalsIgnoreCase treats as
        // false.
        if("true".equalsIgnoreCase(bool)){
            // Runs before addListener, which looks up its client from this same factory.
            ZkClientFactory.initUserDefine(DEFINE_TYPE, PERSISTENT, VERSIONCTL);
            DynamicRouteListener dynamicRouteListener = ac.getBean(DynamicRouteListener.class);
            dynamicRouteListener.addListener(ZkConstance.IPU_ZK_CONNNAME, OperType.Define);
        }
    }
}
