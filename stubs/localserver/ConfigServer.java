// Stand-in for the AB / remote config server (see the class comment).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.CryptoUtils;

/**
 * Stand-in for the AB / remote config server (POST /ad/management/get_configures_list/v3 and its
 * _test form): decodes the form field request_data with the app's CryptoUtils and answers, encoded
 * the same way, a JSON object holding under each asked server id the JSON of config/ID.json in the
 * data folder (ids without a file are left out).
 */
public class ConfigServer implements HttpHandler {
    public static final String PATH = "/ad/management/get_configures_list";
    public static final String FOLDER = "config";
    private final File folder;

    public ConfigServer(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] answer;
        try {
            String requestData = null;
            for (String field : read(exchange.getRequestBody()).split("&")) {
                if (field.startsWith("request_data=")) {
                    requestData = URLDecoder.decode(field.substring("request_data=".length()), "UTF-8");
                }
            }
            JSONArray ids = new JSONObject(CryptoUtils.decrypt(requestData, "UTF-8")).getJSONArray("server_ids");
            JSONObject configs = new JSONObject();
            for (int i = 0; i < ids.length(); i++) {
                File file = new File(folder, ids.getInt(i) + ".json");
                if (file.isFile()) {
                    configs.put(String.valueOf(ids.getInt(i)),
                            new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                }
            }
            answer = CryptoUtils.encrypt(configs.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 400;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
