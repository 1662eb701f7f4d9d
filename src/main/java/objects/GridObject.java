/*
 * Represents a building or decoration placed on the isometric tile grid, layered on StaticUnit.
 * State changes drive the icon and the gray or normal look. Clicks are routed by the current game
 * mode: they can mark the object for demolition, start relocation or open the building panel on
 * the UI thread. Timer-based speed-up prices, a nearest-free-spot search and fire effects along
 * the south and east edges are built on the grid coordinates and block sizes kept by the
 * superclass. The static key arrays group definition keys by category, and GuestFlight reads
 * AIRPLANE from here.
 */
package objects;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricGame;
import engine.Tile;
import engine.TileGrid;
import engine.Viewport;

import game.Game;
import game.GameState;

import gui.Building;
import gui.CiaGuide;

import java.util.ArrayList;

import managers.ObjectManager;
import managers.RewardManager;

public class GridObject extends StaticUnit {
	
	/**
	 * Empty, so any loop over it runs zero times.
	 */
	public static final String[] PREMIUM = new String[] {};
	
	public static final String[] ACCOMODATION = new String[] {
		"hotel1", "hotel6", "resort1", "megahotel", "hotel_resort_1", "resort2",
		"hotel2", "resort3", "hotel3", "hotel_resort_3", "hotel_on_water_1", 
		"hotel_resort_4", "resort4", "airplanehotel", "hotel4", "resort5", 
		"hotel_resort_2", "resort_on_water_1", "hotel5", "hotel_on_water_2", 
		"resort_on_water_2"
	};
	
	public static final String[] ATTRACTION = new String[] {
		"bigpark", "obstaclepark", "waterpark", "cinema", "gocart", "ferriswheel", 
		"restaurant", "water_attraction", "rollercoaster", "skatepark", 
		"casino", "windtunnel", "rollercoaster_on_water", "airballoon"
	};
	
	public static final String[] AIRPORT = new String[] {
		"traffictower", "terminal", "fueldepot", "repairfacilitity", 
		"hangar1", "runway1", "hangar2", "runway2", "cargofacility", 
		"fuelpump", "fuelsilo", "hangar3", "runway3", "hangar4", "runway4",
		"hangar5"
	};
	
	/**
	 * GuestFlight builds one PlaneData per key here, so a key added to this list becomes a
	 * guest-flight candidate. Its definition should supply unlockLevel, minRunwayType and
	 * passengers; each one that is missing reads as 0.
	 */
	public static final String[] AIRPLANE = new String[] {
		"plane1", "plane2", "plane_cargo1", "plane3", "plane4", "plane_cargo2", 
		"plane6", "plane7", "plane8"
	};
	
	public static final String[] DECORATION = new String[] {
		"smallpark", "fountain", "plant1", "flowers1", "plant2", "flowers2",
		"palm1", "flowers3", "palm2", "flowers4", "palm3", "bush1", "thuja1",
		"bush2", "thuja2", "bush3", "thuja3", "bush4", "tree1", "bush5", 
		"tree2", "rocks1", "tree3", "rocks2", "tree4", "rocks3"
	};
	
	public static final String[] HOUSE = new String[] {
		"countryhouse", "cozyhouse", "housewithpool", "bungalow", 
		"apartments", "chalet", "bigvilla", "duplex", "rowhouse", "villa", 
		"manor", "mansion"
	};
	
	public static final String[] LANDMARK = new String[] {
		"stonehenge", "sphynx", "pisa", "christ", "safari", "dragontower", 
		"eiffeltower", "rushmore", "statueofliberty"
	};
	
	/**
	 * Stays null until extinguishFire first runs, which setOnFire always calls before adding
	 * flames.
	 */
	private ArrayList<Fire> flames;
	
	private boolean isTree;
	
	
	////////////////////////////////////////////////////////////////////////////////
	//// C o n s t r u c t o r s
	////////////////////////////////////////////////////////////////////////////////	
	
	public GridObject(Integer id, String defKey, int state) {
		super(id, defKey, state);
		
		// Set by key prefix only, so "tree1" gives true while "palm1" or "thuja1" give false.
		this.isTree = defKey.startsWith("tree");
		super.setEnableGlTextureDelete(false);
	}

	@Override
	public void activateUpdateIcon() {
		icon.setImagePath("images/icon_upgrade.png", 5);
	}

	@Override
	public void activateNoRoadIcon() {
		icon.setImagePath("images/icon_noroad.png", 8);
	}
	
