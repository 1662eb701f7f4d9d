/*
 * Runs an attraction that produces tourist points per timed cycle, or passengers when
 * ObjectManager marks the key as a house. update starts the profit timer when the building is
 * ready and clears it during construction or upgrade. After expiry, it fills the pending points
 * and shows the matching icon, but only while the player's total of that currency is below
 * Terminal.getMaxPassengers. A click calls collectProfit, which adds the points through GameState,
 * shows a floating label, restarts the timer and saves. The "cinema" key instead shows a gold icon
 * that opens an incentivised video when nothing is pending.
 */
package objects;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.IsometricGame;

import game.Game;
import game.GameState;
import game.Sfx;

import java.util.ArrayList;
import java.util.HashMap;

import managers.AdManager;
import managers.ObjectManager;
import managers.RewardManager;

public class Attraction extends GridObject 
{
	/**
	 * profitPoints is the per-cycle yield from the definition; pointsToCollect holds what is
	 * pending until collected.
	 */
	private int profitPoints = 0;
	private int profitTime = 0;
	private int pointsToCollect = 0;
	/**
	 * One-shot flag, so the first update that has a timer saves the object once.
	 */
	private boolean saveToDB = true;
	// A house brings passengers instead of tourist points
	private boolean house = false;
	
	protected Alert profitTimer;
	
	public Attraction(Integer id, String key, int state) 
	{
		super(id, key, state);
		house = ObjectManager.isHouse(key);
		profitPoints = F.toInt(ObjectDefinition.getProperty(key, "profitPoints"), 0);
		// A nonzero definition value is used unchanged, in seconds; otherwise the cycle length is
		// 0.
		profitTime = F.toInt(ObjectDefinition.getProperty(key, "profitTime"), 0) != 0 ? (int)Math.ceil(F.toInt(ObjectDefinition.getProperty(key, "profitTime"), 1) / 1) : 0;
	}	
	
	@Override
	public boolean allowUpgrades()
	{
		return false;
	}
	
	/**
	 * Only the object keyed "cinema" offers a video, and only while one is available.
	 */
	private boolean showGoldIconForWatchingVideos()
	{
		return getKey().equalsIgnoreCase("cinema") && AdManager.isIncentivisedVideoAvailable();
	}
	
	@Override
	public Alert getProfitTimer()
	{
		return profitTimer;
	}
	
	@Override
	public void setProfitTimer(Alert timer)
	{
		profitTimer = timer;
	}
	
	@Override
	public int getProfitTime()
	{
		return profitTime;
	}
	
	public int getCurrentProfitPoints()
	{
		return pointsToCollect;
	}
	
	private String getProfitIcon()
	{
		return house ? "images/icon_passengers.png" : "images/icon_tourist.png";
	}
	
	/**
	 * The player's current total of the currency this object yields, compared against terminal
	 * capacity.
	 */
	private long getCollected()
	{
		return house ? GameState.getPassengers() : GameState.getTouristPoints();
	}
	
	public Long getProfitExpirationTimeStamp()
	{
		// During upgrade or construction this returns null, which is persisted as the text "null".
		return (profitTimer != null && getState() != Game.STATE_UPGRADE && getState() != Game.STATE_CONSTRUCTION ) ? profitTimer.getExpirationTimeStamp() : null;
	}
	
	public void setProfitTimeStamp(Long yyyymmddhhmmss)
	{
		if (yyyymmddhhmmss != null)
			profitTimer = new Alert(yyyymmddhhmmss);
	}
	
	/**
	 * Returns true if a cash, gold, tourist or passengers profit icon is currently shown.
	 */
	private boolean isProfitIconVisible()
	{
		boolean visible = false;
		try
		{
			// Any exception while reading the icon is swallowed and counts as not visible.
			if (icon != null)
				if (icon.isVisible() != false && icon.getImagePath() != null)
					if (icon.getImagePath().equalsIgnoreCase("images/icon_cash.png") || icon.getImagePath().equalsIgnoreCase("images/icon_gold.png") || icon.getImagePath().equalsIgnoreCase("images/icon_tourist.png") || icon.getImagePath().equalsIgnoreCase("images/icon_passengers.png"))
						visible = true;
		}
		catch (Exception e) { }
		return visible;
	}
	
	@Override
	public boolean click()
	{
		if (getState() == Game.STATE_READY)
		{
			// Destroy and relocate modes bypass collection; when collectProfit returns false the
			// base click runs.
			if (IsometricGame.getMode() == IsometricGame.Mode.DESTROY || IsometricGame.getMode() == IsometricGame.Mode.RELOCATE)
				return super.click();
			else
				return (isProfitIconVisible() && collectProfit()) ? true : super.click();
		}
		return super.click();
	}
	
