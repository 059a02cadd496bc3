// Stand-in server host (not the real server): everything the server prints (log included), also kept for tests.
package standin;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import org.bukkit.ChatColor;

public final class Output extends Handler {
  private final PrintStream out;
  private final List<String> lines = new ArrayList<>();

  public Output(final PrintStream out) {
    this.out = out;
  }

  /** Prints each line of the text and keeps it. */
  public synchronized void println(final String text) {
    for (final String line : text.split("\r?\n", -1)) {
      this.lines.add(line);
      this.out.println(line);
    }
    this.out.flush();
  }

  public synchronized List<String> lines() {
    return new ArrayList<>(this.lines);
  }

  /** A log line: {@code [LEVEL] message}, then the stack trace if any. */
  @Override
  public void publish(final LogRecord logRecord) {
    final Level level = logRecord.getLevel();
    final String name = level == Level.SEVERE ? "ERROR" : level == Level.WARNING ? "WARN" : level == Level.INFO ? "INFO" : "DEBUG";
    final StringWriter text = new StringWriter().append("[").append(name).append("] ").append(ChatColor.stripColor(logRecord.getMessage()));
    if (logRecord.getThrown() != null) {
      text.append("\n");
      logRecord.getThrown().printStackTrace(new PrintWriter(text));
    }
    this.println(text.toString().stripTrailing());
  }

  @Override
  public void flush() {
  }

  @Override
  public void close() {
  }
}
