/*
 * Checks that HttpService's GET helper returns the response body while the server serves it, and
 * returns null once the server is switched to answer with status 404.
 */
package com.quaretec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quaretec.services.http.HttpService;

import org.junit.Test;

public class HttpServiceTest {

    @Test
    public void getReturnsTheBodyAndNullForAnErrorStatus() throws Exception {
        StandInAdServer server = StandInAdServer.start();
        server.serve("plain body", false);
        assertEquals("plain body", HttpService.excecuteHttpGetString(server.getUrl() + "/any"));

        server.fail(404);
        assertNull(HttpService.excecuteHttpGetString(server.getUrl() + "/any"));
    }
}
