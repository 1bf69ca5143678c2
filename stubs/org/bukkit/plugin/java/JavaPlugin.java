// Stand-in for the Bukkit API, not served here.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	// plugins/<name>/, set by the server.
	public File dataFolder;
	private FileConfiguration config;

	public void onEnable(){
	}
	public void onDisable(){
	}
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		return false;
	}
	public Logger getLogger(){
		return Logger.getLogger(dataFolder.getName());
	}
	public Server getServer(){
		return Bukkit.getServer();
	}
	public void saveDefaultConfig(){
		File file = new File(dataFolder, "config.yml");
		try {
			if (!file.exists()){
				dataFolder.mkdirs();
				Files.copy(getClass().getResourceAsStream("/config.yml"), file.toPath());
			}
		}catch (IOException e){
			throw new UncheckedIOException(e);
		}
	}
	public FileConfiguration getConfig(){
		if (config == null){
			reloadConfig();
		}
		return config;
	}
	public void reloadConfig(){
		try {
			// A missing file throws here, and no defaults are set; Bukkit's reloadConfig does not
			// throw and takes defaults from the jar's config.yml.
			config = new FileConfiguration(new File(dataFolder, "config.yml"));
		}catch (IOException e){
			throw new UncheckedIOException(e);
		}
	}
}
