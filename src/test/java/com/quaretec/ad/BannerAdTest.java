/*
 * Robolectric tests of BannerAd against a StandInAdServer started fresh before each test, which
 * records request paths and cookies. Each test sets the HTML to serve, builds a banner in code or
 * from a layout, then polls with Waiter.until until data has loaded or enough requests have
 * arrived. Assertions read the HTML last loaded into the banner's WebView shadow and the server's
 * request and cookie lists.
 */
package com.quaretec.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;


import com.quaretec.common.Utility;
import com.quaretec.services.StandInAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    private StandInAdServer server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        server = StandInAdServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * shadowOf(ad) yields a ShadowWebView, so this is the data last passed to loadData, or null
     * before any load. That lets polling wait on it.
     */
    private static String loaded(BannerAd ad) {
        ShadowWebView.LoadData data = shadowOf(ad).getLastLoadData();
        return data == null ? null : data.data;
    }

    @Test
    public void bannerFetchesItsAdWithDeviceParametersAndZeroBodyMargin() throws Exception {
        // The flag is false here. The iframe test passes true and then expects a request for
        // /frame.
        server.serve("<html><body style=\"color:red;\"><p>Buy</p></body></html>", false);
        BannerAd ad = new BannerAd(context, "pub7", AdSize.BANNER);
        // Waits for two requests as well as the load, because the cookie checks below read the
        // second request's cookie.
        Waiter.until(() -> loaded(ad) != null && server.getRequests().size() >= 2);

        // The body's own style keeps its rule and gains margin:0px after a semicolon. The message
        // argument prints the loaded HTML on failure.
        assertTrue(loaded(ad), loaded(ad).contains("style=\"color:red;margin:0px;\""));
        assertTrue(loaded(ad).contains("<p>Buy</p>"));
        // the next fetch sends the cookie the server set
        assertEquals("", server.getCookies().get(0));
        // The first fetch sent an empty cookie, and this checks only the cookie's name, since the
        // server chooses its value.
        assertTrue(server.getCookies().get(1), server.getCookies().get(1).startsWith("visit="));
    }

    @Test
    public void bannerFromLayoutFollowsTheIframe() throws Exception {
        server.serve("<html><body><b>framed ad</b></body></html>", true);
        // Looks up the test layout by name at run time. A missing resource gives 0, and inflate
        // then fails.
        int layout = context.getResources().getIdentifier("test_banner_ad", "layout", context.getPackageName());
        BannerAd ad = (BannerAd) LayoutInflater.from(context).inflate(layout, null);
        Waiter.until(() -> loaded(ad) != null);

        // Size and publisher come only from the layout's attributes, so the first request's path
        // must carry pub9.
        assertEquals(AdSize.BANNER_SQUARE, ad.getAdSize());
        assertTrue(server.getRequests().get(0).startsWith("/ads/pub9/1@x24?"));
        assertTrue(server.getRequests().contains("/frame"));
        assertTrue(loaded(ad), loaded(ad).contains("<b>framed ad</b>"));
        assertTrue(loaded(ad).contains("style=\"margin:0px;\""));
        // measure(0, 0) is UNSPECIFIED on both axes, so the height is the banner's own: 200 dp in
        // pixels for the square size.
        ad.measure(0, 0);
        assertEquals(Utility.dpiToPixels(context, 200), ad.getMeasuredHeight());

        // An empty attribute set names no size.
        BannerAd sizeless = new BannerAd(context, Robolectric.buildAttributeSet().build());
        sizeless.measure(0, 0);
        assertEquals("a layout without a size gives an empty banner", 0, sizeless.getMeasuredHeight());
    }

    @Test
    public void refreshFollowsTheFrequencyAndStopsWhilePaused() throws Exception {
        server.serve("<html><body>ad</body></html>", false);
        BannerAd ad = new BannerAd(context, "pub7", AdSize.BANNER2);
        ad.setAdFrequency(60000);
        Waiter.until(() -> server.getRequests().size() >= 2);
        // Lets requests sent from other threads arrive before the baseline count is taken.
        Thread.sleep(200);
        int fetched = server.getRequests().size();

        ad.onPause();
        // Runs main-looper tasks due within three minutes of fake time. A paused banner must post
        // no fetch in that span, so the count stays at the baseline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Thread.sleep(200);
        assertEquals(fetched, server.getRequests().size());

        ad.onResume();
        // Resuming must restart fetching, so at least one new request arrives.
        Waiter.until(() -> server.getRequests().size() > fetched);
        ad.refreshAd();
        // refreshAd forces one request beyond the one that resume caused.
        Waiter.until(() -> server.getRequests().size() > fetched + 1);
    }
}
