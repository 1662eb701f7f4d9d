package data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import common.F;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import managers.DataCollectionManager;

/**
 * A table kept in memory as records by id. Collections from SQLite write every change through to
 * their table; the collection from a properties file is read-only: changes to it stay in memory.
 */
public class DataCollection {
	
	/** Every collection created, one for each table or file (a new one replaces the old). */
	private static ArrayList<DataCollection> all = new ArrayList<DataCollection>();
	
	/** The table, or null for a properties file */
	private String table;
	private String idColumn;
	private String assetPath;
	
	/** The records by id, in the order of the table */
	private LinkedHashMap<String, Record> records = new LinkedHashMap<String, Record>();
	
	private DataCollection(String table, String idColumn, String assetPath) {
		this.table = table;
		this.idColumn = idColumn;
		this.assetPath = assetPath;
	}
	
	/** Creates the table with the given SQL if it does not exist, and loads its rows. */
	public static DataCollection fromSqLite(String table, String idColumn, String createSql) {
		Database.instance.exec(createSql);
		return register(new DataCollection(table, idColumn, null));
	}
	
	/**
	 * Loads an asset properties file of "id.field=value" lines: one record for each id, holding
	 * its fields and the id itself under idField. E.g. "house.cost=100" gives record "house" with
	 * cost=100 and key=house.
	 */
	public static DataCollection fromPropertiesFile(String assetPath, String idField) {
		return register(new DataCollection(null, idField, assetPath));
	}
	
	private static synchronized DataCollection register(DataCollection collection) {
		collection.collectCache();
		for (int i = 0; i < all.size(); i++) {
			DataCollection old = all.get(i);
			if (old.table != null ? old.table.equals(collection.table) : old.assetPath.equals(collection.assetPath)) {
				all.set(i, collection);
				return collection;
			}
		}
		all.add(collection);
		return collection;
	}
	
	public static synchronized ArrayList<DataCollection> getAll() {
		return new ArrayList<DataCollection>(all);
	}
	
	/** Reads every record again from the table or the file. */
	public synchronized void collectCache() {
		records.clear();
		if (table != null) {
			Cursor cursor = Database.instance.getCursor("SELECT * FROM " + table, null);
			while (cursor.moveToNext()) {
				Record record = toRecord(cursor);
				records.put(record.getId(), record);
			}
			cursor.close();
		}
		else {
			Properties properties = new Properties();
			try {
				InputStream in = DataCollectionManager.getContext().getAssets().open(assetPath);
				properties.load(in);
				in.close();
			}
			catch (Exception e) {
				F.debug(e);
			}
			for (String name : properties.stringPropertyNames()) {
				int dot = name.indexOf('.');
				if (dot <= 0) continue;
				String id = name.substring(0, dot);
				Record record = records.get(id);
				if (record == null) {
					record = new Record();
					record.setId(idColumn, id);
					records.put(id, record);
				}
				record.setValue(name.substring(dot + 1), properties.getProperty(name).trim());
			}
		}
	}
	
	public void reloadData() {
		collectCache();
	}
	
	private Record toRecord(Cursor cursor) {
		Record record = new Record();
		for (int i = 0; i < cursor.getColumnCount(); i++)
			record.setValue(cursor.getColumnName(i), cursor.getString(i));
		record.id = record.getValue(idColumn);
		return record;
	}
	
	/** Copies, so that callers may clear them. */
	public synchronized ArrayList<Record> getAllRecords() {
		return new ArrayList<Record>(records.values());
	}
	
	public synchronized ArrayList<Record> getAllRecordsWherePropertyIsValue(String property, String value) {
		ArrayList<Record> result = new ArrayList<Record>();
		for (Record record : records.values()) {
			if (value.equals(record.getValue(property))) result.add(record);
		}
		return result;
	}
	
	public synchronized ArrayList<Record> getAllRecordsWherePropertyIsNotEmpty(String property) {
		ArrayList<Record> result = new ArrayList<Record>();
		for (Record record : records.values()) {
			String value = record.getValue(property);
			if (value != null && value.length() > 0) result.add(record);
		}
		return result;
	}
	
	/** null if there is none */
	public synchronized Record getRecordById(String id) {
		return records.get(id);
	}
	
	public synchronized int size() {
		return records.size();
	}
	
	/** The highest numeric id plus one (1 for an empty collection). */
	public synchronized int getNewId() {
		int max = 0;
		for (String id : records.keySet()) max = Math.max(max, F.toInt(id, 0));
		return max + 1;
	}
	
	public void update(Record record) {
		update(record.getId(), record);
	}
	
	/**
	 * Writes the record's fields to the row with that id, or inserts the row when there is none;
	 * the record is then read back, so it holds the table's defaults too.
	 */
	public synchronized void update(String id, Record record) {
		if (table == null) {
			records.put(id, record);
			return;
		}
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> entry : record.getData().entrySet())
			values.put(entry.getKey(), entry.getValue());
		values.put(idColumn, id);
		SQLiteDatabase db = Database.instance.getDb();
		if (db.update(table, values, idColumn + " = ?", new String[] { id }) == 0)
			db.insertOrThrow(table, null, values);
		Cursor cursor = Database.instance.getCursor("SELECT * FROM " + table + " WHERE " + idColumn + " = ?", new String[] { id });
		if (cursor.moveToFirst()) records.put(id, toRecord(cursor));
		cursor.close();
	}
	
	public synchronized void delete(String id) {
		if (table != null) Database.instance.getDb().delete(table, idColumn + " = ?", new String[] { id });
		records.remove(id);
	}
	
	/** Empties the table; a collection from a properties file keeps its records. */
	public synchronized void truncateData() {
		if (table == null) return;
		Database.instance.exec("DELETE FROM " + table);
		records.clear();
	}
	
	/**
	 * One row: its fields by column name, and the value of the id column.
	 */
	public static class Record {
		private String id;
		private HashMap<String, String> data;
		
		public Record() {
			this(null, new HashMap<String, String>());
		}
		
		public Record(String id, HashMap<String, String> data) {
			this.id = id;
			this.data = data;
		}
		
		/** Sets the id and the field of the id column. */
		public void setId(String column, String value) {
			id = value;
			data.put(column, value);
		}
		
		public void setValue(String name, String value) {
			data.put(name, value);
		}
		
		public String getValue(String name) {
			return data.get(name);
		}
		
		public String getId() {
			return id;
		}
		
		public HashMap<String, String> getData() {
			return data;
		}
	}
}
