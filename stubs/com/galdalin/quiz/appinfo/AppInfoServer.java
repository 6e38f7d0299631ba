package com.galdalin.quiz.appinfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor's app-info server, which is not here. It answers
 * POST /android-services-web/android/appinfo: it reads the "name" of the AppInfoRequest in the
 * JSON body and answers the app info kept for that name in a data file (a .properties file whose
 * keys are app names and whose values are the JSON answers). An unknown name gets 404, another
 * path 404, another method 405, a body without a name 404 too. It listens on 127.0.0.1, and the app
 * reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the app
 * keeps its URL. The data file is read on each request, so edits apply at once.
 * Run: java stubs/com/galdalin/quiz/appinfo/AppInfoServer.java PORT [DATA_FILE]
 */
public class AppInfoServer {

    public static final String PATH = "/android-services-web/android/appinfo";
    public static final String DEFAULT_DATA_FILE = "stubs/com/galdalin/quiz/appinfo/appinfo.properties";

    private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer server;
    private final File dataFile;

    /** Starts listening on 127.0.0.1:port (0 takes a free port, see getPort). */
    public AppInfoServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, "{\"error\":\"not found\"}");
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "{\"error\":\"method not allowed\"}");
            } else {
                Matcher name = NAME.matcher(read(exchange.getRequestBody()));
                String info = name.find() ? load().getProperty(name.group(1)) : null;
                if (info != null) {
                    send(exchange, 200, info);
                } else {
                    send(exchange, 404, "{\"error\":\"unknown app\"}");
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Properties load() throws IOException {
        Properties data = new Properties();
        Reader in = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
        try {
            data.load(in);
        } finally {
            in.close();
        }
        return data;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: AppInfoServer PORT [DATA_FILE]");
            System.exit(2);
        }
        File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        if (!data.isFile()) {
            System.err.println("no data file " + data.getAbsolutePath());
            System.exit(2);
        }
        AppInfoServer server = new AppInfoServer(Integer.parseInt(args[0]), data);
        System.out.println("App-info stand-in on 127.0.0.1:" + server.getPort() + " serving " + data);
    }
}
