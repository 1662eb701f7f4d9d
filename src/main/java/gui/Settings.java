/*
 * Shows the game's settings window: a version label, toggles for music, sound effects and push
 * notifications, a language button and a start-new-game action. open() builds the single instance
 * on demand and refreshes the language name and flag for the active locale before showing it.
 * getElements() looks views up by name and labels each toggle from the current SoundManager or
 * GameActivity state, and addListeners() wires clicks that change that state and relabel from it.
 * hide() clears the instance, so the next open() inflates a fresh window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import engine.GameActivity;

import java.util.Locale;

import managers.SoundManager;
import managers.WindowManager;

public class Settings extends Window {
	
	/** Singleton instance */
	private static Settings instance;
	
	/**
	 *  private constructor 
	 */
	private Settings() {
		// The layout is resolved by name through GameActivity rather than by a generated R id.
		super(GameActivity.getLayoutResourceID("settings"), Window.AnimationStart.FROM_LEFT, Window.AnimationEnd.TO_RIGHT);
	}
	
	/** Open window */
	public static void open() {
		if (!isOpen()) {
			
			checkInstance();
			
			// Set on every open() that shows the window, so the row matches the locale at that
			// moment. The name comes from Locale.getDisplayLanguage() in the default locale, and
			// the flag drawable is lang_ plus the lowercased code, e.g. "en" gives lang_en.
			String locale = GameActivity.instance.getActiveLocale();
			
			instance.language_text.setText(new Locale(locale).getDisplayLanguage());
			instance.language_image.setImageResource(GameActivity.getDrawableResourceID("lang_"+locale.toLowerCase()));
			instance.show();
		}
	}
	
	/** Close window */
	public static void close() {
		if (instance != null)
			instance.hide();
	}
		
	/**
	 * Called when this window is closed, overrides default method from Window
	 */
	public void hide() {
		super.hide();
		// Clearing the reference makes the next open() inflate a new window, which also rereads
		// the toggle states in getElements().
		instance = null;
	}
	
	/** Check if instance is not null */
	public static void checkInstance() {
		if (instance == null) {
			instance = new Settings();
			instance.inflate();
		}
	}

	/** Check if windows is currently open */
	public static boolean isOpen() {
		// An instance that exists but is not visible in WindowManager counts as closed.
		return (instance != null && WindowManager.isVisible(Settings.class.getName()));
	}
	
	/** Some Resources */
	private View close;
	private TextView newgame;
	private TextView toggle_music, toggle_sfx, toggle_push, languages;
	private ImageView language_image;
	private TextView language_text;
			
	/**
	 * Get UI Elements after inflating view
	 */
	public void getElements() { 

		View view = getView();
		
		// get the views
		TextView version = (TextView) GameActivity.instance.findViewByName(view, "settings_version");
		newgame = (TextView) GameActivity.instance.findViewByName(view, "button_newgame");
		toggle_music = (TextView) GameActivity.instance.findViewByName(view, "button_music");
		toggle_sfx = (TextView) GameActivity.instance.findViewByName(view, "button_sfx");
		languages = (TextView) GameActivity.instance.findViewByName(view, "button_language");
		
		language_image = (ImageView) GameActivity.instance.findViewByName(view, "button_language_image");
		language_text = (TextView) GameActivity.instance.findViewByName(view, "button_language_text");
		
		toggle_push = (TextView) GameActivity.instance.findViewByName(view, "button_pushnotifications");

		// Kept as a plain View because it only needs a click listener.
		close = GameActivity.instance.findViewByName(view, "close");
		
		// show version
		version.setText(GameActivity.string("game_version", GameActivity.getVersion()));
		
		// check music toggle
		if (SoundManager.isMusicOn())
			toggle_music.setText(GameActivity.string("option_music_on"));
		else
			toggle_music.setText(GameActivity.string("option_music_off"));
	
		// check sfx toggle
		if (SoundManager.isSfxOn())
			toggle_sfx.setText(GameActivity.string("option_sfx_on"));
		else
			toggle_sfx.setText(GameActivity.string("option_sfx_off"));
		
		// check push toggle
		if (GameActivity.pushNotificationsEnabled())
			toggle_push.setText(GameActivity.string("option_push_notifications_on"));
		else
			toggle_push.setText(GameActivity.string("option_push_notifications_off"));
	}
	
	/**
	 * Add some listeners
	 */
	public void addListeners() {
		
		// Each handler acts only while this window has focus.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) hide();
			}
		});
		
		// start new game?
		newgame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					// Asks for confirmation through the shared Dialog, which is given its title
					// and OK action before open().
					Dialog.setTitle(GameActivity.string("option_start_new_game_confirm"));
					Dialog.setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Closes every window, this one included, before GameActivity starts
							// the new game.
							WindowManager.closeAll();
							GameActivity.instance.newGame();
						}
					});
					Dialog.open();
				}
			}
		});
		
		// Listeners for toggle buttons
		toggle_music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					// The label is chosen by reading the state after toggling rather than by
					// flipping the text, so it always matches what SoundManager reports.
					SoundManager.toggleMusic();
					if (SoundManager.isMusicOn())
						toggle_music.setText(GameActivity.string("option_music_on"));
					else
						toggle_music.setText(GameActivity.string("option_music_off"));
				}
			}
		});
		toggle_sfx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					SoundManager.toggleSfx();
					if (SoundManager.isSfxOn())
						toggle_sfx.setText(GameActivity.string("option_sfx_on"));
					else
						toggle_sfx.setText(GameActivity.string("option_sfx_off"));
				}
			}
		});
		toggle_push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					// Same pattern as the sound toggles, with the state kept by GameActivity.
					GameActivity.togglePushNotifications();
					if (GameActivity.pushNotificationsEnabled())
						toggle_push.setText(GameActivity.string("option_push_notifications_on"));
					else
						toggle_push.setText(GameActivity.string("option_push_notifications_off"));
				}
			}
		});
		
		// open language selection
		languages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The language row here is only refreshed by a later open() that shows the window,
				// not when LanguageSelector closes.
				if (hasFocus()) LanguageSelector.open();
			}
		});
	}
}
