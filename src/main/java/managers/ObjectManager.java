package managers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import data.DataCollection;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.GameState;

import java.util.HashMap;

import objects.Accomodation;
import objects.Attraction;
import objects.CargoFacility;
import objects.DestinationForPassengers;
import objects.FuelDepot;
import objects.FuelPump;
import objects.FuelSilo;
import objects.GridObject;
import objects.Hangar;
import objects.River;
import objects.Road;
import objects.Runway;
import objects.StaticUnit;
import objects.Terminal;
import objects.TrafficTower;
import objects.Walkway;

/**
 * Object types by definition key: the unit for a key, its categories, locks and limits, and its
 * images. A unit's image is images/objects/<key>.png, its shop preview images/previews/<key>.png;
 * a level with a definition of its own (e.g. terminal_lvl2) has its own images.
 */
public class ObjectManager {

	private static HashMap<String, Bitmap> PREVIEWS = new HashMap<String, Bitmap>();

	//----------------------------------------------------------------------------------------------
	// U N I T S
	//----------------------------------------------------------------------------------------------

	/**
	 * The unit for the record's key: a stored one (the record of the objects table, with its id)
	 * or a new one (a record with just the key, state 1).
	 */
	public static StaticUnit getObject(int state, DataCollection.Record record) {
		String key = record.getValue("key");
		Integer id = F.toInt(record.getId(), null);
		StaticUnit unit;

		if (key == null) {
			return null;
		} else if (key.equals(Road.KEY)) {
			unit = new Road(id);
		} else if (key.equals(River.KEY)) {
			unit = new River(id);
		} else if (key.equals(Walkway.KEY)) {
			unit = new Walkway(id);
		} else if (key.equals(Terminal.KEY)) {
			unit = new Terminal(id, key, state);
		} else if (key.equals(TrafficTower.KEY)) {
			unit = new TrafficTower(id, key, state);
		} else if (key.equals(CargoFacility.KEY)) {
			unit = new CargoFacility(id, key, state);
		} else if (key.equals(FuelDepot.KEY)) {
			unit = new FuelDepot(id, key, state);
		} else if (key.equals(FuelPump.KEY)) {
			unit = new FuelPump(id, key, state);
		} else if (key.equals(FuelSilo.KEY)) {
			unit = new FuelSilo(id, key, state);
		} else if (key.startsWith(Runway.KEY)) {
			unit = new Runway(id, key, state);
		} else if (key.startsWith("hangar")) {
			unit = new Hangar(id, key, state);
		} else if (isAccomodation(key)) {
			unit = new Accomodation(id, key, state);
		} else if (isAttraction(key) || isHouse(key)) {
			unit = new Attraction(id, key, state);
		} else {
			unit = new GridObject(id, key, state);
		}

		// The look of the state, and the profit timer of a stored unit
		unit.setState(state);
		if (state == 4) {
			unit.activateUpdateIcon();
		}
		long profitTimeStamp = F.toLong(record.getValue("profitTimeStamp"), 0);
		if (profitTimeStamp > 0 && unit instanceof GridObject) {
			((GridObject)unit).setProfitTimer(new Alert(profitTimeStamp));
		}
		return unit;
	}

	//----------------------------------------------------------------------------------------------
	// C A T E G O R I E S
	//----------------------------------------------------------------------------------------------

	private static boolean contains(String[] keys, String key) {
		for (String k : keys) {
			if (k.equals(key)) return true;
		}
		return false;
	}

	public static boolean isAccomodation(String key) {
		return contains(GridObject.ACCOMODATION, key);
	}

	public static boolean isAttraction(String key) {
		return contains(GridObject.ATTRACTION, key);
	}

	public static boolean isAirplane(String key) {
		return contains(GridObject.AIRPLANE, key);
	}

	public static boolean isDecoration(String key) {
		return contains(GridObject.DECORATION, key);
	}

	public static boolean isHouse(String key) {
		return contains(GridObject.HOUSE, key);
	}

	public static boolean isLandmark(String key) {
		return contains(GridObject.LANDMARK, key);
	}

	public static boolean isDestination(String key) {
		return DestinationForPassengers.getListOfNames().contains(key);
	}

	/**
	 * An object of the game: a key of one of GridObject's lists
	 */
	public static boolean exists(String key) {
		return isAccomodation(key) || isAttraction(key) || isAirplane(key) || isDecoration(key) || isHouse(key) || isLandmark(key)
				|| contains(GridObject.AIRPORT, key);
	}

	/**
	 * In the shop: defined with an unlock level; premium objects only in the premium game.
	 */
	public static boolean isAvailableForSale(String key) {
		if (contains(GridObject.PREMIUM, key) && !GameActivity.isPremium()) {
			return false;
		}
		return !ObjectDefinition.getPropertySafe(key, "unlockLevel").equals("");
	}

	//----------------------------------------------------------------------------------------------
	// L O C K S   A N D   L I M I T S
	//----------------------------------------------------------------------------------------------

