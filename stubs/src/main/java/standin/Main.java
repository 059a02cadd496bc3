// Stand-in server host (not the real server): the command line; reads input lines until the end or "stop".
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Main {
  private static final String USAGE =
    "Usage: java -jar tabtps-stubs.jar [--mode paper|folia] [--version <game version>] [--data <folder>] <plugin jar or classes folder>...";

  private Main() {
  }

  public static void main(final String[] args) throws Exception {
    String mode = "paper";
    String version = "1.21.8";
    Path data = Path.of("run");
    final List<Path> plugins = new ArrayList<>();
    for (int i = 0; i < args.length; i++) {
      switch (args[i]) {
        case "--mode" -> mode = value(args, ++i);
        case "--version" -> version = value(args, ++i);
        case "--data" -> data = Path.of(value(args, ++i));
        case "--help", "-h" -> {
          System.out.println(USAGE);
          return;
        }
        default -> {
          if (args[i].startsWith("--")) {
            fail("Unknown option " + args[i]);
          }
          plugins.add(Path.of(args[i]));
        }
      }
    }
    if (!mode.equals("paper") && !mode.equals("folia")) {
      fail("--mode must be paper or folia");
    }
    final Host host = Host.start(mode, version, data, plugins, System.out);
    final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line = in.readLine(); line != null && !host.stopped(); line = in.readLine()) {
      host.line(line);
    }
    host.close();
    System.exit(0);
  }

  private static String value(final String[] args, final int index) {
    if (index >= args.length) {
      fail("Missing value for " + args[index - 1]);
    }
    return args[index];
  }

  private static void fail(final String message) {
    System.err.println(message);
    System.err.println(USAGE);
    System.exit(2);
  }
}
