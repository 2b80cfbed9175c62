/*
 * Drives the plug-in end to end through StubServer: each test may write a config.yml into a fresh
 * temporary folder, then start() builds a server that reads plugin.yml from the test class path
 * and enables the plug-in. Commands are typed as a player or the console, and their replies are
 * compared as text. The player and the console both print into one shared buffer, which type()
 * clears before each command and strips of the sender's name, so an assertion sees only that
 * command's replies. Enchanting is simulated by firing an EnchantItemEvent through the server and
 * reading the event's map after the listener has rewritten it. start() must run before type(),
 * enchant(), server or plugin is used.
 */
package net.cyverio.EnchantmentMapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Sender;
import host.StubPlayer;
import host.StubServer;

/**
 * Loads the plug-in from its plugin.yml through the stand-in server, as the console does, and types
 * commands as a player and as the console.
 */
class EnchantmentMapperTest {
	/**
	 * The full help the plug-in is expected to send, one message per line, for a bare or unknown
	 * subcommand or for too few arguments.
	 */
	private static final String USAGE = "/enchantmentmap list - displays a list of all mappings\n"
			+ "/enchantmentmap add <enchantment> <level> <new enchantment> <new level> - adds a mapping\n"
			+ "/enchantmentmap remove <enchantment> <level> <mapped enchantment> - removes a mapping\n"
			+ "/enchantmentmap reload - reload configuration from disk\n";

	/**
	 * JUnit makes a new folder for each test, so a config written or saved in one test never
	 * reaches another; its plugins folder is the data root.
	 */
	@TempDir
	File dir;
	/**
	 * The console and every player made by start() print here, so a reply can be read no matter
	 * who sent it.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Null permissions mean this sender holds every permission, so the console is refused only for
	 * usage or for being no player.
	 */
	private final CommandSender console = new Sender("CONSOLE", new PrintStream(out, true), null);
	private StubServer server;
	private EnchantmentMapper plugin;
	private StubPlayer player;

	/**
	 * Each call makes a new server, whose constructor replaces the one Bukkit holds, so calling
	 * start again restarts on the same folder. load must come before permissions(), because the
	 * children declared in plugin.yml are read during load.
	 */
	private void start(String... permissions) throws Exception {
		server = new StubServer();
		plugin = (EnchantmentMapper) server.load(getClass().getClassLoader(), new File(dir, "plugins"));
		player = new StubPlayer("Player", new PrintStream(out, true), server.permissions(permissions));
	}

	/** What the sender is told, without the sender's name. */
	private String type(CommandSender sender, String line) {
		// Without the reset, replies to earlier commands would stay in the buffer and fail every
		// later comparison.
		out.reset();
		server.dispatch(sender, line);
		// Removes the prefix from every line, so "Player: No mappings defined." becomes "No
		// mappings defined.".
		return new String(out.toByteArray(), StandardCharsets.UTF_8).replace(sender.getName() + ": ", "");
	}

	private File config() {
		// The data folder is named after the name in plugin.yml, so this path holds only while
		// that name is EnchantmentMapper.
		return new File(dir, "plugins/EnchantmentMapper/config.yml");
	}

	private void writeConfig(String... lines) throws Exception {
		// The folder does not exist yet when a test writes its config before start().
		config().getParentFile().mkdirs();
		Files.write(config().toPath(), Arrays.asList(lines));
	}

	/** Enchants at a table: the event's enchantments after the listener. */
	private Map<Enchantment, Integer> enchant(Object... enchantmentsAndLevels) {
		// The listener changes this map in place, and the same map object is returned, so the
		// result is what the table would apply.
		EnchantItemEvent event = new EnchantItemEvent(levels(enchantmentsAndLevels));
		server.callEvent(event);
		return event.getEnchantsToAdd();
	}

	/**
	 * Takes name and level pairs, so an odd count throws ArrayIndexOutOfBoundsException, and an
	 * unknown name becomes a null key because getByName gives null for it.
	 */
	private Map<Enchantment, Integer> levels(Object... enchantmentsAndLevels) {
		Map<Enchantment, Integer> levels = new HashMap<Enchantment, Integer>();
		for (int i = 0; i < enchantmentsAndLevels.length; i += 2) {
			levels.put(Enchantment.getByName((String) enchantmentsAndLevels[i]), (Integer) enchantmentsAndLevels[i + 1]);
		}
		return levels;
	}

