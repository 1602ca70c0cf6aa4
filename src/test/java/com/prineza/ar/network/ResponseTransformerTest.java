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
 * The envelope through ApiLoader against the stand-in server: code 1 gives the data, code -1 the
 * server's message, and a failed connection a local code.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ResponseTransformerTest extends OnServer {

    @After
    public void backToServer() throws Exception {
        StandInServer.useBaseUrl(server.baseUrl());
    }

    @Test
    public void codeOneHandsTheDataToOnNext() throws Exception {
        Reply<List<CBanner>> result = new Reply<>();
        new ApiLoader().getBannerList(result);
        result.await();

        assertEquals(1, result.value.get(0).getSlideType());
        assertFalse(result.value.get(0).getImgUrl().isEmpty());
    }

    @Test
    public void codeMinusOneGivesTheServerMessage() throws Exception {
        Reply<List<Boolean>> result = new Reply<>();
        new ApiLoader().getRegisterVerCode(result, "12345");
        result.await();

        ApiException e = (ApiException) result.error;
        assertEquals(-1, e.getCode());
        assertEquals("invalid phone number", e.getDisplayMessage());
    }

    @Test
    public void aRefusedConnectionGivesANetworkError() throws Exception {
        int closedPort;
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
