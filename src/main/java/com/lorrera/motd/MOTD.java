/*
 * A Bukkit plugin that reads the first item of the RSS feed at the configured "feed" URL and shows
 * its title, link and pubDate to players through message templates from the config. onEnable seeds
 * placeholder values, fetches once, then refetches every 12000 ticks off the main thread.
 * getLatest parses the feed, fills the latest map and calls handleBroadcast, which broadcasts the
 * "update" template when the item changes. Commands and joins render the "current" and "motd"
 * templates through getMultiline and baseFormat, reading the same latest map and tracker string
 * that the async task writes.
 */
package com.lorrera.motd;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class MOTD extends JavaPlugin implements Listener {
	public HashMap<String, String> latest = new HashMap<String, String>();
	/**
	 * Holds the title plus link from the previous fetch. It stays as the "" literal until the
	 * first fetch, so that fetch never broadcasts.
	 */
	public String tracker = "";
	
	@Override
	public void onEnable(){
		getLogger().info("BlogMOTD Loaded");
        getServer().getPluginManager().registerEvents(this, this);
        
        // makes sure the config file is made.
        saveDefaultConfig();
        
        // set defaults
        latest.put("title","n/a");
        // Seeding all three keys keeps baseFormat from passing null to String.replace, which would
        // throw, when the first fetch fails.
        latest.put("stamp","n/a");
        latest.put("link","n/a");
        
        // get latest news
        getLatest();

        // start scheduler
        BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
        // The first run comes 12000 ticks after enabling, then one every 12000 ticks. Running
        // async keeps the network read off the server thread.
        scheduler.scheduleAsyncRepeatingTask(this, new Runnable() {
        	@Override
        	public void run() {
        		getLogger().info("Running Scheduled News Check...");

                // get news
                getLatest();
        		
        	}
        }, 12000L, 12000L);
        //12000 ticks = 10 minutes
	}
	@Override
	public void onDisable(){
		getLogger().info("BlogMOTD Unloaded");
	}
	
	/**
	 * Consoles are never permission-checked because isPlayer stays false. An unknown "blog"
	 * argument does nothing and still returns true. Only a command other than blog or motd returns
	 * false.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	Boolean isPlayer = false;
    	if (sender instanceof Player){
    		isPlayer = true;
    	}
    	if (cmd.getName().equalsIgnoreCase("blog")) {
    		if (args.length == 0){
        		if (isPlayer && !sender.hasPermission("blogmotd.view")){
            		needPerm((Player) sender,"blogmotd.view");
                	return true;					
        		}else{
        			// send saved.
        			List<String> saved = sendSaved();
        			if (saved.size() > 0){
        				for (String line : saved){
        					sender.sendMessage(line);
        				}
        				// send full
        				return true;
        			}else{
        				return true;
        			}        			
        		}
    		}else{
        		switch(args[0].toLowerCase()) {
        			case "reload": // reloads config
        				if (isPlayer && !sender.hasPermission("blogmotd.reload")){
        					needPerm((Player) sender,"blogmotd.reload");
                        	break;
        				}else{
        					sender.sendMessage(ChatColor.RED + "Reloaded BlogMOTD Configuration");
        					reloadConfig();
        				}
        				break;
        			case "force": // forces a read of the news
        				if (isPlayer && !sender.hasPermission("blogmotd.force")){
        					needPerm((Player) sender,"blogmotd.force");
                        	break;
        				}else{
        					sender.sendMessage("Force reading RSS Feed");
        					// Unlike the scheduled task, this fetch runs on the caller's thread
        					// and blocks until the feed is read.
        					getLatest();
        				}
        				break;
        		}        		
        		return true;
    		}
    	}else if (cmd.getName().equalsIgnoreCase("motd")) {
    		// resend motd
    		if (isPlayer && sender.hasPermission("blogmotd.motd")){
    			sendMOTD((Player) sender);
    		}else if (isPlayer){
    			needPerm((Player) sender,"blogmotd.motd");
    		}
    		return true;
    	}
    	return false;
        
    }
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event){
		if (event.getPlayer().hasPermission("blogmotd.motd")){
			sendMOTD(event.getPlayer());
		}
	}
	
	/**
	 * Returns the formatted "current" lines without sending them. The list is empty when the key
	 * is missing or blank.
	 */
	public List<String> sendSaved(){
		// send saved.
		List<String> data = new ArrayList<String>();
		List<String> format = getMultiline("current");
		if (format.size() > 0){
			for (String line : format){
				line = baseFormat(line);
				data.add(line);
			}
			return data;
		}else{
			return data;
		}
	}

	public boolean sendMOTD(Player player){
		List<String> format = getMultiline("motd");
		if (format.size() > 0){
			for (String ln : format){
				// Placeholders are substituted per line. For example, "Hi @player" becomes "Hi
				// Steve" for a player named Steve.
				ln = baseFormat(ln);
				
				// placeholders :D
				ln = ln.replace("@player",player.getName());
				ln = ln.replace("@display",player.getDisplayName());

				// send it.
				player.sendMessage(ln);
			}
			return true;
		}else{
			return false;
		}
	}
	
	public void getLatest(){
		getLogger().info("Getting Latest News");
		// Any failure here is caught below and leaves the earlier values in latest. A missing or
		// malformed URL, a parse error, or a feed with no item all count.
		String feed = getConfig().getString("feed");
		try{
			URL url = new URL(feed);
			// don't resolve external entities from the remote feed
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse(url.openStream());
			NodeList items = doc.getElementsByTagName("item");
			// Only the first item is read. If there is none, item is null and getValue throws.
			Element item = (Element)items.item(0);

				
			// The values are stored one at a time. If a later field is missing, the earlier ones
			// stay updated and handleBroadcast is skipped.
			latest.put("title", getValue(item, "title"));
			latest.put("link",getValue(item, "link"));
			latest.put("stamp",getValue(item, "pubDate"));
			
			// do we need to fire an update message? :)
			handleBroadcast();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public String getValue(Element parent, String nodeName) { 
        // Returns the text of the first matching descendant. It throws if the tag is absent or the
        // element is empty.
        return parent.getElementsByTagName(nodeName).item(0).getFirstChild().getNodeValue();
    }
	
	public void handleBroadcast(){
		// A title "A" with link "B" gives "AB". A change in either one counts as an update.
		String current = latest.get("title") + latest.get("link");
		// update available.
		List<String> format = getMultiline("update");
		
		// do we broadcast it?
		if (!current.equals(tracker) && tracker != "" && format.size() > 0){
			for (String ln : format){
				ln = baseFormat(ln);
				
				// send it.
				Bukkit.broadcastMessage(ln);
			}
		}		
		// This runs even when nothing is broadcast, so a missing "update" template still advances
		// the tracker.
		tracker = current;  
	}
	/**
	 * A list value is returned as is, and a plain string becomes a one-line list unless it is
	 * empty. A missing key gives an empty list.
	 */
	public List<String> getMultiline(String key){
		List<String> format = new ArrayList<String>();
		if (getConfig().contains(key)){
			if (getConfig().isList(key)){
				format = getConfig().getStringList(key);
			}else{
				String value = getConfig().getString(key);
				if (!value.equals("")){
					format.add(value);
				}
			}
		}
		return format;
	}
	
	public String baseFormat(String message){
		// Colour codes are translated before the feed values are inserted, so any & sequences in
		// feed text stay literal.
		message = ChatColor.translateAlternateColorCodes('&', message);
		message = message.replace("@stamp", latest.get("stamp"));
		message = message.replace("@title", latest.get("title"));
		message = message.replace("@link", latest.get("link"));
		
		return message;
	}
	public void needPerm(Player player, String perm){
    	String message = ChatColor.RED + "Insufficient Permissions! You require `" + perm + "` to use this BlogMOTD Function!";
    	player.sendMessage(message);
	}
}
