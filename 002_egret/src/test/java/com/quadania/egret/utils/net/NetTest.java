package com.quadania.egret.utils.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quadania.egret.constant.CommonConstant;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Network changes and state, memory, reading URLs and traffic speed. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);

    private void connect(Integer type) {
        shadowOf(connectivity).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkChangesAreToldAndNetworkStateIsKnown() {
        List<String> told = new ArrayList<>();
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        receiver.setCallBackNetWork(told::add);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        for (Integer type : new Integer[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, null}) {
            connect(type);
            assertEquals(type != null, NetworkUtil.isNetworkAvailable(context));
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(CommonConstant.NETWORK_STATE_WIFI, CommonConstant.NETWORK_STATE_MOBILE,
                CommonConstant.NETWORK_STATE_NONE), told);
    }

    @Test
    public void memoryIsRoundedUpToGigabytes() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3758096384L;
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(4, SystemUtil.getMemorySize(context));
    }

    @Test
    public void urlsAreReadWithProgress() throws Exception {
        byte[] page = "游戏".repeat(600).getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/page");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? page.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(found ? page : new byte[0]);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            List<Float> progress = new ArrayList<>();
            assertEquals("游戏".repeat(600), SystemUtil.getTextFromURL(base + "/page", progress::add));
            assertTrue(progress.size() > 2 && progress.get(0) < 1f);
            assertEquals(1f, progress.get(progress.size() - 1), 0f);
            assertArrayEquals(page, SystemUtil.getDataFromURL(base + "/page", null));
            assertNull(SystemUtil.getTextFromURL(base + "/missing", null));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void trafficSpeedIsShownPerSecond() {
        long counted = TrafficStatsUtil.getTotalRxBytes(context);
        TrafficStatsUtil.setLastTotalRxBytes(counted - 3 * 1024 * 1024);
        assertEquals("1.50MB/s", TrafficStatsUtil.updateViewData(context, 2000));
        TrafficStatsUtil.setLastTotalRxBytes(counted - 2048);
        assertEquals("2.00KB/s", TrafficStatsUtil.updateViewData(context, 1000));
        assertEquals("0.00KB/s", TrafficStatsUtil.updateViewData(context, 1000));
    }
}
