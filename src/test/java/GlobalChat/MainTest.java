/*
 * Exercises Main against a mocked BungeeCord proxy. Each test enables a fresh Main on a temporary
 * data folder and registers mock players whose prefixes go into the in-memory UltraPermissions
 * store. It then fires ChatEvents through the real PluginManager and checks cancellation and what
 * each player receives. chatCancelled() needs start() first, because pluginManager is assigned
 * there.
 */
package GlobalChat;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import me.TechsCode.UltraPermissions.bungee.UltraPermissionsBungee;
import me.TechsCode.UltraPermissions.storage.objects.Group;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.PluginManager;

public class MainTest {
	private static final ProxyServer proxy = mock(ProxyServer.class);
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * JUnit builds a new instance per test, so this list starts empty each time.
	 * proxy.getPlayers() returns this live list, so players added after start() are still seen.
	 */
	private final List<ProxiedPlayer> players = new ArrayList<>();
	private PluginManager pluginManager;

	@BeforeClass
	public static void setProxy() {
		when(proxy.getLogger()).thenReturn(Logger.getLogger("proxy"));
		ProxyServer.setInstance(proxy);
	}

	private Main start() {
		pluginManager = new PluginManager(proxy);
		when(proxy.getPluginManager()).thenReturn(pluginManager);
		when(proxy.getPlayers()).thenReturn(players);
		// CALLS_REAL_METHODS runs Main's real onEnable while letting getDataFolder point into the
		// temporary folder.
		Main main = mock(Main.class, CALLS_REAL_METHODS);
		doReturn(new File(folder.getRoot(), "GlobalChat")).when(main).getDataFolder();
		main.onEnable();
		return main;
	}

	private ProxiedPlayer player(String name, String permission, String... prefixes) {
		ProxiedPlayer player = mock(ProxiedPlayer.class);
		UUID uuid = UUID.randomUUID();
		when(player.getName()).thenReturn(name);
		when(player.getUniqueId()).thenReturn(uuid);
		// Only this permission node answers true. Any other node gets Mockito's default false.
		when(player.hasPermission(permission)).thenReturn(true);
		for(int i = 0; i < prefixes.length; i++) {
			// Priority follows argument order, so the last prefix ranks highest: Alice's
			// "&c[Admin]" (1) beats "&7[Member]" (0). The store is static, but random UUIDs keep
			// the tests apart.
			UltraPermissionsBungee.getAPI().getUsers().uuid(uuid).getGroups().add(new Group(i, prefixes[i]));
		}
		players.add(player);
		return player;
	}

	private boolean chatCancelled(ProxiedPlayer sender, String message) {
		return pluginManager.callEvent(new ChatEvent(sender, null, message)).isCancelled();
	}

	@Test
	public void firstStartWritesDefaults() {
		Main main = start();
		assertEquals("globalchat.allow", main.getPermission());
		assertEquals("%prefix% &7|| %playerName% &7|| %message%", main.getChatFormat());
		assertEquals("!", main.getChatIcon());
	}

	@Test
	public void iconChatIsRelayedOtherChatPassesOn() {
		start();
		ProxiedPlayer alice = player("Alice", "globalchat.allow", "&7[Member]", "&c[Admin]");
		ProxiedPlayer bob = player("Bob", "globalchat.allow");
		ProxiedPlayer carl = player("Carl", "other");
		// The icon counts only at the start, from a permitted sender, so "hello !" and Carl's
		// "!hello" both pass on.
		assertFalse(chatCancelled(alice, "hello !"));
		assertFalse(chatCancelled(carl, "!hello"));
		verify(alice, never()).sendMessage(anyString());
		// The "!" and the space after it are dropped and & becomes §. Every holder of
		// globalchat.allow, the sender included, gets the formatted line.
		assertTrue(chatCancelled(alice, "! hello &aall"));
		verify(alice).sendMessage("§c[Admin] §7|| Alice §7|| hello §aall");
		verify(bob).sendMessage("§c[Admin] §7|| Alice §7|| hello §aall");
		verify(carl, never()).sendMessage(anyString());
	}

	@Test
	public void laterStartReadsEditedConfig() throws Exception {
		// This is written before start(), so onEnable reads it instead of writing the defaults.
		Files.write(new File(folder.newFolder("GlobalChat"), "config.yml").toPath(),
				"Permission: chat.staff\nChatFormat: '%playerName%: %message% [%prefix%]'\nChatIcon: '?'\n".getBytes());
		start();
		ProxiedPlayer alice = player("Alice", "chat.staff");
		ProxiedPlayer bob = player("Bob", "globalchat.allow");
		assertFalse(chatCancelled(alice, "!hi"));
		// Only the leading "?" goes, leaving "hi?". Alice has no groups, so %prefix% is empty.
		assertTrue(chatCancelled(alice, "?hi?"));
		verify(alice).sendMessage("Alice: hi? []");
		verify(bob, never()).sendMessage(anyString());
	}
}
