/*
 * Keeps the game's persistent data in DataCollection tables: placed objects, key/value game state,
 * key/value API values, inventory and received items, price points, friend messages and gifts,
 * plus definitions loaded from a properties file. init must run before anything else, because it
 * stores the Context for the static getter and creates every collection. Other methods convert
 * between Records, whose values are strings, and domain types such as Item, PricePoint, Message
 * and Gift. Property lookups check apidata before definitions, so values saved from the API
 * override the file. Message and gift listings drop blocked senders and ask ApiManager to check
 * each distinct sender.
 */
package managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;

import common.F;

import data.DataCollection;
import data.DataCollection.Record;
import data.Database;

import items.Gift;
import items.Item;
import items.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import objects.PricePoint;
import objects.StaticUnit;

public class DataCollectionManager {
	/**
	 * Shared by all instances; it stays null until init has been called.
	 */
	private static Context context = null;

	protected DataCollection objects;
	protected DataCollection gamestate;
	protected DataCollection apidata;
	/**
	 * Loaded from the bundled properties file and keyed by its "key" column; this class only reads
	 * it.
	 */
	protected DataCollection definitions;
	protected DataCollection itemsInInventory;
	protected DataCollection itemsReceived;
	protected DataCollection pricepoints;
	protected DataCollection messages;
	protected DataCollection gifts;
	
	public static Context getContext() { return context; }

	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void init(Context _context) {
		context = _context;

        // Disk reads and writes are allowed on the calling thread only while the collections open
        // SQLite and read the properties file, so a strict policy on that thread does not flag
        // these accesses.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldPolicy).permitDiskWrites().permitDiskReads().build());

		// Each call gets the table name, the column used as record id and a CREATE TABLE IF NOT
		// EXISTS statement, so calling init again keeps the existing tables and their data.
		objects = DataCollection.fromSqLite("objects", "id", 
				"CREATE TABLE IF NOT EXISTS objects\t\t\n"+
				"(\t\t\t\t\t\t\t\t\t\t\n"+
				"\t  id INTEGER PRIMARY KEY\t\t\t\n"+
				"\t, key TEXT\t\t\t\t\t\t\t\n"+
				"\t, state TEXT\t\t\t\t\t\t\n"+
				"\t, constructionTimeStamp TEXT\t\t\n"+
				"\t, upgradeTimeStamp TEXT\t\t\t\t\n"+
				"\t, demolishTimeStamp TEXT\t\t\t\n"+
				"\t, profitTimeStamp TEXT\t\t\t\t\n"+
				"\t, currentLevel TEXT\t\t\t\t\t\n"+
				"\t, currentTenants TEXT\t\t\t\t\n"+
				"\t, currentEmployees TEXT\t\t\t\t\n"+
				"\t, powerConsumption TEXT\t\t\t\t\n"+
				"\t, blockSize TEXT\t\t\t\t\t\n"+
				"\t, mirrored TEXT\t\t\t\t\t\t\n"+
				"\t, gridX TEXT\t\t\t\t\t\t\n"+
				"\t, gridY TEXT\t\t\t\t\t\t\n"+
				")");
		
		// Both gamestate and apidata hold key/value pairs, and DataCollection identifies each
		// record by its "property" column.
		gamestate = DataCollection.fromSqLite("gamestate", "property",
				"CREATE TABLE IF NOT EXISTS gamestate\t\n"+
				"(\t\t\t\t\t\t\t\t\t\t\n"+
				"\t  property TEXT\t\t\t\t\t\t\n"+
				"\t, value TEXT\t\t\t\t\t\t\n"+
				")");
		apidata = DataCollection.fromSqLite("apidata", "property",
				"CREATE TABLE IF NOT EXISTS apidata\t\t\n"+
				"(\t\t\t\t\t\t\t\t\t\t\n"+
				"\t  property TEXT\t\t\t\t\t\t\n"+
				"\t, value TEXT\t\t\t\t\t\t\n"+
				")");

		itemsInInventory = DataCollection.fromSqLite("items", "id",
				"CREATE TABLE IF NOT EXISTS items\t\t\n"+
				"(\t\t\t\t\t\t\t\t\t\t\n"+
				"\t  id INTEGER PRIMARY KEY\t\t\t\n"+
				"\t, key TEXT\t\t\t\t\t\t\t\n"+
				"\t, parameters TEXT\t\t\t\t\t\n"+
				")");

		itemsReceived = DataCollection.fromSqLite("items_received", "id",
				"CREATE TABLE IF NOT EXISTS items_received\t\n"+
				"(\t\t\t\t\t\t\t\t\t\t\t\n"+
				"\t  id INTEGER PRIMARY KEY\t\t\t\t\n"+
				"\t, key TEXT\t\t\t\t\t\t\t\t\n"+
				"\t, parameters TEXT\t\t\t\t\t\t\n"+
				")");

		pricepoints = DataCollection.fromSqLite("pricepoints", "name",
				"CREATE TABLE IF NOT EXISTS pricepoints\t"+
				"(\t\t\t\t\t\t\t\t\t\t"+
				"\t  name TEXT PRIMARY KEY\t\t\t\t" +
				"\t, dollar TEXT\t\t\t\t\t\t" +
				"\t, euro TEXT\t\t\t\t\t\t\t" +
				"\t, amount_cash TEXT\t\t\t\t\t" +
				"\t, amount_gold TEXT\t\t\t\t\t" +
				"\t, amount_diamonds TEXT\t\t\t\t" +
				")");
		
		// New rows take unread = 1 from the column default, since storeMessage never sets that
		// column.
		messages = DataCollection.fromSqLite("messages", "id",
				"CREATE TABLE IF NOT EXISTS messages\t\n"+
				"(\t\t\t\t\t\t\t\t\t\t\n"+
				"\t  id INTEGER PRIMARY KEY\t\t\t\n"+
				"\t, friend_id TEXT\t\t\t\t\t\n"+
				"\t, friend_name TEXT\t\t\t\t\t\n"+
				"\t, message TEXT\t\t\t\t\t\t\n"+
				"\t, unread INTEGER DEFAULT 1\t\t\t\n"+
				")");
		gifts = DataCollection.fromSqLite("gifts", "id",
				"CREATE TABLE IF NOT EXISTS gifts\t\t\n"+
				"(\t\t\t\t\t\t\t\t\t\t\n"+
				"\t  id INTEGER PRIMARY KEY\t\t\t\n"+
				"\t, friend_id TEXT\t\t\t\t\t\n"+
				"\t, friend_name TEXT\t\t\t\t\t\n"+
				"\t, gift TEXT\t\t\t\t\t\t\t\n"+
				")");

		definitions = DataCollection.fromPropertiesFile("files/objects.properties", "key");

        // Restores the caller's policy so the relaxation covers only the set-up above.
        StrictMode.setThreadPolicy(oldPolicy);
	}
	
