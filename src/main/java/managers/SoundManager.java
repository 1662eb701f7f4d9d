package managers;

import android.media.MediaPlayer;

import common.F;
import common.Timer;

import engine.GameActivity;

import java.util.ArrayList;

/**
 * This class is responsible to play the music and all other SFX through all the game
 */
public class SoundManager {

	// currently playing music
	private static MediaPlayer music;

	// SFX should be played only in case they're not the same
	// in short window of 100 ms
	// in order not to make the "tuk" effect
	private static int lastId = 0;
	/**
	 * While paused, playSfx and playMusic do nothing, including expired-sound cleanup.
	 */
	private static boolean isPaused = false;
	private static ArrayList<SFX> playing = new ArrayList<SFX>();
	private static Timer timer = new Timer();

	/**
	 * The player is released, not paused; resume() creates a new one through playMusic().
	 */
	public static synchronized void pause() {
		isPaused = true;
		if (music != null) {
			music.release();
			music = null;
		}
	}

	public static synchronized void resume() {
		isPaused = false;
		playMusic();
	}

	public static synchronized void playSfx(String soundName) {
		playSfx(GameActivity.getRawResourceID(soundName));
	}

	public static synchronized void playSfx(int soundId) {
		if (!isPaused) {
			// check if SFX is turned on and is different or more than 100 ms passed
			if (isSfxOn()) {
				// The same id within 100 ms is skipped; a different id always plays. E.g. A at 0
				// ms, A at 50 ms skipped, B at 50 ms plays.
				if (soundId != lastId || timer.getProgressMillis() > 100) {
					try {
						SFX sfx = (new SoundManager()).new SFX(soundId);
						if (sfx != null) {
							sfx.start();
							// keep the sound active in array while still playing
							playing.add(sfx);
							lastId = soundId;
							// remember when the last sound was started
							timer.start();
						}
					} catch (IllegalStateException e) {
						F.debug(e);
					}
				}
			}
			// release the sound from array if time
			// is bigger than magical number of 10 seconds
			for (int i = 0; i < playing.size(); i++) {
				SFX sfx = playing.get(i);
				if (sfx != null && sfx.hasExpired()) {
					if (sfx.player != null) sfx.player.release();
					playing.remove(sfx);
				}
			}
		}
	}

	public static synchronized void playMusic() {
		if (!isPaused) {
			// Created once and reused. If creation fails, music stays null and nothing plays.
			if (music == null && GameActivity.instance != null) {
				try {
					music = MediaPlayer.create(GameActivity.instance, GameActivity.getRawResourceID("music"));
					if (music != null) {
						music.setLooping(true);
						music.setVolume(1, 1);
					}
				} catch (Exception e) {
				}
			}
			if (isMusicOn() && music != null) {
				music.start();
			}
		}
	}

	public static synchronized void toggleMusic() {
		if (SoundManager.isMusicOn()) {
			SoundManager.turnMusicOff();
		} else {
			SoundManager.turnMusicOn();
		}
	}

	public static synchronized void toggleSfx() {
		if (isSfxOn()) {
			SoundManager.turnSfxOff();
		} else {
			SoundManager.turnSfxOn();
		}
	}

	/**
	 * Anything other than "off" (case-insensitive), including an unset value, counts as on.
	 */
	public static synchronized boolean isMusicOn() {
		String current = GameActivity.dcm.getGameStateProperty("music");
		if (current == null || !current.equalsIgnoreCase("off")) {
			return true;
		}
		return false;
	}

	/**
	 * Same rule as isMusicOn.
	 */
	public static synchronized boolean isSfxOn() {
		String current = GameActivity.dcm.getGameStateProperty("sfx");
		if (current == null || !current.equalsIgnoreCase("off")) {
			return true;
		}
		return false;
	}

	public static synchronized void turnMusicOn() {
		GameActivity.dcm.setGameStateProperty("music", "on");
		playMusic();
	}

	/**
	 * Releasing means turnMusicOn() must build a new player.
	 */
	public static synchronized void turnMusicOff() {
		if (music != null) {
			music.release();
			music = null;
		}
		GameActivity.dcm.setGameStateProperty("music", "off");
	}

	/**
	 * Starts nothing itself; it only lets the next playSfx play.
	 */
	public static synchronized void turnSfxOn() {
		GameActivity.dcm.setGameStateProperty("sfx", "on");
	}

	public static synchronized void turnSfxOff() {
		GameActivity.dcm.setGameStateProperty("sfx", "off");
	}

	// SFX class that allows a check after certain time
	// whether the media player need to be released
	public class SFX {

		private MediaPlayer player;
		private Timer timer;

		public SFX(int resourceId) {
			player = MediaPlayer.create(GameActivity.instance, resourceId);
			if (player != null) {
				player.setLooping(false);
				// Effects play at 0.3 volume; music plays at 1.
				player.setVolume(0.3f, 0.3f);
			}
		}

		public void start() {
			if (player != null) {
				player.start();
			}
			// save timer to detect whether sound expired
			timer = new Timer();
			timer.start();
		}

		// seconds when sound can expire
		public boolean hasExpired() {
			return timer.getProgressSeconds() > 10;
		}
	}


}
