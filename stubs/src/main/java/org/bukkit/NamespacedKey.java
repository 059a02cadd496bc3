// Stand-in for the Bukkit API (not the real server): a namespaced key.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

public final class NamespacedKey {
  private final String namespace;
  private final String key;

  public NamespacedKey(final String namespace, final String key) {
    // This stub lower-cases any text, where Bukkit rejects an invalid namespace or key with
    // IllegalArgumentException.
    this.namespace = namespace.toLowerCase(Locale.ROOT);
    this.key = key.toLowerCase(Locale.ROOT);
  }

  public static NamespacedKey minecraft(final String key) {
    return new NamespacedKey("minecraft", key);
  }

  public String getNamespace() {
    return this.namespace;
  }

  public String getKey() {
    return this.key;
  }

  @Override
  public boolean equals(final Object other) {
    return other instanceof NamespacedKey that && this.namespace.equals(that.namespace) && this.key.equals(that.key);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.namespace, this.key);
  }

  @Override
  public String toString() {
    return this.namespace + ":" + this.key;
  }
}