	public void initData() { }

    public DataCollection getApiData() {
       return apidata;
    }
	
	/**
	 * Truncates every collection that DataCollection.getAll returns, not only the fields of this
	 * class.
	 */
	public void truncateAllData() {
		ArrayList<DataCollection> all = DataCollection.getAll();
		
		if (all != null) {
			for (DataCollection datacollection : all)
				datacollection.truncateData();
		}
	}
	
	public int getObjectCount() {
		ArrayList<Record> allobjects = objects.getAllRecords();
		int result = allobjects.size();
		allobjects.clear();
		return result;
	}
	
	/**
	 * Record ids are stored as strings, so the int is converted before the lookup.
	 */
	public boolean objectWithIdExists(int id) { return objects.getRecordById(String.valueOf(id)) != null; }
	
	public ArrayList<Record> getObjects() { return objects.getAllRecords(); }
	
	/**
	 * Counts placed objects whose "key" column equals the given key.
	 */
	public int objectCount(String key) {
		ArrayList<Record> allobjects = objects.getAllRecordsWherePropertyIsValue("key", key);
		int result = allobjects.size();
		allobjects.clear();
		return result;
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException if a stored id is not numeric.
	 */
	public ArrayList<Item> getItemsInInventory() {
		ArrayList<Item> result = new ArrayList<Item>();
		ArrayList<DataCollection.Record> allobjects = itemsInInventory.getAllRecords();
		for (DataCollection.Record objectData : allobjects) {
			result.add(Item.get(Integer.valueOf(objectData.getId()), objectData.getValue("key"), objectData.getValue("parameters")));
		}
		allobjects.clear();
		return result;
	}
	
	public ArrayList<Item> getItemsReceived() {
		ArrayList<Item> result = new ArrayList<Item>();
		ArrayList<DataCollection.Record> allobjects = itemsReceived.getAllRecords();
		for (DataCollection.Record objectData : allobjects) {
			result.add(Item.get(Integer.valueOf(objectData.getId()), objectData.getValue("key"), objectData.getValue("parameters")));
		}
		allobjects.clear();
		return result;	
	}
	
	/**
	 * An item without an id is given the next free id and stored under it. For example, if
	 * getNewId returns 7, the row is saved as "7" and 7 is returned so the caller can record it.
	 */
	public Integer saveItem(Item item) {
		DataCollection.Record record = new DataCollection.Record();
		Integer id = item.getId();
		if (id == null) id = itemsInInventory.getNewId();
		record.setId("id", String.valueOf(id));
		record.setValue("key", item.getKey());
		record.setValue("parameters", item.getParametersAsString());
		itemsInInventory.update(record);
		return id;
	}
	
	/**
	 * Same storing logic as saveItem but for received items, and the generated id is not returned.
	 */
	public void saveItemReceived(Item item) {
		DataCollection.Record record = new DataCollection.Record();
		Integer id = item.getId();
		if (id == null) id = itemsReceived.getNewId();
		record.setId("id", String.valueOf(id));
		record.setValue("key", item.getKey());
		record.setValue("parameters", item.getParametersAsString());
		itemsReceived.update(record);
	}
	
	/**
	 * An item with no id was never stored, so there is nothing to delete.
	 */
	public void removeItem(Item item) {
		if (item.getId() != null)  itemsInInventory.delete(String.valueOf(item.getId()));
	}
	
	/**
	 * The map's entries become the record's column values, under the given id.
	 */
	public void saveObject(String id, HashMap<String, String> objectData) {
		DataCollection.Record record = new DataCollection.Record(id, objectData);
		objects.update(record);
	}
	
	public void saveObject(StaticUnit unit, HashMap<String, String> objectData) {
		DataCollection.Record record = new DataCollection.Record(String.valueOf(unit.getId()), objectData);
		objects.update(record);
	}
	
	public void removeObject(StaticUnit object) {
		if (object.getId() != null) objects.delete(String.valueOf(object.getId()));
	}
	
	/**
	 * Returns an empty map, not null, when objectId is null or no record has that id.
	 */
	public HashMap<String, String> getObjectProperties(Integer objectId) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (objectId != null) {
			DataCollection.Record record = objects.getRecordById(String.valueOf(objectId));
			if (record != null) result = record.getData();
		}
		return result;
	}
	
