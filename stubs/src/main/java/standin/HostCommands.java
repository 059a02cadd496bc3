// Stand-in server host (not the real server): the server's and other plug-ins' own commands, as far as tests need them.
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import io.github.miniplaceholders.api.MiniPlaceholders;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.SpawnCategory;

/** Each command needs op ({@code minecraft.command.<name>} is declared by no plug-in). */
final class HostCommands {
  private static final Map<String, SpawnCategory> MOBS = Map.of("zombie", SpawnCategory.MONSTER, "cow", SpawnCategory.ANIMAL,
    "bat", SpawnCategory.AMBIENT, "axolotl", SpawnCategory.AXOLOTL, "glow_squid", SpawnCategory.WATER_UNDERGROUND_CREATURE,
    "squid", SpawnCategory.WATER_ANIMAL, "cod", SpawnCategory.WATER_AMBIENT);
  private final CraftServer server;
  private final Runnable stop;

  private HostCommands(final CraftServer server, final Runnable stop) {
    this.server = server;
    this.stop = stop;
  }

  @FunctionalInterface
  private interface Handler {
    /** False prints the usage. */
    boolean run(CommandSender sender, String[] args);
  }

  private static final class HostCommand extends Command {
    private final Handler handler;

    HostCommand(final String name, final String usage, final Handler handler) {
      super(name, "", usage, List.of());
      this.setPermission("minecraft.command." + name);
      this.handler = handler;
    }

    @Override
    public boolean execute(final CommandSender sender, final String commandLabel, final String[] args) {
      if (this.testPermission(sender) && !this.handler.run(sender, args)) {
        sender.sendMessage("Usage: " + this.getUsage());
      }
      return true;
    }
  }

  static void register(final CraftServer server, final Runnable stop) {
    final HostCommands commands = new HostCommands(server, stop);
    final List<HostCommand> list = List.of(
      new HostCommand("op", "op <name>", (sender, args) -> commands.op(sender, args, true)),
      new HostCommand("deop", "deop <name>", (sender, args) -> commands.op(sender, args, false)),
      new HostCommand("tp", "tp <name> <world> <x> <z>", commands::teleport),
      new HostCommand("execute", "execute as <name> run <command>", commands::execute),
      new HostCommand("summon", "summon <entity type> [count] [near player]", commands::summon),
      new HostCommand("lag", "lag <ms> [player]", commands::lag),
      new HostCommand("papi", "papi parse <player|--null> <text>", commands::papi),
      new HostCommand("miniplaceholders", "miniplaceholders parse <player|--null> <text>", commands::miniPlaceholders),
      new HostCommand("stop", "stop", (sender, args) -> {
        // This only marks the host as stopped, while vanilla stop shuts the server down at once.
        stop.run();
        return true;
      }));
    for (final HostCommand command : list) {
      final String prefix = command.getName().equals("papi") ? "placeholderapi"
        : command.getName().equals("miniplaceholders") ? "miniplaceholders" : "minecraft";
      server.getCommandMap().register(command.getName(), prefix, command);
    }
  }

  private boolean op(final CommandSender sender, final String[] args, final boolean op) {
    if (args.length != 1) {
      return false;
    }
    // Any name is accepted, and the same reply is sent when nothing changes. Vanilla op and deop
    // instead report that nothing changed when the player already has that status.
    this.server.setOperator(args[0], op);
    sender.sendMessage(op ? "Made " + args[0] + " a server operator" : "Made " + args[0] + " no longer a server operator");
    return true;
  }

  private CraftPlayer player(final CommandSender sender, final String name) {
    final CraftPlayer player = this.server.getPlayerExact(name);
    if (player == null) {
      sender.sendMessage("No player was found: " + name);
    }
    return player;
  }

  private boolean teleport(final CommandSender sender, final String[] args) {
    if (args.length != 4) {
      return false;
    }
    final CraftPlayer player = this.player(sender, args[0]);
    final CraftWorld world = this.server.getWorld(args[1]);
    if (player == null || world == null) {
      if (world == null) {
        sender.sendMessage("No world was found: " + args[1]);
      }
      return true;
    }
    // The world is an argument here and the height is always 64, while vanilla tp takes x, y and z
    // and has no world argument.
    player.setLocation(new Location(world, Double.parseDouble(args[2]), 64, Double.parseDouble(args[3])));
    this.server.ticking().refresh();
    sender.sendMessage("Teleported " + player.getName() + " to " + world.getName() + " " + args[2] + ", 64, " + args[3]);
    return true;
  }