	public boolean collectProfit()
	{
		if (pointsToCollect > 0 && getState() == Game.STATE_READY)
		{
			// The value returned by GameState is what the label shows. When it is not positive,
			// the method still returns true, but the points stay pending and the timer is not
			// restarted.
			long points = house ? GameState.addPassengers(pointsToCollect) : GameState.addTouristPoints(pointsToCollect);
			if (points > 0)
			{
				ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
				pairs.add(new ProfitLabel(Image.fromCache(getProfitIcon()), points));
				pointsToCollect = 0;
				// The next cycle starts from the moment of collection.
				profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
				
				if (pairs.size() > 0)
				{
					createLabels(pairs);
					animateProfitLabels();
				}
				icon.setImagePath("images/icon_transparent.png");
				Sfx.collect();
				if (house)
					RewardManager.passengersCollected();
				else
					RewardManager.touristPointsCollected();
				saveToDb();
						
				return true;
			}
			else
				return true;
		}
		else if (showGoldIconForWatchingVideos()) // icon == gold
		{
    		AdManager.showIncentivisedVideo();
    		
    		return true;
		}
		else
			return false;
	}
	
	public String timeUntilProfit()
	{
		return F.timeFormat((profitTimer == null) ? profitTime : profitTimer.getTimeLeftSeconds());
	}
	
	@Override
	public String getSummary()
	{
		// Stays empty when the definition gives no profit and no other state applies.
		String summary = "";
		if (getState() == Game.STATE_CONSTRUCTION)
			summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(this.getConstructionTimeLeftSeconds()));
		else if (getState() == Game.STATE_UPGRADE)
			summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, this.getCurrentUpgradeLevel() + 1) + "\n\n"
					+ GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(this.getUpgradeTimeLeftSeconds())); 
		else if (getState() == Game.STATE_DEMOLISH)
			summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(this.getDemolishTimeLeftSeconds()));
		else if (checkForRoad() && !hasRoad())
			summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		else if (profitPoints > 0)
		{
			// Once the profit's currency reaches the terminal capacity, the summary reports a full
			// terminal instead of the countdown.
			if (getCollected() >= Terminal.getMaxPassengers())
				summary = GameActivity.instance.getResources().getString(R.string.profit) + ": " + F.numberFormat(profitPoints, false) + " " + GameActivity.instance.getResources().getString(house ? R.string.passengers : R.string.tourist_points) + "\n\n"
					+ GameActivity.instance.getResources().getString(R.string.terminal_is_full) + "!";
			else
				summary = GameActivity.instance.getResources().getString(R.string.profit) + ": " + F.numberFormat(profitPoints, false) + " " + GameActivity.instance.getResources().getString(house ? R.string.passengers : R.string.tourist_points) + "\n"
						+ GameActivity.instance.getResources().getString(R.string.time_until_profit, timeUntilProfit());
		}
		return summary;
	}
	
	@Override
	public void removeFromDb()
	{
		GameActivity.dcm.removeObject(this);
	}
	
	public boolean isProfitCollectable()
	{
		// Adds the capacity check to the timer check, so at capacity the points are not refilled
		// and the icon turns transparent.
		return (profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0 && getCollected() < Terminal.getMaxPassengers());
	}
	
	@Override
	public void update(boolean force)
	{
		if (Game.isLoadingCompleted() || force)
		{
			// Initialise timer on creation, or reset it
			if (getState() == Game.STATE_READY && profitTimer == null)
			{
				profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
				saveToDb();
			} 
			else if (getState() == Game.STATE_UPGRADE || getState() == Game.STATE_CONSTRUCTION)
				profitTimer = null;
			
			if (saveToDB && profitTimer != null)
			{
				saveToDb();
				saveToDB = false;
			}
			
			super.update(force);
			
			if (getState() == Game.STATE_READY && !isMarkedForDemolishing() && ( !this.checkForRoad() || this.hasRoad() ))
			{
				if (isProfitCollectable())
				{
					// Refills only when empty, so repeated updates after expiry don't add up.
					if (pointsToCollect == 0)
						pointsToCollect = profitPoints;
					if (profitTimer == null)
						profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
					if (pointsToCollect > 0)
						icon.setImagePath(getProfitIcon());
					else if (((profitTimer == null || profitTimer.getTimeLeftSeconds() >= 0) && isProfitIconVisible()))
						icon.setImagePath("images/icon_transparent.png");
				}
				else if (showGoldIconForWatchingVideos())
				{
					if (AdManager.isIncentivisedVideoAvailable())
						icon.setImagePath("images/icon_gold.png");
					else
						icon.setImagePath("images/icon_transparent.png");
				}
				else
					icon.setImagePath("images/icon_transparent.png");
			}
		}
	}
	
	@Override
	public HashMap<String, String> getObjectProperties() 
	{
		HashMap<String, String> props = super.getObjectProperties();
		// Stores the expiry stamp for persistence; setProfitTimeStamp reads it back.
		props.put("profitTimeStamp", getProfitExpirationTimeStamp() + "");
		return props;
	}
}
