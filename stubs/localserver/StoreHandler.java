// Stand-in for the store API and its image host (see the class comment).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CryptoUtils;

/**
 * Stand-in for the store API and its image host. POST /store/page (and the backup path
 * /store/page/backup) answers the page tree with root index 300, built from the packs in the data
 * folder's store/stickers, store/filters and store/templates: one tab per folder, with one category
 * of the packs directly in it (named as the tab) and one of each subfolder's packs (named as the
 * subfolder), each item with the pack's title, package name, version code, download URL (under
 * /files/, see FileDownloadHandler) and its pictures, served from inside the pack by GET
 * /store/img/<folder>/<pack path>/<entry>. Request and answer go through the app's request codec;
 * packs are read with aapt (their manifest and resources).
 */
public class StoreHandler implements HttpHandler {
    public static final String PATH = "/store/";
    public static final String FOLDER = "store";
    public static final String[] TYPES = {"stickers", "filters", "templates"};

    /** A test switch: while true the main page path answers 503, as a server that is down. */
    public static volatile boolean primaryDown;
    /** Page requests received, for tests (path and the decoded request JSON). */
    public static final List<String> requests = new ArrayList<>();

    private final File dataDir;
    private final Map<File, Pack> packs = new HashMap<>();

    public StoreHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(PATH.length());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.startsWith("img/") && !path.contains("..")) {
                sendImage(exchange, path.substring(4));
            } else if ("page".equals(path) || "page/backup".equals(path)) {
                String request = CryptoUtils.decrypt(URLDecoder.decode(readAll(exchange.getRequestBody())
                        .replaceFirst("^request_data=", ""), "UTF-8"), "UTF-8");
                synchronized (requests) {
                    requests.add(path + " " + request);
                }
                if (primaryDown && "page".equals(path)) {
                    exchange.sendResponseHeaders(503, -1);
                    return;
                }
                JSONObject answer = new JSONObject().put("status", "success").put("data", buildTree(base));
                byte[] body = CryptoUtils.encrypt(answer.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private JSONObject buildTree(String base) throws IOException, JSONException {
        JSONArray tabs = new JSONArray();
        for (int t = 0; t < TYPES.length; t++) {
            File typeDir = new File(new File(dataDir, FOLDER), TYPES[t]);
            String title = Character.toUpperCase(TYPES[t].charAt(0)) + TYPES[t].substring(1);
            // the packs in the type's folder, then those of each subfolder: a category each
            List<File> folders = new ArrayList<>();
            folders.add(typeDir);
            File[] subfolders = typeDir.listFiles(File::isDirectory);
            if (subfolders != null) {
                Arrays.sort(subfolders);
                folders.addAll(Arrays.asList(subfolders));
            }
            JSONArray categories = new JSONArray();
            for (File folder : folders) {
                File[] files = folder.listFiles((dir, name) -> name.endsWith(".zip"));
                if (files == null || files.length == 0) {
                    continue;
                }
                Arrays.sort(files);
                JSONArray items = new JSONArray();
                for (int i = 0; i < files.length; i++) {
                    items.put(new JSONObject().put("index", i).put("level", 11)
                            .put("extras", new JSONObject().put("mark", i == files.length - 1 ? "2" : "0"))
                            .put("params", item(TYPES[t], files[i], base)));
                }
                categories.put(new JSONObject().put("index", categories.length())
                        .put("title", folder == typeDir ? title : folder.getName())
                        .put("level", new int[]{8, 9, 16}[t]).put("children", items));
            }
            if (categories.length() > 0) {
                tabs.put(new JSONObject().put("index", t).put("title", title).put("children", categories));
            }
        }
        return new JSONObject().put("index", 300).put("title", "store").put("children", tabs);
    }

    private JSONObject item(String type, File file, String base) throws IOException, JSONException {
        Pack pack = pack(file);
        // the pack's path under the type's folder
        String name = new File(new File(dataDir, FOLDER), type).toPath().relativize(file.toPath()).toString()
                .replace(File.separatorChar, '/');
        String download = base + FileDownloadHandler.PATH + FOLDER + "/" + type + "/" + name;
        String img = base + PATH + "img/" + type + "/" + name + "/res/drawable/";
        JSONObject extras = new JSONObject().put("package_name", pack.packageName)
                .put("version_code", String.valueOf(pack.versionCode)).put("need_reward", "no");
        int itemType;
        if ("stickers".equals(type)) {
            itemType = 1;
            JSONArray stickers = new JSONArray();
            for (String entry : pack.entries) {
                if (entry.startsWith("res/drawable/sticker_")) {
                    stickers.put(base + PATH + "img/" + type + "/" + name + "/" + entry);
                }
            }
            extras.put("sticker_title", pack.strings.get("title"))
                    .put("sticker_shop_img", new JSONArray().put(img + "cover.png"))
                    .put("sticker_detail_download_url", new JSONArray().put(download))
                    .put("sticker_detail_banner", new JSONArray().put(img + "cover.png"))
                    .put("sticker_detail_img", stickers)
                    .put("home_banner_url", new JSONArray().put(img + "cover.png"));
        } else if ("filters".equals(type)) {
            itemType = 56;
            List<String> classes = pack.arrays.get("filter_class_name");
            JSONArray previews = new JSONArray();
            for (String cls : classes) {
                previews.put(img + cls.toLowerCase() + "_before.png").put(img + cls.toLowerCase() + "_after.png");
            }
            extras.put("filter_title", pack.strings.get("title"))
                    .put("filter_shop_img", new JSONArray().put(img + "icon.png"))
                    .put("filter_detail_download_url", new JSONArray().put(download))
                    .put("filter_shop_no", String.valueOf(classes.size()))
                    .put("filter_shop_no_color", "E6B4AA")
                    .put("filter_detail_img", previews)
                    .put("filter_detail_no", String.join(",", classes))
                    .put("home_banner_url", new JSONArray().put(img + "icon.png"))
                    .put("filter_square_banner", new JSONArray().put(img + "icon.png"));
        } else {
            itemType = 58;
            extras.put("template_title", pack.strings.get("title"))
                    .put("template_shop_img", new JSONArray().put(img + "icon.png"))
                    .put("template_detail_download_url", new JSONArray().put(download))
                    .put("template_detail_img", new JSONArray().put(img + "preview.png"))
                    .put("home_banner_url", new JSONArray().put(img + "preview.png"))
                    .put("template_banner_img", new JSONArray().put(img + "preview.png"))
                    .put("template_pic_count", String.valueOf(pack.integers.get("count")));
        }
        return new JSONObject().put("type", itemType).put("extras", extras);
    }

    private void sendImage(HttpExchange exchange, String path) throws IOException {
        int end = path.indexOf(".zip/");
        File file = new File(new File(dataDir, FOLDER), end < 0 ? "" : path.substring(0, end + 4));
        if (end < 0 || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry(path.substring(end + 5));
            if (entry == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = readBytes(zip.getInputStream(entry));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
    }

    private synchronized Pack pack(File file) throws IOException {
        Pack pack = packs.get(file);
        if (pack == null || pack.modified != file.lastModified()) {
            pack = new Pack(file);
            packs.put(file, pack);
        }
        return pack;
    }

    /** What a pack's manifest and resources say, read with aapt, and its zip entries. */
    private static class Pack {
        final long modified;
        String packageName;
        int versionCode;
        final Map<String, String> strings = new HashMap<>();
        final Map<String, Integer> integers = new HashMap<>();
        final Map<String, List<String>> arrays = new HashMap<>();
        final List<String> entries = new ArrayList<>();

        Pack(File file) throws IOException {
            modified = file.lastModified();
            Matcher badging = Pattern.compile("package: name='([^']*)' versionCode='(\\d+)'")
                    .matcher(run("aapt", "dump", "badging", file.getPath()));
            if (badging.find()) {
                packageName = badging.group(1);
                versionCode = Integer.parseInt(badging.group(2));
            }
            Pattern resource = Pattern.compile("^\\s+resource 0x\\w+ [^:]+:(string|integer|array)/(\\w+): (.*)$");
            Pattern value = Pattern.compile("\\(string(?:8|16)\\) \"(.*)\"");
            String kind = null;
            String name = null;
            for (String line : run("aapt", "dump", "--values", "resources", file.getPath()).split("\n")) {
                Matcher m = resource.matcher(line);
                Matcher v = value.matcher(line);
                if (m.find()) {
                    kind = m.group(1);
                    name = m.group(2);
                    if ("integer".equals(kind)) {
                        Matcher d = Pattern.compile("d=0x(\\w+)").matcher(m.group(3));
                        if (d.find()) {
                            integers.put(name, (int) Long.parseLong(d.group(1), 16));
                        }
                    } else if ("array".equals(kind)) {
                        arrays.put(name, new ArrayList<>());
                    }
                } else if (v.find() && name != null) {
                    if ("string".equals(kind)) {
                        strings.put(name, v.group(1));
                    } else if ("array".equals(kind)) {
                        arrays.get(name).add(v.group(1));
                    }
                }
            }
            try (ZipFile zip = new ZipFile(file)) {
                zip.stream().forEach(e -> entries.add(e.getName()));
            }
        }
    }

    private static String run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                out.append(line).append('\n');
            }
            return out.toString();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
