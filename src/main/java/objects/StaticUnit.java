package objects;

import android.graphics.Bitmap;

import common.Alert;
import common.F;
import common.Point;

import definitions.ObjectDefinition;

import drawables.Image;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricGame;
import engine.Tile;
import engine.Viewport;

import game.Game;
import game.GameState;
import game.Sfx;

import interfaces.Grid;

import java.util.HashMap;

import managers.ObjectManager;

/**
 * A unit that stands on the grid: its definition key, state, level, place, timers and icon.
 * States: 1 new or dragged, 2 construction, 3 ready, 4 upgrading, 5 demolishing. A unit takes the
 * tiles of its footprint (sizeX x sizeY of its definition, swapped when mirrored) from the top
 * grid cell (gridX, gridY) on.
 */
public abstract class StaticUnit extends SpriteHolder {

	/** Seconds a demolition takes */
	private static final int DEMOLISH_TIME = 60;

	protected String key;
	protected Icon icon;
	protected Alert constructionTimer, upgradeTimer, demolishTimer;

	private Integer id;
	private int state;
	private int currentUpgradeLevel = 0;
	private Integer gridX, gridY;
	private int sizeX, sizeY;
	private Tile.Type tileType;
	private Point oldLocation;
	private int oldState;
	private boolean markedForDemolishing = false;
	private boolean hasRoad = false;

	//----------------------------------------------------------------------------------------------
	// C O N S T R U C T O R S
	//----------------------------------------------------------------------------------------------

	public StaticUnit(Integer id, String key, int state) {
		this(id, key, state, true);
	}

	/**
	 * A stored unit (an id in the objects table) reads its level, mirroring, grid cell and timers
	 * back; it takes its tiles in setCoordinates. Without loadImage the subclass sets the sprite.
	 */
	public StaticUnit(Integer id, String key, int state, boolean loadImage) {
		this.id = id;
		this.key = key;
		this.state = state;
		this.icon = new Icon(this);

		sizeX = F.toInt(ObjectDefinition.getProperty(key, "sizeX"), 1);
		sizeY = F.toInt(ObjectDefinition.getProperty(key, "sizeY"), 1);
		String type = ObjectDefinition.getProperty(key, "tileType");
		tileType = type == null || type.equals("") ? Tile.Type.LAND : Tile.Type.valueOf(type.toUpperCase());

		if (id != null && GameActivity.dcm.objectWithIdExists(id)) {
			HashMap<String, String> properties = GameActivity.dcm.getObjectProperties(id);
			currentUpgradeLevel = F.toInt(properties.get("currentLevel"), 0);
			setMirrored(F.toInt(properties.get("mirrored"), 0) == 1);
			gridX = F.toInt(properties.get("gridX"), null);
			gridY = F.toInt(properties.get("gridY"), null);
			constructionTimer = toAlert(properties.get("constructionTimeStamp"));
			upgradeTimer = toAlert(properties.get("upgradeTimeStamp"));
			demolishTimer = toAlert(properties.get("demolishTimeStamp"));
		}

		if (loadImage) {
			updateImage();
		}
	}

	private static Alert toAlert(String yyyymmddhhmmss) {
		long stamp = F.toLong(yyyymmddhhmmss, 0);
		return stamp > 0 ? new Alert(stamp) : null;
	}

	//----------------------------------------------------------------------------------------------
	// D E F I N I T I O N
	//----------------------------------------------------------------------------------------------

