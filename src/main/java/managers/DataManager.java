package managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;

import common.F;

import data.DataCollection;
import data.DataCollection.Record;
import data.Database;

import definitions.ExpansionDefinition;

import java.util.ArrayList;
import java.util.HashMap;

import objects.Hangar;

import vehicles.OwnAirplane;

/**
* Manages all game setting data
* 
*/
public class DataManager extends DataCollectionManager
{
	/** The collection of airplanes on the game map */
	public static DataCollection planes;

	/**
	* Called upon the change of the database version
	* @param db The database to upgrade
	* @param oldVersion The current database version
	* @param newVersion The target database version
	*/
	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Runs only when the upgrade ends at version 7. Grid positions are shifted by 8, objects
		// with negative ids are removed, and expansion names move by one.
		if (oldVersion < 7 && newVersion == 7)
		{
			F.debug("*** UPDATING DATABASE VERSION FROM " + oldVersion + " TO " + newVersion + " ***");
			if (newVersion == 7)
			{
				// Calculate all grid positions with an 8 grid offset for x and y
				db.execSQL("UPDATE objects set gridX = CAST(gridX as integer)+8, gridY = CAST(gridY as integer)+8");

				// Get rid of all objects with a negative id
				db.execSQL("DELETE FROM objects WHERE id < 0");

				// Shift the expansion property names by one position in x and y
				for (int x = 6; x >= 0; x--)
				{
					for (int y = 7; y >= 0; y--)
					{
						// Rename from the highest position down, so that no name is moved onto one
						// that has not been moved yet. For example, (6,7) becomes (7,8) before
						// (5,6) is renamed to (6,7).
						db.execSQL("UPDATE gamestate SET property = '" + ExpansionDefinition.toGameStatePropertyName(x + 1, y + 1) + "' WHERE property = '" + ExpansionDefinition.toGameStatePropertyName(x, y) + "'");
					}
				}
			}
		}
	}

	/**
	 * Init data collections
	 * @param context the context
	 */
	@Override
	public void init(Context context)
	{
		super.init(context);

		// Disk access is allowed on this thread while the tables are created and filled. The
		// previous policy is restored after the default data.
		StrictMode.ThreadPolicy old = StrictMode.getThreadPolicy();
		StrictMode.ThreadPolicy newPolicy = new StrictMode.ThreadPolicy.Builder(old).permitDiskWrites().permitDiskReads().build();
		StrictMode.setThreadPolicy(newPolicy);

		planes = DataCollection.fromSqLite
		(
			"planes", "id",
			"CREATE TABLE IF NOT EXISTS planes\t\t\t\n" + 
			"(\t\t\t\t\t\t\t\t\t\t\t\n" + 
			"\t  id INTEGER PRIMARY KEY\t\t\t\t\n" + 
			"\t, key TEXT\t\t\t\t\t\t\t\t\n" + 
			"\t, departureTimeStamp TEXT\t\t\t\t\n" +
			"\t, arrivalTimeStamp TEXT\t\t\t\t\t\n" + 
			"\t, repairTimeStamp TEXT\t\t\t\t\t\n" + 
			"\t, destination TEXT\t\t\t\t\t\t\n" + 
			"\t, flightCounter TEXT\t\t\t\t\t\n" + 
			"\t, totalFlightMinutes TEXT\t\t\t\t\n" + 
			"\t, flightMinutesSinceLastRepair TEXT\t\t\n" + 
			"\t, repairCounter TEXT\t\t\t\t\t\n" + 
			"\t, hangarId TEXT\t\t\t\t\t\t\t\n" + 
			")"
		);

		// Insert a default set of data when there is no game state yet
		if (getGameStateProperty("xp") == null && getGameStateProperty("cash") == null && getGameStateProperty("gold") == null)
		{
			// Default map data is written only when xp, cash and gold are all absent from the game
			// state. Road ids are 5 to 17, and buildings use ids 1 to 4, 18 and 19.
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '5','road','3','39','40');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '6','road','3','39','41');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '7','road','3','39','42');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '8','road','3','39','43');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ( '9','road','3','39','44');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('10','road','3','39','45');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('11','road','3','39','46');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('12','road','3','39','47');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('13','road','3','36','40');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('14','road','3','36','41');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('15','road','3','36','42');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('16','road','3','37','42');");
			Database.instance.exec("INSERT INTO objects (id,key,state,gridX,gridY) VALUES ('17','road','3','38','42');");

			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('1','hangar1','3','0','0','51','45');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY,profitTimeStamp) VALUES ('2','bigpark','3','0','0','33','40','" + F.getYYYYMMDDHHSS(2 * 60) + "');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('3','fueldepot','3','0','0','48','40');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('4','resort1','3','0','0','37','40');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('18','terminal','3','0','0','48','44');");
			Database.instance.exec("INSERT INTO objects (id,key,state,currentLevel,mirrored,gridX,gridY) VALUES ('19','traffictower','3','0','1','48','47');");

			// The starting plane uses hangarId '1', which is the id of the hangar1 object inserted
			// above.
			Database.instance.exec("INSERT INTO planes (id,key,arrivalTimeStamp,destination,hangarId) VALUES ('1','plane1','" + F.getYYYYMMDDHHSS(4 * 60) + "','rome','1');");

			// Refresh the caches so the in-memory data is updated with the latest DB data
			planes.collectCache();
			// The inserts go straight to the database, so both caches are reloaded to match it.
			objects.collectCache();
		}

		// Restore the original thread policy
		StrictMode.setThreadPolicy(old);

		// repair bug where there are 2 planes on the same hangar
		ArrayList<Record> delete = new ArrayList<Record>();
		// Planes that share a hangarId with an earlier plane in the list are queued for deletion.
		// For example, planes 1, 2 and 3 in one hangar keep only 1. Planes with a null hangarId
		// are never grouped.
		ArrayList<Record> records = planes.getAllRecords();
		for(Record r1:records)
		{
			// Keep the first plane of a hangar, only its duplicates are removed
			if (delete.contains(r1))
				continue;
			String hangarId = r1.getValue("hangarId");
			for(Record r2:records)
				if (!r2.getId().equals(r1.getId()) && r2.getValue("hangarId")!=null && r2.getValue("hangarId").equals(hangarId))
					delete.add(r2);
		}
		// Deletion waits until the scan has finished, so the scan runs over the full list.
		for (Record r:delete)
		{
			planes.delete(r.getId());
		}
		records.clear();
		delete.clear();

	}

	public ArrayList<Record> getPlanes()
	{
		return planes.getAllRecords();
	}

	/**
	* Get the internal database id for an airplance located in the given hangar
	* @param inHangar The hangar to get the airplance id from
	* @return The airplane id, or null if there is none
	*/
	public Integer getAirplaneIdByHangar(Hangar inHangar)
	{
		// With no hangar or no hangar id, no lookup is made.
		if (inHangar == null || inHangar.getId() == null)
			return null;

		Integer returnValue = null;
		// This local list hides the static field, which is reached through DataManager.planes.
		ArrayList<Record> planes = DataManager.planes.getAllRecords();
		for (Record plane : planes)
		{
			// If several planes match, the id of the last one in the list is returned. Hangar ids
			// are compared as strings.
			if (plane != null && plane.getValue("hangarId") != null && plane.getValue("hangarId").equals(String.valueOf(inHangar.getId())))
				returnValue = F.toInt(plane.getId(), null);
		}
		planes.clear();
		return returnValue;
	}

	/**
	* Save an airplane to dB
	* @param inId The airplane id
	* @param inValues The values to save
	*/
	public void saveAirplane(int inId, HashMap<String, String> inValues)
	{
		// The airplane id is stored as its string form, as the record key.
		Record r = new Record(String.valueOf(inId), inValues);
		planes.update(r);
	}

	/**
	* Remove an airplane from db
	* @param inAirplane The airplane to remove
	*/
	public void removeAirplane(OwnAirplane inAirplane)
	{
		// A null airplane or one with a null id is ignored.
		if (inAirplane != null && inAirplane.getId() != null)
			planes.delete(String.valueOf(inAirplane.getId()));
	}

	/** Truncate all data. */
	@Override
	public void truncateAllData()
	{
		// Base collections are truncated first, then planes.
		super.truncateAllData();
		planes.truncateData();
	}
}
