// Stand-in for the BungeeCord proxy, which no registry serves: the API's own PluginManager runs
// plugins/ for the players named on the command line, and each "name: message" line typed is a ChatEvent.
import static org.mockito.Mockito.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import me.TechsCode.UltraPermissions.bungee.UltraPermissionsBungee;
import me.TechsCode.UltraPermissions.storage.objects.Group;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.PluginManager;

public class StandInProxy {
	public static void main(String[] args) throws Exception {
		ProxyServer proxy = mock(ProxyServer.class);
		Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
		when(proxy.getLogger()).thenReturn(Logger.getLogger("BungeeCord"));
		when(proxy.getPluginsFolder()).thenReturn(new File("plugins"));
		when(proxy.getPlayers()).thenReturn(players.values());
		PluginManager pluginManager = new PluginManager(proxy);
		when(proxy.getPluginManager()).thenReturn(pluginManager);
		ProxyServer.setInstance(proxy);
		for(String arg : args) {
			String[] parts = arg.split(":", 3);
			ProxiedPlayer player = mock(ProxiedPlayer.class);
			UUID uuid = UUID.randomUUID();
			when(player.getName()).thenReturn(parts[0]);
			when(player.getUniqueId()).thenReturn(uuid);
			doAnswer(call -> {
				System.out.println("[" + parts[0] + "] " + call.getArgument(0));
				return null;
			}).when(player).sendMessage(anyString());
			if(parts.length > 1) {
				when(player.hasPermission(parts[1])).thenReturn(true);
			}
			if(parts.length > 2) {
				int priority = 0;
				for(String prefix : parts[2].split(",")) {
					UltraPermissionsBungee.getAPI().getUsers().uuid(uuid).getGroups().add(new Group(priority++, prefix));
				}
			}
			players.put(parts[0], player);
		}
		pluginManager.detectPlugins(proxy.getPluginsFolder());
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = input.readLine()) != null;) {
			String[] parts = line.split(": ", 2);
			ProxiedPlayer player = players.get(parts[0]);
			// An uncancelled chat is only printed here, whereas BungeeCord would forward it to the
			// player's backend server.
			if(parts.length == 2 && player != null && !pluginManager.callEvent(new ChatEvent(player, null, parts[1])).isCancelled()) {
				System.out.println("server <- " + line);
			}
		}
	}
}
