package com.quaretec.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad server (an ad service, not to be had here): a plain HTTP server on this
 * machine's loopback that serves the ad page its caller gives it, or an outer page whose iframe
 * points to that page. Each response sets a cookie, and the server keeps what every request asked
 * for and the cookies it sent back. start() points AdServer at it through the system property
 * quaretec.adserver.url.
 */
public class StandInAdServer {

    private static StandInAdServer sInstance;

    private final HttpServer mServer;
    private final List<String> mRequests = new ArrayList<String>();
    private final List<String> mCookies = new ArrayList<String>();
    private String mPage = "<html><body></body></html>";
    private boolean mInFrame;
    private int mStatus = 200;
    private int mCookieCount;

    private StandInAdServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts the server once and points AdServer at it. */
    public static synchronized StandInAdServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new StandInAdServer();
            System.setProperty("quaretec.adserver.url", sInstance.getUrl() + "/ads");
        }
        return sInstance;
    }

    public String getUrl() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
    }

    /** The ad page to serve; inFrame serves it through an outer page's iframe. */
    public synchronized void serve(String page, boolean inFrame) {
        mPage = page;
        mInFrame = inFrame;
        mStatus = 200;
        mRequests.clear();
        mCookies.clear();
    }

    /** Answers every request with this status and no page. */
    public synchronized void fail(int status) {
        mStatus = status;
    }

    /** The path and query of each request, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(mRequests);
    }

    /** The Cookie header of each request ("" when none was sent), in order. */
    public synchronized List<String> getCookies() {
        return new ArrayList<String>(mCookies);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        mRequests.add(query == null ? path : path + "?" + query);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        mCookies.add(cookie == null ? "" : cookie);
        byte[] body;
        if (mStatus != 200) {
            body = new byte[0];
        } else if (mInFrame && !path.equals("/frame")) {
            body = ("<html><body><iframe src=\"" + getUrl() + "/frame\"></iframe></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            body = mPage.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.getResponseHeaders().add("Set-Cookie", "visit=" + (++mCookieCount) + "; Path=/");
        exchange.sendResponseHeaders(mStatus, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
