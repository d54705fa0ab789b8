// Stand-in for the app's outside servers, as one local HTTP server (see the class comment).
package localserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's outside servers (stats collector, store API and its images, file downloads;
 * config comes with its handler): one small HTTP server on 127.0.0.1 (port 8765, the one the app config's
 * URLs name) working from a data folder. Handlers are registered by path; the stats collector is
 * always there.
 */
public class LocalServer {
    public static final int PORT = 8765;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;

    public LocalServer(File dataDir) throws IOException {
        this(PORT, dataDir);
    }

    public LocalServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = bind(port);
        server.setExecutor(executor);
        register(StatsCollector.PATH, new StatsCollector(new File(dataDir, StatsCollector.FOLDER)));
        register(StoreHandler.PATH, new StoreHandler(dataDir));
        register(FileDownloadHandler.PATH, new FileDownloadHandler(dataDir));
        register(ConfigServer.PATH, new ConfigServer(new File(dataDir, ConfigServer.FOLDER)));
    }

    /**
     * Binds 127.0.0.1:port, waiting up to 20 s while another run still holds it.
     */
    private static HttpServer bind(int port) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            } catch (BindException e) {
                if (attempt >= 100) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    /** Starts a server on 127.0.0.1:8765 over the data folder. */
    public static LocalServer start(File dataDir) throws IOException {
        LocalServer server = new LocalServer(dataDir);
        server.server.start();
        return server;
    }

    public LocalServer register(String path, HttpHandler handler) {
        server.createContext(path, handler);
        return this;
    }

    public File getDataDir() {
        return dataDir;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }
}
