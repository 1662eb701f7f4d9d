package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import common.F;

import engine.GameActivity;

/**
 * Holds one lazily opened writable connection per context; callers reach it through the static
 * instance that setContext sets.
 */
public class Database {
	
	/** 
	 * L'istanza del db, ricreata quando cambia il context
	 */
	public static Database instance;
	
	/** Context e DatabaseOpenHelper (se aperto) dell'istanza del db */
	private Context context;
	private OpenHelper oh;
	
	/** La connessione al db */
	private SQLiteDatabase db;
	
	/** Crea una nuova istanza del db se il context e' cambiato */
	public static void setContext(Context context) {
	    // Contexts are compared by reference, so any new context object replaces the instance, and
	    // the old instance's connection is closed first.
	    if (instance == null || instance.context != context) {
	        if (instance != null) instance.disconnect();
			instance = new Database(context);
	    }
	}

	/** Utilizzo il costruttore privato per forzare l'uso di setContext e singleton */
	private Database(Context context) {
	    this.context = context;
	}
	
	/** Ogni qualvolta cancello un istanza di db, rimuovo la connessione */
	public void finalize() throws Throwable {
	    disconnect();
		super.finalize();
	}
	
	public SQLiteDatabase getDb() {
	    // Se il database e' aperto ne ritorno l'istanza
	    if (db != null && db.isOpen())
	        return db;
	    
	    // Se no controllo che il database helper sia ok e lo apro
	    if (oh == null)
	        oh = new OpenHelper(context);
	    // The first open creates or upgrades the file through OpenHelper, so onUpgrade can run
	    // inside this call. Ending a transaction never marked successful rolls its changes back.
	    db = oh.getWritableDatabase();
	    
	    // Chiudo un'eventuale transazione rimasta aperta
	    if (db.inTransaction())
	        db.endTransaction();
	    
	    return db;
	}
	
	/** Causa il rilascio della risorse del database */
	public void disconnect() {
	    try {
	        if (db != null) {
	            if (db.inTransaction())
	                db.endTransaction();
	            db.close();
	        }
	        if (oh != null) {
	            oh.close();
	        }
	    }
	    catch (Exception e) {
	        F.debug(e);
	    }
	    // Cleared even when closing failed, so the next getDb opens a fresh helper and connection.
	    db = null;
	    oh = null;
		SQLiteDatabase.releaseMemory();
	}
	
	private final static boolean DEBUG_QUERIES = false;

	/** Ottiene un cursore, SENZA congiungere gli argomenti */
	public Cursor getCursor(String sql, String[] args) {
	    // Arguments are bound to ? placeholders, not joined into the SQL. The caller must close
	    // the returned cursor.
	    return getDb().rawQuery(sql, args);
	}

	/** Esegue una query, registrando l'eventuale errore */
	public void exec(String sql) {
		// Failures are logged and swallowed, so callers cannot tell whether the statement ran.
		try {
		    getDb().execSQL(sql);
		}
		catch(Exception e) {
			Log.e("QUERY ERROR", sql.replaceAll("[\\s]+", " ").replaceAll("[\n]+", "").trim());
			e.printStackTrace();
		}
	}

	public void execAsynch(final String sql) {
        Thread t = new Thread() {
            public void run() {
                exec(sql);
            }
        };
        t.start();
    }
	
	/** Helper per la connessione al database */
	private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            // Name and version come from the string resource databaseName and the integer resource
            // databaseVersion in the app package; if either is missing, the lookup throws.
            super(context,
                  context.getResources().getString(context.getResources().getIdentifier("databaseName", "string", context.getPackageName())),
                  null, 
                  context.getResources().getInteger(context.getResources().getIdentifier("databaseVersion", "integer", context.getPackageName())));
        }

        /**
         * Creates no tables on a new file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * Runs when the stored version is below databaseVersion; all migration work is delegated.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	F.debug("**** onUpgrade");
        	GameActivity.dcm.upgrade(db, oldVersion, newVersion);
        }

	}

}