	public Integer getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return ObjectDefinition.getProperty(getKeyWithCurrentLevel(), "name");
	}

	public String getKeyWithCurrentLevel() {
		return ObjectManager.getKeyWithLevel(key, currentUpgradeLevel);
	}

	public String getKeyWithNextLevel() {
		return ObjectManager.getKeyWithLevel(key, currentUpgradeLevel + 1);
	}

	public int getUnlockLevel() {
		return ObjectManager.getUnlockLevel(key);
	}

	public Tile.Type getTileType() {
		return tileType;
	}

	public int getBlocksSizeX() {
		return isMirrored() ? sizeY : sizeX;
	}

	public int getBlocksSizeY() {
		return isMirrored() ? sizeX : sizeY;
	}

	public boolean isRoad() {
		return this instanceof Track;
	}

	public Icon getIcon() {
		return icon;
	}

	//----------------------------------------------------------------------------------------------
	// S T A T E
	//----------------------------------------------------------------------------------------------

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCurrentUpgradeLevel() {
		return currentUpgradeLevel;
	}

	public void setCurrentUpgradeLevel(int currentUpgradeLevel) {
		this.currentUpgradeLevel = currentUpgradeLevel;
	}

	/**
	 * Ends the running construction, upgrade or demolition once its timer has run out. Runs only
	 * once loading has completed, unless forced. Synchronized: the objects thread's tick and a
	 * speed-up on the UI thread must not both end the same timer.
	 */
	public synchronized void update(boolean force) {
		if (!Game.isLoadingCompleted() && !force) {
			return;
		}

		if (state == Game.STATE_CONSTRUCTION && (constructionTimer == null || constructionTimer.isExpired())) {
			constructionTimer = null;
			setState(Game.STATE_READY);
			GameState.addXP(getConstructionXP());
			performRoadCheck();
			saveToDb();
		} else if (state == Game.STATE_UPGRADE && (upgradeTimer == null || upgradeTimer.isExpired())) {
			upgradeTimer = null;
			setCurrentUpgradeLevel(currentUpgradeLevel + 1);
			updateImage();
			setState(Game.STATE_READY);
			GameState.addXP(getUpgradeXP());
			performRoadCheck();
			saveToDb();
		} else if (state == Game.STATE_DEMOLISH && (demolishTimer == null || demolishTimer.isExpired())) {
			demolish();
		}
	}

	//----------------------------------------------------------------------------------------------
	// B U I L D ,   U P G R A D E ,   D E M O L I S H
	//----------------------------------------------------------------------------------------------

	public long getConstructionCash() {
		if (ObjectManager.maximumFacilitiesReached(key)) {
			return 0;
		}
		return F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
	}

	/**
	 * Once the maximum number of these is built, the cash price becomes this gold price.
	 */
	public long getConstructionGold() {
		if (ObjectManager.maximumFacilitiesReached(key)) {
			return getGoldCostWhenMaximumReached();
		}
		return F.toLong(ObjectDefinition.getProperty(key, "constructionGold"), 0);
	}

	public long getConstructionDiamonds() {
		return F.toLong(ObjectDefinition.getProperty(key, "constructionDiamonds"), 0);
	}

	public long getGoldCostWhenMaximumReached() {
		return ObjectManager.getGoldCostWhenMaximumReached(key);
	}

	/**
	 * Seconds of construction
	 */
	public long getConstructionTime() {
		return F.toLong(ObjectDefinition.getProperty(key, "constructionTime"), 0);
	}

	public long getConstructionXP() {
		return 0;
	}

	public long getUpgradeXP() {
		return 0;
	}

	public boolean iCanAffordToBuildThis() {
		return getConstructionCash() <= GameState.getAmountCash() && getConstructionGold() <= GameState.getAmountGold()
				&& getConstructionDiamonds() <= GameState.getAmountDiamonds();
	}

	/**
	 * Puts the dragged unit down where it is. A new unit is paid for here and starts its
	 * construction (or is ready at once without a construction time); a relocated one gets its
	 * state back. False leaves it dragged: the place is taken or wrong, or the money is short.
	 */
	public boolean build() {
		if (!isValidLocation()) {
			return false;
		}

		if (oldLocation == null) {
			if (!iCanAffordToBuildThis()) {
				return false;
			}

			long cash = getConstructionCash();
			long gold = getConstructionGold();
			long diamonds = getConstructionDiamonds();
			long time = getConstructionTime();

			if (cash > 0) GameState.substractCash(cash);
			if (gold > 0) GameState.substractGold(gold);
			if (diamonds > 0) GameState.substractDiamonds(diamonds);

			restoreOriginal();
			if (time > 0) {
				constructionTimer = Alert.setRelativeExpirationSeconds(time);
				setState(Game.STATE_CONSTRUCTION);
			} else {
				setState(Game.STATE_READY);
				GameState.addXP(getConstructionXP());
			}
			Sfx.construction();
		} else {
			restoreOriginal();
			setState(oldState);
		}

		placeOnTiles();
		saveToDb();
		GameState.islandChanged();
		return true;
	}

	public int getUpgradeMaxLevel() {
		return 0;
	}

	public boolean allowUpgrades() {
		return true;
	}

	public boolean mayUpgrade() {
		return allowUpgrades() && state == Game.STATE_READY && currentUpgradeLevel < getUpgradeMaxLevel();
	}

	public long getUpgradeCostCash() {
		return 0;
	}

	public long getUpgradeCostGold() {
		return 0;
	}

	public long getUpgradeCostDiamonds() {
		return 0;
	}

	/**
	 * Seconds an upgrade to the next level takes
	 */
	public long getUpgradeTime() {
		return 0;
	}

	/**
	 * Pays the upgrade and starts its timer.
	 */
	public boolean startUpgrade() {
		if (!mayUpgrade()) {
			return false;
		}

		long cash = getUpgradeCostCash();
		long gold = getUpgradeCostGold();
		long diamonds = getUpgradeCostDiamonds();
		if (cash > 0) GameState.substractCash(cash);
		if (gold > 0) GameState.substractGold(gold);
		if (diamonds > 0) GameState.substractDiamonds(diamonds);

		upgradeTimer = Alert.setRelativeExpirationSeconds(getUpgradeTime());
		setState(Game.STATE_UPGRADE);
		activateUpdateIcon();
		Sfx.construction();
		saveToDb();
		return true;
	}

	public boolean mayDemolish() {
		return state == Game.STATE_READY;
	}

	public boolean isMarkedForDemolishing() {
		return markedForDemolishing;
	}

	/**
	 * A marked building shows red; tracks show their own red image.
	 */
	public void setMarkForDemolishing(boolean mark) {
		markedForDemolishing = mark;
		if (!isRoad()) {
			if (mark) makeRed();
			else restoreOriginal();
		}
	}

	public void startDemolish() {
		demolishTimer = Alert.setRelativeExpirationSeconds(DEMOLISH_TIME);
		setState(Game.STATE_DEMOLISH);
		saveToDb();
	}

	/**
	 * Removes the unit at once: from the island, its tiles and the database.
	 */
	public void demolish() {
		removeFromDb();
		GameState.removeUnit(this);
		GameState.islandChanged();
	}

	//----------------------------------------------------------------------------------------------
	// T I M E R S
	//----------------------------------------------------------------------------------------------

	private Alert getCurrentTimer() {
		return state == Game.STATE_CONSTRUCTION ? constructionTimer : state == Game.STATE_UPGRADE ? upgradeTimer : state == Game.STATE_DEMOLISH ? demolishTimer : null;
	}

	private static Alert shorten(Alert timer, long seconds) {
		return timer == null ? null : Alert.setRelativeExpirationSeconds(Math.max(0, timer.getTimeLeftSeconds() - seconds));
	}

	private static long getTimeLeftSeconds(Alert timer) {
		return timer == null ? 0 : Math.max(0, timer.getTimeLeftSeconds());
	}

	public long getConstructionTimeLeftSeconds() {
		return getTimeLeftSeconds(constructionTimer);
	}

	public long getUpgradeTimeLeftSeconds() {
		return getTimeLeftSeconds(upgradeTimer);
	}

	public long getDemolishTimeLeftSeconds() {
		return getTimeLeftSeconds(demolishTimer);
	}

	/**
	 * Seconds left on the timer of the current state (construction, upgrade or demolition)
	 */
	public long getSpeedUpSeconds() {
		return getTimeLeftSeconds(getCurrentTimer());
	}

	public long getSpeedUpCostCash() {
		return 0;
	}

	public long getSpeedUpCostGold() {
		return 0;
	}

	/**
	 * Takes seconds off the timer of the current state and finishes it when nothing is left. The
	 * caller pays.
	 */
	public boolean speedUp(long seconds) {
		if (getCurrentTimer() == null) {
			return false;
		}

		if (state == Game.STATE_CONSTRUCTION) constructionTimer = shorten(constructionTimer, seconds);
		else if (state == Game.STATE_UPGRADE) upgradeTimer = shorten(upgradeTimer, seconds);
		else demolishTimer = shorten(demolishTimer, seconds);

		saveToDb();
		update(true);
		return true;
	}

	/**
	 * Takes seconds off every running timer (a time warp).
	 */
	public void warpSeconds(long seconds) {
		constructionTimer = shorten(constructionTimer, seconds);
		upgradeTimer = shorten(upgradeTimer, seconds);
		demolishTimer = shorten(demolishTimer, seconds);
		saveToDb();
	}

	//----------------------------------------------------------------------------------------------
	// P L A C E
	//----------------------------------------------------------------------------------------------

	public Integer getGridX() {
		return gridX;
	}

	public Integer getGridY() {
		return gridY;
	}

	/**
	 * Moves the unit to a grid cell; a unit that is not dragged (state 1) takes its tiles there.
	 */
	public void setCoordinates(Integer x, Integer y) {
		if (state != 1) removeFromTiles();
		moveTo(x, y);
		if (state != 1) placeOnTiles();
	}

	/**
	 * Moves the unit to the tile without taking it (dragging).
	 */
	public void snapToTile(Tile tile) {
		if (tile != null) {
			moveTo(tile.getCoordX(), tile.getCoordY());
		}
	}

	/**
	 * Sets the cell and the pixel place; a dragged unit shows red where it cannot be built.
	 */
	private void moveTo(Integer x, Integer y) {
		gridX = x;
		gridY = y;
		updateLocation();

		if (state == 1) {
			GameActivity.game.setTileTypeOfDraggedBuilding(getTileType());
			if (isValidLocation()) restoreOriginal();
			else makeRed();
		}
	}

	/**
	 * The sprite stands centred on the footprint with its bottom on the footprint's bottom corner.
	 */
	private void updateLocation() {
		Grid grid = GameActivity.game.getGrid();
		if (grid == null || gridX == null || gridY == null) {
			return;
		}

		Point top = grid.getTopCorner();
		int blocks = getBlocksSizeX() + getBlocksSizeY();
		int left = top.x + (gridX - gridY - getBlocksSizeY()) * Tile.WIDTH / 2;
		int bottom = top.y + (gridX + gridY + blocks) * Tile.HEIGHT / 2;
		setLocation(left + (blocks * Tile.WIDTH / 2 - getWidth()) / 2, bottom - getHeight());
		setZindex();
	}

	/**
	 * Depth of the footprint's bottom corner
	 */
	public void setZindex() {
		if (gridX != null && gridY != null) {
			setZindex(gridX + gridY + getBlocksSizeX() + getBlocksSizeY());
		}
	}

	@Override
	public void mirror() {
		super.mirror();
		if (gridX != null && gridY != null) {
			moveTo(gridX, gridY);
		}
	}

	private void placeOnTiles() {
		Grid grid = GameActivity.game.getGrid();
		if (grid == null || gridX == null || gridY == null) {
			return;
		}

		for (int x = gridX; x < gridX + getBlocksSizeX(); x++) {
			for (int y = gridY; y < gridY + getBlocksSizeY(); y++) {
				Tile tile = grid.getTile(x, y);
				if (tile != null) tile.placeObject(this);
			}
		}

		// A road tells the buildings around it, like Road.build does
		if (this instanceof Road) {
			for (Tile.TileNeighbour neighbour : grid.getTile(gridX, gridY).getNeighbours()) {
				if (neighbour.getTile() != null && neighbour.getTile().getObject() != null)
					neighbour.getTile().getObject().performRoadCheck();
			}
		}
	}

	private void removeFromTiles() {
		Grid grid = GameActivity.game.getGrid();
		if (grid == null || gridX == null || gridY == null) {
			return;
		}

		for (int x = gridX; x < gridX + getBlocksSizeX(); x++) {
			for (int y = gridY; y < gridY + getBlocksSizeY(); y++) {
				Tile tile = grid.getTile(x, y);
				if (tile != null && tile.getObject() == this) tile.removeObject();
			}
		}
	}

	public boolean isValidLocation() {
		return gridX != null && gridY != null && isValidLocation(gridX, gridY);
	}

	/**
	 * Every tile of the footprint must be bought land of this unit's tile type, free or its own.
	 */
	public boolean isValidLocation(int x, int y) {
		Grid grid = GameActivity.game.getGrid();
		if (grid == null) {
			return false;
		}

		for (int tx = x; tx < x + getBlocksSizeX(); tx++) {
			for (int ty = y; ty < y + getBlocksSizeY(); ty++) {
				Tile tile = grid.getTile(tx, ty);
				if (tile == null || !tile.isUnlocked() || tile.getType() != getTileType()) return false;
				if (tile.getObject() != null && tile.getObject() != this) return false;
			}
		}
		return true;
	}

	/**
	 * Puts the unit on the tile in the middle of the screen.
	 */
	public void centerOnViewport() {
		Viewport viewport = Engine.viewport;
		Grid grid = GameActivity.game.getGrid();
		if (viewport != null && grid != null) {
			snapToTile(grid.inside(new Point(-viewport.x + viewport.width / 2, -viewport.y + viewport.height / 2)));
		}
	}

	public void findSuitableBuildSpot() {
		centerOnViewport();
	}

	public void focus() {
		focus(true);
	}

	/**
	 * Centres the camera on the unit, at the default zoom if asked.
	 */
	public void focus(boolean zoom) {
		Viewport viewport = Engine.viewport;
		if (viewport != null) {
			if (zoom) viewport.setZoom(Viewport.DEFAULT_ZOOM);
			viewport.setCenter(getX() + getWidth() / 2, getY() + getHeight() / 2);
		}
	}

	/**
	 * Lifts the unit from its tiles to drag it elsewhere; OK builds it there, cancel puts it back.
	 */
	public boolean relocate() {
		if (state != Game.STATE_READY || gridX == null || gridY == null) {
			return false;
		}

		oldLocation = new Point(gridX, gridY);
		oldState = state;
		removeFromTiles();
		setState(1);
		moveTo(gridX, gridY);
		IsometricGame.setMode(IsometricGame.Mode.DRAGGING);

		Game.executeOnUiThread(new Runnable() {
			@Override
			public void run() {
				Game.hud.hideActionIcons();
				Game.hud.showConfirmIcons(true);
			}
		});
		return true;
	}

	/**
	 * Where a relocated unit came from; null for a new one.
	 */
	public Point getOldLocation() {
		return oldLocation;
	}

	public void putBack() {
		if (oldLocation != null) {
			Point location = oldLocation;
			oldLocation = null;
			restoreOriginal();
			setState(oldState);
			setCoordinates(location.x, location.y);
		}
	}

	//----------------------------------------------------------------------------------------------
	// R O A D S
	//----------------------------------------------------------------------------------------------

	/**
	 * Houses, accommodations and attractions need a road next to them.
	 */
	public boolean checkForRoad() {
		return ObjectManager.isHouse(key) || ObjectManager.isAccomodation(key) || ObjectManager.isAttraction(key);
	}

	public boolean hasRoad() {
		return hasRoad;
	}

	/**
	 * Looks for a road beside the footprint (corners do not count) and shows or drops the no-road
	 * icon.
	 */
	public void performRoadCheck() {
		hasRoad = false;
		Grid grid = GameActivity.game.getGrid();
		if (grid != null && gridX != null && gridY != null) {
			int x1 = gridX - 1, x2 = gridX + getBlocksSizeX();
			int y1 = gridY - 1, y2 = gridY + getBlocksSizeY();
			for (int x = x1; x <= x2 && !hasRoad; x++) {
				for (int y = y1; y <= y2 && !hasRoad; y++) {
					boolean side = (x == x1 || x == x2) != (y == y1 || y == y2);
					Tile tile = side ? grid.getTile(x, y) : null;
					if (tile != null && tile.getObject() instanceof Road) hasRoad = true;
				}
			}
		}

		if (checkForRoad() && !hasRoad && state == Game.STATE_READY) {
			activateNoRoadIcon();
		} else if ("images/icon_noroad.png".equals(icon.getImagePath())) {
			icon.setImagePath("images/icon_transparent.png");
		}
	}

	//----------------------------------------------------------------------------------------------
	// I M A G E S   A N D   C L I C K S
	//----------------------------------------------------------------------------------------------

	public void activateUpdateIcon() {
	}

	public void activateNoRoadIcon() {
	}

	/**
	 * Loads the image of the current level; tinted copies of the old one are dropped.
	 */
	public void updateImage() {
		imageOriginal = null;
		imageRed = null;
		imageGray = null;
		imageGreen = null;
		imageSemiTrans = null;
		setSprite(Image.fromCache(getImageFileName(currentUpgradeLevel, 0, 0, true, false)));
		updateLocation();
	}

	public String getImageFileName(Integer level, Integer animation, Integer frame, boolean finished, boolean construction) {
		return ObjectManager.getImageFileName(key, level, animation, frame, finished, construction);
	}

	public Bitmap getAlphaBitmap() {
		return ObjectManager.getAlphaBitmapUnscaled(key, currentUpgradeLevel);
	}

	public boolean click() {
		return false;
	}

	/**
	 * A click inside the diamond of the unit's box
	 */
	public boolean checkClick(int sceneX, int sceneY) {
		if (getWidth() == 0 || getHeight() == 0) {
			return false;
		}

		float dx = Math.abs(sceneX - getX() - getWidth() / 2f) / (getWidth() / 2f);
		float dy = Math.abs(sceneY - getY() - getHeight() / 2f) / (getHeight() / 2f);
		return dx + dy <= 1 && click();
	}

	public String getSummary() {
		return "";
	}

	//----------------------------------------------------------------------------------------------
	// S T O R A G E
	//----------------------------------------------------------------------------------------------

	/**
	 * The columns of the objects table
	 */
	public HashMap<String, String> getObjectProperties() {
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("id", String.valueOf(id));
		properties.put("key", key);
		properties.put("state", String.valueOf(state));
		properties.put("constructionTimeStamp", constructionTimer != null ? String.valueOf(constructionTimer.getExpirationTimeStamp()) : "");
		properties.put("upgradeTimeStamp", upgradeTimer != null ? String.valueOf(upgradeTimer.getExpirationTimeStamp()) : "");
		properties.put("demolishTimeStamp", demolishTimer != null ? String.valueOf(demolishTimer.getExpirationTimeStamp()) : "");
		properties.put("currentLevel", String.valueOf(currentUpgradeLevel));
		properties.put("mirrored", isMirrored() ? "1" : "0");
		properties.put("gridX", gridX != null ? String.valueOf(gridX) : "");
		properties.put("gridY", gridY != null ? String.valueOf(gridY) : "");
		return properties;
	}

	/**
	 * Stores the unit, with a new id the first time. A dragged unit is not stored.
	 */
	public void saveToDb() {
		if (state == 1) {
			return;
		}

		if (id == null) {
			id = GameActivity.dcm.getNewIdForNewObject();
		}
		GameActivity.dcm.saveObject(this, getObjectProperties());
	}

	public void removeFromDb() {
		GameActivity.dcm.removeObject(this);
	}

	/**
	 * Drops the icon and the profit labels.
	 */
	public void clear() {
		icon.setSprite(null);
		clearProfitLabels();
	}
}
