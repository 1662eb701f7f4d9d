/*
 * Models the terminal building, whose upgrade level sets how many passengers the airport can hold.
 * Passenger counts for the current and next level are read from the object definitions and cached
 * in static fields. They are filled in the constructor and refreshed only when the upgrade level
 * really changes, which also refreshes the HUD once loading is complete. A static instance, set by
 * the constructor or found by scanning the game units, lets other code read the capacity without
 * holding a reference, while cost, time and summary text are all derived from the current level up
 * to 6.
 */
package objects;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import java.util.ArrayList;

import managers.RewardManager;

public class Terminal extends GridObject
{
	public static final String KEY = "terminal";
	/**
	 * Shared by all callers: the constructor overwrites it, so the most recently built terminal
	 * wins; get() fills it only while it is null.
	 */
	private static Terminal instance;
	/**
	 * Cached "passengers" property of the current level, with 0 as the fallback passed to F.toInt.
	 */
	private static int maxPassengers;
	/**
	 * Same property for the next level, shown in the upgrade offer.
	 */
	private static int upgradePassengers;

	public Terminal(Integer id, String key, int state)
	{
		super(id, key, state);

		//Save max number of passengers for a fast access (minor optimization)
		maxPassengers = F.toInt(ObjectDefinition.getProperty(getKeyWithCurrentLevel(), "passengers"), 0);
		upgradePassengers = F.toInt(ObjectDefinition.getProperty(getKeyWithNextLevel(), "passengers"), 0);
		
		// Assigned after the caches are filled, so code reaching the terminal through get()
		// already sees its passenger counts.
		instance = this;
	}
	
	public static int getMaxPassengers()
	{
		// Calling get() here only locates a terminal; the value returned below is the static
		// cache, which stays at the int default 0 if no terminal was ever constructed.
		if (instance == null)
		{
			instance = get();
		}
		
		return maxPassengers;
	}
	
	public int getUpgradePassengers()
	{
		// At the top level there is no next step to offer, so the UI gets 0 instead of the cached
		// next-level value.
		return getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0 : upgradePassengers;
	}
	
	@Override
	public void mirror()
	{
		//We don't use this method, so we override it and do nothing
	}

	@Override
	public void setCurrentUpgradeLevel(int p_currentUpgradeLevel)
	{
		// Captured before the super call so the comparison below can detect a real change; setting
		// the same level again leaves the caches and HUD untouched, though the reward manager is
		// still told.
		int oldLevel = this.getCurrentUpgradeLevel();
	    super.setCurrentUpgradeLevel(p_currentUpgradeLevel);
		RewardManager.setTerminalUpgradeLevel(p_currentUpgradeLevel);
		
		if (getCurrentUpgradeLevel() != oldLevel)
		{
			//Save max number of passengers for a fast access (minor optimization)
			maxPassengers = F.toInt(ObjectDefinition.getProperty(getKeyWithCurrentLevel(), "passengers"), 0);
			upgradePassengers = F.toInt(ObjectDefinition.getProperty(getKeyWithNextLevel(), "passengers"), 0);
			
			//Make sure the HUD shows the new values
			if (Game.isLoadingCompleted())
			{
				Game.hud.update(true);
			}
		}
	}
	
	@Override
	public int getUpgradeMaxLevel()
	{
		return 6;
	}
	
	@Override
	public long getUpgradeCostCash()
	{
		// Cash price of the next upgrade, keyed by the current level; for example, at level 2 the
		// step to level 3 costs 115000, and at level 6 or above the cost is 0.
		return getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0
		: getCurrentUpgradeLevel() == 0 ? 15000
		: getCurrentUpgradeLevel() == 1 ? 45000
		: getCurrentUpgradeLevel() == 2 ? 115000
		: getCurrentUpgradeLevel() == 3 ? 275000
		: getCurrentUpgradeLevel() == 4 ? 650000
		: getCurrentUpgradeLevel() == 5 ? 1750000
		: 3000000;
	}

	@Override
	public long getUpgradeTime()
	{
		// Durations are in seconds; for example, at level 1 the next upgrade takes 90*60 = 5400
		// seconds.
		return getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0
		: getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 1800
		: getCurrentUpgradeLevel() == 0 ? 45*60
		: getCurrentUpgradeLevel() == 1 ? 90*60
		: getCurrentUpgradeLevel() == 2 ? 180*60
		: getCurrentUpgradeLevel() == 3 ? 300*60
		: getCurrentUpgradeLevel() == 4 ? 420*60
		: getCurrentUpgradeLevel() == 5 ? 540*60
		: 720*60;
	}
	
	@Override
	public String getSummary()
	{
		String text = "";
		if (this.getState() == Game.STATE_CONSTRUCTION)
		{
			text = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(this.getConstructionTimeLeftSeconds()));
		}
		else if (this.getState() == Game.STATE_UPGRADE)	
		{
			text = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, this.getCurrentUpgradeLevel() + 1) + "\n\n";
			text += GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(this.getUpgradeTimeLeftSeconds()));
		}
		else if (this.getState() == Game.STATE_DEMOLISH)	
		{
			text = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(this.getDemolishTimeLeftSeconds()));
		}
		else if (checkForRoad() && !hasRoad())
		{
			//For the construction window title
			text = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		}
		else
		{
			text = GameActivity.instance.getResources().getString(R.string.terminal_details, getMaxPassengers(), getCurrentUpgradeLevel(), getUpgradeMaxLevel()) + "\n";
			if (getCurrentUpgradeLevel() < getUpgradeMaxLevel())
			{
				// Offers level+1 with the formatted cost followed by the localized cash word, and
				// the cached next-level passenger count.
				text += "\n" + GameActivity.instance.getResources().getString(R.string.terminal_upgrade_details, getCurrentUpgradeLevel()+1, F.numberFormat(getUpgradeCostCash(), false) + " " + GameActivity.instance.getResources().getString(R.string.cash), getUpgradePassengers());
			}				
		}
		return text;
	}
	
	@Override
	public boolean mayDemolish()
	{
		return false;
	}

	@Override
	public boolean mayUpgrade()
	{
		// Upgrading is offered only when the building is idle in the ready state and below the top
		// level.
		return this.getState() == Game.STATE_READY && getCurrentUpgradeLevel() < getUpgradeMaxLevel();
	}

	public static Terminal get()
	{
		if (instance == null)
		{
			// If several terminals are present, the last one in the unit list is kept; if none
			// are, null is returned and the next call scans again.
			ArrayList<StaticUnit> objects = GameState.getUnits();
			for (StaticUnit object : objects)
			{
				if (object instanceof Terminal)
				{
					instance = (Terminal)object;
				}
			}
			return instance;
		}
		else
		{
			return instance;
		}
	}
	
	public static String getConstructionDetails()
	{
		return null;
	}
}
