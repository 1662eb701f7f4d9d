package items;

import common.F;

import engine.GameActivity;

import java.util.ArrayList;

import objects.StaticUnit;

public class TimeWarp extends Item
{

	/**
	 * get builds its parameters from this key, e.g. get(3600) gives "LENGTH_SECONDS=3600".
	 */
	private static final String LENGTH_SECONDS		= "LENGTH_SECONDS";
	
	public TimeWarp(Integer id, String parameters) 
	{
		super(id, TimeWarp.class.getSimpleName(), parameters);
	}

	/**
	 * Use the time warp on all units and delete it afterwards
	 */
	public void use()
	{
		long seconds = this.getLengthInSeconds();
		
		/**
		 * Use list of unit ids to prevent a unit from being warped twice
		 */
		ArrayList<Integer> unitIds = new ArrayList<Integer>();
		
		for (StaticUnit unit : GameActivity.game.getUnits()) 
		{
			// Units without an id are never warped, because the duplicate check needs the id.
			if (unit != null && unit.getId() != null)
			{
				// Skip units that were already warped
				if (!unitIds.contains(unit.getId()))
				{
					unit.warpSeconds(seconds);
					unitIds.add(unit.getId());
				}
			}
		}
		// The item deletes itself after use, so each time warp applies only once.
		unitIds.clear();
		
		// Delete the time warp
		this.delete();
	}
	
	/**
	 * Return the length of time warp in seconds 
	 */
	public long getLengthInSeconds()
	{
		return F.toLong(getParameter(LENGTH_SECONDS), 0);
	}

	/**
	 * Return a time warp with the specified length
	 */
	public static TimeWarp get(int lengthInSeconds)
	{
		return new TimeWarp(null, LENGTH_SECONDS + "=" + lengthInSeconds);
	}
	
}
