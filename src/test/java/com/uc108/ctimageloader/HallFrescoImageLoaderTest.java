/*
 * Each test drives the static HallFrescoImageLoader against a loopback HTTP server started in
 * setUp. It reads two shared lists: requests, the raw paths the server saw, and told, the
 * callbacks in arrival order. Loads finish on other threads and post to the main looper, so
 * awaitTold polls while idling that looper, then clears told so each wait sees only newer events.
 * tearDown resets the static listeners so callbacks do not leak into the next test.
 */
package com.uc108.ctimageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.uc108.ctimageloader.example.ExampleActivity;
import com.uc108.ctimageloader.listener.CtControllerListener;
import com.uc108.ctimageloader.model.CtImageSize;
import com.uc108.ctimageloader.view.CtSimpleDraweView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Loads through HallFrescoImageLoader into the example's view, from a loopback server whose paths
 * hold the CDN host name, so each rewritten URL shows in the requests it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class HallFrescoImageLoaderTest {
    /**
     * Synchronized because the server thread adds to it while the test thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> told = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String cdn;
    private byte[] png;
    private byte[] gif;
    private CtSimpleDraweView view;

    @Before
    public void setUp() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 6x4 RGB PNG, which is why every size callback is expected to report 6x4.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        // Read relative to the working directory, so tests must run from the module root; the same
        // GIF is also the raw resource that setGifRes loads.
        gif = Files.readAllBytes(new File("src/test/res/raw/two_frames.gif").toPath());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getRawPath();
                requests.add(path);
                byte[] body = path.contains(".gif") ? gif : png;
                exchange.sendResponseHeaders(200, body.length);
                OutputStream responseBody = exchange.getResponseBody();
                responseBody.write(body);
                responseBody.close();
            }
        });
        server.start();
        cdn = "http://127.0.0.1:" + server.getAddress().getPort() + "/images.hallcdn.example/";
        // Started without the image extra, the activity returns early with finished set and
        // nothing loading, leaving a bare view for the tests.
        view = Robolectric.buildActivity(ExampleActivity.class).setup().get().findViewById(com.uc108.ctimageloader.example.R.id.image);
        // Adds loaded for every load that reports through the state listener; tests wait on it
        // when they pass no listener of their own.
        HallFrescoImageLoader.setStateListener(new HallFrescoImageLoader.StateListener() {
            @Override
            public void onLoadFinished() {
                told.add("loaded");
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        HallFrescoImageLoader.setStateListener(null);
        HallFrescoImageLoader.removeAnimatorListener();
    }

    private final CtControllerListener sizeListener = new CtControllerListener() {
        @Override
        public void onSubmit(String id, Object callerContext) {
        }

        @Override
        public void onFinalImageSet(String id, CtImageSize imageInfo, Animatable anim) {
            told.add("size " + imageInfo.getWidth() + "x" + imageInfo.getHeight());
        }

        @Override
        public void onIntermediateImageSet(String id, CtImageSize imageInfo) {
        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
        }

        @Override
        public void onRelease(String id) {
        }
    };

    private final HallFrescoImageLoader.AnimatorListerer animatorListener = new HallFrescoImageLoader.AnimatorListerer() {
        @Override
        public void onAnimStart() {
            told.add("start");
        }

        @Override
        public void onAnimStop() {
            told.add("stop");
        }
    };

    @Test
    public void loadsTellTheCallerTheSizeAndTheStateListener() throws Exception {
        HallFrescoImageLoader.loadImage(view, cdn + "a.png", sizeListener);
        awaitTold("size 6x4");
        HallFrescoImageLoader.loadImage(view, cdn + "b.png");
        awaitTold("loaded");
        HallFrescoImageLoader.loadAvatar(view, cdn + "c.png", sizeListener);
        awaitTold("size 6x4");
        HallFrescoImageLoader.loadImageForMenu(view, cdn + "d.png", sizeListener);
        awaitTold("size 6x4");
    }

    @Test
    public void cdnUrlsTakeFullQualityOnWifiOrFromDiskCache() throws Exception {
        HallFrescoImageLoader.loadImage(view, cdn + "a.png");
        awaitTold("loaded");
        // Off Wi-Fi, a plain CDN name gets @50q.webp appended, and a name that already has an @
        // part gets _50q.webp instead.
        assertEquals("a.png@50q.webp", lastRequest());
        HallFrescoImageLoader.loadImage(view, cdn + "b.png@x");
        awaitTold("loaded");
        assertEquals("b.png@x_50q.webp", lastRequest());
        HallFrescoImageLoader.loadImage(view, cdn + "c.png", false);
        awaitTold("loaded");
        // With false as the extra argument, the URL is requested exactly as given.
        assertEquals("c.png", lastRequest());

        setWifi(true);
        HallFrescoImageLoader.loadImage(view, cdn + "d.png");
        awaitTold("loaded");
        // On Wi-Fi the suffix carries no quality setting.
        assertEquals("d.png@.webp", lastRequest());
        setWifi(false);
        HallFrescoImageLoader.loadImage(view, cdn + "d.png", true);
        awaitTold("loaded");
        // Still four requests: the last load, off Wi-Fi with true, reached no server, so its image
        // came from cache.
        assertEquals(4, requests.size());
    }

    @Test
    public void smallAvatarsTakeTheScaledVariant() throws Exception {
        HallFrescoImageLoader.displaySmallAvatar(view, cdn + "a.png");
        awaitTold("loaded");
        // Small avatars off Wi-Fi get both quality and scale, @50q_50p.webp; on Wi-Fi, a name with
        // an existing @ part gets only _50p.webp.
        assertEquals("a.png@50q_50p.webp", lastRequest());
        setWifi(true);
        HallFrescoImageLoader.displaySmallAvatar(view, cdn + "b.png@x");
        awaitTold("loaded");
        assertEquals("b.png@x_50p.webp", lastRequest());
    }

    @Test
    public void localFileComesBeforeTheUrl() throws Exception {
        File file = File.createTempFile("avatar", ".png");
        Files.write(file.toPath(), png);
        HallFrescoImageLoader.displaySmallAvatar(view, file.getPath(), cdn + "a.png");
        awaitTold("loaded");
        // An existing local file is shown without touching the server.
        assertTrue(requests.isEmpty());
        HallFrescoImageLoader.loadImage(view, file.getPath() + ".missing", cdn + "b.png");
        awaitTold("loaded");
        // A missing file falls back to the URL, which is rewritten like any other CDN load off
        // Wi-Fi.
        assertEquals("b.png@50q.webp", lastRequest());
    }

    @Test
    public void loadGifPlaysFor1200MsUntilTheListenerIsRemoved() throws Exception {
        HallFrescoImageLoader.loadGif(view, cdn + "a.gif", animatorListener);
        awaitTold("start");
        // awaitTold cleared start, so after 1199 ms of looper time told must lack stop. One more
        // millisecond brings exactly stop: the animator stop fires 1200 ms after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1199));
        assertFalse(told.contains("stop"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Collections.singletonList("stop"), told);

        HallFrescoImageLoader.loadGif(view, cdn + "b.gif", animatorListener);
        // Removing the listener right after loadGif means neither start nor stop arrives, even
        // past 1200 ms, though the state listener still reports loaded.
        HallFrescoImageLoader.removeAnimatorListener();
        awaitTold("loaded");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(told.isEmpty());
    }

    @Test
    public void loadGifAutoAndSetGifResPlayTheirAnimation() throws Exception {
        HallFrescoImageLoader.loadGifAuto(view, cdn + "a.gif");
        awaitAnimationRunning();
        // Auto-playing GIFs run without notifying any listener: told is still empty once the
        // animation runs.
        assertTrue(told.isEmpty());
        HallFrescoImageLoader.setGifRes(view, com.uc108.ctimageloader.example.R.raw.two_frames);
        awaitAnimationRunning();
        assertEquals(1, requests.size());
    }

    private void awaitAnimationRunning() throws Exception {
        // The controller is captured once before waiting; the cast exposes getAnimatable, and the
        // condition tolerates null while loading is under way.
        final AbstractDraweeController controller = (AbstractDraweeController) view.getController();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.getAnimatable() != null && controller.getAnimatable().isRunning();
            }
        });
    }

    @Test
    public void prefetchFillsTheDiskCache() throws Exception {
        final String url = cdn + "a.png";
        // The URL has not been loaded yet, so it must be absent until the prefetch.
        assertFalse(HallFrescoImageLoader.isCacheInDisk(url));
        HallFrescoImageLoader.prefetchImage(url);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HallFrescoImageLoader.isCacheInDisk(url);
            }
        });
    }

    @Test
    public void viewTaggedWithTheUriIsNotLoadedAgain() {
        view.setTag(cdn + "a.png");
        HallFrescoImageLoader.loadImage(view, cdn + "a.png", sizeListener);
        // A tag equal to the URI makes the loader skip the view, so the fresh view keeps its null
        // controller; a different URI loads as usual.
        assertNull(view.getController());
        HallFrescoImageLoader.loadImage(view, cdn + "b.png", sizeListener);
        assertNotNull(view.getController());
    }

    private void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // Checks the condition, fails after 10 s, sleeps 10 ms for background work, then idles the
        // main looper so posted callbacks run before the next check.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void awaitTold(final String event) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return told.contains(event);
            }
        });
        // Clearing after a match also drops any events that arrived alongside the awaited one.
        told.clear();
    }

    private void setWifi(boolean wifi) {
        ConnectivityManager connectivityManager = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Creates a connected network of type Wi-Fi or mobile; this decides which CDN suffix the
        // tests expect.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String lastRequest() {
        return requests.get(requests.size() - 1).replace("/images.hallcdn.example/", "");
    }
}
