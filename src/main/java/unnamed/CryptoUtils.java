package unnamed;

import java.util.Base64;

/**
 * Request codec of the config and store requests, shared by the app and the local server: the text in
 * the given charset, as Base64.
 */
public class CryptoUtils {

    public static String encrypt(String text, String charset) throws Exception {
        return Base64.getEncoder().encodeToString(text.getBytes(charset));
    }

    public static String decrypt(String text, String charset) throws Exception {
        // trim drops surrounding whitespace such as a trailing newline, which the Base64 decoder
        // rejects. The charset must match the encoding side.
        return new String(Base64.getDecoder().decode(text.trim()), charset);
    }
}
