package com.priveza.coffeescale;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the account server stand-in (stubs/account-server/server.js) for the whole test
 * run. Unless coffeescale.server.url is already set, it starts node on a free loopback port,
 * points Constants.url at it through that property, and stops it when the JVM exits.
 */
public class AccountServer {

    public static synchronized String url() throws Exception {
        String url = System.getProperty("coffeescale.server.url");
        if (url != null) {
            return url;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/account-server/server.js")
                .redirectErrorStream(true).redirectOutput(new File("target/account-server.log"));
        builder.environment().put("ACCOUNT_SERVER_PORT", String.valueOf(port));
        builder.environment().remove("ACCOUNT_SERVER_DATA");
        final Process server = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (i == 100 || !server.isAlive()) throw new IllegalStateException("account server did not start");
                Thread.sleep(50);
            }
        }
        url = "http://127.0.0.1:" + port + "/";
        System.setProperty("coffeescale.server.url", url);
        return url;
    }

    /** Posts form fields straight to the server and gives its "result" (or "errcode") object. */
    public static JSONObject post(String cmd, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + cmd).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONObject reply = new JSONObject(scanner.useDelimiter("\\A").next());
            return reply.getBoolean("success") ? reply.getJSONObject("result") : reply.getJSONObject("errcode");
        }
    }

    /** An e-mail address no earlier test has used. */
    public static String newEmail() {
        return "user" + System.nanoTime() + "@example.com";
    }

    /** Runs the main looper until the condition holds (the tasks post their results to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
