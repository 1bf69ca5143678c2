// Stand-in for a Bukkit server, not served here: loads the plugin that plugin.yml names.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final CommandSender console = new CommandSender(null);
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Object> description;
	private final JavaPlugin plugin;

	public Server(File plugins) throws Exception {
		Bukkit.server = this;
		description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		plugin.dataFolder = new File(plugins, (String) description.get("name"));
		plugin.onEnable();
	}
	public Server getPluginManager(){
		return this;
	}
	public void registerEvents(Listener listener, JavaPlugin plugin){
		listeners.add(listener);
	}
	public BukkitScheduler getScheduler(){
		return scheduler;
	}
	public void broadcastMessage(String message){
		for (Player player : players.values()){
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}
}
