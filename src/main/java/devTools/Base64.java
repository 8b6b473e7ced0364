package devTools;

/**
 * Base64 text encoding for binary data sent to the server.
 */
public class Base64 {

    /**
     * Static helpers only; no instances.
     */
    private Base64() {
    }

    /**
     * Encodes the bytes as standard Base64 (with "+", "/" and "=" padding) on a single line, with no
     * line breaks. A null array gives "".
     */
    public static String encodeBytes(byte[] source) {
        if (source == null) {
            return "";
        }
        // java.util.Base64 is available on Android only from API level 26.
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
