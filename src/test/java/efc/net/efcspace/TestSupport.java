package efc.net.efcspace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.LoginModel;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.server.ApiServer;
import okhttp3.Call;

/** Starts the server stand-in once, points the app at it, and waits for the main looper. */
public final class TestSupport {
    private static ApiServer server;

    private TestSupport() {
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            server = new ApiServer(0).start();
        }
        System.setProperty("efc.api", server.getBaseUrl());
        return server;
    }

    /** A freshly seeded server for each test, for jobs that change the seed data. */
    public static class OwnServer extends ExternalResource {
        public ApiServer server;

        @Override
        protected void before() {
            server = new ApiServer(0).start();
            System.setProperty("efc.api", server.getBaseUrl());
        }

        @Override
        protected void after() {
            server.stop();
            System.clearProperty("efc.api");
        }
    }

    /**
     * Logs the seed user (tester / abc123) in through the app's LoginModel, on the server the app
     * points at, and keeps the session as LoginActivity does.
     */
    public static String login() {
        if (System.getProperty("efc.api") == null) {
            server();
        }
        final android.content.Context context = RuntimeEnvironment.getApplication();
        final String[] code = new String[1];
        LoginModel.loginByAccount(context, "tester", "abc123", new SendYzmCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                throw new AssertionError(e);
            }

            @Override
            public void onResponse(Result<String> response, int id) {
                code[0] = response.data;
                SharedPreferencesUtils.saveUserCode(context, response.data);
            }
        });
        idleUntil(() -> code[0] != null);
        return code[0];
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that the app asked for last, or returns null when it asked for none. */
    public static Activity startNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** What the page at url answers, fetched as a browser would. */
    public static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /** The texts of the shown TextViews (buttons included) under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Points the app at a server that answers every request with this JSON, for the answers the server
     * stand-in never gives (a success without data, a failure status); close() points it back.
     */
    public static AutoCloseable answering(String json) {
        return answering(uri -> json);
    }

    /** The same, answering each request with the JSON that reply makes of its path and query. */
    public static AutoCloseable answering(Function<URI, String> reply) {
        final String api = System.getProperty("efc.api");
        try {
            final HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            final ExecutorService threads = Executors.newCachedThreadPool();
            fake.setExecutor(threads);
            fake.createContext("/", exchange -> {
                byte[] body = reply.apply(exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            fake.start();
            System.setProperty("efc.api", "http://127.0.0.1:" + fake.getAddress().getPort());
            return () -> {
                fake.stop(0);
                threads.shutdownNow();
                System.setProperty("efc.api", api);
            };
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends one request through the app's model and waits for its success. */
    public static void send(Consumer<SendYzmCallback> request) {
        boolean[] done = new boolean[1];
        request.accept(new SendYzmCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                throw new AssertionError(e);
            }

            @Override
            public void onResponse(Result<String> response, int id) {
                Assert.assertEquals(response.codeMsg, 0, response.status);
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
    }

    /** A pull down from the top of the list, released past the refresh distance. */
    public static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 310; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, 310, 0));
    }

    /**
     * Loads the list's pages to its end, the first load-more failing (efc.api points at a closed port
     * for it) and then asked for again. Each page must be announced as inserted after the rows before
     * it. Returns the data rows (the list adds one footer row).
     */
    public static int loadAllFailingOnce(XRecyclerView list) {
        final List<int[]> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(new int[]{start, count});
            }
        });
        int rows = list.getAdapter().getItemCount() - 1;
        String api = System.getProperty("efc.api");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("efc.api", "http://127.0.0.1:" + closed.getLocalPort());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        try {
            Assert.assertTrue("no load-more asked for", loadMore(list));
        } finally {
            System.setProperty("efc.api", api);
        }
        Assert.assertEquals(rows, list.getAdapter().getItemCount() - 1);
        while (loadMore(list) && list.getAdapter().getItemCount() - 1 > rows) {
            int now = list.getAdapter().getItemCount() - 1;
            Assert.assertEquals("insert", rows + "+" + (now - rows), inserted.isEmpty() ? "none"
                    : inserted.get(inserted.size() - 1)[0] + "+" + inserted.get(inserted.size() - 1)[1]);
            rows = now;
        }
        return list.getAdapter().getItemCount() - 1;
    }

    /** Scrolls to the list's end; true when that asked for a page, once its reply is in. */
    public static boolean loadMore(XRecyclerView list) {
        final TextView footer;
        try {
            Field field = XRecyclerView.class.getDeclaredField("mFootView");
            field.setAccessible(true);
            footer = ((View) field.get(list)).findViewById(R.id.footer_text);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        final int[] loading = new int[1];
        footer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loading[0] += "正在加载...".contentEquals(s) ? 1 : 0;
            }
        });
        int end = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(0);
        idleFor(100);
        list.scrollToPosition(end);
        idleFor(100);
        if (loading[0] == 0) {
            list.scrollToPosition(0);
            idleFor(100);
            list.smoothScrollToPosition(end);
            idleFor(1000);
        }
        if (loading[0] == 0) {
            return false;
        }
        idleUntil(() -> !"正在加载...".contentEquals(footer.getText()));
        return true;
    }
}
