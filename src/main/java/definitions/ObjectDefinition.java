package definitions;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.Tutorial;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ObjectManager;

public class ObjectDefinition {

	/** Metodi per ottenere la lista di chiavi con il nome di una certa proprieta' */
	public static ArrayList<String> getKeysWithPropertyName(String propertyName) {
		return GameActivity.dcm.getKeysWithProperty(propertyName);
	}
	
	/** Accesso a proprietà cablate dell'oggetto */
	public static String getProperty(String key, String property) { return getProperty(key, property, false); }
	
	/** Accesso alle proprietà del DB anche se non esiste l'oggetto */
	public static String getPropertySafe(String key, String property) { return getProperty(key, property, true); }

	/** Accesso a proprietà del database anche se non esiste l'oggetto, saltando il moltiplicatore */
	public static String getPropertySafeWithoutMultiplier(String key, String property) { return getProperty(key, property, true, false); }
	
	/** Accesso a proprietà cablate dell'oggetto, saltando il moltiplicatore */
	public static String getPropertyWithoutMultiplier(String key, String property) { return getProperty(key, property, false, false); }
	
	/**
     * Accesso a valori del DB
     * @param property Il nome della proprietà che potrebbe essere un template
     */
	private static String getProperty(String key, String property, boolean safeMode) {
		// The default path applies the sale discount.
		return getProperty(key, property, safeMode, true);
	}
	
	/**
	 * Accesso a valori del DB
	 * @param property Il nome della proprietà che potrebbe essere un template
	 */
	private static String getProperty(String key, String property, boolean safeMode, boolean applyMultiplier) {
        String ret;
        // A null key gives an empty string. Safe mode returns the stored value with none of the
        // adjustments below, discount included.
        if (key == null)
            ret = "";
        else if (safeMode)
            ret = GameActivity.dcm.getObjectProperty(key, property);
        else if (property.equals("name")) {
            // The exact key is checked before the prefix, since "hotel_resort_1" also starts
            // with "hotel_resort".
            if (key.equals("hotel_resort_1"))
                key = "resort1";
            else if (key.startsWith("hotel_resort"))
                key = "hotel1";
            // Without a running game the stored name of the remapped key is read instead of
            // GameActivity.string.
            if (Game.instance != null)
            	ret = GameActivity.string(key);
            else 
            	ret = GameActivity.dcm.getObjectProperty(key, property);
        }
        else if (property.equals("constructionGold")) {
            // Se sono richiesti i gold del fueldepot
        	long val;
            // Fuel depots use a fixed gold price by how many exist: 0 for up to two, 200 with
            // three, 295 with four or more.
            if (key.equalsIgnoreCase("fueldepot")) {
            	int amount = GameState.countFacilities("fueldepot");
                if (amount <= 2)
                    val = 0;
                else if (amount == 3)
                	val = 200;
                else
                	val = 295;
            }
            else {
            	val = F.toLong(GameActivity.dcm.getObjectProperty(key, property), 0);
                // Il costo cresce con il numero di strutture gia' costruite
                int amount = GameState.countFacilities(key);
                // Each existing copy adds a tenth, truncated: base 50 with 3 built gives 50 + 150
                // / 10 = 65; on sale that becomes 65 * 75 / 100 = 48.
                val += (amount * val / 10);
            }
            // Applico la scontistica
            if (applyMultiplier && ApiManager.isItemOnSale(key))
            	val = val * 75 / 100; 
            ret = String.valueOf(val);
        }
        else if (property.equals("constructionCash")) {
            // Se sono richiesti i cash del fueldepot
        	long val;
            // Fuel depot cash returns without the sale discount; from the fourth copy on it costs
            // 0 cash.
            if (key.equalsIgnoreCase("fueldepot")) {
                int amount = GameState.countFacilities("fueldepot");
                // -->  0  = 20000
                // -->  1  = 35000
                // -->  2  = 50000
                if (amount == 0)
                	val = 20000;
                else if (amount == 1)
                	val = 35000;
                else if (amount == 2)
                	val = 50000;
                else 
                	val = 0;
                ret = String.valueOf(val);
            }
            else {
                // Attractions and decorations keep their base price however many exist.
                if (ObjectManager.isAttraction(key)) {
                	val = F.toLong(GameActivity.dcm.getObjectProperty(key, property), 0);
                }
                else if (ObjectManager.isDecoration(key)) {
                	val = F.toLong(GameActivity.dcm.getObjectProperty(key, property), 0);
                }
                else {
                	val = F.toLong(GameActivity.dcm.getObjectProperty(key, property), 0);
                    int amount = GameState.countFacilities(key);
                    // Each existing copy adds an eighth: base 8000 with 2 built gives 8000 + 16000
                    // / 8 = 10000.
                    val += amount * val / 8;
                }
                // Applico la scontistica
                if (applyMultiplier && ApiManager.isItemOnSale(key))
                	val = val * 75 / 100; 
                ret = String.valueOf(val);
            }
        }
        else if (property.equals("constructionDiamonds")) {
        	// Diamond cost ignores how many exist; only the sale discount changes it.
        	long val = F.toLong(GameActivity.dcm.getObjectProperty(key, property), 0);
            // Applico la scontistica. No amount per questi oggetti
            if (applyMultiplier && ApiManager.isItemOnSale(key))
            	val = val * 75 / 100; 
            ret = String.valueOf(val);
        }
        else if (property.equals("constructionTime") && !Tutorial.isFinished() && GameState.getLevel() < 4) {
            // Durante il tutorial i tempi di costruzione sono al massimo 30
            long val = F.toLong(GameActivity.dcm.getObjectProperty(key, property), 0);
            // The cap needs both an unfinished tutorial and a level below 4; otherwise the stored
            // time is returned unchanged.
            ret = String.valueOf(Math.min(30, val));
        }
        else
            ret = GameActivity.dcm.getObjectProperty(key, property);
        return ret;
	}

}