	@Override
	public void finalize() {
		// Errors from the superclass finalizer are swallowed so that the flame list is still
		// dropped.
		try {
			super.finalize();
		} catch (Throwable e) {
		}
		
		this.flames = null;
	}

	
	////////////////////////////////////////////////////////////////////////////////
	//// G e t t e r s
	////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public Bitmap getAlphaBitmap() {
		// The bitmap follows the key and the current upgrade level, and it is mirrored like the
		// sprite, so checkClick samples pixels in the orientation that is on screen.
		Bitmap bitmap = ObjectManager.getAlphaBitmapUnscaled(key, getCurrentUpgradeLevel());
		if (isMirrored()) bitmap = F.mirrorImage(bitmap);
		return (bitmap);
	}

	public Bitmap getBitmap() {
		Bitmap bitmap = ObjectManager.getBitmapUnscaled(key, getCurrentUpgradeLevel());
		if (isMirrored()) bitmap = F.mirrorImage(bitmap);
		return (bitmap);
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	//// I N T E R A C T I O N  /////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	
	// Enters object relocation mode
	@Override
	public boolean relocate() {
		boolean success = false;
		
		// The drag hint appears only when the superclass actually entered relocation mode.
		if (super.relocate()) {
			CiaGuide.show(Game.Character.ALEX, GameActivity.instance.getResources().getString(R.string.guide_building_drag_to_empty_space), false);
			success = true;
		}
		
		return success;
	}

	public boolean isTree() {
		return isTree;
	}

	@Override
	public boolean mayUpgrade() {
		// Needs all three conditions, so an object at level 2 of a maximum of 3 in READY may
		// upgrade, but one at level 3, or one still in construction, may not.
		return allowUpgrades() && getState() == Game.STATE_READY && getCurrentUpgradeLevel() < getUpgradeMaxLevel();
	}

	@Override
	public long getSpeedUpCostCash() {
		long time = 0;
		// Only the timer that matches the current state counts, and only while it has time left;
		// otherwise the cost is 0.
		if (getState() == Game.STATE_CONSTRUCTION && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0) {
			time = constructionTimer.getTimeLeftSeconds();
		} else if (getState() == Game.STATE_UPGRADE && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0) {
			time = upgradeTimer.getTimeLeftSeconds();
		} else if (getState() == Game.STATE_DEMOLISH && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0) {
			time = demolishTimer.getTimeLeftSeconds();
		}
		
		if (time > 0) {
			long baseCost = 250;
			long cost = 0;
			
			// Charges 250 for each started 30 seconds, so 95 seconds left takes the steps 95, 65,
			// 35 and 5 and costs 1000; any positive time costs at least 250.
			while(time > 0) {
				int step = 30;
				cost += baseCost;
				time -= step;
			}
			
			long minCost = 250;
			return (Math.max(minCost, cost));
		}
		
		return (0);
	}

	@Override
	public long getSpeedUpCostGold() {
		long time = 0;
		// Picks the remaining time in the same way as getSpeedUpCostCash.
		if (getState() == Game.STATE_CONSTRUCTION && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0) {
			time = constructionTimer.getTimeLeftSeconds();
		} else if (getState() == Game.STATE_UPGRADE && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0) {
			time = upgradeTimer.getTimeLeftSeconds();
		} else if (getState() == Game.STATE_DEMOLISH && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0) {
			time = demolishTimer.getTimeLeftSeconds();
		}
		
		if (time > 0) {
			double baseCost = 0.21;
			double cost = 0;
			
			// Adds 0.21 per started 30 seconds and rounds up with a floor of 1, so 95 seconds
			// gives 0.84 and costs 1, while 300 seconds gives 10 steps, about 2.1, and costs 3.
			while(time > 0) {
				int step = 30;
				cost += baseCost;
				time -= step;
			}
			
			return (Math.max(1, (int) Math.ceil(cost)));
		}
		
		return (0);
	}

	@Override
	public void setState(int state) {
		// The superclass stores the state first. In DESTROY mode the visuals are left alone, and
		// the UPGRADE state changes neither the icon nor the coloring.
		super.setState(state);
		
		if (IsometricGame.getMode() != IsometricGame.Mode.DESTROY) {
			if (state == Game.STATE_CONSTRUCTION) {
				icon.setImagePath("images/icon_construction.png");
				makeGray();
			} else if (state == Game.STATE_DEMOLISH) {
				makeGray();
			} else if (state == Game.STATE_READY) {
				icon.setImagePath("images/icon_transparent.png");
				restoreOriginal();
			}
		}
	}

	@Override
	public boolean checkClick(int scene_x, int scene_y) {
		// The icon is tested first, so a click on the visible icon counts even where the building
		// sprite under it is transparent. The bounds checks are strict, which means a click
		// exactly on an edge misses.
		if (icon != null && icon.isVisible()) {
			int icon_x = scene_x - icon.getX();
			int icon_y = scene_y - icon.getY();

			if (icon_x > 0 && icon_x < icon.getWidth() && icon_y > 0 && icon_y < icon.getHeight()) {
				return (click());
			}
		}
	
		// Scene coordinates are made local to the object's top-left corner.
		int x = scene_x - getX();
		int y = scene_y - getY();
		
		if (x > 0 && x < getWidth() && y > 0 && y < getHeight()) {
			
			// Inside the bounding box, only non-transparent pixels of the alpha bitmap count as a
			// hit, so clicks on empty corners of the box return false.
			Bitmap bmp = getAlphaBitmap();
			
			if (bmp != null && !bmp.isRecycled()) {
				if (x < bmp.getWidth() && y < bmp.getHeight()) {
					if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
						bmp.recycle();
						return (click());
					}
				}
			}
		}

		return (false);
	}
	
	@Override
	public boolean click() {
		// In DESTROY mode the mark can be set only on a ready, visible, demolishable object, and
		// it can be removed again because an already marked object also passes.
		if (IsometricGame.getMode() == IsometricGame.Mode.DESTROY && getState() == Game.STATE_READY && isVisible() && (mayDemolish() || isMarkedForDemolishing())) {
			setMarkForDemolishing(!isMarkedForDemolishing());
		} else if (IsometricGame.getMode() == IsometricGame.Mode.RELOCATE && isVisible()) {
			relocate();
		} else if (getState() != 1 && IsometricGame.getMode() == IsometricGame.Mode.DEFAULT) {
			final GridObject object = this;
			Game.executeOnUiThread(new Runnable() {
				@Override
				public void run() {
					Building.open(object);
				}
			});
		} else {
			return (false);
		}
		
		return (true);
	}

	@Override
	public void findSuitableBuildSpot() {
		// Tries the viewport center first and searches only if that spot is invalid.
		centerOnViewport();
		
		if (!isValidLocation()) {
			Integer gridX = getGridX();
			Integer gridY = getGridY();
			
			// With no grid position yet, the search starts from the far corner, offset by the
			// object's block size.
			if (gridX == null || gridY == null) {
				gridX = TileGrid.TILES_X - getBlocksSizeX();
				gridY = TileGrid.TILES_Y - getBlocksSizeY();
			}
			
			int maxR = Math.max(TileGrid.TILES_X, TileGrid.TILES_Y) + 1;
			
			// search outward in growing square rings around the current position
			for (int r = 1; r <= maxR; r++) {
				int minX = Math.max(0, gridX - r);
				int maxX = Math.min(TileGrid.TILES_X, gridX + r);
				for (int x = minX; x <= maxX; x++) {
					int minY = Math.max(0, gridY - r);
					int maxY = Math.min(TileGrid.TILES_Y, gridY + r);
					for (int y = minY; y <= maxY; y++) {
						if (x == gridX - r || x == gridX + r || y == gridY - r || y == gridY + r) {
							if (isValidLocation(x, y)) {
								setCoordinates(x, y);
								focus(false);
								return;
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public String getSummary() {
		// The timer text takes priority in construction, upgrade or demolish states. Upgrading
		// shows the target level, for example "level 3" while the object is still at 2.
		if (getState() == Game.STATE_CONSTRUCTION) {
			return (GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds())));
		} else if (getState() == Game.STATE_UPGRADE) {
			return (GameActivity.instance.getResources().getString(R.string.upgrading_to_level, (getCurrentUpgradeLevel()+1)) + "\n\n" + 
					GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds())));
		} else if (getState() == Game.STATE_DEMOLISH) {
			return (GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds())));			
		}
		
		// A road warning appears only for objects that check for roads. Otherwise the summary is
		// empty.
		if (checkForRoad() && !hasRoad()) {
			return (GameActivity.instance.getResources().getString(R.string.building_needs_road));
		}
		
		return ("");
	}

	/**
	 * No profit timer here: the time is 0, the timer is null and the setter discards its argument.
	 */
	public int getProfitTime() {
		return (0);
	}

	public Alert getProfitTimer() {
		return (null);
	}

	public void setProfitTimer(Alert profitTimer) {
	}

	
	////////////////////////////////////////////////////////////////////////////
	//// F I R E   M A N A G E M E N T /////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Is this object on fire?
	 * @return true if on fire, false if not
	 */
	public boolean isOnFire() {
		// False both before the first setOnFire and after extinguishFire.
		return (flames != null && flames.size() > 0);
	}
	
	public void setOnFire() {
		// Clears any earlier flames and makes sure the list exists before anything is added.
		extinguishFire();
		
		// Only land objects burn. One flame goes on each tile just past the east edge and one on
		// each tile just past the south edge. A 2x3 object at (5,5) gets east flames at (7,5),
		// (7,6) and (7,7) and south flames at (5,8) and (6,8). Tiles for which the grid returns
		// null are skipped.
		if (getTileType() == Tile.Type.LAND) {
			int tileX = getGridX();
			int tileY = getGridY();
			
			for (int x = 0; x < getBlocksSizeY(); x++) {
				Tile tile = Game.grid.getTile(tileX + getBlocksSizeX(), tileY + x);
				if (tile != null) flames.add(new Fire(tile, Fire.Side.EAST));
			}
			
			for (int y = 0; y < getBlocksSizeX(); y++) {
				Tile tile = Game.grid.getTile(tileX + y, tileY + getBlocksSizeY());
				if (tile != null) flames.add(new Fire(tile, Fire.Side.SOUTH));
			}
			
			focus();
		}
	}
	
	@Override
	public void focus() {
		// Resets the zoom to the default and centers on the middle of the sprite. Without a
		// viewport it does nothing.
		Viewport viewPort = Engine.viewport;
		if (viewPort != null) {
			viewPort.setZoom(Viewport.DEFAULT_ZOOM);
			viewPort.setCenter(getX()+getWidth()/2, getY()+getHeight()/2);
		}
	}
	
	public void extinguishFire() {
		if (flames != null) {
			// Each flame's sprite is detached before the list is emptied.
			for (Fire flame : flames) {
				flame.setSprite(null);
			}
			flames.clear();
		} else {
			flames = new ArrayList<Fire>();
		}
	}

	
	
	////////////////////////////////////////////////////////////////////////////////
	//// C o n s t r u c t i o n   M e t h o d s
	////////////////////////////////////////////////////////////////////////////////	

	@Override
	public boolean iCanAffordToBuildThis() {
		// A medal requirement of 0 means none is needed. Each medal type is compared with the
		// player's stock, for example 3 bronze needed with 2 owned returns false, and only then
		// are the superclass cost checks applied.
		int bronze = ObjectManager.bronzeMedalsNeededToBuild(key);
		if (bronze > 0 && bronze > GameState.getAmountBronzeMedals()) {
			return (false);
		}
		
		int silver = ObjectManager.silverMedalsNeededToBuild(key);
		if (silver > 0 && silver > GameState.getAmountSilverMedals()) {
			return (false);
		}
		
		int gold_m = ObjectManager.goldMedalsNeededToBuild(key);
		if (gold_m > 0 && gold_m > GameState.getAmountGoldMedals()) {
			return (false);
		}
		
		return (super.iCanAffordToBuildThis());
	}

	@Override
	public boolean build() {
		if (super.build()) {
			// No old location means a fresh placement, which gets the construction look when there
			// is a construction time and is reported as built. A relocation only reports the move.
			if (getOldLocation() == null) {
				if (getConstructionTime() > 0) {
					icon.setImagePath("images/icon_construction.png");
					makeGray();
				}
				
				RewardManager.objectBuilt(this);
			} else {
				RewardManager.objectRelocated();
			}
			
			return (true);
		}
		return (false);
	}

	@Override
	public long getUpgradeXP() {
		// These objects grant no XP for upgrading or construction.
		return (0);
	}

	@Override
	public long getConstructionXP() {
		return (0);
	}

	
	
	////////////////////////////////////////////////////////////////////////////////
	//// T I M E R S  /////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////	
	
	@Override
	public boolean speedUp(long seconds) {
		// The reward event is sent only when the superclass speed-up succeeded.
		if (super.speedUp(seconds)) {
			RewardManager.speedUpExecuted();
			return (true);
		}
		return (false);
	}


	@Override
	public String getImageFileName(Integer level, Integer animation, Integer frame, boolean finished, boolean construction) {
		// Image names depend on the definition key plus the requested level, animation, frame and
		// build flags.
		return (ObjectManager.getImageFileName(key, level, animation, frame, finished, construction));
	}
}
