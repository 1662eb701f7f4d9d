package interfaces;

import android.content.res.AssetManager;

import engine.Layer;
import engine.Tile;

import java.util.ArrayList;
import java.util.HashMap;

import objects.StaticUnit;

/**
 * Game state reached by items and GUI: currencies, units, dragging, tutorial and session counters.
 */
public interface Game 
{

	/**
	 * Returns the asset manager
	 */
	public AssetManager getAssetManager();

	/**
	 * Add a task to be run by a thread
	 */
	public void addTask(Runnable r);
	
	/**
	 * Runs the added tasks in a thread
	 */
	public void runThreadedTask();
	
	/**
	 * Return current game grid
	 */
	public Grid getGrid();

	/**
	 * Returns list of all layers
	 */
	public Layer[] getListOfLayers();

	/**
	 * Reset viewport to original one
	 */
	public void resetViewport();
	
	/**
	 * Adds specified amount of cash to player
	 */
	public void addCash(long amount);
	/**
	 * Same as the one-argument form, but the caller chooses whether a sound plays when the cash is
	 * added.
	 */
	public void addCash(long amount, boolean playSoundWhenAdding);
	public void substractCash(long amount);
	/**
	 * Totals are longs, so amounts passed to add and subtract are longs too.
	 */
	public long getAmountCash();
	
	/**
	 * Adds specified amount of gold to player
	 */
	public void addGold(long amount);
	/**
	 * Same as the one-argument form, but the caller chooses whether a sound plays.
	 */
	public void addGold(long amount, boolean playSoundWhenAdding);
	public void substractGold(long amount);
	public long getAmountGold();
	
	/**
	 * Adds specified amount of diamonds to player
	 */
	public void addDiamonds(long amount);
	/**
	 * Same as the one-argument form, but the caller chooses whether a sound plays.
	 */
	public void addDiamonds(long amount, boolean playSoundWhenAdding);
	public void substractDiamonds(long amount);
	public long getAmountDiamonds();

	/**
	 * Add specified amount of XP to player
	 */
	public void addXP(long amount);
	/**
	 * XP has no subtract method and no variant that sets the sound.
	 */
	public long getAmountXP();

	/**
	 * Record that the island has changed
	 */
	public void islandChanged();
	
	/**
	 * Returns true if the island changed since the last save
	 */
	public boolean islandChangedSinceLastSave();
	
	/**
	 * Call this function when island is saved
	 */
	public void islandSaved();
	
	/**
	 * Returns total number of minutes that game is played
	 */
	public long getTotalMinutesPlayed();

	/**
	 * Returns number of minutes that game is played in this session (since started)
	 */
	public int getMinutesPlayedInThisSession();

	/**
	 * Add unit to list
	 */
	public void addUnit(StaticUnit obj);

	/**
	 * Removes unit from island
	 */
	public void removeUnit(StaticUnit obj);

	/**
	 * Get all units on island
	 */
	public ArrayList<StaticUnit> getUnits();
	
	/**
	 * Clears all quests
	 */
	public void clearQuests();

	/**
	 * Returns true if an object with the name exists
	 */
	public boolean objectExists(String name);

	/**
	 * Returns value of specified property
	 */
	public String getObjectProperty(String objectName, String propertyName);

	/**
	 * Returns current active tile type of dragged building
	 */
	public Tile.Type getTileTypeOfDraggedBuilding();
	
	/**
	 * Set current active tile type of dragged building
	 */
	public void setTileTypeOfDraggedBuilding(Tile.Type type);
	
	/**
	 * Return object that is currently dragging
	 */
	public StaticUnit getDraggingObject();
	
	/**
	 * Return list of all objects currently being dragged
	 */
	public ArrayList<StaticUnit> getDraggingObjects();

	/**
	 * Sets all dragged objects to released
	 */
	public void releaseDraggedObjects();
	
	/**
	 * Returns available languages
	 */
	public String[] getAvailableLanguages();

	/**
	 * Returns 2D array of all tile types
	 */
	public int[][] getGridTileTypes();

	/**
	 * Returns number of facilities of specified type
	 */
	public int countFacilities(String facilityName);
	
	/**
	 * Returns user level
	 */
	public int getUserLevel();
	
	/**
	 * Returns true if player is maxed out
	 */
	public boolean isPlayerMaxedOut();
	
	/**
	 * Returns true if the tutorial has been finished
	 */
	public boolean isTutorialFinished();

	/**
	 * Returns the user key
	 */
	public String getUserKey();

	/**
	 * Record that the island has been shared on Facebook
	 */
	public void islandSharedOnFacebook();

	/**
	 * Record that a screenshot has been taken
	 */
	public void screenshotIsTaken();

	/**
	 * Record that a video ad has been watched
	 */
	public void videoAdWatched();

	public int getCloudAmount();

	/**
	 * Every value comes back as a string, so callers must convert numbers themselves.
	 */
	public HashMap<String, String> getGameStateAsHashMap();

	/**
	 * Credits are longs, matching the currency amounts.
	 */
	public void addSSAVideoCredits(long credits);

	/**
	 * The interface does not fix the order of init, quit and startUp; implementations decide it.
	 */
	public void initGameState();

	public void quit();

	public void startUp();

	/**
	 * Plays the applause sound
	 */
	public void playApplauseSound();
	
}
