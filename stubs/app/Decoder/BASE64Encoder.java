package Decoder;

/**
 * Stand-in for the outside Base64 encoder the app's RC4 class calls (not served by any registry):
 * hands on to java.util.Base64.
 */
public class BASE64Encoder {
    public String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