	@Test
	void enableLoadsConfigAndRegistersCommandAliasCompleterAndListener() throws Exception {
		// A rule under level -1 applies to any level: the list shows it with no Level line, and
		// KNOCKBACK 1 becomes FIRE_ASPECT 2.
		writeConfig("map:", "  KNOCKBACK:", "    '-1':", "      FIRE_ASPECT: 2");
		start("enchantmentmapper.list");
		// enchantmentmap is an alias of enchantmentmapper; both reach the same command.
		assertEquals("KNOCKBACK:\n - FIRE_ASPECT 2\n", type(player, "enchantmentmap list"));
		// The trailing space gives an empty last argument, and only list is offered because that
		// is the only permission this player holds.
		assertEquals(Arrays.asList("list"), server.tabComplete(player, "enchantmentmapper "));
		assertEquals(levels("FIRE_ASPECT", 2), enchant("KNOCKBACK", 1));
	}

	@Test
	void listShowsAllOneEnchantmentOrOneLevel() throws Exception {
		start("enchantmentmapper.list", "enchantmentmapper.configure");
		assertEquals("No mappings defined.\n", type(player, "enchantmentmapper list"));
		type(player, "enchantmentmapper add DAMAGE_ALL -1 FIRE_ASPECT 2");
		type(player, "enchantmentmapper add DAMAGE_ALL 3 KNOCKBACK");
		// Level -1 rules sit directly under the enchantment, and other levels show as a Level line
		// with their targets indented. A target added without a level is expected to print with a
		// trailing space.
		String all = "DAMAGE_ALL:\n - FIRE_ASPECT 2\n - Level 3\n    - KNOCKBACK \n";
		assertEquals(all, type(player, "enchantmentmapper list"));
		assertEquals(all, type(player, "enchantmentmapper list DAMAGE_ALL"));
		assertEquals("DAMAGE_ALL:\n - Level 3\n    - KNOCKBACK \n", type(player, "enchantmentmapper list DAMAGE_ALL 3"));
		// A level with no rule of its own still prints its Level line, with nothing under it.
		assertEquals("DAMAGE_ALL:\n - Level 2\n", type(player, "enchantmentmapper list DAMAGE_ALL 2"));
		assertEquals("No mappings defined for KNOCKBACK\n", type(player, "enchantmentmapper list KNOCKBACK"));
		assertEquals("FOO is not an enchantment\n", type(player, "enchantmentmapper list FOO"));
	}

	@Test
	void addStoresCompatibleTargetsAndRefusesOthers() throws Exception {
		start("enchantmentmapper.configure");
		// With no new level given, the reply names no level and the target is stored with level
		// -1, as the expected map below shows.
		assertEquals("Added mapping from DAMAGE_ALL to FIRE_ASPECT\n", type(player, "enchantmentmapper add DAMAGE_ALL -1 FIRE_ASPECT"));
		assertEquals("Added mapping from DAMAGE_ALL 2 to DURABILITY 3\n", type(player, "enchantmentmapper add DAMAGE_ALL 2 DURABILITY 3"));
		// A second add for the same level and target overwrites the level, 3 becoming 1.
		type(player, "enchantmentmapper add DAMAGE_ALL 2 DURABILITY 1");
		// DAMAGE_ALL is a WEAPON enchantment and PROTECTION_ENVIRONMENTAL an ARMOR one, so the add
		// is refused, while DURABILITY, whose target is ALL, was accepted.
		assertEquals("Can not replace DAMAGE_ALL with PROTECTION_ENVIRONMENTAL\n", type(player, "enchantmentmapper add DAMAGE_ALL 1 PROTECTION_ENVIRONMENTAL"));
		assertEquals("FOO is not an enchantment\n", type(player, "enchantmentmapper add FOO 1 KNOCKBACK"));
		assertEquals("BAR is not an enchantment\n", type(player, "enchantmentmapper add DAMAGE_ALL 1 BAR"));
		assertEquals(USAGE, type(player, "enchantmentmapper add DAMAGE_ALL 1"));
		Map<Integer, Map<Enchantment, Integer>> expected = new HashMap<Integer, Map<Enchantment, Integer>>();
		expected.put(-1, levels("FIRE_ASPECT", -1));
		expected.put(2, levels("DURABILITY", 1));
		assertEquals(expected, plugin.getAllMappings().get(Enchantment.getByName("DAMAGE_ALL")));
		// Refused and malformed adds store nothing, so DAMAGE_ALL is the only source.
		assertEquals(1, plugin.getAllMappings().size());
	}

