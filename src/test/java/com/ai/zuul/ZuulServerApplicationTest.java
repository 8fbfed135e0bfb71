/*
 * Starts the gateway in-process against small local HTTP servers and checks that routes come from
 * configuration and, when dynamic routing is on, from ZooKeeper nodes under /NETFLIX-ROUTE. Each
 * start passes the Started initializer through the context.initializer.classes property, so the
 * test can reach the running context's beans and close() can shut every context down afterwards.
 * Route changes arrive asynchronously, so checks poll through await rather than asserting once.
 */
package com.ai.zuul;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.zuul.dynamic.locator.CustomRouteLocator;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

class ZuulServerApplicationTest {

    /** Records each started context, so that its Zuul filters are unregistered after the test. */
    public static class Started implements ApplicationContextInitializer<ConfigurableApplicationContext> {
        /**
         * Static and shared by every test in the class, which is why close() must clear it;
         * otherwise the last-element lookup could pick a context from an earlier test.
         */
        static final List<ConfigurableApplicationContext> CONTEXTS = new ArrayList<>();

        @Override
        public void initialize(ConfigurableApplicationContext context) {
            CONTEXTS.add(context);
        }
    }

    @AfterEach
    void close() {
        // Closes every context started during the test, so the next test can start the application
        // again in the same JVM.
        Started.CONTEXTS.forEach(ConfigurableApplicationContext::close);
        Started.CONTEXTS.clear();
    }

    @Test
    void zooKeeperNodesAddChangeAndRemoveLiveRoutes() throws Exception {
        Properties zk = new Properties();
        // The "config" entry of zk.properties is the address that the application's ZooKeeper
        // client uses for its connection.
        zk.load(getClass().getResourceAsStream("/zk.properties"));
        HttpServer a = target("A");
        HttpServer b = target("B");
        // Takes the port after the colon, so "localhost:2181" starts the embedded server on 2181,
        // where the application will connect; try-with-resources closes the Curator client before
        // the server.
        try (TestingServer server = new TestingServer(Integer.parseInt(zk.getProperty("config").split(":")[1]));
             CuratorFramework curator = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100))) {
            // Starts the gateway only after the TestingServer is up, so its ZooKeeper client finds
            // a server to connect to.
            int port = start(a, "true");
            curator.start();
            curator.create().forPath("/NETFLIX-ROUTE/demo", route(a));
            // Zuul maps a new path only if no request comes while the event's refresh runs.
            CustomRouteLocator locator = Started.CONTEXTS.get(Started.CONTEXTS.size() - 1).getBean(CustomRouteLocator.class);
            await(() -> String.valueOf(locator.getRoutes().stream().anyMatch(r -> "/demo/**".equals(r.getFullPath()))), "true");
            await(() -> get(port, "/demo/x"), "200 A");
            // Rewriting the node's data is the "change" event and points the same path at server
            // B.
            curator.setData().forPath("/NETFLIX-ROUTE/demo", route(b));
            await(() -> get(port, "/demo/x"), "200 B");
            curator.delete().forPath("/NETFLIX-ROUTE/demo");
            // A deleted node must take the path away, so the proxy answers 404.
            await(() -> get(port, "/demo/x"), "404");
            // The route from properties survives every ZooKeeper event.
            assertEquals("200 A", get(port, "/conf/x"));
        }
    }

    @Test
    void startsWithoutZooKeeperWhenDynamicRoutingIsOff() throws Exception {
        // With dynamic routing off no TestingServer runs, yet the application must still start and
        // serve the configured route.
        assertEquals("200 A", get(start(target("A"), "false"), "/conf/x"));
    }

    private static int start(HttpServer conf, String dynamic) throws Exception {
        int port;
        // Port 0 lets the OS pick a free port; the socket is closed at once so the application can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ZuulServerApplication.main(new String[] {"--context.initializer.classes=" + Started.class.getName(),
                "--server.port=" + port, "--ipu.dynamic.route=" + dynamic, "--eureka.client.enabled=false", "--zuul.routes.conf.path=/conf/**", "--zuul.routes.conf.url=" + url(conf)});
        return port;
    }

    private static HttpServer target(String body) throws Exception {
        // Port 0 picks a free ephemeral port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Uses the string length as the byte count, which matches only for single-byte text
            // such as "A" or "B".
            exchange.sendResponseHeaders(200, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String url(HttpServer server) {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private static byte[] route(HttpServer server) {
        return ("{\"id\":\"demo\",\"path\":\"/demo/**\",\"url\":\"" + url(server) + "\"}").getBytes();
    }

    private static String get(int port, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        int status = connection.getResponseCode();
        // Any status other than 200 returns only the number, e.g. "404", without reading a body.
        if (status != 200) {
            return String.valueOf(status);
        }
        try (InputStream in = connection.getInputStream()) {
            // The "\\A" delimiter makes the whole stream one token, giving e.g. "200 A".
            return status + " " + new Scanner(in).useDelimiter("\\A").next();
        }
    }

    private static void await(Callable<String> actual, String expected) throws Exception {
        // Polls every 50 ms for at most 5 seconds.
        long deadline = System.currentTimeMillis() + 5000;
        while (!expected.equals(actual.call()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // Calls once more after the loop, so a timeout fails with the last value actually seen.
        assertEquals(expected, actual.call());
    }
}
