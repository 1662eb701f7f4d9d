/*
 * A placeable runway whose level is read from its key and which can be neither upgraded nor
 * mirrored. It holds no airplane reference: occupancy is found by scanning all airplanes in the
 * game state for one whose runway is this object. Static helpers scan all units for ready runways,
 * and getFree returns the lowest-level empty one that meets a minimum. Clicks go to a plane on the
 * runway, or to the runway itself when it is empty and either not ready or in destroy or relocate
 * mode.
 */
package objects;

import common.F;

import engine.IsometricGame;

import game.Game;
import game.GameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import vehicles.Airplane;

public class Runway extends GridObject {
	
	public static final String KEY = "runway";
	
	private int level = 1;
	
	public Runway(Integer id, String key, int state) {
		super(id, key, state);
		
		// Every "runway" is removed from the key before the rest goes to F.toInt, so "runway2"
		// passes "2".
		level = F.toInt(key.replace(KEY, ""), 1);
	}
	
	@Override
	public boolean allowUpgrades() {
		return false;
	}
	
	public int getLevel() {
		return level;
	}
	
	public boolean isEmpty() {
		return this.getAirplane()==null;
	}
	
	/**
	 * Linear scan comparing references; the first airplane assigned to this runway wins, and null
	 * means none.
	 */
	public Airplane getAirplane() {
		
		Iterator<Airplane> iterator = GameState.getAirplanes().iterator();
		Airplane p;
		
		while(iterator.hasNext()) {
			p = iterator.next();
			if(p.getRunway()==this)
				return p;
		}
		
		return null;
	}
	
	public static String getConstructionDetails() {
		return null;
	}
	
	@Override
	public boolean click() {
		boolean clicked = false;
		Airplane p = getAirplane();
		
		// Any other case returns false, such as a ready, empty runway in normal mode, or a plane
		// assigned here but not yet on the runway.
		if(p != null && p.isOnRunway() && IsometricGame.getMode() != IsometricGame.Mode.DESTROY && IsometricGame.getMode() != IsometricGame.Mode.RELOCATE)
			clicked = p.click();
		else if(p == null && (this.getState()!=Game.STATE_READY || IsometricGame.getMode() == IsometricGame.Mode.DESTROY || IsometricGame.getMode() == IsometricGame.Mode.RELOCATE))
			clicked = super.click();
		
		return clicked;
	}	
	
	@Override
	public void mirror() {
		//Do NOT mirror runways
	}
	
	/**
	 * Ignores level: any ready, empty runway counts, even one too small for a given airplane.
	 */
	public static boolean isFree() {
		
		ArrayList<StaticUnit> units = GameState.getUnits();
		
		Runway runway;
		
		for(StaticUnit object : units) {
			if ( object instanceof Runway && object.getState() == Game.STATE_READY ) {
				runway = (Runway)object;
				if ( runway.isEmpty() ) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static Runway getFree(Airplane airplane) {
		return getFree(airplane.getMinimumRunwayLevel());
	}
	
	public static Runway getFree(int minimum_level) {
		Comparator<Runway> comparator = new Comparator<Runway>() {
			@Override
			public int compare(Runway r1, Runway r2) {
				// Ascending by level, so the lowest qualifying runway ends up first.
				return r1.getLevel() < r2.getLevel() ? -1 : r1.getLevel() == r2.getLevel() ? 0 : 1;
			}
		};
		
		ArrayList<Runway> free = new ArrayList<Runway>();
		ArrayList<StaticUnit> units = GameState.getUnits();
		
		Runway runway;
		
		//create list of all free runways
		for(StaticUnit object : units) {
			if ( object instanceof Runway && object.getState() == Game.STATE_READY ) {
				runway = (Runway)object;
				if ( runway.isEmpty() && runway.getLevel() >= minimum_level ) {
					free.add(runway);
				}
			}
		}
		
		// Null when no ready, empty runway reaches the minimum level.
		if ( free.size() == 0 ) return null;
		
		//sort the array on level
		Collections.sort(free, comparator);
		
		//return the first runway
		return free.get(0);
	}
}
