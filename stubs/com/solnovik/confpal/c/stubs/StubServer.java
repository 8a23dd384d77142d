package com.solnovik.confpal.c.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the two servers the app calls and that are not here: the geocoding service
 * (/maps/api/geocode/json?address=, answered from a places table: one "address TAB lat TAB lng"
 * a line, matched ignoring case) and the conference server's image files (?conferenceId=ID&name=FILE,
 * served from FOLDER/ID/FILE). Clients reach it as their HTTP proxy, so the app keeps its URLs.
 * Run: java -cp target/test-classes com.solnovik.confpal.c.stubs.StubServer PORT PLACES FOLDER
 */
public class StubServer {

    public static HttpServer start(int port, File places, final File images) throws IOException {
        final Map<String, String[]> table = new HashMap<String, String[]>();
        for (String line : Files.readAllLines(places.toPath(), StandardCharsets.UTF_8)) {
            String[] cols = line.split("\t");
            if (cols.length == 3) {
                table.put(cols[0].toLowerCase(Locale.ROOT), cols);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = query(exchange);
            if (exchange.getRequestURI().getPath().equals("/maps/api/geocode/json")) {
                String[] place = table.get(String.valueOf(query.get("address")).toLowerCase(Locale.ROOT));
                // Results carry only formatted_address and geometry.location, unlike the public
                // Geocoding API, which also returns fields such as address_components and
                // place_id.
                String results = place == null ? "" : String.format("{\"formatted_address\":\"%s\",\"geometry\":"
                        + "{\"location\":{\"lat\":%s,\"lng\":%s}}}", place[0].replace("\"", "\\\""), place[1], place[2]);
                String json = "{\"results\":[" + results + "],\"status\":\"" + (place == null ? "ZERO_RESULTS" : "OK") + "\"}";
                send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(new File(images, String.valueOf(query.get("conferenceId"))), String.valueOf(query.get("name")));
            if (file.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("Stand-in server on 127.0.0.1:" + args[0]);
    }
}
