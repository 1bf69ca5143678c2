// Stand-in for a Bukkit server, not served here: loads the plugin that plugin.yml names and reads console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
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
	/**
	 * Returns the server itself, so registerEvents lives here; in Bukkit getPluginManager returns
	 * a separate PluginManager.
	 */
	public Server getPluginManager(){
		return this;
	}
	/**
	 * The plugin argument is ignored, unlike Bukkit, which records it as the listener's owner;
	 * only PlayerJoinEvent handlers are ever called, from a join line.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin){
		listeners.add(listener);
	}
	public BukkitScheduler getScheduler(){
		return scheduler;
	}
	/**
	 * Returns nothing here and reaches every player; Bukkit's broadcastMessage returns how many
	 * received it.
	 */
	public synchronized void broadcastMessage(String message){
		for (Player player : players.values()){
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}
	public void console(String line) throws Exception {
		List<String> words = Arrays.asList(line.trim().split(" +"));
		if (words.get(0).equals("join") && words.size() > 1){
			Player player = new Player(words.get(1), words.subList(2, words.size()));
			players.put(player.getName(), player);
			for (Listener listener : listeners){
				for (Method method : listener.getClass().getMethods()){
					if (method.isAnnotationPresent(EventHandler.class) && Arrays.equals(method.getParameterTypes(), new Class<?>[]{PlayerJoinEvent.class})){
						method.invoke(listener, new PlayerJoinEvent(player));
					}
				}
			}
			return;
		}
		CommandSender sender = players.get(words.get(0).replace(":", ""));
		if (sender != null && words.get(0).endsWith(":")){
			words = words.subList(1, words.size());
		}else{
			sender = console;
		}
		if (!words.isEmpty() && ((Map<?, ?>) description.get("commands")).containsKey(words.get(0))){
			plugin.onCommand(sender, new Command(words.get(0)), words.get(0), words.subList(1, words.size()).toArray(new String[0]));
		}else{
			sender.sendMessage("Unknown command");
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
		Server server = new Server(new File("plugins"));
		ScheduledExecutorService ticks = Executors.newSingleThreadScheduledExecutor();
		ticks.scheduleAtFixedRate(() -> {
			synchronized (server){
				server.scheduler.tick();
			}
		}, 50, 50, TimeUnit.MILLISECONDS);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");){
			synchronized (server){
				server.console(line);
			}
		}
		ticks.shutdown();
		synchronized (server){
			server.plugin.onDisable();
		}
	}
}
