package game;

import managers.SoundManager;

/**
 * The game's sound effects, played by their raw resource names.
 */
public class Sfx {
	public static void applause() {
		SoundManager.playSfx("loftrompet");
	}
	
	public static void collect() {
		SoundManager.playSfx("toverfee");
	}
	
	public static void construction() {
		SoundManager.playSfx("build");
	}
	
	public static void prepareForLanding() {
		SoundManager.playSfx("prepareforlanding");
	}
	
	public static void readyForTakeoff() {
		SoundManager.playSfx("readyfortakeoff");
	}
}
