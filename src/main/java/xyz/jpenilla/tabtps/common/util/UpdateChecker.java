/*
 * Asks the Modrinth API which versions of one project exist for a given loader and Minecraft
 * version, and reports whether any release among them is newer than the running version. The
 * static check method does the request, parses the JSON array, filters and compares the entries,
 * then wraps the outcome in a Result. A Result holds the message lines to show and, only when
 * something newer was found, an Update. The private helpers strip version suffixes and compare
 * dotted numbers part by part.
 */
package xyz.jpenilla.tabtps.common.util;

import com.google.common.base.Charsets;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Checks for updates of the plugin by querying the Modrinth API.
 */
public final class UpdateChecker {

    /**
     * Shared by every call to check; each call uses it only to parse the response body into a JSON
     * tree.
     */
    private static final JsonParser parser = new JsonParser();
    private static final String PROJECT = "6n5IVh64";

    private UpdateChecker() {
    }

    /**
     * Looks for the newest version of the plugin.
     *
     * @param version          version of the plugin currently in use
     * @param loader           the server platform (used for Modrinth loader filtering)
     * @param minecraftVersion the Minecraft version of the server
     * @return result
     */
    public static @NonNull Result check(final @NonNull String version, final @NonNull String loader, final @NonNull String minecraftVersion) {
        final JsonArray result;
        try {
            // The API expects both filters as JSON arrays with one string each, so each is built
            // as an array and URL-encoded before it goes into the query string.
            final String query = "loaders=" + encode("[\"" + loader + "\"]")
                    + "&game_versions=" + encode("[\"" + minecraftVersion + "\"]");
            final URLConnection connection = new URL("https://api.modrinth.com/v2/project/" + PROJECT + "/version?" + query).openConnection();
            connection.setRequestProperty("User-Agent", "ExampleDev/TabTPS-Enhanced/" + version);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            // Closing the reader inside the try means a failure while reading is caught below just
            // like a connection failure.
            try (final Reader reader = new InputStreamReader(connection.getInputStream(), Charsets.UTF_8)) {
                result = parser.parse(reader).getAsJsonArray();
            }
        } catch (final IOException | RuntimeException e) {
            // Network errors and malformed JSON, such as a body that is not an array, both end
            // here with one explanatory line and no Update.
            return new Result(Collections.singletonList("Failed to look for updates: " + e.getMessage()), null);
        }

        // versions newer than the running one, in the order the response lists them
        final Set<String> newer = new LinkedHashSet<>();
        // Keeps the id of the first newer release only, so the download link matches the version
        // reported as latest.
        String latestId = null;

        for (final JsonElement je : result) {
            final JsonObject entry = je.getAsJsonObject();
            // Entries whose type is anything other than release, such as beta or alpha builds, are
            // skipped entirely.
            if (!"release".equals(entry.get("version_type").getAsString())) {
                continue;
            }
            final String number = baseVersion(entry.get("version_number").getAsString());
            // Both sides lose their suffixes first, so 1.2.0+fabric and 1.2.0 count as equal and
            // are not reported as an update.
            if (compare(number, baseVersion(version)) > 0) {
                if (latestId == null) {
                    latestId = entry.get("id").getAsString();
                }
                // The set collapses duplicates: two newer builds that both reduce to 1.3.0 add one
                // entry and count as one version behind.
                newer.add(number);
            }
        }

        if (newer.isEmpty()) {
            return new Result(Collections.emptyList(), null);
        }

        // The latest version is whichever newer release the response listed first, which is the
        // first element of the insertion-ordered set.
        final Update update = new Update(version, newer.iterator().next(), "https://modrinth.com/project/" + PROJECT + "/version/" + latestId);

        final List<String> lines = new ArrayList<>();
        lines.add("There is an update available for TabTPS!");
        // The count picks singular or plural, giving for example 1 version behind or 3 versions
        // behind.
        lines.add("This server is running v" + version + ", the latest version for Minecraft " + minecraftVersion + " is v" + update.latest() + " (" + newer.size() + " " + (newer.size() == 1 ? "version" : "versions") + " behind).");
        lines.add("Download it from Modrinth: " + update.url());

        return new Result(lines, update);
    }

    public static final class Result {

        private final List<String> lines;
        private final @Nullable Update update;

        Result(final @NonNull List<String> lines, final @Nullable Update update) {
            this.lines = lines;
            this.update = update;
        }

        public @NonNull List<String> lines() {
            return this.lines;
        }

        /**
         * Set only when an update is available.
         *
         * @return update
         */
        public @Nullable Update update() {
            return this.update;
        }

    }

    public static final class Update {

        private final String current;
        private final String latest;
        private final String url;

        Update(final @NonNull String current, final @NonNull String latest, final @NonNull String url) {
            this.current = current;
            this.latest = latest;
            this.url = url;
        }

        public @NonNull String current() {
            return this.current;
        }

        public @NonNull String latest() {
            return this.latest;
        }

        public @NonNull String url() {
            return this.url;
        }

    }

    private static @NonNull String encode(final @NonNull String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    // strip any build suffix (+...) and any pre-release tag (-...) off a version number
    private static @NonNull String baseVersion(final @NonNull String version) {
        // The cut happens at whichever marker comes first: 2.1.0-beta+7 has its dash at index 5,
        // giving 2.1.0.
        final int end = indexOfAny(version, '+', '-');
        return end == -1 ? version : version.substring(0, end);
    }

    private static int indexOfAny(final @NonNull String value, final char a, final char b) {
        final int i = value.indexOf(a);
        final int j = value.indexOf(b);
        // If only one marker is present its index is returned, and -1 comes back when neither is
        // present.
        if (i == -1) {
            return j;
        }
        return j == -1 ? i : Math.min(i, j);
    }

    /**
     * Returns a negative, zero or positive value. Missing parts count as 0, so 1.2 equals 1.2.0,
     * and parts compare numerically, so 1.10 is greater than 1.9.
     */
    static int compare(final @NonNull String a, final @NonNull String b) {
        final String[] left = a.split("\\.");
        final String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            final int x = i < left.length ? parse(left[i]) : 0;
            final int y = i < right.length ? parse(right[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    /**
     * A part that is not an integer becomes 0, so 1.x compares equal to 1.0.
     */
    private static int parse(final @NonNull String part) {
        try {
            return Integer.parseInt(part);
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

}
