/*
 * Shows a list of cargo destinations for one airplane. open() stores the plane, drops the cached
 * GridViewDestinationsForCargo data, attaches the list for that plane and shows the window without
 * animation. hide() closes the guide, drops the cache again and clears both the instance and the
 * plane.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldarix.ciabasis.R;

import game.Game;

import managers.WindowManager;

public class DestinationListForCargo extends Window {

	private static DestinationListForCargo instance = null;
	/**
	 * The plane whose destinations are listed; update() reads it and hide() clears it.
	 */
	private static vehicles.Airplane plane;

	private ImageView close;
	private ListView list;

	private DestinationListForCargo() {
		super(R.layout.destination_list_for_cargo);
	}

	public static void open(vehicles.Airplane _plane) {
		if (!isOpen()) {
			plane = _plane;

			checkInstance();
			GridViewDestinationsForCargo.dropCache();
			update();
			instance.showImmediatelyWithoutAnimation();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public void hide() {
		Guide.close();
		super.hide();
		GridViewDestinationsForCargo.dropCache();
		instance = null;
		plane = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new DestinationListForCargo();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(DestinationListForCargo.class.getName()));
	}

	public void getElements() {
		View view = getView();
		close = (ImageView) view.findViewById(R.id.close_destinationlist);
		list = (ListView) view.findViewById(R.id.grid);
	}

	public void addListeners() {
		// Unlike the other windows, this close handler has no focus check. It restores the action
		// icons and hides the confirm icons before closing.
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Game.hud.showActionIcons();
				Game.hud.hideConfirmIcons();
				hide();
				ErrorMessage.close();
			}
		});
	}

	/**
	 * Needs a live instance, because it reads instance.list; open() calls checkInstance first.
	 */
	public static void update() {
		GridViewDestinationsForCargo.attach(Game.instance, instance.list, plane);
	}

}
