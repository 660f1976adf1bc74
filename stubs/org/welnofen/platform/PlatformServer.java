/*
 * Stand-in for the platform's API server, which is not rebuilt: a plain HTTP server on 127.0.0.1
 * and a free port, started by a run or a test. It keeps and prints each analytics event posted to
 * <welnofenApiUrl>/analytics, and answers <challengeApiUrl>/challengecounts from the counts its
 * starter gives per game id ("0" asks for all games). getUrl() is the base of every URL it serves.
 */
package org.welnofen.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer {
    private final HttpServer mServer;
    private final Map<String, Integer> mChallengeCounts = new LinkedHashMap<String, Integer>();
    private final List<Map<String, String>> mAnalyticsEvents = new ArrayList<Map<String, String>>();

    public PlatformServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> fields = parseForm(body);
                String reply;

                if (path.endsWith("/analytics")) {
                    reply = "{\"success\":true}";
                } else if (path.endsWith("/challengecounts")) {
                    reply = challengeCountsReply(fields.get("gameIDs"));
                    System.out.println("Platform server: challenge counts " + fields + " -> " + reply);
                } else {
                    reply = "<html><body></body></html>";
                }

                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }

                // Kept once answered, so a caller that sees the event can stop the server at once.
                if (path.endsWith("/analytics")) {
                    System.out.println("Platform server: analytics event " + fields);
                    synchronized (mAnalyticsEvents) {
                        mAnalyticsEvents.add(fields);
                    }
                }
            }
        });
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public synchronized void setChallengeCount(String gameId, int count) {
        mChallengeCounts.put(gameId, count);
    }

    /**
     * A copy of the analytics events received so far, each as its posted fields.
     */
    public List<Map<String, String>> getAnalyticsEvents() {
        synchronized (mAnalyticsEvents) {
            return new ArrayList<Map<String, String>>(mAnalyticsEvents);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized String challengeCountsReply(String gameIds) {
        List<String> asked = Arrays.asList(gameIds == null ? new String[0] : gameIds.split(","));
        StringBuilder result = new StringBuilder();

        for (Map.Entry<String, Integer> entry : mChallengeCounts.entrySet()) {
            if (asked.contains("0") || asked.contains(entry.getKey())) {
                result.append(result.length() == 0 ? "" : ",");
                result.append("{\"gameID\":\"").append(entry.getKey()).append("\",\"count\":").append(entry.getValue()).append("}");
            }
        }

        return "{\"success\":true,\"result\":[" + result + "]}";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<String, String>();

        for (String pair : body.split("&")) {
            int separator = pair.indexOf('=');
            if (separator > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, separator), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(separator + 1), StandardCharsets.UTF_8));
            }
        }

        return fields;
    }
}
