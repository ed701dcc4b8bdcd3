// Stand-in for the download server's fetch.php: a POST of the form field code gets DIR/<code>.torrent.
// Start: java -cp target/classes com.zalneza.server.FetchServer PORT DIR
package com.zalneza.server;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

public class FetchServer {
    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/fetch.php", exchange -> {
            String code = "";
            for (String field : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                if (field.startsWith("code=")) {
                    code = URLDecoder.decode(field.substring(5), "UTF-8");
                }
            }
            File file = new File(dir, code + ".torrent");
            if (!exchange.getRequestMethod().equals("POST") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + file.getName());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
