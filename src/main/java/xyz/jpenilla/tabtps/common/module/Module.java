/*
 * Contract for a displayable stat: label and value components, an availability check defaulting to
 * true, and a type derived from the runtime class.
 */
package xyz.jpenilla.tabtps.common.module;

import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

public interface Module {
  @NonNull Component label();

  @NonNull Component display();

  default boolean available() {
    return true;
  }

  default @NonNull ModuleType<? extends Module> type() {
    return ModuleType.fromClass(this.getClass());
  }
}
