// Stand-in for Bukkit's org.bukkit.configuration.file.FileConfiguration: sections by dotted path, kept in a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * In Bukkit this class is abstract; YamlConfiguration is the one loaded from files.
 */
public class FileConfiguration implements ConfigurationSection {
	private final Map<String, Object> values;

	public FileConfiguration() {
		this(new LinkedHashMap<String, Object>());
	}

	private FileConfiguration(Map<String, Object> values) {
		this.values = values;
	}

	public void load(File file) throws IOException {
		Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
		try {
			Object data = new Yaml().load(reader);
			values.clear();
			// Bukkit throws InvalidConfigurationException when the top level is no map; here the
			// values are silently left empty.
			if (data instanceof Map) {
				values.putAll(section((Map<?, ?>) data));
			}
		} finally {
			reader.close();
		}
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			new Yaml(options).dump(values, writer);
		} finally {
			writer.close();
		}
	}

	/** A map becomes a section: its keys are strings, as a YAML file gives them back. */
	private static Map<String, Object> section(Map<?, ?> map) {
		Map<String, Object> section = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			section.put(String.valueOf(entry.getKey()), value instanceof Map ? section((Map<?, ?>) value) : value);
		}
		return section;
	}

	@Override
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>();
		for (String key : values.keySet()) {
			keys.add(key);
			ConfigurationSection child = getConfigurationSection(key);
			if (deep && child != null) {
				for (String childKey : child.getKeys(true)) {
					keys.add(key + "." + childKey);
				}
			}
		}
		return keys;
	}

	@Override
	public Object get(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	@Override
	public int getInt(String path) {
		Object value = get(path);
		// Bukkit also parses a number stored as a string; here any string gives 0.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new FileConfiguration((Map<String, Object>) value) : null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> section = values;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) {
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		String key = keys[keys.length - 1];
		if (value == null) {
			section.remove(key);
		} else {
			section.put(key, value instanceof Map ? section((Map<?, ?>) value) : value);
		}
	}
}
