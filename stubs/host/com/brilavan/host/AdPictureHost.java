package com.brilavan.host;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the ad stand-in of the host: the ad networks' picture servers, which cannot be had here. A
 * local HTTP server on 127.0.0.1 serves the native ads' pictures, plain solid-colour PNGs made at its
 * start (/icon.png 96x96, /image.png 320x180); AdHost points the app's AD_PICTURE_BASE meta-data at it
 * when the SDK loads its first ad source, and the ad stand-ins name their pictures under that base.
 */
public final class AdPictureHost {
    private static HttpServer server;

    private AdPictureHost() {
    }

    static synchronized String base() throws IOException {
        if (server == null) {
            Map<String, byte[]> pictures = new HashMap<>();
            pictures.put("/icon.png", png(96, 96, new Color(240, 150, 30)));
            pictures.put("/image.png", png(320, 180, new Color(40, 120, 200)));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = pictures.get(exchange.getRequestURI().getPath());
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (body != null) {
                        out.write(body);
                    }
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's AD_PICTURE_BASE meta-data at the picture server. */
    static void point() {
        try {
            WeChatHost.metaData().putString("AD_PICTURE_BASE", base());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
