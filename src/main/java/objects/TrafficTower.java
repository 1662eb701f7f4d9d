/*
 * Runs the traffic tower, which keeps queues of pending guest flights and friend-gift flights in
 * static lists shared by all code. check() rebuilds the friend queue from plane gifts, one per
 * friend, and adds at most one new guest flight while fewer than three are queued and the runway
 * is free. update() prunes expired flights and, on a randomized Alert timer, calls check() again.
 * onSceneUpdate picks the airplane icon from the queue sizes, and tapping that icon opens the
 * guest flight list. The upgrade level sets hangar capacity, up to level 4, with no upgrade time.
 */
package objects;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import engine.GameActivity;
import engine.IsometricGame;

import game.Game;
import game.GameState;

import gui.GuestFlightList;

import items.Gift;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import managers.FacebookManager;
import managers.RewardManager;
import managers.WindowManager;

public class TrafficTower extends GridObject
{
	public static final String KEY = "traffictower";
	private static TrafficTower instance;
	/**
	 * Friend flights take precedence over ordinary ones in getFlights and in the icon choice.
	 */
	private static ArrayList<GuestFlightFromFacebookFriend> friendFlights = new ArrayList<GuestFlightFromFacebookFriend>();
	private static ArrayList<GuestFlight> flights = new ArrayList<GuestFlight>();
	/**
	 * Timer for the next refill; null until the first update schedules it.
	 */
	private static Alert alert = null;
	/**
	 * Friend ids that have already produced a plane; getIncomingFriendPlanes skips them until
	 * unblockFlightsFromFriend removes an id.
	 */
	private static ArrayList<String> blocked = new ArrayList<String>();

	public TrafficTower(Integer id, String key, int state)
	{
		super(id, key, state);
		
		check();
		
		instance = this;		
	}	

	@Override
	public boolean checkClick(int x, int y)
	{
		boolean result = false;
				
		// Taps are handled only in the default mode and outside the SURFACES view; otherwise the
		// result stays false.
		if (IsometricGame.getMode() == IsometricGame.Mode.DEFAULT && IsometricGame.getViewType() != IsometricGame.ViewType.SURFACES)
		{
			if (this.getState() == Game.STATE_READY && this.icon != null && this.icon.isVisible())
			{			
				//Check if we're clicking one of the airplane icons
				if (this.icon.getImagePath() != null && ( this.icon.getImagePath().equalsIgnoreCase("images/icon_airplane_1.png") || this.icon.getImagePath().equalsIgnoreCase("images/icon_airplane_2.png") || this.icon.getImagePath().equalsIgnoreCase("images/icon_airplane_3.png") || this.icon.getImagePath().equalsIgnoreCase("images/icon_airplane_fb.png")))
				{
					int icon_x = x - this.icon.getX();
					int icon_y = y - this.icon.getY();
				
					// Bounds are strict, so edge pixels miss; for example, an icon at x 100 and 40
					// wide accepts a tap at x 120 (icon_x 20) but not at x 100.
					if (icon_x > 0 && icon_x < this.icon.getWidth() && icon_y > 0 && icon_y < this.icon.getHeight())
					{
						GuestFlightList.open();
						result = true;
					}
				}
			}
			
			if (!result)
			{
				result = super.checkClick(x, y);
			}
		}
		
		return result;
	}
	
	public ArrayList<GuestFlight> getFlights()
	{
		// Returns the shared list itself; the raw double cast lets the friend list be handed out
		// as a list of GuestFlight.
		return (friendFlights.size() > 0 ? (ArrayList<GuestFlight>)(ArrayList)friendFlights : flights);
	}
	
	public boolean isUpgradeAvailable()
	{
		//Max level is 4
		return this.getCurrentUpgradeLevel() < getUpgradeMaxLevel(); 
	}
	
	public int getMaxHangars()
	{
		// Two hangars per level plus two: level 0 gives 2 and level 4 gives 10.
		return this.getCurrentUpgradeLevel()*2+2;
	}
	
	@Override
	public void setCurrentUpgradeLevel(int p_currentUpgradeLevel)
	{
		super.setCurrentUpgradeLevel(p_currentUpgradeLevel);
		RewardManager.setTrafficTowerUpgradeLevel(p_currentUpgradeLevel);
	}
	
	@Override
	public int getUpgradeMaxLevel()
	{
		return 4;
	}
	
	@Override
	public long getUpgradeCostCash()
	{
		return getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0
		: getCurrentUpgradeLevel() == 0 ? 25000
		: getCurrentUpgradeLevel() == 1 ? 75000
		: getCurrentUpgradeLevel() == 2 ? 200000
		: 650000;
	}

