// Stand-in for the Bukkit API (not the real server): what plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
  private final String name;
  private final String version;
  private final String main;
  private final boolean foliaSupported;
  private final List<String> authors = new ArrayList<>();
  private final Map<String, PermissionDefault> permissionDefaults = new LinkedHashMap<>();

  /** Reads plugin.yml. */
  public PluginDescriptionFile(final InputStream stream) throws InvalidDescriptionException {
    final Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
    if (!(loaded instanceof Map<?, ?> map) || map.get("name") == null || map.get("main") == null || map.get("version") == null) {
      throw new InvalidDescriptionException("plugin.yml needs name, main and version");
    }
    // The name is taken as is here; Bukkit rejects names with characters other than letters,
    // digits, spaces, dots, underscores and hyphens.
    this.name = map.get("name").toString();
    this.version = map.get("version").toString();
    this.main = map.get("main").toString();
    this.foliaSupported = "true".equalsIgnoreCase(String.valueOf(map.get("folia-supported")));
    this.authors.addAll(strings(map.get("authors")));
    if (map.get("permissions") instanceof Map<?, ?> permissions) {
      for (final Map.Entry<?, ?> entry : permissions.entrySet()) {
        final Map<?, ?> permission = entry.getValue() instanceof Map<?, ?> value ? value : Map.of();
        final PermissionDefault value = permission.get("default") == null
          ? null : PermissionDefault.getByName(permission.get("default").toString());
        // An unknown default value falls back to OP here; Bukkit rejects it.
        this.permissionDefaults.put(entry.getKey().toString(), value == null ? PermissionDefault.OP : value);
      }
    }
  }

  /** A description without plugin.yml (the stand-in's own built-in plug-ins). */
  public PluginDescriptionFile(final String name, final String version, final String main) {
    this.name = name;
    this.version = version;
    this.main = main;
    this.foliaSupported = true;
  }

  private static List<String> strings(final Object value) {
    final List<String> list = new ArrayList<>();
    if (value instanceof List<?> values) {
      values.forEach(item -> list.add(item.toString()));
    } else if (value != null) {
      list.add(value.toString());
    }
    return list;
  }

  public String getName() {
    return this.name;
  }

  public String getVersion() {
    return this.version;
  }

  public String getMain() {
    return this.main;
  }

  public List<String> getAuthors() {
    return this.authors;
  }

  public String getFullName() {
    return this.name + " v" + this.version;
  }

  /** Folia: plugin.yml's {@code folia-supported: true}. */
  public boolean isFoliaSupported() {
    return this.foliaSupported;
  }

  /** Stand-in shortcut for Bukkit's Permission objects: each declared permission's default. */
  public Map<String, PermissionDefault> getPermissionDefaults() {
    return this.permissionDefaults;
  }
}
