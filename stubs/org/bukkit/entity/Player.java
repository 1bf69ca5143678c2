// Stand-in for the Bukkit API, not served here.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	private final String name;

	public Player(String name, List<String> permissions){
		super(permissions);
		this.name = name;
	}
	public String getName(){
		return name;
	}
	public String getDisplayName(){
		// Bukkit's display name can be changed; here it is always the name.
		return name;
	}
	@Override
	public void sendMessage(String message){
		super.sendMessage("[" + name + "] " + message);
	}
}
