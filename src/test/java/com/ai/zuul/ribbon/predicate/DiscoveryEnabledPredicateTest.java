/*
 * Checks that DiscoveryEnabledPredicate hands only DiscoveryEnabledServer instances to its
 * subclass's apply(DiscoveryEnabledServer), and answers false for anything else. An anonymous
 * subclass records each server it is asked about and accepts all of them.
 */
package com.ai.zuul.ribbon.predicate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.netflix.loadbalancer.PredicateKey;
import com.netflix.loadbalancer.Server;
import com.netflix.niws.loadbalancer.DiscoveryEnabledServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DiscoveryEnabledPredicateTest {

    private final List<DiscoveryEnabledServer> asked = new ArrayList<>();

    /**
     * Accepts every server it is given, so any false result must come from the base class.
     */
    private final DiscoveryEnabledPredicate predicate = new DiscoveryEnabledPredicate() {
        @Override
        protected boolean apply(DiscoveryEnabledServer server) {
            asked.add(server);
            return true;
        }
    };

    @Test
    void onlyDiscoveryEnabledServersReachTheSubclass() {
        // A null key gives false without reaching the subclass.
        assertFalse(predicate.apply((PredicateKey) null));
        // A plain Server is not discovery-enabled, so it gives false and is never recorded.
        assertFalse(predicate.apply(new PredicateKey(new Server("localhost", 80))));
        assertTrue(asked.isEmpty());
        DiscoveryEnabledServer server = mock(DiscoveryEnabledServer.class);
        // Now the subclass's answer comes through and it is handed the very same instance.
        assertTrue(predicate.apply(new PredicateKey(server)));
        assertSame(server, asked.get(0));
    }
}
