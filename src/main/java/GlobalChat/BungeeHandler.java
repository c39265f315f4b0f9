/*
 * Relays chat across the proxy. When a player with the configured permission sends a message that
 * starts with the configured icon, the event is cancelled and the icon is removed. A formatted
 * line is then sent to every online player who holds the same permission. All settings come from
 * the Main singleton, so Main must have loaded them before any chat event arrives.
 */
package GlobalChat;

import java.util.regex.Pattern;

import me.TechsCode.UltraPermissions.bungee.UltraPermissionsBungee;
import me.TechsCode.UltraPermissions.storage.objects.Group;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.Connection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class BungeeHandler implements Listener {

	@EventHandler
	public void chatHandler(ChatEvent e) {
		String message = e.getMessage();
		Connection connection = e.getSender();
		// Only player connections are handled; any other sender falls through untouched.
		if(connection instanceof ProxiedPlayer) {
		ProxiedPlayer sender = (ProxiedPlayer) connection;
		if(sender.hasPermission(Main.getInstance().getPermission())) {
			if(message.startsWith(Main.getInstance().getChatIcon())) {
				// Cancelling keeps the raw message from reaching the player's server as normal
				// chat.
				e.setCancelled(true);
				// Pattern.quote lets the icon contain regex symbols, and replaceFirst strips only
				// the leading copy, so "!!hi" becomes "!hi".
				message = message.replaceFirst(Pattern.quote(Main.getInstance().getChatIcon()), "");
				for(ProxiedPlayer proxiedPlayer : ProxyServer.getInstance().getPlayers()) {
					if(proxiedPlayer.hasPermission(Main.getInstance().getPermission())) {
						String formatMessage = Main.getInstance().getChatFormat();
						// If the sender has no groups, the array is empty and the prefix stays "".
						Group[] groups = UltraPermissionsBungee.getAPI().getUsers().uuid(sender.getUniqueId()).getGroups().worstToBest().get();
						String groupPrefix = "";
						// groups run worst to best, so the best group's prefix is kept
						for(Group group : groups) {
							groupPrefix = group.getPrefix();
						}
						formatMessage = formatMessage.replace("%prefix%", groupPrefix);
						formatMessage = formatMessage.replace("%playerName%", sender.getName());
						// trim drops the space a player types after the icon, so "! hello" becomes
						// "hello".
						formatMessage = formatMessage.replace("%message%", message.trim());
						// Colour codes are translated after substitution, so '&' codes typed in
						// the message are coloured too.
						formatMessage = ChatColor.translateAlternateColorCodes('&', formatMessage);
						proxiedPlayer.sendMessage(formatMessage);
					}
				}
			}
		}
	}}

}
