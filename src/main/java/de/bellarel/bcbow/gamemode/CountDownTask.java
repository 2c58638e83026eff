/*
 * Counts down a number of seconds on the Bukkit scheduler, one step per second. Each step
 * refreshes the game mode's scoreboard time and the sign walls. At chosen seconds it calls the
 * game mode's info callback, and at zero it calls the finish callback and stops itself.
 */
package de.bellarel.bcbow.gamemode;

import de.bellarel.bcbow.BCBow;

import org.bukkit.scheduler.BukkitRunnable;

public class CountDownTask extends BukkitRunnable {

	private final BCBow plugin;
	private int seconds;
	private final GameMode gm;
	private boolean cancelled;
	private boolean isRunning;

	public CountDownTask(BCBow plugin, int duration, GameMode gm) {
		this.plugin = plugin;
		this.seconds = duration;
		this.gm = gm;
		this.cancelled = false;
		this.isRunning = false;
	}

	/**
	 * Schedules the task with no delay and a 20-tick period, which is one second at the normal
	 * tick rate. The isRunning flag makes repeat calls do nothing while the countdown is
	 * scheduled.
	 */
	public final synchronized void startCountdown() {
		if (!isRunning) {
			runTaskTimer(plugin, 0, 20);
			isRunning = true;
		}
	}

	@Override
	public final void run() {
		if (seconds != 0) {
			// Fires on multiples of five above ten and on every second from ten down to one. For
			// example, 15 and 10 fire but 12 does not.
			if ((seconds > 10 && seconds % 5 == 0) || seconds <= 10)
				onInfoSecond(seconds);
			plugin.getScoreBoardManager().updateTime(gm.getScoreboard(), gm, convertToString(seconds));
			plugin.tryUpdateSignWalls();
			seconds--;
		} else {
			onFinish();
			this.cancel();
			isRunning = false;
		}
	}

	/**
	 * Called every 5 seconds, and every second during the last 10 seconds
	 * 
	 * @param remaining remaining seconds
	 */
	public void onInfoSecond(int remaining) {
		gm.onStartInfoSecond(this, remaining);
	}

	/**
	 * Performed when timer came to 0
	 */
	public void onFinish() {
		gm.onStartFinished(this);
	}

	/**
	 * 
	 * @return Remaining duration in seconds
	 */
	public int getDuration() {
		return seconds;
	}

	public static String convertToString(int duration) {
		// Builds minutes and zero-padded seconds, so 65 gives "1:05" and 9 gives "0:09".
		String s = (duration / 60) + ":";
		if (duration % 60 < 10)
			s += "0" + duration % 60;
		else
			s += duration % 60;
		return s;
	}

	public synchronized void setCanncelled() {
		// BukkitRunnable.cancel throws IllegalStateException if the task was never scheduled, so
		// stopping an unstarted countdown is silently ignored.
		try {
			this.cancel();
		} catch (IllegalStateException e) {

		}
	}
}
