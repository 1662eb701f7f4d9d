/*
 * Exercises DataCollection in two forms. Over an SQLite table, writes go to the cached collection
 * and to the table, and a fresh collection rereads them. Over the object definitions,
 * DataCollectionManager serves the data. setUp points Database at the application and initialises
 * a new manager before each test.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import data.DataCollection.Record;

import managers.DataCollectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Collections over SQLite tables and over the object definitions file, through the manager
 * that creates them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionTest {
	/**
	 * The size column defaults to 3, which a record written without size must show afterwards.
	 */
	private static final String THINGS = "CREATE TABLE IF NOT EXISTS things (id INTEGER PRIMARY KEY, name TEXT, size INTEGER DEFAULT 3)";
	private Application app;
	private DataCollectionManager dcm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Database.setContext(app);
		dcm = new DataCollectionManager();
		dcm.init(app);
	}

	/**
	 * Records carry only id and name, leaving size to the column default.
	 */
	private static Record record(String id, String name) {
		Record record = new Record();
		record.setId("id", id);
		record.setValue("name", name);
		return record;
	}

	@Test
	public void changesReachTheTableAndNewIdsFollowTheHighest() {
		DataCollection things = DataCollection.fromSqLite("things", "id", THINGS);
		// An empty table gives 1; once row 1 exists, the next call gives 2, one above the highest
		// id.
		assertEquals(1, things.getNewId());
		things.update(record("1", "a"));
		things.update(record(String.valueOf(things.getNewId()), "b"));
		things.update(record("1", "c"));
		things.delete("2");
		// callers clear the lists they get
		things.getAllRecords().clear();

		// A second collection over the same table reads it anew, so its rows show what reached
		// SQLite: row 1 renamed to c and row 2 gone.
		DataCollection reread = DataCollection.fromSqLite("things", "id", THINGS);
		assertEquals(1, reread.size());
		assertEquals("c", reread.getRecordById("1").getValue("name"));
		// the column the record left out holds the table's default, in the cache too
		assertEquals("3", things.getRecordById("1").getValue("size"));
		assertNull(reread.getRecordById("2"));
		// With 2 deleted the highest id is 1 again, so the next new id is 2.
		assertEquals(2, reread.getNewId());
	}

	/**
	 * While the caller holds the connection in a transaction, an asynchronous statement waits for
	 * it on a thread of its own, and is not rolled back with the caller's work.
	 */
	@Test
	public void anAsynchronousStatementRunsBesideTheCaller() throws InterruptedException {
		DataCollection.fromSqLite("things", "id", THINGS);
		SQLiteDatabase db = Database.instance.getDb();
		String count = "SELECT COUNT(*) FROM things WHERE name = 'async'";
		// The transaction ends without being marked successful, so the caller's work in it is
		// rolled back. Meanwhile the asynchronous insert stays pending, as the zero count shows.
		db.beginTransaction();
		Database.instance.execAsynch("INSERT INTO things (name) VALUES ('async')");
		assertEquals(0, DatabaseUtils.longForQuery(db, count, null));
		db.endTransaction();
		// Polls up to 50 times, 100 ms apart, giving the other thread about 5 seconds.
		for (int i = 0; i < 50 && DatabaseUtils.longForQuery(db, count, null) == 0; i++)
			Thread.sleep(100);
		assertEquals(1, DatabaseUtils.longForQuery(db, count, null));
	}

	@Test
	public void anObjectWithoutRecordHasNoProperties() {
		assertTrue(dcm.getObjectProperties(999).isEmpty());
	}

	@Test
	public void aTableWithoutKeyHoldsOneRowForEachId() {
		// Setting the same property twice must leave one row holding the later value, though the
		// table has no key to force it.
		dcm.setGameStateProperty("cash", 5L);
		dcm.setGameStateProperty("cash", 7L);
		DataCollection gamestate = DataCollection.fromSqLite("gamestate", "property", "CREATE TABLE IF NOT EXISTS gamestate (property TEXT, value TEXT)");
		assertEquals(1, gamestate.getAllRecordsWherePropertyIsValue("property", "cash").size());
		assertEquals("7", gamestate.getRecordById("cash").getValue("value"));
	}

	@Test
	public void definitionsComeFromThePropertiesFileAndOutliveANewGame() {
		assertTrue(dcm.getKeysWithProperty("key").contains("terminal"));
		assertEquals("hangar1", dcm.getObjectProperty("hangar1", "key"));
		// An API property named object.property overrides that property of the definition.
		dcm.setApiProperty("hangar1.constructionCash", "1");
		assertEquals("1", dcm.getObjectProperty("hangar1", "constructionCash"));

		// A second init must not register the collections again.
		int collections = DataCollection.getAll().size();
		dcm.init(app);
		assertEquals(collections, DataCollection.getAll().size());

		dcm.setGameStateProperty("cash", 5L);
		// Truncating clears game state but keeps the definitions.
		dcm.truncateAllData();
		assertNull(dcm.getGameStateProperty("cash"));
		assertEquals("hangar1", dcm.getObjectProperty("hangar1", "key"));
	}
}
