package xyz.jpenilla.tabtps.common.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Minimal SNBT parser for the payloads of dialog custom clicks. Reads the
 * top-level scalar entries of a compound into a map.
 */
final class ClickPayload {

    private final String input;
    private int index;

    private ClickPayload(final String input) {
        this.input = input;
    }

    /**
     * Returns an empty map when the input does not start with '{' after leading whitespace.
     */
    static @NonNull Map<String, String> parse(final @NonNull String snbt) {
        // Malformed input stops parsing and returns the values read so far.
        final ClickPayload parser = new ClickPayload(snbt);
        final Map<String, String> values = new LinkedHashMap<>();
        parser.skipWhitespace();
        if (!parser.consume('{')) {
            return values;
        }
        while (true) {
            parser.skipWhitespace();
            // Reaching the end without a closing '}' keeps the entries read so far.
            if (parser.done() || parser.consume('}')) {
                return values;
            }

            final String key = parser.token();
            parser.skipWhitespace();
            if (!parser.consume(':')) {
                return values;
            }
            parser.skipWhitespace();

            // At end of input the cursor reads as NUL, so "{a:" yields a="" rather than stopping.
            final String value = parser.value();
            if (value != null) {
                // A repeated key overwrites the earlier value but keeps its first position in the
                // map.
                values.put(key, value);
            }

            parser.skipWhitespace();
            // The comma is optional, so entries separated only by whitespace still parse.
            parser.consume(',');
        }
    }

    /** Reads a scalar value and normalizes Minecraft's numeric SNBT suffix. */
    private @Nullable String value() {
        final char first = this.peek();
        if (first == '{' || first == '[') {
            this.skipNested();
            return null; // nested values are skipped
        }

        final boolean quoted = first == '"' || first == '\'';
        final String token = this.token();
        // Strip a numeric type suffix (b, s, f, d, l) only from unquoted numbers.
        if (!quoted && token.length() >= 2) {
            final char suffix = Character.toLowerCase(token.charAt(token.length() - 1));
            // For example 5b becomes 5 and 1.5f becomes 1.5, while wood and true stay as they are
            // because the character before the suffix is not a digit.
            if ("bsfdl".indexOf(suffix) >= 0 && Character.isDigit(token.charAt(token.length() - 2))) {
                return token.substring(0, token.length() - 1);
            }
        }
        return token;
    }

    /** Reads a quoted string or a bare SNBT token. */
    private String token() {
        final char first = this.peek();
        if (first == '"' || first == '\'') {
            this.index++;
            final StringBuilder builder = new StringBuilder();
            while (!this.done()) {
                char c = this.input.charAt(this.index++);
                // A backslash copies the next character literally. An unterminated quote reads to
                // the end of input.
                if (c == '\\' && !this.done()) {
                    builder.append(this.input.charAt(this.index++));
                    continue;
                }
                if (c == first) {
                    break;
                }
                builder.append(c);
            }
            return builder.toString();
        }

        final int start = this.index;
        // Bare tokens end at a separator, a closing bracket or whitespace; '{' and '[' do not end
        // a token.
        while (!this.done() && !",:}] \t\n\r".contains(String.valueOf(this.peek()))) {
            this.index++;
        }

        return this.input.substring(start, this.index);
    }

    /** Skips nested compound/list data while respecting quoted escape sequences. */
    private void skipNested() {
        // Skip quoted text first so braces inside strings do not alter nesting.
        int depth = 0;
        char quote = 0;
        while (!this.done()) {
            char c = this.input.charAt(this.index++);
            if (quote != 0) {
                if (c == '\\') {
                    // Skips the escaped character. Running past the end is harmless because done()
                    // compares with >=.
                    this.index++;
                    continue;
                }
                if (c == quote) {
                    quote = 0;
                }
                continue;
            }
            if (c == '"' || c == '\'') {
                quote = c;
                continue;
            }
            if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
                // The first character read is the opening bracket, so depth is 1 inside it and
                // reaches 0 at its closing bracket.
                if (depth == 0) {
                    break;
                }
            }
        }
    }

    /** Moves past contiguous SNBT whitespace. */
    private void skipWhitespace() {
        while (!this.done() && Character.isWhitespace(this.peek())) {
            this.index++;
        }
    }

    /** Consumes a specific SNBT token when it appears at the cursor. */
    private boolean consume(final char expected) {
        if (!this.done() && this.peek() == expected) {
            this.index++;
            return true;
        }
        return false;
    }

    /** Returns a non-consuming cursor character, or NUL when at end-of-input. */
    private char peek() {
        return this.done() ? '\0' : this.input.charAt(this.index);
    }

    /** Reports whether the parser has consumed all input. */
    private boolean done() {
        return this.index >= this.input.length();
    }
}
