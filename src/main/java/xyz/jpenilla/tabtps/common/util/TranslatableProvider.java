/*
 * Wraps one translation key and builds translatable components from it, optionally with a colour,
 * decoration and arguments. loadBundle registers a resource bundle's patterns as a named
 * MessageFormat store on the global translator. Components hold only the key and get their text
 * when rendered. So loadBundle must have run before messages are shown, but components built
 * earlier still resolve once it has.
 */
package xyz.jpenilla.tabtps.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import xyz.jpenilla.tabtps.lib.net.kyori.adventure.key.Key;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.TranslatableComponent;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.TextColor;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.TextDecoration;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.translation.GlobalTranslator;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.translation.TranslationStore;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.translation.Translator;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;

/**
 * One message of a bundle, turned into translatable components. The text is filled in when the
 * component is rendered through the {@link GlobalTranslator}, once {@link #loadBundle} has run.
 */
public final class TranslatableProvider {
  private final String key;

  private TranslatableProvider(final @NonNull String key) {
    this.key = key;
  }

  /**
   * Translation keys are global, so the bundle name only says where the key is defined.
   */
  public static @NonNull TranslatableProvider create(final @NonNull String bundleName, final @NonNull String key) {
    return new TranslatableProvider(key);
  }

  /**
   * Registers the bundle's messages ({@link MessageFormat} patterns) with the global translator,
   * under {@link Locale#US}, which is also the fallback for every other locale. Loading the same
   * bundle again replaces the earlier registration.
   */
  public static void loadBundle(final @NonNull String bundleName) {
    // Loaded with this class's loader; a bundle that cannot be found makes getBundle throw
    // MissingResourceException, which propagates to the caller.
    final ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.ROOT, TranslatableProvider.class.getClassLoader());
    // The store's name, e.g. bundle "Messages" gives tabtps:messages; the removal loop below finds
    // an earlier store by this same name.
    final Key name = Key.key("tabtps", bundleName.toLowerCase(Locale.ROOT));
    final TranslationStore.StringBased<MessageFormat> store = TranslationStore.messageFormat(name);
    store.defaultLocale(Locale.US);
    // Every message is registered for US English only; other locales reach these texts through the
    // store's default locale.
    store.registerAll(Locale.US, bundle, false);
    // Removes any store already registered under this name, so loading a bundle again leaves
    // exactly one store for it.
    for (final Translator source : GlobalTranslator.translator().sources()) {
      if (source.name().equals(name)) {
        GlobalTranslator.translator().removeSource(source);
      }
    }
    GlobalTranslator.translator().addSource(store);
  }

  public @NonNull Component plain() {
    // No style and no arguments, so the pattern renders with its own text only.
    return Component.translatable(this.key);
  }

  public @NonNull Component styled(final @NonNull TextColor color, final @NonNull Component @NonNull... args) {
    // The arguments fill the pattern's placeholders in order: the first replaces {0}, the second
    // {1}.
    return Component.translatable().key(this.key).color(color).arguments(args).build();
  }

  public @NonNull Component styled(final @NonNull TextColor color, final @NonNull TextDecoration decoration, final @NonNull Component @NonNull... args) {
    return Component.translatable().key(this.key).color(color).decorate(decoration).arguments(args).build();
  }

  public @NonNull Component build(final @NonNull Consumer<TranslatableComponent.Builder> consumer) {
    // The consumer gets a builder with the key already set and may add style, arguments or
    // anything else before it is built.
    final TranslatableComponent.Builder builder = Component.translatable().key(this.key);
    consumer.accept(builder);
    return builder.build();
  }
}