  private boolean execute(final CommandSender sender, final String[] args) {
    if (args.length < 4 || !args[0].equals("as") || !args[2].equals("run")) {
      return false;
    }
    final CraftPlayer player = this.player(sender, args[1]);
    if (player != null) {
      this.server.dispatchCommand(new ProxiedSender(sender, player), String.join(" ", Arrays.copyOfRange(args, 3, args.length)));
    }
    return true;
  }

  private boolean summon(final CommandSender sender, final String[] args) {
    if (args.length < 1 || args.length > 3) {
      return false;
    }
    final String type = args[0].toLowerCase(Locale.ROOT).replace("minecraft:", "");
    final SpawnCategory category = MOBS.get(type);
    if (category == null) {
      sender.sendMessage("Unknown entity type: " + args[0] + " (known: " + String.join(", ", MOBS.keySet()) + ")");
      return true;
    }
    final int count = args.length > 1 ? Integer.parseInt(args[1]) : 1;
    final CraftPlayer near = args.length > 2 ? this.player(sender, args[2])
      : this.server.getOnlinePlayers().stream().findFirst().orElse(null);
    if (args.length > 2 && near == null) {
      return true;
    }
    final Location center = near != null ? near.getLocation() : new Location(this.server.getWorld("world"), 0, 64, 0);
    // Each mob lands at a random offset of up to 8 blocks in x and z around the chosen player, at
    // height 64. Vanilla summon spawns one entity at the given position or at the sender's.
    for (int i = 0; i < count; i++) {
      final Location at = new Location(center.getWorld(), center.getX() + ThreadLocalRandom.current().nextInt(-8, 9), 64,
        center.getZ() + ThreadLocalRandom.current().nextInt(-8, 9));
      ((CraftWorld) center.getWorld()).addMob(new CraftLivingEntity(this.server, UUID.randomUUID(), at, type, category));
    }
    this.server.ticking().refresh();
    sender.sendMessage("Summoned " + count + " " + type + " near " + (near == null ? "0, 64, 0" : near.getName())
      + " in " + center.getWorld().getName());
    return true;
  }

  private boolean lag(final CommandSender sender, final String[] args) {
    if (args.length < 1 || args.length > 2) {
      return false;
    }
    final CraftPlayer player = args.length > 1 ? this.player(sender, args[1]) : null;
    if (args.length > 1 && player == null) {
      return true;
    }
    final TickThread thread = player == null ? this.server.ticking().global() : this.server.ticking().owner(player);
    thread.lag(Long.parseLong(args[0]));
    sender.sendMessage("Each tick of " + thread.getName() + " now does " + args[0] + " ms of busy work");
    return true;
  }

  private boolean papi(final CommandSender sender, final String[] args) {
    if (args.length < 3 || !args[0].equals("parse")) {
      return false;
    }
    // Only a player name or --null is accepted here, while PlaceholderAPI's own parse command also
    // accepts me for the sender.
    final CraftPlayer player = args[1].equals("--null") ? null : this.player(sender, args[1]);
    if (player != null || args[1].equals("--null")) {
      this.reply(sender, PlaceholderAPI.setPlaceholders(player, String.join(" ", Arrays.copyOfRange(args, 2, args.length))));
    }
    return true;
  }

  private boolean miniPlaceholders(final CommandSender sender, final String[] args) {
    if (args.length < 3 || !args[0].equals("parse")) {
      return false;
    }
    final CraftPlayer player = args[1].equals("--null") ? null : this.player(sender, args[1]);
    if (player == null && !args[1].equals("--null")) {
      return true;
    }
    final TagResolver resolver = player == null ? MiniPlaceholders.getGlobalPlaceholders()
      : TagResolver.resolver(MiniPlaceholders.getGlobalPlaceholders(), MiniPlaceholders.getAudiencePlaceholders(player));
    final Component parsed = MiniMessage.miniMessage().deserialize(String.join(" ", Arrays.copyOfRange(args, 2, args.length)), resolver);
    this.reply(sender, ClientRecord.legacy(parsed));
    return true;
  }

  /** The text as the sender shows it, then its colour codes written with {@code &}. */
  private void reply(final CommandSender sender, final String legacy) {
    sender.sendMessage(legacy);
    if (!legacy.equals(ClientRecord.plain(legacy))) {
      sender.sendMessage("legacy: " + legacy.replace('\u00A7', '&'));
    }
  }
}
