/*
 * Runs a building that yields cash and/or gold once per timed cycle. update, called with force or
 * after loading completes, starts the profit timer when the building is ready and clears it during
 * construction or upgrade. Once the timer has run out and any road requirement is met, update
 * copies the defined amounts into pending totals and shows a gold or cash icon. A click in normal
 * mode then runs collectProfit, which credits GameState, restarts the timer and saves. The timer's
 * expiry is stored as "profitTimeStamp" and restored through setProfitTimeStamp.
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

import managers.RewardManager;

public class Accomodation extends GridObject 
{
	/**
	 * Pending amounts waiting to be collected; update fills them from the definition and
	 * collectProfit resets them to zero.
	 */
	private int cashToCollect = 0;
	private int goldToCollect = 0;
	/**
	 * Per-cycle yield from the object definition; profitTime is the cycle length in seconds.
	 */
	private int profitCash = 0;
	private int profitGold = 0;
	private int profitTime = 0;
	/**
	 * One-shot flag, so the first update that has a timer saves the object once.
	 */
	private boolean saveToDB = true;
	private boolean enableCollecting = true; // guards collectProfit while a collection is in progress
	
	protected Alert profitTimer;
	
	// Constructors
	public Accomodation(Integer id, String key, int state) 
	{
		super(id, key, state);
		profitCash = F.toInt(ObjectDefinition.getProperty(key, "profitCash"), 0);
		profitGold = F.toInt(ObjectDefinition.getProperty(key, "profitGold"), 0);
		// A nonzero definition value is used unchanged, e.g. "3600" gives a 3600-second cycle; 0,
		// or F.toInt's 0 fallback, leaves no cycle.
		profitTime = (F.toInt(ObjectDefinition.getProperty(key, "profitTime"), 0) != 0) ? (int)Math.ceil(F.toInt(ObjectDefinition.getProperty(key, "profitTime"), 1) / 1) : 0;
	}
	
	@Override
	public boolean allowUpgrades()
	{
		return false;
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
	
	public Long getProfitExpirationTimeStamp()
	{
		// During upgrade or construction this returns null, which getObjectProperties stores as
		// the text "null".
		return (profitTimer != null && getState() != Game.STATE_UPGRADE && getState() != Game.STATE_CONSTRUCTION ) ? profitTimer.getExpirationTimeStamp() : null;
	}
	
	public void setProfitTimeStamp(Long yyyymmddhhmmss)
	{
		// A null stamp keeps the current timer instead of clearing it.
		if (yyyymmddhhmmss != null)
			profitTimer = new Alert(yyyymmddhhmmss);
	}
	
	/**
	 * Returns true if a cash or gold profit icon is currently shown.
	 */
	private boolean isProfitIconVisible()
	{
		boolean visible = false;
		try
		{
			// Any exception while reading the icon is swallowed and counts as not visible.
			if (icon != null)
				if (icon.isVisible() != false && icon.getImagePath() != null)
					if (icon.getImagePath().equalsIgnoreCase("images/icon_cash.png") || icon.getImagePath().equalsIgnoreCase("images/icon_gold.png"))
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
			// In destroy or relocate mode the click goes straight to the base class, so no profit
			// is taken; otherwise a click with nothing collected also falls back to it.
			if (IsometricGame.getMode() == IsometricGame.Mode.DESTROY || IsometricGame.getMode() == IsometricGame.Mode.RELOCATE)
				return super.click();
			else
				return (isProfitIconVisible() && collectProfit()) ? true : super.click();
		}
		return super.click();
	}
	
	public boolean collectProfit()
	{
		// Needs pending profit and a ready state; otherwise it returns false and click handles the
		// tap normally.
		if (enableCollecting && cashToCollect+goldToCollect > 0 && getState() == Game.STATE_READY)
		{
			enableCollecting = false; // has to be disabled first
			
			ArrayList<ProfitLabel> pairs = new ArrayList<ProfitLabel>();
			if (cashToCollect > 0)
				pairs.add(new ProfitLabel(Image.fromCache("images/icon_cash.png"), cashToCollect));
			if (goldToCollect > 0)
				pairs.add(new ProfitLabel(Image.fromCache("images/icon_gold.png"), goldToCollect));
			if (pairs.size() > 0)
			{
				createLabels(pairs);
				animateProfitLabels();
			}
			
			// The next cycle is counted from the moment of collection, not from the earlier
			// expiry.
			profitTimer = Alert.setRelativeExpirationSeconds(profitTime); 
			
			icon.setImagePath("images/icon_transparent.png");
			Sfx.collect();
			RewardManager.cashCollected();
			
			GameState.addCash(cashToCollect, true);
			GameState.addGold(goldToCollect, true);
			
			enableCollecting = true; // allow future collections
			// Zeroed after crediting, so update refills them only when the restarted timer runs
			// out again.
			cashToCollect = 0;
			goldToCollect = 0;
			
			saveToDb();
					
			return true;
		}
		else
			return false;
	}
	
	public String timeUntilProfit()
	{
		// With no timer yet, the full cycle length is shown.
		return F.timeFormat((profitTimer == null) ? profitTime : profitTimer.getTimeLeftSeconds());
	}
	
	@Override
	public String getSummary()
	{
		String summary;
		// Construction, upgrade and demolish take precedence, then a missing road, and only then
		// the profit line.
		if (getState() == Game.STATE_CONSTRUCTION)
			summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(this.getConstructionTimeLeftSeconds()));
		else if (getState() == Game.STATE_UPGRADE)
			summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, this.getCurrentUpgradeLevel() + 1) + "\n\n"
					+ GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(this.getUpgradeTimeLeftSeconds())); 
		else if (getState() == Game.STATE_DEMOLISH)
			summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(this.getDemolishTimeLeftSeconds()));
		else if (checkForRoad() && !hasRoad())
			summary = GameActivity.instance.getResources().getString(R.string.building_needs_road); 
		else
		{
			String profit = "";
			// For example profitCash 100 and profitGold 5 give "100 <cash> + 5 <gold>"; with
			// neither, the profit text stays empty.
			if (profitCash > 0 && profitGold > 0)
				profit = F.numberFormat(profitCash, false) + " " + GameActivity.instance.getResources().getString(R.string.cash) +  " + " + F.numberFormat(profitGold, false) + " " + GameActivity.instance.getResources().getString(R.string.gold);
			else if (profitCash > 0)
				profit = F.numberFormat(profitCash, false) + " " + GameActivity.instance.getResources().getString(R.string.cash);
			else if (profitGold > 0)
				profit = F.numberFormat(profitGold, false) + " " + GameActivity.instance.getResources().getString(R.string.gold);
			summary = GameActivity.instance.getResources().getString(R.string.profit) + ": " + profit + "\n"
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
		// With no timer, profit is never collectable.
		return (profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0);
	}
	
	@Override
	public void update(boolean force)
	{
		// Does nothing until loading has completed, unless the caller forces it.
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
			
			// Profit only accrues when ready, not marked for demolition, and either no road is
			// needed or one is present.
			if (getState() == Game.STATE_READY && !isMarkedForDemolishing() && ( !this.checkForRoad() || this.hasRoad() ))
			{
				if (isProfitCollectable())
				{
					// Refills only when empty, so repeated updates after expiry don't stack
					// amounts.
					if (cashToCollect+goldToCollect == 0)
					{
						cashToCollect = profitCash;
						goldToCollect = profitGold;
					}
					if (profitTimer == null)
						profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
					if (cashToCollect+goldToCollect > 0)
					{
						// When gold is pending, the gold icon wins even if cash is pending as
						// well.
						if (goldToCollect > 0)
							icon.setImagePath("images/icon_gold.png");
						else
							icon.setImagePath("images/icon_cash.png");
					}
					else if (((profitTimer == null || profitTimer.getTimeLeftSeconds() >= 0) && isProfitIconVisible()))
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
