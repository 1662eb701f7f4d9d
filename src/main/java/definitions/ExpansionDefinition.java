package definitions;

import common.F;

import engine.GameActivity;

import java.util.HashMap;

/** Gestisce i singoli blocchi delle espansioni */
public class ExpansionDefinition {

	/** La matrice degli unlocked, un 1 se eseguito e 0 per altrimenti,
	  * ex[0][1] = 1 significa che la seconda cella della prima riga
	  * e' gia' stata eseguita. */
	public static int[][] unlocked = {
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 1, 0, 1},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0}
    };

	/** La dimensione di un blocco dell'espansione */
	public static final int SIZE = 8;
	
	/** Per ogni espansione i suoi costi */
	public static final String COST_CASH = "costCash";
	public static final String COST_GOLD = "costGold";
	
	/** I dati utilizzati per il game state di un espansione */
	private static HashMap<Integer, String> DBNAMES = new HashMap<Integer, String>();
	
	/** La x e la y dell'espansione */
	private int x;
	private int y;
	
	/** Il nome dell'espansione nel game state */
	private String dbName;
	
	/** 
	 * Il numero di blocchi gia' sbloccati all'inizio del gioco, esclusi dal conteggio delle espansioni eseguite
	 */ 
	private static int INITIAL_BLOCKS_UNLOCKED = 2;

	/** Ritorna il numero di espansioni eseguite */
	public static int expansionsExecuted() {
		// Starts at minus the preset cells (two, in row 5), so a fresh game reports 0; with 5
		// cells set the result is 3.
		int ret = -INITIAL_BLOCKS_UNLOCKED;
		for (int y = 0; y < unlocked.length; y++) {
			for (int x = 0; x < unlocked[y].length; x++)
				if (new ExpansionDefinition(x, y).isAlreadyExecuted())
					ret++;
		}
		// Clamped so fewer set cells than INITIAL_BLOCKS_UNLOCKED never give a negative count.
		return Math.max(0, ret);
	}

	/** Controlla sul database quali blocchi di espansione sono acquistati */
	public static void checkExpansions() {
		// Only ever sets cells to 1; a stored 0 or a missing property, read as "0", never clears a
		// cell already set in memory.
		for (int y = 0; y < unlocked.length; y++) {
			for (int x = 0; x < unlocked[y].length; x++) {
				// Estraggo dallo stato gioco il valore della cella in esame
				String s = GameActivity.dcm.getGameStateProperty(toGameStatePropertyName(x, y), "0");
				if (F.toInt(s, 0) == 1) // <- conteneva un 1
					unlocked[y][x] = 1; // <- lo rappresento in memoria con un 1
			}
		}
	}

	/** Costruttore */
	public ExpansionDefinition(int x, int y) {
		// Limito x e y alle dimensioni della matrice
		this.x = Math.min(x, unlocked[0].length);
		// The clamp lets a value equal the column or row count; mayExecute then returns false and
		// isAlreadyExecuted true. Negative values are not clamped.
		this.y = Math.min(y, unlocked.length);

		// Se mi sono perso delle cose le inizializzo
		if (DBNAMES == null)
			DBNAMES = new HashMap<Integer, String>();

		// Identificatore univoco nella cache
		int h = this.x * 1000 + this.y;

		// Nome della voce nella cache
		dbName = DBNAMES.get(h);
		// The key x * 1000 + y stays unique while y is below 1000.
		if (dbName == null) {
			// Names look like "expansion[3,5]" for x = 3, y = 5, the same names checkExpansions
			// reads.
			dbName = ExpansionDefinition.toGameStatePropertyName(this.x, this.y);
			DBNAMES.put(h, dbName);
		}
	}
	
	/** Esegue l'acquisto di un espansione
	 * @return true se ha avuto successo, false se no */
	public boolean execute() {
		// Stays false with no effect when the cell is out of range or already set.
		boolean ret = false;
		
		// Se e' eseguibile
		if (mayExecute()) {
			// La aggiungo nel db
			GameActivity.dcm.setGameStateProperty(dbName, 1);

			// .. e nella matrice
			unlocked[y][x] = 1;
			
	        // Aggiorno la ricompensa delle espansioni e traccio l'evento
	        int expansions = ExpansionDefinition.expansionsExecuted();
	        // The count already includes this block because the matrix was updated first.
	        RewardDefinition rewardExpansions = RewardDefinition.get("EXPANSIONS");
	        // The reward is optional; without an EXPANSIONS entry only the event is tracked.
	        if (rewardExpansions != null)
	            rewardExpansions.setCurrentValue(expansions);
	        GameActivity.trackGameEvent("Expansion", "#" + expansions);

			ret = true;
		}

		return ret;
	}

	/** Ritorna true se si puo' eseguire */
	public boolean mayExecute() {
		// Se le x e y sono fuori dai limiti
		if (y >= unlocked.length || x >= unlocked[y].length)
			return false;

		// Ritorno true se sono ancora lockati
		return unlocked[y][x] == 0;
	}

	/** Ritorna true se e' gia' stata eseguita */
	public boolean isAlreadyExecuted() {
		return !mayExecute();
	}

	/** Ritorna il nome del suo salvataggio */
	public String getName() {
		return dbName;
	}

	/** Ritorna il nome del salvataggio nel database di una data x e y */
	public static String toGameStatePropertyName(int x, int y) {
		return "expansion[" + x + "," + y + "]";
	}

}