	/**
	 * Each property ending in ".name" supplies a price point name, and the other values are read
	 * under that name. For example, "p1.name=small" leads to reads of "small.dollar",
	 * "small.euro", "small.cash_value" and so on. If no names are found, the method returns before
	 * truncating, so the stored price points stay as they are.
	 */
	public void savePricePoints(Properties props) {
		ArrayList<String> keys = new ArrayList<String>();
		for (Object key : props.keySet()) {
			if (((String) key).endsWith(".name"))
				keys.add(props.getProperty((String) key));
		}
		if (keys == null || keys.size() == 0) return;
		
		pricepoints.truncateData();
		for (String name : keys) {
			DataCollection.Record record = new DataCollection.Record();
			record.setId("name", name);
			record.setValue("dollar", props.getProperty(name + ".dollar"));
			record.setValue("euro", props.getProperty(name + ".euro"));
			record.setValue("amount_cash", props.getProperty(name + ".cash_value"));
			record.setValue("amount_gold", props.getProperty(name + ".gold_value"));
			record.setValue("amount_diamonds", props.getProperty(name + ".diamonds_value"));
			pricepoints.update(name, record);
		}
		keys.clear();
	}
	
	/**
	 * The name comes from the record id. Both prices stay strings as stored, and the three amount
	 * columns are converted to int with 0 given as the fallback.
	 */
	public ArrayList<PricePoint> getPricePoints() {
		ArrayList<PricePoint> result = new ArrayList<PricePoint>();
		ArrayList<DataCollection.Record> all = pricepoints.getAllRecords();
		for (DataCollection.Record record : all) {
			PricePoint pricePoint = new PricePoint();
	        pricePoint.name = record.getId();
	        pricePoint.cashAmount = F.toInt(record.getValue("amount_cash"), 0);
	        pricePoint.goldAmount = F.toInt(record.getValue("amount_gold"), 0);
	        pricePoint.diamondsAmount = F.toInt(record.getValue("amount_diamonds"), 0);
	        pricePoint.dollarPrice = record.getValue("dollar");
	        pricePoint.euroPrice = record.getValue("euro");
	        result.add(pricePoint);
		}
		all.clear();
		return result;
	}
	
	/**
	 * Returns the "key" of every definition whose prop value is not empty.
	 */
	public ArrayList<String> getKeysWithProperty(String prop) {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<DataCollection.Record> all = definitions.getAllRecordsWherePropertyIsNotEmpty(prop);
		for (DataCollection.Record record : all) {
			result.add(record.getValue("key"));
		}
		all.clear();
		return result;
	}
	
