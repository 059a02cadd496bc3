/*
 * Tells whether text is a Discord webhook address by matching the whole trimmed string against one
 * pattern. The id must be digits, and a trailing slash, query or extra path makes the check fail.
 */
package xyz.jpenilla.tabtps.common.util;

import java.util.regex.Pattern;

import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

public final class DiscordWebhooks {
  /**
   * https://discord.com/api/webhooks/&lt;id&gt;/&lt;token&gt;, also on discordapp.com and the
   * canary. and ptb. hosts.
   */
  private static final Pattern WEBHOOK = Pattern.compile("https://(?:canary\\.|ptb\\.)?discord(?:app)?\\.com/api/webhooks/\\d+/[A-Za-z0-9_-]+");

  private DiscordWebhooks() {
  }

  /**
   * Whether the text, without surrounding blanks, is a Discord webhook URL.
   */
  public static boolean valid(final @NonNull String url) {
    return WEBHOOK.matcher(url.trim()).matches();
  }
}
