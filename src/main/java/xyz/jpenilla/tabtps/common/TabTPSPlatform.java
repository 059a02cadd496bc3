/*
 * Bridge that each server platform implements so the common code can reach its players, logger,
 * data folder and statistics services. It also tells which client interfaces are supported and
 * drives dialogs, menus, sounds, chat prompts and per-user locales.
 */
package xyz.jpenilla.tabtps.common;

import java.nio.file.Path;
import java.util.Locale;
import java.util.function.Consumer;

import org.slf4j.Logger;

import xyz.jpenilla.tabtps.common.gui.Menu;
import xyz.jpenilla.tabtps.common.service.MobCapService;
import xyz.jpenilla.tabtps.common.service.RegionStatsService;
import xyz.jpenilla.tabtps.common.service.TickTimeService;
import xyz.jpenilla.tabtps.common.service.UserService;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * What the common code needs from the server platform it runs on.
 *
 * @param <P> the platform's player type
 * @param <U> the user type wrapping that player
 */
public interface TabTPSPlatform<P, U extends User<P>> {
  /**
   * Root of main.conf, display-configs and themes; ConfigManager creates missing files under it.
   */
  @NonNull Path dataDirectory();

  @NonNull Logger logger();

  /**
   * Typed by P and U, so code that knows the platform's player type gets its own user type back;
   * TabTPS itself uses it only to restart displays after a successful reload.
   */
  @NonNull UserService<P, U> userService();

  @NonNull TickTimeService tickTimeService();

  /**
   * Null where the server has no tick regions.
   */
  @Nullable RegionStatsService regionStatsService();

  /**
   * Null where mob caps can not be read.
   */
  @Nullable MobCapService mobCapService();

  boolean dialogsSupported();

  boolean menusSupported();

  boolean customClicksSupported();

  void showDialog(@NonNull User<?> user, @NonNull String json);

  void closeDialog(@NonNull User<?> user);

  void openMenu(@NonNull User<?> user, @NonNull Menu menu);

  void closeMenu(@NonNull User<?> user);

  void playMenuSound(@NonNull User<?> user, @NonNull String sound);

  void promptChat(@NonNull User<?> user, @NonNull Consumer<String> consumer);

  @NonNull Locale locale(@NonNull User<?> user);
}
