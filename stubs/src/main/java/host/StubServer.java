// Stand-in for a Bukkit server (not Bukkit's API): loads one plug-in from its plugin.yml, enables it,
// dispatches its commands and tab completion, calls its event handlers and disables it.
package host;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StubServer implements Server, PluginManager {
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final Map<String, Set<String>> children = new HashMap<String, Set<String>>();
	private final List<Listener> listeners = new ArrayList<Listener>();

	public StubServer() {
		Bukkit.setServer(this);
	}

	/** Reads plugin.yml from the loader, creates the main class with its data folder under pluginsFolder, and enables it. */
	@SuppressWarnings("unchecked")
	public Plugin load(ClassLoader loader, File pluginsFolder) throws Exception {
		InputStream in = loader.getResourceAsStream("plugin.yml");
		Map<String, Object> description = new Yaml().load(in);
		in.close();
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).newInstance();
		plugin.init(this, name, new File(pluginsFolder, name));
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		for (String commandName : declared.keySet()) {
			PluginCommand command = new PluginCommand(commandName);
			commands.put(commandName, command);
			List<String> aliases = (List<String>) declared.get(commandName).get("aliases");
			for (String alias : aliases == null ? new ArrayList<String>() : aliases) {
				commands.put(alias, command);
			}
		}
		Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
		for (String node : permissions == null ? new HashMap<String, Map<String, Object>>().keySet() : permissions.keySet()) {
			Map<String, Object> nodeChildren = (Map<String, Object>) permissions.get(node).get("children");
			// Bukkit denies a child set to false; here every listed child is granted.
			children.put(node, nodeChildren == null ? new LinkedHashSet<String>() : nodeChildren.keySet());
		}
		plugins.put(name, plugin);
		plugin.onEnable();
		return plugin;
	}

	/** The nodes given, with the children plugin.yml declares for them. */
	public Set<String> permissions(String... nodes) {
		Set<String> granted = new LinkedHashSet<String>();
		for (String node : nodes) {
			if (granted.add(node) && children.containsKey(node)) {
				granted.addAll(permissions(children.get(node).toArray(new String[0])));
			}
		}
		return granted;
	}

	/** A command line without its slash, as a sender types it. */
	public boolean dispatch(CommandSender sender, String line) {
		String[] args = line.split(" ");
		PluginCommand command = commands.get(args[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		return command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
	}

	/** A trailing space makes the last argument empty. */
	public List<String> tabComplete(CommandSender sender, String line) {
		String[] args = line.split(" ", -1);
		PluginCommand command = commands.get(args[0].toLowerCase());
		if (command == null) {
			return new ArrayList<String>();
		}
		return command.tabComplete(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
	}

	public void disable() {
		for (Plugin plugin : plugins.values()) {
			plugin.onDisable();
		}
		plugins.clear();
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	@Override
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	/** Calls each @EventHandler method whose parameter takes the event. */
	@Override
	public void callEvent(Event event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				// Unlike Bukkit, handlers run in listener and reflection order, ignoring priority,
				// and a handler's exception is rethrown rather than logged.
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (Exception e) {
						throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + method, e);
					}
				}
			}
		}
	}
}
