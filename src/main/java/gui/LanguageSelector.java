/*
 * Shows a grid of the game's available languages, each with an image and the language's name
 * written in that language. Tapping an item closes every window and switches the app locale. One
 * static instance is created and inflated on first open and cleared in hide(). Views are looked up
 * by resource name rather than by generated id. The adapter is created once per instance and reads
 * the language array from the running game each time it is queried.
 */
package gui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import engine.GameActivity;

import java.util.Locale;

import managers.WindowManager;

public class LanguageSelector extends Window {
	private static LanguageSelector instance;

	private View close;
	private GridView grid;
	
	private LanguageAdapter adapter;
	
	private LanguageSelector() {
		// The layout id is resolved at runtime from its resource name.
		super(GameActivity.getLayoutResourceID("language_selector"));
	}
	
	public static void open() {
		if (isOpen() == false) {
			checkInstance();

			// No update step is needed, because the grid contents come entirely from the adapter.
			instance.show();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}
	
	public void hide() {
		// The adapter and instance are cleared after the parent hide, so the next open builds a
		// fresh instance and adapter.
		super.hide();

		// reset adapter
		adapter = null;

		// reset static instance
		instance = null;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new LanguageSelector();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(LanguageSelector.class.getName());
	}
	
	public void getElements() {
		final View view = getView();
		
		close = GameActivity.instance.findViewByName(view, "close");

		grid = (GridView) GameActivity.instance.findViewByName(view, "language_grid");
	}
	
	public void addListeners() {
		// An existing adapter is reused if listeners are added again on the same instance.
		if (adapter == null) {
			adapter = new LanguageAdapter();
		}
		
		grid.setAdapter(adapter);
		
		grid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// ensure window has focus
				if (WindowManager.hasFocus(LanguageSelector.class.getName()) == false) return;
				
				// This window is hidden and all others are closed before the locale changes. The
				// clicked position indexes the same array that getCount() uses.
				hide();
				
				// close all open windows
				WindowManager.closeAll();
				
				// change locale
				GameActivity.instance.setLocale(GameActivity.game.getAvailableLanguages()[position]);
			}
		});
		
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ensure window has focus
				if (hasFocus() == false) return;
				
				hide();
			}
		});
	}
	
	public static class LanguageAdapter extends BaseAdapter {
		/**
		 * Null observers are skipped rather than passed to the base class.
		 */
		public void unregisterDataSetObserver(DataSetObserver observer) {
		    // only unregister observers that are set
		    if (observer != null) {
		        super.unregisterDataSetObserver(observer);
		    }
		}
		
		public int getCount() {
			return GameActivity.game.getAvailableLanguages().length;
		}
		
		public Object getItem(int position) {
			// Both the item and its id are just the position. The actual language is read from the
			// array in getView().
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// A recycled item view is reused when available, and a new one is inflated only when
			// needed.
			if (view == null) {
				view = GameActivity.instance.inflate(GameActivity.getLayoutResourceID("language_item"));
			}
			
			final ImageView image = (ImageView) GameActivity.instance.findViewByName(view, "language_image");
			final TextView name = (TextView) GameActivity.instance.findViewByName(view, "language_name");
			
			// prepare all textviews
			Window.setCustomFontToAllTextViews(view);
			
			// get language by position
			final String language = GameActivity.game.getAvailableLanguages()[position];
			// getDisplayLanguage(locale) names the language in its own language. For example, "de"
			// displays as "Deutsch".
			final Locale locale = new Locale(language);
			
			// The image drawable is looked up by name: "lang_" plus the lowercased code, for
			// example "lang_fr" for "FR".
			image.setImageResource(GameActivity.getDrawableResourceID("lang_" + language.toLowerCase()));
			
			name.setText(locale.getDisplayLanguage(locale));
			
			return view;
		}
	}
}