	@Override
	public long getUpgradeTime()
	{
		// Upgrades of this building take no time.
		return 0;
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
			text = GameActivity.instance.getResources().getString(R.string.traffic_tower_details, getMaxHangars(), getCurrentUpgradeLevel(), getUpgradeMaxLevel()) + "\n";
			if (this.getCurrentUpgradeLevel() < this.getUpgradeMaxLevel())
			{
				// The next level's capacity is shown as the current capacity plus 2; for example,
				// at level 1 this offers 6 hangars against the current 4.
				text += "\n" + GameActivity.instance.getResources().getString(R.string.traffic_tower_upgrade_details, getCurrentUpgradeLevel() + 1, F.numberFormat(getUpgradeCostCash(), false) + " " + GameActivity.instance.getResources().getString(R.string.cash), getMaxHangars()+2, getMaxHangars());							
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
		return this.getState() == Game.STATE_READY && getCurrentUpgradeLevel() < getUpgradeMaxLevel();
	}
	
	public static void removeFromGuestFlightList(final GuestFlight flight)
	{
		flights.remove(flight);
		friendFlights.remove(flight);
		
		// Removing a friend flight triggers check(), which can add a new guest flight and refills
		// friend flights only from friends who are not blocked.
		if (flight instanceof GuestFlightFromFacebookFriend)
		{
			check();
		}
	}
	
	public static void clearGuestFlightList()
	{
		if (flights != null)
		{
			flights.clear();
		}
		
		if (friendFlights != null)
		{
			friendFlights.clear();
		}		
	}
	
	//Refreshes the friend flights and adds a new guest flight if there is room
	public static void check()
	{				
		ArrayList<GuestFlightFromFacebookFriend> friendPlanes = TrafficTower.getIncomingFriendPlanes();
		
		//We have incoming friend planes!
		if (friendPlanes.size() > 0)			
		{
			ArrayList<String> names  = new ArrayList<String>();
			friendFlights.clear();
			for (final GuestFlightFromFacebookFriend flight : friendPlanes)
			{				
				//We only want one plane per friend
				if (!names.contains(flight.getName()))
				{
					friendFlights.add(flight);
					names.add(flight.getName());
				}
			}
			names.clear();
		}
		
		// Each call adds at most one flight, so the queue of three fills over several timer
		// rounds.
		if (flights.size() < 3 && Runway.isFree())
		{
			GuestFlight gf = new GuestFlight();
			if (gf != null && gf.isValid())
			{
				flights.add(gf);									
			}			
		}			
	}
	
	@Override
	public void update(boolean p_force)
	{	
		//Only update once loading is completed, unless forced
		if (Game.isLoadingCompleted() || p_force)
		{
			super.update(p_force);

			//Are any windows open?
			if (!WindowManager.isAnyWindowVisible())
			{
				//Check if any are expired, if so, remove
				try
				{
					// Walking backwards keeps the indices of unvisited entries valid after a
					// removal; a concurrent modification simply abandons this pass.
					for (int i=flights.size()-1;i >= 0;i--)
					{
						GuestFlight flight = flights.get(i);
						if (flight != null && flight.isExpired())
						{
							flights.remove(flight);
						}
					}
				}
				catch(ConcurrentModificationException cme) {}
				
				//Time to add new planes?
				if (alert != null && (alert.isExpired()))
				{
					TrafficTower.check();										
				}

				if (alert == null || alert.isExpired())
				{
					//Schedule the next check after a random number of seconds
					alert = Alert.setRelativeExpirationSeconds(F.getRandom(10, 14+(this.getUpgradeMaxLevel()-this.getCurrentUpgradeLevel())*4));
				}
			}
		}
	}
	
	public static TrafficTower get()
	{		
		if (instance == null)
		{
			// As with the terminal, the last matching unit wins, and null is returned when no
			// tower exists.
			ArrayList<StaticUnit> objects = GameState.getUnits();		
			for (StaticUnit object : objects)
			{
				if (object instanceof TrafficTower)
				{
					instance = (TrafficTower)object;
				}
			}
		
			//We can return immediately as the loop above will have set the instance variable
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
	
	@Override
	public void onSceneUpdate()
	{
		super.onSceneUpdate();
		
        //Set the image of the traffic tower (1 airplane, 2 airplanes, 3 airplanes or no airplane)
		if (this.getState() == Game.STATE_READY)
		{
	        //No planes? Hide icon
	        if (flights.size() == 0 && friendFlights.size() == 0)
	        {
	            icon.setImagePath("images/icon_transparent.png");
	        }
	        else if (friendFlights.size() > 0)
	        {
	            icon.setImagePath("images/icon_airplane_fb.png");
	        }
	        else if (flights.size() == 1)            
	        {
	            icon.setImagePath("images/icon_airplane_1.png");		 
	        }
	        else if (flights.size() == 2)
	        { 
	            icon.setImagePath("images/icon_airplane_2.png");
	        }
	        else                        
	        {
	            icon.setImagePath("images/icon_airplane_3.png");
	        }
		}
	}
		
	public static ArrayList<GuestFlightFromFacebookFriend> getIncomingFriendPlanes()
	{
		if (blocked == null)
		{
			blocked = new ArrayList<String>();
		}
		
		ArrayList<GuestFlightFromFacebookFriend> gfs = new ArrayList<GuestFlightFromFacebookFriend>();
		
		// When not logged in, an empty list is returned and no ids are blocked.
		if (FacebookManager.isLoggedIn())
		{
			ArrayList<Gift> gifts = GameActivity.dcm.getFriendGifts(); 
			
			for (Gift gift : gifts)
			{
				// The friend id is blocked even when the resulting plane is invalid, so that gift
				// is not retried until the friend is unblocked.
				if (gift != null && gift.gift.equalsIgnoreCase("plane") && !blocked.contains(gift.friend_id))
				{	
					GuestFlightFromFacebookFriend friendPlane = new GuestFlightFromFacebookFriend(gift);
					
					if (friendPlane != null && friendPlane.isValid())
					{
						gfs.add(friendPlane);
					}
					
					//We don't want to create more than one plane per friend!
					blocked.add(gift.friend_id);
				}
			}
			
			// Empties the list obtained from getFriendGifts after the scan.
			gifts.clear();
		}
		
		return gfs;
	}
	
	public static void unblockFlightsFromFriend(String p_id)
	{
		if (p_id != null)
		{
			if (blocked == null)
			{
				blocked = new ArrayList<String>();
			}
			
			// Both queues are cleared before check() runs, so the friend queue is rebuilt from
			// scratch, with this friend eligible again.
			blocked.remove(p_id);
			TrafficTower.clearGuestFlightList();
			TrafficTower.check();
		}
	}
}
