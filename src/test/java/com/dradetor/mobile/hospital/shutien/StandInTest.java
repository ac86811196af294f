package com.dradetor.mobile.hospital.shutien;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.HospitalServer;

/**
 * Runs the stand-in server for the tests of a class and points the app at it.
 */
public abstract class StandInTest {
    protected static HospitalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HospitalServer.start();
        System.setProperty("hospital.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("hospital.server");
        server.stop();
    }
}