	/**
	 * Returns the "key" of every definition whose prop equals value.
	 */
	public ArrayList<String> getKeysWithPropertyAndValue(String prop, String value) {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<DataCollection.Record> all = definitions.getAllRecordsWherePropertyIsValue(prop, value);
		for (DataCollection.Record record : all) {
			result.add(record.getValue("key"));
		}
		all.clear();
		return result;
	}
	
	public int getNewIdForNewObject() { return objects.getNewId(); }
	
	public String getObjectProperty(String key, String prop) { return getObjectProperty(key, prop, ""); }
	
	/**
	 * Lookup runs in three steps. For key "house" and prop "cost", apidata record "house.cost" is
	 * tried first, then the "cost" column of definition "house", and defaultValue is returned only
	 * when both give null.
	 */
	public String getObjectProperty(String key, String prop, String defaultValue) {
		String result = null;
		String newKey = String.format("%s.%s", key, prop);
		DataCollection.Record apiresult = apidata.getRecordById(newKey);
		if (apiresult != null) result = apiresult.getValue("value");
		if (result != null) defaultValue = result;
		else {
			DataCollection.Record record = definitions.getRecordById(key);
			if (record != null) result = record.getValue(prop);
			if (result != null) defaultValue = result;
		}
		return defaultValue;
	}
	
	public void setApiProperty(String property, String value) {
		DataCollection.Record record = new DataCollection.Record();
		record.setId("property", property);
		record.setValue("value", value);
		apidata.update(record);
	}
	
	/**
	 * Replaces all API data with the given properties. Values containing "entry corrupt" are
	 * skipped, and the caller's Properties object is emptied afterwards. A null argument leaves
	 * apidata untouched.
	 */
	public void saveApiProperties(Properties props) {
		if (props != null) {
			apidata.truncateData();
			for (Map.Entry<Object, Object> entry : props.entrySet()) {
				String val = entry.getValue().toString();
				if (val.contains("entry corrupt")) continue;	//can't save that
				setApiProperty(entry.getKey().toString(), entry.getValue().toString());
			}
			props.clear();
		}
	}
	
	public String getApiProperty(String property) { return getApiProperty(property, null); }
	
	/**
	 * A missing record and a record whose value is null both yield defaultValue.
	 */
	public String getApiProperty(String property, String defaultValue) {
		String result = null;
		DataCollection.Record apiresult = apidata.getRecordById(property);
		if (apiresult != null) result = apiresult.getValue("value");
		return result != null ? result : defaultValue;
	}
	
	/**
	 * A null Integer or Long goes through String.valueOf(Object) and is stored as the text "null".
	 */
	public void setGameStateProperty(String property, Integer value) { setGameStateProperty(property, String.valueOf(value)); }
	
	public void setGameStateProperty(String property, Long value) { setGameStateProperty(property, String.valueOf(value)); }
	
	public void setGameStateProperty(String property, String value) {
		DataCollection.Record record = new DataCollection.Record();
		record.setId("property", property);
		record.setValue("value", value);
		gamestate.update(record);
	}
	
	/**
	 * A missing property becomes "" and split returns one empty element, so the list is never
	 * empty. The delimiter is treated as a regular expression by String.split.
	 */
	public ArrayList<String> getGameStatePropertyAsArrayList(String property, String delimiter) {
		return F.toArrayList(getGameStateProperty(property, "").split(delimiter));
	}
	
	public String getGameStateProperty(String property) { return getGameStateProperty(property, null); }

	public String getGameStateProperty(String property, String defaultValue) {
		String result = null;
		DataCollection.Record gamestateresult = gamestate.getRecordById(property);
		if (gamestateresult != null) result = gamestateresult.getValue("value");
		return result != null ? result : defaultValue;
	}
	
	/**
	 * The SQL runs directly on the database, outside the collection, so the collection is reloaded
	 * afterwards to reflect the change.
	 */
	public void setMessagesRead() {
		Database.instance.exec("UPDATE messages SET unread = 0");
		messages.reloadData();
	}
	