	@Test
	void removeDropsOneLevelOrTheWholeEnchantment() throws Exception {
		start("enchantmentmapper.configure");
		type(player, "enchantmentmapper add DAMAGE_ALL -1 FIRE_ASPECT");
		type(player, "enchantmentmapper add DAMAGE_ALL 3 KNOCKBACK");
		assertEquals("Removed mappings for DAMAGE_ALL 3\n", type(player, "enchantmentmapper remove DAMAGE_ALL 3"));
		assertEquals("Nothing to delete.\n", type(player, "enchantmentmapper remove DAMAGE_ALL 3"));
		// With the level 3 rule gone, level 3 is expected to fall back to the -1 rule.
		assertEquals(levels("FIRE_ASPECT", -1), plugin.getMap(Enchantment.getByName("DAMAGE_ALL"), 3));
		// Without a level, every rule for the enchantment is dropped.
		assertEquals("Removed mappings for DAMAGE_ALL\n", type(player, "enchantmentmapper remove DAMAGE_ALL"));
		assertEquals("Nothing to delete.\n", type(player, "enchantmentmapper remove DAMAGE_ALL"));
		assertEquals("FOO is not an enchantment\n", type(player, "enchantmentmapper remove FOO"));
		assertTrue(plugin.getAllMappings().isEmpty());
	}

	@Test
	void reloadRereadsConfigAndDropsUnsavedChanges() throws Exception {
		start("enchantmentmapper.list", "enchantmentmapper.configure");
		type(player, "enchantmentmapper add DAMAGE_ALL -1 FIRE_ASPECT");
		// Written after enabling, so only reload can read it; the DAMAGE_ALL add that was never
		// saved is expected to disappear.
		writeConfig("map:", "  LURE:", "    '2':", "      LUCK: 0");
		assertEquals("Reloaded configuration from disk.\n", type(player, "enchantmentmapper reload"));
		assertEquals("LURE:\n - Level 2\n    - LUCK 0\n", type(player, "enchantmentmapper list"));
	}

	@Test
	void remapRewritesTheHeldItemForPlayersOnly() throws Exception {
		start("enchantmentmapper.configure", "enchantmentmapper.remap");
		// The item starts with KNOCKBACK 1 and DURABILITY 3; remap should replace only KNOCKBACK,
		// as DURABILITY has no rule.
		player.getItemInHand().addUnsafeEnchantments(levels("KNOCKBACK", 1, "DURABILITY", 3));
		type(player, "enchantmentmapper add KNOCKBACK -1 FIRE_ASPECT 2");
		assertEquals("Applied mappings.\n", type(player, "enchantmentmapper remap"));
		assertEquals(levels("FIRE_ASPECT", 2, "DURABILITY", 3), player.getItemInHand().getEnchantments());
		// The console holds every permission but is no player, so only the player check can refuse
		// it.
		assertEquals("Only players can remap items\n", type(console, "enchantmentmapper remap"));
	}

	@Test
	void usageAndRefusalsNameWhatIsMissing() throws Exception {
		start();
		assertEquals(USAGE, type(player, "enchantmentmapper"));
		assertEquals("Command bogus does not exist.\n" + USAGE, type(player, "enchantmentmapper bogus"));
		// The console has every permission, so the usage here comes from the missing arguments and
		// not from a permission refusal.
		assertEquals(USAGE, type(console, "enchantmentmapper remove"));
		assertEquals("You don't have permission: enchantmentmapper.list\n", type(player, "enchantmentmapper list"));
		assertEquals("You don't have permission: enchantmentmapper.configure\n", type(player, "enchantmentmapper add DAMAGE_ALL -1 FIRE_ASPECT"));
		assertEquals("You don't have permission: enchantmentmapper.configure\n", type(player, "enchantmentmapper remove DAMAGE_ALL"));
		assertEquals("You don't have permission: enchantmentmapper.configure\n", type(player, "enchantmentmapper reload"));
		assertEquals("You don't have permission: enchantmentmapper.remap\n", type(player, "enchantmentmapper remap"));
	}

