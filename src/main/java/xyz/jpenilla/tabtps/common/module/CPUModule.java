/*
 * Shows two load figures from the plugin's CpuMonitor, system first and then process. Each is
 * formatted by TPSUtil.formatDouble with a percent sign and drawn as a gradient in the
 * good-performance colours. A slash in the secondary text colour separates them.
 */
package xyz.jpenilla.tabtps.common.module;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.util.Components;
import xyz.jpenilla.tabtps.common.util.CpuMonitor;
import xyz.jpenilla.tabtps.common.util.TPSUtil;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * The system's and the server process's CPU load, e.g. "12.34%/5.67%".
 */
public final class CPUModule extends AbstractModule {

  public CPUModule(final @NonNull TabTPS tabTPS, final @NonNull Theme theme) {
    super(tabTPS, theme);
  }

  @Override
  public @NonNull Component label() {
    return Messages.LABEL_CPU.styled(this.theme.colorScheme().text());
  }

  @Override
  public @NonNull Component display() {
    final CpuMonitor cpu = this.tabTPS.cpuMonitor();
    return Components.ofChildren(
      this.percent(cpu.recentSystemCpuLoadSnapshot()),
      Component.text("/", this.theme.colorScheme().textSecondary()),
      this.percent(cpu.recentProcessCpuLoadSnapshot())
    );
  }

  /**
   * The colour does not depend on the load, so a high reading looks the same as a low one.
   */
  private @NonNull Component percent(final double load) {
    return Components.gradient(
      TPSUtil.formatDouble(load) + "%",
      this.theme.colorScheme().goodPerformance(),
      this.theme.colorScheme().goodPerformanceSecondary()
    );
  }
}
