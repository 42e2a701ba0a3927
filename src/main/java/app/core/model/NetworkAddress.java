/*
 * Wraps an address string and can read one out of the network combo text.
 */
package app.core.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NetworkAddress {
    /**
     * Digits and dots, one space, then a port in parentheses; the port must be digits but is not
     * kept.
     */
    private static final Pattern COMBO_TEXT = Pattern.compile("^([0-9.]+) \\((\\d+)\\)$");
    private final String address;

    public NetworkAddress(String address) {
        this.address = address;
    }

    /**
     * Reads the combo text "<address> (<port>)"; null when it does not parse.
     */
    public static NetworkAddress parse(String text) {
        // Null becomes a failed match, so parse returns null rather than throwing; surrounding
        // spaces are trimmed first.
        Matcher m = COMBO_TEXT.matcher(text == null ? "" : text.trim());
        return m.matches() ? new NetworkAddress(m.group(1)) : null;
    }

    @Override
    public String toString() {
        return address;
    }
}
