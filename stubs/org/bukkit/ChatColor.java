// Stand-in for the Bukkit API, not served here.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
	public static final String RED = "\u00a7c";

	public static String translateAlternateColorCodes(char code, String text){
		return text.replaceAll(Pattern.quote("" + code) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
	}
}
