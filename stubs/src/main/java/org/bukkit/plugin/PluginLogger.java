// Stand-in for the Bukkit API (not the real server): a plug-in's logger, "[Name] " before each line.
package org.bukkit.plugin;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.slf4j.Marker;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;

public class PluginLogger extends Logger {
  private final String prefix;

  public PluginLogger(final Plugin plugin) {
    // Named after the plug-in here; Bukkit names it after the plug-in's main class.
    super(plugin.getName(), null);
    this.prefix = "[" + plugin.getName() + "] ";
    this.setParent(plugin.getServer().getLogger());
    // INFO here drops FINE and finer records, so SLF4J debug and trace stay off; Bukkit sets
    // Level.ALL.
    this.setLevel(Level.INFO);
  }

  @Override
  public void log(final LogRecord logRecord) {
    logRecord.setMessage(this.prefix + logRecord.getMessage());
    super.log(logRecord);
  }

  /** The same output seen through SLF4J (Paper's {@code getSLF4JLogger()}). */
  public org.slf4j.Logger slf4j() {
    return new Slf4j(this);
  }

  private static final class Slf4j extends LegacyAbstractLogger {
    private final transient Logger logger;

    Slf4j(final Logger logger) {
      this.logger = logger;
      this.name = logger.getName();
    }

    @Override
    public boolean isTraceEnabled() {
      return this.logger.isLoggable(Level.FINEST);
    }

    @Override
    public boolean isDebugEnabled() {
      return this.logger.isLoggable(Level.FINE);
    }

    @Override
    public boolean isInfoEnabled() {
      return this.logger.isLoggable(Level.INFO);
    }

    @Override
    public boolean isWarnEnabled() {
      return this.logger.isLoggable(Level.WARNING);
    }

    @Override
    public boolean isErrorEnabled() {
      return this.logger.isLoggable(Level.SEVERE);
    }

    @Override
    protected String getFullyQualifiedCallerName() {
      return null;
    }

    @Override
    protected void handleNormalizedLoggingCall(final org.slf4j.event.Level level, final Marker marker, final String message,
                                               final Object[] arguments, final Throwable throwable) {
      final FormattingTuple tuple = MessageFormatter.arrayFormat(message, arguments, throwable);
      final Level julLevel = switch (level) {
        case ERROR -> Level.SEVERE;
        case WARN -> Level.WARNING;
        case INFO -> Level.INFO;
        case DEBUG -> Level.FINE;
        case TRACE -> Level.FINEST;
      };
      this.logger.log(julLevel, tuple.getMessage(), tuple.getThrowable());
    }
  }
}
