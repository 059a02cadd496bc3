/*
 * Checks once a second on the shared executor, sampling TPS and MSPT and tracking how long either
 * has been past its configured threshold. Once that lag has lasted long enough and the cooldown
 * since the last alert has passed, it sends one alert for the episode. Alerts go to online users
 * with the lag alert permission, to the logger and, if configured, to a Discord webhook posted on
 * a separate executor task. A recovery notice can follow once both values are back within limits.
 * tick is synchronized, so the three state fields are changed by one check at a time.
 */
package xyz.jpenilla.tabtps.common.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import xyz.jpenilla.tabtps.common.Messages;
import xyz.jpenilla.tabtps.common.TabTPS;
import xyz.jpenilla.tabtps.common.User;
import xyz.jpenilla.tabtps.common.config.PluginSettings;
import xyz.jpenilla.tabtps.common.config.Theme;
import xyz.jpenilla.tabtps.common.service.RegionStatsService;
import xyz.jpenilla.tabtps.common.service.TickTimeService;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.Component;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.flattener.ComponentFlattener;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.text.format.NamedTextColor;
import xyz.jpenilla.tabtps.lib.net.kyori.adventure.translation.GlobalTranslator;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.NonNull;
import xyz.jpenilla.tabtps.lib.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Lag Alerts.
 *
 * <p>Checks the current performance on a timer and, once it has been past a threshold long enough, alerts users with
 * the "tabtps.lagalert" permission - and, optionally, a Discord channel.</p>
 *
 * <p>When region stats are available, the slowest region's TPS and the busiest region's MSPT are used, and the
 * busiest region's location is named in the alert.</p>
 */
public final class LagAlerts {
    private final TabTPS tabTPS;
    // state of the lag check
    private long laggingSince = -1;
    /**
     * Time in ms of the last alert sent, or -1 if none has been sent. It is not reset on recovery,
     * so the cooldown spans episodes.
     */
    private long lastAlert = -1;
    /**
     * True from an alert until the next check that finds no lag; it blocks repeat alerts within
     * one episode.
     */
    private boolean alerting;

    public LagAlerts(final @NonNull TabTPS tabTPS) {
        this.tabTPS = tabTPS;
    }

    /**
     * Starts the checking timer.
     */
    public void start() {
        // The first check runs 5 seconds after start, then one runs every second.
        this.tabTPS.executor().scheduleAtFixedRate(this::check, 5L, 1L, TimeUnit.SECONDS);
    }

    /**
     * Catches runtime exceptions so a failed check is only logged. On a ScheduledExecutorService,
     * an exception escaping a fixed-rate task would cancel all later runs.
     */
    private void check() {
        try {
            this.tick();
        } catch (final RuntimeException e) {
            this.tabTPS.platform().logger().warn("Failed to check for lag", e);
        }
    }

    private synchronized void tick() {
        final PluginSettings.LagAlerts settings = this.tabTPS.configManager().pluginSettings().lagAlerts();
        // Disabling clears the episode state, so re-enabling starts timing from scratch. lastAlert
        // is kept, so the cooldown still applies.
        if (!settings.enabled()) {
            this.laggingSince = -1;
            this.alerting = false;
            return;
        }

        final Sample sample = this.sample();
        // A threshold of zero or below turns that check off. Example: tpsBelow 18 with a sample of
        // 17.5 gives lowTps; tpsBelow 0 never does.
        final boolean lowTps = settings.tpsBelow() > 0 && sample.tps < settings.tpsBelow();
        final boolean highMspt = settings.msptAbove() > 0 && sample.mspt > settings.msptAbove();
        final long now = System.currentTimeMillis();

        // With no lag the episode ends. A recovery notice is sent only if an alert went out during
        // it, so dips shorter than the duration produce no messages.
        if (!lowTps && !highMspt) {
            this.laggingSince = -1;
            if (this.alerting) {
                this.alerting = false;
                if (settings.notifyRecovery()) {
                    this.send(Messages.MISC_LAG_ALERT_RECOVERED.styled(NamedTextColor.GRAY, tps(sample.tps), mspt(sample.mspt)), settings, false);
                }
            }
            return;
        }

        // Keeps the time lag was first seen, so the duration counts from the start of the episode,
        // not from the latest check.
        if (this.laggingSince < 0) {
            this.laggingSince = now;
        }

        // Example: seconds 10, lagging since t=0 and now t=9,500 gives 9,500 < 10,000, so no alert
        // yet. At t=10,000 it fires if the cooldown has also passed.
        final boolean longEnough = now - this.laggingSince >= TimeUnit.SECONDS.toMillis(settings.seconds());
        final boolean cooledDown = this.lastAlert < 0 || now - this.lastAlert >= TimeUnit.SECONDS.toMillis(settings.cooldownSeconds());
        if (this.alerting || !longEnough || !cooledDown) {
            return;
        }

        this.alerting = true;
        this.lastAlert = now;
        // When both thresholds are exceeded, the low-TPS message is chosen.
        Component message = lowTps
            ? Messages.MISC_LAG_ALERT_LOW_TPS.styled(
                NamedTextColor.RED,
                Component.text(TPSUtil.formatDouble(settings.tpsBelow()), NamedTextColor.WHITE),
                Component.text(settings.seconds(), NamedTextColor.WHITE),
                tps(sample.tps)
            )
            : Messages.MISC_LAG_ALERT_HIGH_MSPT.styled(
                NamedTextColor.RED,
                Component.text(TPSUtil.formatDouble(settings.msptAbove()), NamedTextColor.WHITE),
                Component.text(settings.seconds(), NamedTextColor.WHITE),
                mspt(sample.mspt)
            );
        // The location is appended only for a region sample whose region has a location. The
        // tick-time fallback has no region.
        if (sample.busiestRegion != null && sample.busiestRegion.located()) {
            message = message.append(Component.space()).append(Messages.MISC_LAG_ALERT_REGION.styled(
                NamedTextColor.GRAY,
                Component.text(sample.busiestRegion.world() + " " + sample.busiestRegion.blockX() + ", " + sample.busiestRegion.blockZ(), NamedTextColor.WHITE)
            ));
        }
        this.send(message, settings, true);
    }

