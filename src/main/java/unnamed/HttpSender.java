package unnamed;

import java.io.IOException;

/**
 * Posts one upload body and answers the HTTP status.
 */
public interface HttpSender {
    /**
     * Any status, 500 included, comes back as the result. Transport failures throw IOException.
     */
    int post(String url, String body) throws IOException;
}
