/*
 * Lets subclasses filter only discovery-enabled servers: null keys and other server types are
 * rejected before the abstract check runs.
 */
package com.ai.zuul.ribbon.predicate;

import com.netflix.loadbalancer.AbstractServerPredicate;
import com.netflix.loadbalancer.PredicateKey;
import com.netflix.niws.loadbalancer.DiscoveryEnabledServer;

import javax.annotation.Nullable;

public abstract class DiscoveryEnabledPredicate extends AbstractServerPredicate {

    @Override
    public boolean apply(@Nullable PredicateKey predicateKey) {
        return predicateKey != null
                && predicateKey.getServer() instanceof DiscoveryEnabledServer
                && apply((DiscoveryEnabledServer) predicateKey.getServer());
    }

    /**
     * Subclasses decide on a server already known to be non-null and discovery-enabled.
     */
    protected abstract boolean apply(DiscoveryEnabledServer discoveryEnabledServer);
}
