package objects;

import common.F;

import engine.GameActivity;
import engine.IsometricGame;

import game.Game;
import game.GameState;

import managers.DataManager;

import vehicles.OwnAirplane;

/**
 * A hangar holds one of the player's planes (the plane stores the hangar's id). Its doors stand
 * open while the plane is at home. A click on a finished hangar opens its window.
 */
public class Hangar extends GridObject {
	
	private OwnAirplane airplane;
	private boolean doorsOpen = false;
	
	public Hangar(Integer id, String key, int state) {
		super(id, key, state);
	}
	
	/**
	 * The number in the key, e.g. "hangar3" gives 3; compared with a plane's "minHangarType".
	 */
	public int getLevel() {
		return F.toInt(key.replace("hangar", ""), 1);
	}
	
	/**
	 * The plane stored with this hangar's id, or null.
	 */
	public OwnAirplane getAirplane() {
		if (airplane == null) {
			Integer id = ((DataManager) GameActivity.dcm).getAirplaneIdByHangar(this);
			if (id != null) {
				for (OwnAirplane plane : GameState.getOwnAirplanes()) {
					if (id.equals(plane.getId())) airplane = plane;
				}
			}
		}
		return airplane;
	}
	
	public void removeAirplane() {
		airplane = null;
	}
	
	public void setDoorsOpen() {
		doorsOpen = true;
		updateImage();
	}
	
	public void setDoorsClosed() {
		doorsOpen = false;
		updateImage();
	}
	
	/**
	 * The doors are the image's animation: 1 open, 0 closed.
	 */
	@Override
	public String getImageFileName(Integer level, Integer animation, Integer frame, boolean finished, boolean construction) {
		return super.getImageFileName(level, doorsOpen ? 1 : 0, frame, finished, construction);
	}
	
	/**
	 * Only an empty hangar may go; its plane must be sold first.
	 */
	@Override
	public boolean mayDemolish() {
		return super.mayDemolish() && getAirplane() == null;
	}
	
	@Override
	public boolean click() {
		if (getState() == Game.STATE_READY && IsometricGame.getMode() == IsometricGame.Mode.DEFAULT) {
			final Hangar hangar = this;
			Game.executeOnUiThread(new Runnable() {
				@Override
				public void run() {
					gui.Hangar.open(hangar);
				}
			});
			return true;
		}
		return super.click();
	}
}