	public static int getUnlockLevel(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0);
	}

	public static boolean isLocked(String key) {
		return getUnlockLevel(key) > GameState.getLevel();
	}

	public static int bronzeMedalsNeededToBuild(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "bronzeMedals"), 0);
	}

	public static int silverMedalsNeededToBuild(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "silverMedals"), 0);
	}

	public static int goldMedalsNeededToBuild(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "goldMedals"), 0);
	}

	/**
	 * True once "maxAmount" of these are built; without maxAmount there is no maximum.
	 */
	public static boolean maximumFacilitiesReached(String key) {
		int max = F.toInt(ObjectDefinition.getProperty(key, "maxAmount"), 0);
		return max > 0 && GameState.countFacilities(key) >= max;
	}

	public static long getGoldCostWhenMaximumReached(String key) {
		return F.toLong(ObjectDefinition.getProperty(key, "goldCostWhenMaximumReached"), 0);
	}

	/**
	 * The profit of an accommodation, attraction or house, for the shop; null for other objects.
	 */
	public static CharSequence getConstructionDetails(String key) {
		Resources resources = GameActivity.instance.getResources();
		long time = F.toLong(ObjectDefinition.getProperty(key, "profitTime"), 0);
		String profit = null;

		if (isAccomodation(key)) {
			long cash = F.toLong(ObjectDefinition.getProperty(key, "profitCash"), 0);
			long gold = F.toLong(ObjectDefinition.getProperty(key, "profitGold"), 0);
			profit = cash > 0 ? F.numberFormat(cash, false) + " " + resources.getString(R.string.cash) : "";
			if (gold > 0) {
				profit += (profit.length() > 0 ? " + " : "") + F.numberFormat(gold, false) + " " + resources.getString(R.string.gold);
			}
		} else if (isAttraction(key) || isHouse(key)) {
			long points = F.toLong(ObjectDefinition.getProperty(key, "profitPoints"), 0);
			profit = F.numberFormat(points, false) + " " + resources.getString(isHouse(key) ? R.string.passengers : R.string.tourist_points);
		}

		if (profit == null) {
			return null;
		}
		return resources.getString(R.string.profit) + ": " + profit + "\n" + resources.getString(R.string.time_until_profit, F.timeFormat(time));
	}

	//----------------------------------------------------------------------------------------------
	// I M A G E S
	//----------------------------------------------------------------------------------------------

	/**
	 * The key of a level with a definition of its own (level 2 of "terminal" is "terminal_lvl2"),
	 * else the key itself.
	 */
	public static String getKeyWithLevel(String key, int level) {
		String levelKey = key + "_lvl" + level;
		return level > 0 && !GameActivity.dcm.getObjectProperty(levelKey, "key").equals("") ? levelKey : key;
	}

	/**
	 * The image of a unit, e.g. images/objects/hangar1_a1.png for animation 1 (open doors); one
	 * frame, the same in every state (construction shows it gray).
	 */
	public static String getImageFileName(String key, Integer level, Integer animation, Integer frame, boolean finished, boolean construction) {
		String suffix = animation != null && animation > 0 ? "_a" + animation : "";
		return "images/objects/" + getKeyWithLevel(key, level != null ? level : 0) + suffix + ".png";
	}

	public static Bitmap getBitmapUnscaled(String key, int level) {
		return ResourceManager.getBitmapUnscaled(getImageFileName(key, level, 0, 0, true, false));
	}

	public static Bitmap getAlphaBitmapUnscaled(String key, int level) {
		return ResourceManager.getAlphaBitmapUnscaled(getImageFileName(key, level, 0, 0, true, false));
	}

	private static String getPreviewFileName(String key, int level) {
		return "images/previews/" + getKeyWithLevel(key, level) + ".png";
	}

	public static Bitmap getPreviewBitmap(String key) {
		return getPreviewBitmap(key, 0);
	}

	/**
	 * Kept in memory once loaded
	 */
	public static synchronized Bitmap getPreviewBitmap(String key, int level) {
		String path = getPreviewFileName(key, level);
		Bitmap bitmap = PREVIEWS.get(path);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = ResourceManager.getBitmapUnscaled(path);
			if (bitmap != null) PREVIEWS.put(path, bitmap);
		}
		return bitmap;
	}

	/**
	 * The preview in gray, for locked objects
	 */
	public static Bitmap getGrayPreviewBitmap(String key) {
		Bitmap preview = getPreviewBitmap(key);
		if (preview == null) {
			return null;
		}

		int width = preview.getWidth(), height = preview.getHeight();
		int[] pixels = new int[width * height];
		preview.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int gray = (Color.red(pixels[i]) * 30 + Color.green(pixels[i]) * 59 + Color.blue(pixels[i]) * 11) / 100;
			pixels[i] = Color.argb(Color.alpha(pixels[i]), gray, gray, gray);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * The preview read again from the assets
	 */
	public static Bitmap getBitmapSkipCache(String key) {
		return ResourceManager.getBitmapUnscaled(getPreviewFileName(key, 0));
	}
}