    /**
     * With region stats, takes the lowest TPS and the highest MSPT, which may come from different
     * regions; ties keep the earlier region. Example: A(19 TPS, 40 ms) and B(15 TPS, 35 ms) give
     * TPS 15 and MSPT 40, with A as busiest. Without regions, it uses the display TPS and average
     * MSPT.
     */
    private @NonNull Sample sample() {
        final RegionStatsService regionStats = this.tabTPS.platform().regionStatsService();
        if (regionStats != null) {
            final List<RegionStatsService.Region> regions = regionStats.regions();
            if (!regions.isEmpty()) {
                RegionStatsService.Region slowest = regions.get(0);
                RegionStatsService.Region busiest = regions.get(0);
                for (final RegionStatsService.Region region : regions) {
                    if (region.tps() < slowest.tps()) {
                        slowest = region;
                    }
                    if (region.mspt() > busiest.mspt()) {
                        busiest = region;
                    }
                }
                return new Sample(slowest.tps(), busiest.mspt(), busiest);
            }
        }

        final TickTimeService ticks = this.tabTPS.platform().tickTimeService();
        return new Sample(ticks.displayTps(), ticks.averageMspt(), null);
    }

    private void send(final @NonNull Component message, final PluginSettings.@NonNull LagAlerts settings, final boolean alert) {
        // Players get the prefixed message, while the log and Discord get the unprefixed one as
        // plain text.
        final Component prefixed = Components.ofChildren(Constants.PREFIX, Component.space(), message);
        for (final User<?> user : this.tabTPS.platform().userService().onlineUsers()) {
            if (user.online() && user.hasPermission("tabtps.lagalert")) {
                user.sendMessage(prefixed);
            }
        }

        // Rendered once with the default locale and reused for both the log and the webhook.
        final String plain = plain(message);
        this.tabTPS.platform().logger().warn(plain);

        final String webhook = settings.discordWebhook();
        if (!webhook.isEmpty()) {
            // An empty webhook setting turns Discord off silently. A non-empty one that fails
            // validation is skipped with a warning on every send.
            if (DiscordWebhooks.valid(webhook)) {
                // the request may block, so it runs as a separate task
                this.tabTPS.executor().execute(() -> this.postToDiscord(webhook, plain, alert));
            } else {
                this.tabTPS.platform().logger().warn("Ignoring discord-webhook in main.conf, it is not a Discord webhook URL (https://discord.com/api/webhooks/...)");
            }
        }
    }

    /**
     * Runs as a separate executor task. It builds a JSON body with one embed whose title and color
     * depend on whether this is an alert or a recovery.
     */
    private void postToDiscord(final @NonNull String webhook, final @NonNull String content, final boolean alert) {
        final JsonObject body = new JsonObject();
        body.addProperty("username", "TabTPS");

        final JsonObject embed = new JsonObject();
        embed.addProperty("title", plain(alert ? Messages.MISC_LAG_ALERT_TITLE.plain() : Messages.MISC_LAG_ALERT_TITLE_RECOVERED.plain()));
        embed.addProperty("description", content);
        embed.addProperty("color", alert ? 0xEF4444 : 0x22C55E);

        final JsonArray embeds = new JsonArray();
        embeds.add(embed);
        body.add("embeds", embeds);

        final JsonObject mentions = new JsonObject();
        // An empty parse list in allowed_mentions keeps Discord from turning mentions in the text
        // into pings.
        mentions.add("parse", new JsonArray());
        body.add("allowed_mentions", mentions);

        final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(webhook).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Ten-second connect and read timeouts bound how long this task can block.
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-Agent", "ExampleDev/TabTPS-Enhanced/1.4.0");
            try (final OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }

            // Reading the status code completes the request and waits for the reply. Only non-2xx
            // codes are logged, and the response body is not read.
            final int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                this.tabTPS.platform().logger().warn("Discord webhook answered with HTTP {}", status);
            }
            connection.disconnect();
        } catch (final IOException | RuntimeException e) {
            // Only the exception message is logged, and the post is not retried.
            this.tabTPS.platform().logger().warn("Failed to send lag alert to Discord: {}", e.getMessage());
        }
    }

    /**
     * Both helpers colour values with the default theme's color scheme, whoever receives the
     * message.
     */
    private static @NonNull Component tps(final double value) {
        return TPSUtil.coloredTps(value, Theme.DEFAULT.colorScheme());
    }

    private static @NonNull Component mspt(final double value) {
        return TPSUtil.coloredMspt(value, Theme.DEFAULT.colorScheme());
    }

    /**
     * Renders translations with the JVM default locale, then flattens the component to its text,
     * dropping styling.
     */
    private static @NonNull String plain(final @NonNull Component component) {
        final StringBuilder builder = new StringBuilder();
        ComponentFlattener.basic().flatten(GlobalTranslator.render(component, Locale.getDefault()), builder::append);
        return builder.toString();
    }

    /**
     * Holds one check's values. busiestRegion is null when the values came from the tick-time
     * service.
     */
    private static final class Sample {
        private final double tps;
        private final double mspt;
        private final RegionStatsService.@Nullable Region busiestRegion;

        Sample(final double tps, final double mspt, final RegionStatsService.@Nullable Region busiestRegion) {
            this.tps = tps;
            this.mspt = mspt;
            this.busiestRegion = busiestRegion;
        }
    }
}
