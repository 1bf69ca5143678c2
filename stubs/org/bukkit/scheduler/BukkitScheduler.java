// Stand-in for the Bukkit API, not served here.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<Runnable> ticks = new ArrayList<Runnable>();
	public Thread async;

	public int scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period){
		long[] wait = {delay};
		ticks.add(() -> {
			if (--wait[0] <= 0){
				wait[0] = period;
				async = new Thread(task);
				async.setDaemon(true);
				async.start();
			}
		});
		return ticks.size();
	}
	/**
	 * Tasks run only when tick() is called, not on a server clock as in Bukkit.
	 */
	public void tick(){
		for (Runnable tick : ticks){
			tick.run();
		}
	}
}
