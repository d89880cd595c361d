package standin.magicmarker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the download server of the handwriting recognition assets (the host that
 * HWRAssetsInstaller names): an HTTP server on this machine's loopback address serving the files
 * of one folder. A request for "x.zip" where the folder holds no such file but a folder "x" gets
 * that folder packed as a zip, its entries named relative to it. Anything else answers 404. The
 * paths asked for are kept in order.
 */
public final class AssetServerStandIn {
    private final HttpServer mServer;
    private final Path mRoot;
    private final List<String> mRequests = new ArrayList<>();

    public AssetServerStandIn(File root) throws IOException {
        mRoot = root.toPath().toAbsolutePath().normalize();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * The folder url of the served files, without a trailing slash.
     */
    public String url() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            mRequests.add(path);
        }
        Path file = mRoot.resolve(path.substring(1)).normalize();
        byte[] body = null;
        if (file.startsWith(mRoot) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else if (path.endsWith(".zip")) {
            Path folder = mRoot.resolve(path.substring(1, path.length() - 4)).normalize();
            if (folder.startsWith(mRoot) && Files.isDirectory(folder)) {
                body = zip(folder);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] zip(Path folder) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
