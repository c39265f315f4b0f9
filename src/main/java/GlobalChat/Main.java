/*
 * Plugin entry point. It makes sure config.yml exists, loads it, and keeps the permission, chat
 * format and chat icon for the chat listener, which reads them through the static instance.
 * onEnable sets that instance first, prepares the file, then calls loadSettings, and registers the
 * listener last so the settings are filled before any chat event.
 */
package GlobalChat;

import java.io.File;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {
	private static Main instance;
	private File configurationFile;
	private Configuration configuration;
	private String permission;
	private String chatFormat;
	private String chatIcon;
	@Override
	public void onEnable() {
		// The instance must be set here because the next line already calls getInstance().
		Main.instance = this;
		this.configurationFile = new File(getInstance().getDataFolder(), "config.yml");
		// The file's existence is recorded before it is created, because it later decides whether
		// defaults are written.
		boolean exist = configurationFile.exists();
		if (!exist) {
		    try {
		        // The data folder is created first so that createNewFile has a directory to write
		        // into.
		        getDataFolder().mkdirs();
		        configurationFile.createNewFile();
		    } catch (Exception e) {
		        e.printStackTrace();
		    } 
		}
		try {
	        this.configuration = YamlConfiguration.getProvider(YamlConfiguration.class).load(this.configurationFile);
	        YamlConfiguration.getProvider(YamlConfiguration.class).save(this.configuration, this.configurationFile);
	        this.configuration = YamlConfiguration.getProvider(YamlConfiguration.class).load(this.configurationFile);
	    } catch (Exception e) {
	        e.printStackTrace();
	    } 
		// Passing true only for a newly created file means values a user has edited are not
		// overwritten.
		loadSettings(!exist);
		ProxyServer.getInstance().getPluginManager().registerListener(this, new BungeeHandler());
	}

	@Override
	public void onDisable() {
	}
	
	
	public static Main getInstance() {
		return instance;
	}
	
	public String getPermission() {
		return permission;
	}
	
	public String getChatFormat() {
		return chatFormat;
	}
	
	public String getChatIcon() {
		return chatIcon;
	}
	
	/**
	 * When setup is true, writes and saves the three default keys. It then reloads config.yml from
	 * disk and caches its values in fields, so later edits take effect only when this runs again.
	 */
	public void loadSettings(boolean setup) {
		if(setup) {
	    	this.configuration.set("Permission", "globalchat.allow");
	    	// The three placeholders are replaced by BungeeHandler, and the '&' colour codes are
	    	// translated there.
	    	this.configuration.set("ChatFormat", "%prefix% &7|| %playerName% &7|| %message%");
	    	this.configuration.set("ChatIcon", "!");
		    try {
		        YamlConfiguration.getProvider(YamlConfiguration.class).save(this.configuration, configurationFile);
		        this.configuration = YamlConfiguration.getProvider(YamlConfiguration.class).load(this.configurationFile);
		    } catch (Exception e) {
		        e.printStackTrace();
		    } 
		}
		try {
	        this.configuration = YamlConfiguration.getProvider(YamlConfiguration.class).load(this.configurationFile = new File(getInstance().getDataFolder(), "config.yml"));
	    } catch (Exception e) {
	        e.printStackTrace();
	    } 
		
		this.permission = this.configuration.getString("Permission");
		this.chatFormat = this.configuration.getString("ChatFormat");
		this.chatIcon = this.configuration.getString("ChatIcon");
	}

}
