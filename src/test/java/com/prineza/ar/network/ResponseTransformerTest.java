/*
 * Points ApiLoader at a port with nothing listening. The error passed to the callback must carry
 * CustomException.NETWORK_ERROR and a non-empty display message.
 */
package com.prineza.ar.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.prineza.ar.OnServer;
import com.prineza.ar.bean.CBanner;
import com.prineza.ar.network.excption.ApiException;
import com.prineza.ar.network.excption.CustomException;
import com.prineza.ar.network.loader.ApiLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.net.ServerSocket;
import java.util.List;

/**
 * The envelope through ApiLoader: a failed connection gives a local code (the screens' tests take
 * code 1 and code -1 from the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ResponseTransformerTest extends OnServer {

    /**
     * A test may retarget the app through StandInServer.useBaseUrl. This points it back at the
     * inherited server so later tests in the class reach it.
     */
    @After
    public void backToServer() throws Exception {
        StandInServer.useBaseUrl(server.baseUrl());
    }

    @Test
    public void aRefusedConnectionGivesANetworkError() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and the socket closes when the try ends. Connections
        // to that port are then expected to be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        StandInServer.useBaseUrl("https://localhost:" + closedPort + "/");
        Reply<List<CBanner>> result = new Reply<>();
        new ApiLoader().getBannerList(result);
        result.await();

        ApiException e = (ApiException) result.error;
        assertEquals(CustomException.NETWORK_ERROR, e.getCode());
        assertFalse(e.getDisplayMessage().isEmpty());
    }
}