	/**
	 * Builds the visible message list and, as a side effect, asks ApiManager about every distinct
	 * sender.
	 */
	public ArrayList<Message> getFriendMessages() {
		ArrayList<String> uniquefriends = new ArrayList<String>();
		ArrayList<Message> result = new ArrayList<Message>();
		ArrayList<Record> list = messages.getAllRecords();
		// newest messages (highest id) first
		Collections.sort(list, new Comparator<Record>() {
		    // Orders by numeric id, largest first. For example, ids 3, 10 and 5 come out as 10, 5,
		    // 3.
		    public int compare(Record m1, Record m2) {
		    	int r = 0;
		    	if (F.toInt(m1.getId(), 0) > F.toInt(m2.getId(), 0)) r = -1;
		    	else if (F.toInt(m1.getId(), 0) < F.toInt(m2.getId(), 0)) r = 1;
		        return r;
		    }
		});

		for (Record msg : list) {
			// Messages from blocked senders are left out of the result, but their sender is still
			// added to the set checked below.
			if (!FacebookManager.isBlocked(msg.getValue("friend_id")))
				result.add(Message.get(Long.valueOf(msg.getId()), msg.getValue("friend_id"), msg.getValue("friend_name"), msg.getValue("message"), F.toInt(msg.getValue("unread"), 0) == 1));
			if (!uniquefriends.contains(msg.getValue("friend_id"))) uniquefriends.add(msg.getValue("friend_id"));
		}
		list.clear();
		
		// Exactly one check per distinct friend id, made after the whole list has been processed.
		for (String friendId : uniquefriends) ApiManager.checkIfFriendExists(friendId);
		return result;
	}
	
	public void removeFriendMessage(Long msgId) {
		messages.delete(String.valueOf(msgId));
	}
	
	/**
	 * The new id comes from getNewId, and the sender and text are read from the Bundle keys
	 * "fbid", "name" and "message".
	 */
	public void storeMessage(Bundle data) {
		DataCollection.Record message = new DataCollection.Record();
		message.setId("id", String.valueOf(messages.getNewId()));
		message.setValue("friend_id", data.getString("fbid"));
		message.setValue("friend_name", data.getString("name"));
		message.setValue("message", data.getString("message"));
		messages.update(message);
	}
	
	public void reloadMessages() {
		messages.reloadData();
	}
	
	/**
	 * Goes through getFriendMessages, so blocked senders are not counted and each call also
	 * triggers the friend checks.
	 */
	public long countAllMessages() {
		ArrayList<Message> messages = getFriendMessages();
		int result = messages.size();
		messages.clear();
		return result;
	}
	
	public long countUnreadMessages() {
		ArrayList<Message> messages = getFriendMessages();
		int result = 0;
		for (Message msg : messages) {
			// A message counts as unread only when its stored unread value converts to 1.
			if (msg.unread) ++result;
		}
		messages.clear();
		return result ;
	}
	
	/**
	 * Updates a single record through the collection, so no reload is needed, unlike
	 * setMessagesRead.
	 */
	public void setMessageRead(Long messageId) {
		DataCollection.Record record = messages.getRecordById(String.valueOf(messageId));
		if (record != null) {
			record.setValue("unread", "0");
			messages.update(record);
		}
	}
	
	//Gifts
	
	public ArrayList<Gift> getFriendGifts() {
		// Works like getFriendMessages but keeps the order in which getAllRecords returns the
		// gifts, with no sorting.
		ArrayList<String> uniquefriends = new ArrayList<String>();
		ArrayList<Gift> result = new ArrayList<Gift>();
		ArrayList<Record> list = gifts.getAllRecords();

		for (Record gift : list) {
			if (!FacebookManager.isBlocked(gift.getValue("friend_id")))
				result.add(Gift.get(Long.valueOf(gift.getId()), gift.getValue("friend_id"), gift.getValue("friend_name"), gift.getValue("gift")));
			if (!uniquefriends.contains(gift.getValue("friend_id"))) uniquefriends.add(gift.getValue("friend_id"));
		}
		list.clear();
		
		for (String friendId : uniquefriends) ApiManager.checkIfFriendExists(friendId);
		return result;
	}
	
	public void reloadGifts() {
		gifts.reloadData();
	}
	
	public void removeFriendGift(Long giftId) {
		gifts.delete(String.valueOf(giftId));
	}
	
	/**
	 * The new id comes from getNewId, and the sender and gift come from the Bundle keys "fbid",
	 * "name" and "gift".
	 */
	public void storeGift(Bundle data) {
		DataCollection.Record gift = new DataCollection.Record();
		gift.setId("id", String.valueOf(gifts.getNewId()));
		gift.setValue("friend_id", data.getString("fbid"));
		gift.setValue("friend_name", data.getString("name"));
		gift.setValue("gift", data.getString("gift"));
		gifts.update(gift);
	}
	
	/**
	 * Counts only gifts from senders who are not blocked, and each call also triggers the friend
	 * checks in getFriendGifts.
	 */
	public long countGifts() {
		ArrayList<Gift> gifts = getFriendGifts();
		int result = gifts.size();
		gifts.clear();
		return result;
	}
}
