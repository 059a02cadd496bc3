// Stand-in for PlaceholderAPI (not the real plug-in): replaces %identifier_params% through registered expansions.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
  private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%]*)%");
  private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

  private PlaceholderAPI() {
  }

  /** Unknown identifiers and null answers leave the placeholder as it is. */
  public static String setPlaceholders(final OfflinePlayer player, final String text) {
    final Matcher matcher = PLACEHOLDER.matcher(text);
    final StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      final PlaceholderExpansion expansion = EXPANSIONS.get(matcher.group(1).toLowerCase(Locale.ROOT));
      final String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
      matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
    }
    matcher.appendTail(result);
    return result.toString();
  }

  /** Stand-in only: how expansions register. */
  public static boolean registerExpansion(final PlaceholderExpansion expansion) {
    EXPANSIONS.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
    return true;
  }

  /** Stand-in only: forgets every expansion (the host does this when a server starts or stops). */
  public static void unregisterAll() {
    EXPANSIONS.clear();
  }
}
