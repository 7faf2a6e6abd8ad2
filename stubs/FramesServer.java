/*
 * Stand-in for the frames server: serves a placeholder PNG for each frame from 5 on, at both of the
 * app's paths, over HTTP on this machine, and keeps the paths asked for.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FramesServer {
    private static final Pattern FRAME = Pattern.compile(
            "/(WallsForApps/PhotoFrames/SampleUser/PhotoFramesPro/)?PhotoFrames/NatureLandscapePhotoFrames/frame_(\\d+)\\.png");

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public FramesServer() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, so url() gives a plain
        // http address whose port changes on each run, unlike the fixed https FRAMES_SERVER.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        Matcher frame = FRAME.matcher(exchange.getRequestURI().getPath());
        if (!frame.matches() || Integer.parseInt(frame.group(2)) < 5) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            // A 60 by 80 border in the frame's own colour around a clear middle.
            BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.getHSBColor(Integer.parseInt(frame.group(2)) * 0.13f, 0.8f, 0.8f));
            graphics.fillRect(0, 0, 60, 80);
            graphics.setComposite(AlphaComposite.Clear);
            graphics.fillRect(6, 6, 48, 68);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
        }
        exchange.close();
    }
}