	@Test
	void enchantingAppliesLevelRulesAndSkipsOtherItemTypes() throws Exception {
		// DAMAGE_ALL at any level maps to FIRE_ASPECT -1 and PROTECTION_FIRE 1, DAMAGE_ALL 3 maps
		// to FIRE_ASPECT 2, and KNOCKBACK 1 maps to DAMAGE_ALL 0.
		writeConfig("map:", "  DAMAGE_ALL:", "    '-1':", "      FIRE_ASPECT: -1", "      PROTECTION_FIRE: 1", "    '3':",
				"      FIRE_ASPECT: 2", "  KNOCKBACK:", "    '1':", "      DAMAGE_ALL: 0");
		start();
		final List<String> warnings = new ArrayList<String>();
		// Added after start(), so it collects only records logged during the enchanting below, of
		// any level.
		plugin.getLogger().addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				warnings.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		// DAMAGE_ALL 3 takes its own level rule and becomes FIRE_ASPECT 2, the expected result has
		// neither KNOCKBACK nor DAMAGE_ALL, and DURABILITY, which has no rule, passes unchanged.
		assertEquals(levels("FIRE_ASPECT", 2, "DURABILITY", 2), enchant("DAMAGE_ALL", 3, "KNOCKBACK", 1, "DURABILITY", 2));
		// With no rule for level 4, the -1 rule applies: FIRE_ASPECT -1 keeps the source level,
		// giving FIRE_ASPECT 4, while PROTECTION_FIRE, an armor enchantment, is dropped with the
		// one warning checked below.
		assertEquals(levels("FIRE_ASPECT", 4), enchant("DAMAGE_ALL", 4));
		assertEquals(Arrays.asList("Enchantment DAMAGE_ALL can not be replaced with PROTECTION_FIRE"), warnings);
	}

	@Test
	void disableSavesMappingsThatTheNextEnableReads() throws Exception {
		// FOO and BAR are not enchantments; after the restart, the list is expected to hold only
		// the two rules added by command.
		writeConfig("map:", "  FOO:", "    '1':", "      LURE: 1", "  DAMAGE_ALL:", "    '-1':", "      BAR: 1");
		start("enchantmentmapper.list", "enchantmentmapper.configure");
		type(player, "enchantmentmapper add DAMAGE_ALL -1 FIRE_ASPECT 2");
		type(player, "enchantmentmapper add DAMAGE_ALL 3 KNOCKBACK");
		// onDisable is expected to write config.yml, which the next start reads from the same
		// folder.
		server.disable();
		assertTrue(config().exists());
		start("enchantmentmapper.list");
		assertEquals("DAMAGE_ALL:\n - FIRE_ASPECT 2\n - Level 3\n    - KNOCKBACK \n", type(player, "enchantmentmapper list"));
	}

	@Test
	void tabCompletionOffersWhatTheSenderMayType() throws Exception {
		start("enchantmentmapper.list", "enchantmentmapper.remap");
		// Only the subcommands whose permission the sender holds are offered.
		assertEquals(Arrays.asList("list", "remap"), server.tabComplete(player, "enchantmentmapper "));
		// Prints to System.out and not to the shared buffer; only its completions are checked.
		StubPlayer configurer = new StubPlayer("Configurer", System.out, server.permissions("enchantmentmapper.configure"));
		assertEquals(Arrays.asList("add", "remove"), server.tabComplete(configurer, "enchantmentmap "));
		// The lower-case prefix matches upper-case names, and the order follows the order in which
		// Enchantment registers them.
		assertEquals(Arrays.asList("DAMAGE_ALL", "DAMAGE_UNDEAD", "DAMAGE_ARTHROPODS"), server.tabComplete(player, "enchantmentmapper list dam"));
		// Arguments are expected to complete even though this player lacks the configure
		// permission.
		List<String> targets = server.tabComplete(player, "enchantmentmapper add DAMAGE_ALL 1 ");
		// Targets must fit a weapon source, so WEAPON and ALL enchantments are offered and armor
		// ones are not.
		assertTrue(targets.contains("FIRE_ASPECT") && targets.contains("DURABILITY") && !targets.contains("PROTECTION_FIRE"), targets.toString());
		assertEquals(Arrays.asList("LUCK", "LURE"), server.tabComplete(player, "enchantmentmapper remove LURE 1 lu"));
		// An unknown source enchantment gets no target suggestions.
		assertEquals(Arrays.asList(), server.tabComplete(player, "enchantmentmapper add FOO 1 "));
	}
}
