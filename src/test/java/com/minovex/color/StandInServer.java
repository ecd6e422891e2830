package com.minovex.color;

import java.io.File;

import server.PeaceServer;

/**
 * Starts the stand-in of the app's server (stubs/server) on a free port of this machine and points the app at it
 * through the peace.server setting. Call from @BeforeClass, before the app is created, so that App.onCreate's
 * requests reach it too.
 */
public final class StandInServer {
    private StandInServer() {
    }

    public static PeaceServer start() {
        PeaceServer server = PeaceServer.start(0, new File("stubs/server/content"));
        System.setProperty("peace.server", server.baseUrl());
        return server;
    }

    public static void stop(PeaceServer server) {
        System.clearProperty("peace.server");
        server.stop();
    }
}
