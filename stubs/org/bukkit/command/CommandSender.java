// Stand-in for the Bukkit API, not served here.
package org.bukkit.command;

import java.util.List;

public class CommandSender {
	// null for the console, which has every permission.
	private final List<String> permissions;

	public CommandSender(List<String> permissions){
		this.permissions = permissions;
	}
	public void sendMessage(String message){
		System.out.println(message);
	}
	public boolean hasPermission(String permission){
		return permissions == null || permissions.contains(permission);
	}
}
