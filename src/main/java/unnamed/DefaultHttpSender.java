/*
 * Sends one upload: post checks for a network, opens a connection to the URL with every stored
 * extra added as a query parameter, writes the UTF-8 body with a fixed length and returns the HTTP
 * status, whatever it is. The extras list is read by every later post; addExtra only appends, so
 * entries add up over the sender's life.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.snail.utilsdk.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a JSON body over HttpURLConnection. Extras ("key=value") are added to the URL's query.
 * Without a network it fails at once.
 */
public class DefaultHttpSender implements HttpSender {
    private final Context context;
    /**
     * Entries are split at the first '=': "a=b=c" gives key "a" and value "b=c".
     */
    private final List<String> extras = new ArrayList<>();

    public DefaultHttpSender(Context context) {
        this.context = context;
    }

    public void addExtra(String extra) {
        extras.add(extra);
    }

    @Override
    public int post(String url, String body) throws IOException {
        // Checked before any connection is opened, so the caller gets the same IOException type as
        // for a failed send.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            throw new IOException("no network");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(withExtras(url)).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.getBytes("UTF-8");
            // The length is the byte count, not the character count: "é" is one char but two
            // bytes.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            int code = connection.getResponseCode();
            // For status 400 and up getInputStream throws, so the error stream is taken, and it
            // may be null; either stream is only closed, never read.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                in.close();
            }
            return code;
        } finally {
            connection.disconnect();
        }
    }

    private String withExtras(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (String extra : extras) {
            int split = extra.indexOf('=');
            // split > 0 skips entries with no '=' or an empty key, such as "=x".
            if (split > 0) {
                builder.appendQueryParameter(extra.substring(0, split), extra.substring(split + 1));
            }
        }
        return builder.build().toString();
    }
}
