package com.minovex.color;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import server.PeaceServer;

/**
 * Starts the stand-in of the app's server (stubs/server) on a free port of this machine and points the app at it
 * through the peace.server setting. Call from @BeforeClass, before the app is created, so that App.onCreate's
 * requests reach it too.
 */
public final class StandInServer {
    private static HttpServer answering;
    private static String standIn;

    private StandInServer() {
    }

    public static PeaceServer start() {
        PeaceServer server = PeaceServer.start(0, new File("stubs/server/content"));
        System.setProperty("peace.server", server.baseUrl());
        return server;
    }

    /**
     * Points the app at a server of this machine that answers every request with a success whose data is the given
     * JSON ("null" for none), for answers the stand-in never gives. A second call replaces the first.
     */
    public static void answering(String data) throws IOException {
        if (answering == null) {
            standIn = System.getProperty("peace.server");
        } else {
            answering.stop(0);
        }
        byte[] body = ("{\"status\":{\"code\":0,\"message\":\"ok\"},\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answering.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        answering.start();
        System.setProperty("peace.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + answering.getAddress().getPort());
    }

    /** Stops the server that answering started, if any, and points the app back at the stand-in. Call from @After. */
    public static void stopAnswering() {
        if (answering != null) {
            answering.stop(0);
            answering = null;
            System.setProperty("peace.server", standIn);
        }
    }

    public static void stop(PeaceServer server) {
        System.clearProperty("peace.server");
        server.stop();
    }
}
