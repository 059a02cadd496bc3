/*
 * Shows MemoryUtil's used and maximum figures, each followed by M and drawn as a gradient in the
 * good-performance colours. A slash in the secondary text colour separates the two numbers, and
 * the colour never changes with usage.
 */
package xyz.jpenilla.tabtps.common.module;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.util.Components;
import xyz.jpenilla.tabtps.common.util.MemoryUtil;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Used and maximum heap, e.g. "512M/4096M".
 */
public final class MemoryModule extends AbstractModule {

  public MemoryModule(final @NonNull TabTPS tabTPS, final @NonNull Theme theme) {
    super(tabTPS, theme);
  }

  @Override
  public @NonNull Component label() {
    return Messages.LABEL_MEMORY.styled(this.theme.colorScheme().text());
  }

  @Override
  public @NonNull Component display() {
    return Components.ofChildren(
      this.megabytes(MemoryUtil.usedMemory()),
      Component.text("/", this.theme.colorScheme().textSecondary()),
      this.megabytes(MemoryUtil.maxMemory())
    );
  }

  /**
   * No unit conversion happens here; the long is printed as given, followed by M.
   */
  private @NonNull Component megabytes(final long megabytes) {
    return Components.gradient(
      megabytes + "M",
      this.theme.colorScheme().goodPerformance(),
      this.theme.colorScheme().goodPerformanceSecondary()
    );
  }
}
