/*
 * Table of per-level data: each row of props holds the XP threshold, cash and gold for one level,
 * indexed by level number, with rows 0 and 1 both zero. Static helpers map an XP total to a level
 * and test whether the player has reached the cap. An instance reads one row, with levels above
 * MAX read from row MAX.
 */
package definitions;

import game.GameState;

/** Definizioni sui livelli del gioco */
public class LevelDefinition {

    /** xp, cash, gold */
    private static long[][] props = { 
    	{ 0, 0, 0 }, 
    	{ 0, 0, 0 }, 
    	{ 150, 15000, 0 }, 
    	{ 375, 16000, 0 },
        { 750, 17000, 0 }, 
        { 1355, 18000, 0 }, 
        { 2275, 19000, 0 }, 
        { 3600, 20000, 0 }, 
        { 5425, 21000, 0 },
        { 7850, 22000, 0 }, 
        { 10980, 23000, 0 }, 
        { 14925, 24000, 0 }, 
        { 19885, 25000, 0 }, 
        { 26065, 26000, 0 },
        { 33675, 27000, 0 },
        { 42930, 28000, 0 }, 
        { 54050, 29000, 0 },
        { 67260, 30000, 0 }, 
        { 82790, 31000, 0 }, 
        { 100875, 32000, 0 }, 
        { 121755, 33000, 0 }, 
        { 145675, 34000, 0 },
        { 172985, 35000, 0 }, 
        { 204040, 36000, 0 }, 
        { 239200, 37000, 0 }, 
        { 278830, 38000, 0 }, 
        { 323300, 39000, 0 }, 
        { 372985, 40000, 0 }, 
        { 428265, 41000, 0 }, 
        { 489525, 42000, 0 }, 
        { 557155, 43000, 0 }, 
        { 631550, 44000, 0 }, 
        { 713210, 45000, 0 }, 
        { 802640, 46000, 0 },
        { 900350, 47000, 0 }, 
        { 1006855, 48000, 0 },
        { 1122675, 49000, 0 },
        { 1248335, 50000, 0 },
        { 1384365, 51000, 0 },
        { 1531300, 52000, 0 },
        { 1689680, 53000, 0 },
        { 1860050, 54000, 0 }, 
        { 2043060, 55000, 0 }, 
        { 2239365, 56000, 0 }, 
        { 2449625, 57000, 0 }, 
        { 2674505, 58000, 0 }, 
        { 2914675, 59000, 0 }, 
        { 3170810, 60000, 0 }, 
        { 3443590, 61000, 0 }, 
        { 3733700, 62000, 0 }, 
        { 4041830, 63000, 0 }, 
        { 4368675, 64000, 0 }, 
        { 4715035, 65000, 0 }, 
        { 5081715, 66000, 0 }, 
        { 5469525, 67000, 100 }, 
        { 5879280, 68000, 100 },
        { 6311800, 69000, 100 }, 
        { 6767910, 70000, 100 }, 
        { 7248440, 71000, 100 }, 
        { 7754225, 72000, 100 }, 
        { 8286105, 73000, 100 }, 
        { 8844925, 74000, 0 }, 
        { 9431685, 75000, 0 }, 
        { 10047390, 76000, 0 }, 
        { 10693050, 77000, 0 }, 
        { 11369680, 78000, 0 }, 
        { 12078300, 79000, 0 }, 
        { 12819935, 80000, 0 }, 
        { 13595615, 81000, 0 },
        { 14406375, 82000, 0 }, 
        { 15253255, 83000, 0 }
    };

    /** Ultimo livello */
    public static final int MAX = 60;

    /** Il livello in esame */
    private int level;

    /** Definisce se il livello di un utente ha raggiunto il livello massimo */
    public static boolean isMaxedOut() {
        // The player counts as maxed out once total XP reaches the threshold in row MAX (60),
        // which is 8286105.
        return GameState.getAmountXP() >= props[MAX][0];
    }

    /** Ritorna il livello (non name) dato una certa quantita' di xp */
    public static int getLevelByXP(long xp) {
        // Starts at 1 so that row 0 is never returned; since row 1 has threshold 0, any XP from 0
        // up to 149 also gives 1.
        int ret = 1;
        int pl = props.length;
        // Thresholds rise row by row, so the last row whose threshold the XP reaches wins. For
        // example, xp 800 passes 750 (row 4) but not 1355 (row 5), giving 4.
        for (int l = 1; l < pl; l++) {
            if (xp >= props[l][0])
                ret = l;
        }
        // The scan runs to the end of the table, past row MAX. For example, xp 9000000 passes row
        // 61 (8844925), and the clamp then turns that 61 into 60.
        return Math.min(ret, MAX);
    }

    /** Ritorna gli XP richiesti per il livello massimo */
    public static long getMaxXP()
    {
        return props[MAX][0];
    }

    /** Costruttore */
    public LevelDefinition(int level) {
        // Only the upper end is clamped, so new LevelDefinition(70) reads row 60.
        this.level = Math.min(level, MAX);
    }

    /**
     * XP threshold for this level; cash and gold come from the same row, and gold is 100 only for
     * levels 54 to 60.
     */
    public long getXP() {
        return props[level][0];
    }

    public long getCash() {
        return props[level][1];
    }

    public long getGold() {
        return props[level][2];
    }

}
