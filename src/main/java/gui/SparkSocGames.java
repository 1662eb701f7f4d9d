/*
 * Shows a popup grid of other apps from SparkSocAppManager. Tapping a cell or its download label
 * opens that app's store page with the MOREGAMES referrer and closes every window. There are two
 * entry points: showAllExcept opens the grid on demand, and check() decides by itself, from stored
 * game-state counters, whether to offer the apps not yet installed. checkInstance builds and
 * inflates the single static window lazily, and hide() drops it, so the next call builds a fresh
 * one. Every click handler acts only while WindowManager reports that this window has focus.
 */
package gui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import java.util.ArrayList;
import java.util.Collections;

import managers.DataCollectionManager;
import managers.ResourceManager;
import managers.SparkSocAppManager;
import managers.SparkSocAppManager.ReferrerSource;
import managers.SparkSocAppManager.SparkSocApp;
import managers.WindowManager;

public class SparkSocGames extends Window {
    
    /**
     * The one live window, or null once hide() has run; isOpen() and both entry points go through
     * it.
     */
    private static SparkSocGames instance = null;
    /**
     * Stays true until check() passes its timing test once; from then on check() returns false
     * until the class is loaded again.
     */
    private static boolean check = true;
    
    private GridView grid;
    private ImageView close;
    
    /**
     * Private, so a window is built only through checkInstance(), which also inflates it before
     * its fields are used.
     */
    private SparkSocGames() {
        super(GameActivity.getLayoutResourceID("sparksoc_games"));
    }
    
    /**
     * Does nothing while the grid is already open. A null packageName matches nothing, because
     * equalsIgnoreCase(null) is false, so the full list is shown.
     */
    public static void showAllExcept(String packageName) {
        if (!isOpen()) {
            checkInstance();
            
            final ArrayList<SparkSocApp> apps = SparkSocAppManager.getApps();
            
            SparkSocApp exclude = null;
            // The loop does not stop at a match, so if several apps match case-insensitively, only
            // the last one found is removed.
            for (SparkSocApp app : apps) {
                if (app.getPackageName().equalsIgnoreCase(packageName)) {
                    exclude = app;
                }
            }
            
            if (exclude != null) {
                apps.remove(exclude);
            }
            
            // The adapter and the click listener share the same list, so a grid position picks the
            // same app in both.
            instance.grid.setAdapter(new ImageAdapter(apps));
            instance.grid.setOnItemClickListener(
                new OnItemClickListener() {
                    // The focus test ignores taps that arrive while another window lies over this
                    // one.
                    public void onItemClick(AdapterView parent, View v, int position, long id) {
                         if (apps != null &&
                                 WindowManager.hasFocus(SparkSocGames.class.getName())) {
                             SparkSocApp app = apps.get(position);
                             app.openInAppStore(ReferrerSource.MOREGAMES);
                             WindowManager.closeAll();
                        }
                    }
                }
            );
            
            instance.show();
        }
    }
    
    @Override
    public void hide() {
        // Clearing instance after the base hide makes isOpen() false and forces a new inflate on
        // the next show.
        super.hide();
        instance = null;
    }
    
    public static void checkInstance() {
        if (instance == null) {
            instance = new SparkSocGames();
            instance.inflate();
        }
    }
    
    /**
     * Both conditions are needed: a built instance can still be invisible, for example before
     * show() has run.
     */
    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(SparkSocGames.class.getName()));
    }
    
    @Override
    public void getElements() {
        View view = getView();

        grid = (GridView) GameActivity.instance.findViewByName(view, "grid");
        close = (ImageView) GameActivity.instance.findViewByName(view, "close");
    }
    
    @Override
    public void addListeners() {
        // Close
        close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }
    
    /**
     * Runs only if the flag is set, no window is visible, the user level is above 15 and at least
     * 2 minutes have been played in this session. After that, the wait grows with the show count:
     * none for the first showing, then more than 1, 4 and 6 days. For example, with timesShown 2
     * and a last showing 3 days ago, 259200 seconds is not above 345600, so it returns false.
     */
    public static boolean check() {
        if (check &&
                !WindowManager.isAnyWindowVisible() &&
                GameActivity.game.getUserLevel() > 15 &&
                GameActivity.game.getMinutesPlayedInThisSession() >= 2) {
            
            DataCollectionManager dcm = GameActivity.dcm;
            
            long now = F.getYYYYMMDDHHSS();
            // A missing property is read as "0", so a first run sees timesShown 0 and shows at
            // once.
            long lastTimeShown = F.toLong(dcm.getGameStateProperty("moreGamesShownStamp", "0"),0);
            int timesShown = F.toInt(dcm.getGameStateProperty("moreGamesShownTimes", "0"),0);
            
            if (timesShown == 0 ||
                    (timesShown == 1 && F.getSecondsDiff(lastTimeShown, now) > 86400) ||   // 1 day
                    (timesShown == 2 && F.getSecondsDiff(lastTimeShown, now) > 345600) ||  // 4 days
                    (timesShown > 2 && F.getSecondsDiff(lastTimeShown, now) > 518400)) {   // 6 days
            
                // Once the timing test passes, the flag is cleared and true is returned, even when
                // this list is null or empty and nothing is shown.
                final ArrayList<SparkSocApp> apps = SparkSocAppManager.getNotInstalledApps();
                
                if (apps != null &&
                        apps.size() > 0) {
                    checkInstance();
                    
                    instance.grid.setAdapter(new ImageAdapter(apps));
                    instance.grid.setOnItemClickListener(
                            new OnItemClickListener() {
                                public void onItemClick(AdapterView parent, View v, int position, long id) {
                                     if (apps != null &&
                                             WindowManager.hasFocus(SparkSocGames.class.getName())) {
                                         SparkSocApp app = apps.get(position);
                                         app.openInAppStore(ReferrerSource.MOREGAMES);
                                         WindowManager.closeAll();
                                    }
                                }
                            }
                        );
                    
                    // If the list has changed due to user installation activity then reset the shown times
                    ArrayList<String> list = new ArrayList<String>();
                    // Sorting the package names makes the signature independent of the order the
                    // manager returns them in.
                    for (SparkSocApp app : apps) {
                        list.add(app.getPackageName());
                    }
                    Collections.sort(list);
                    
                    String appsShown = F.toString(list,",");
                    // A first run gets no stored value here, and since equalsIgnoreCase with null
                    // is false, the count starts at 1.
                    String appsShownLastTime = dcm.getGameStateProperty("moreGamesShown");
                    
                    // If the set of uninstalled apps changed, this showing counts as the first, so
                    // the next wait is 1 day. For example, if [a,b] was shown twice and b is then
                    // installed, [a] differs and the count goes back to 1.
                    if (!appsShown.equalsIgnoreCase(appsShownLastTime)) {
                        dcm.setGameStateProperty("moreGamesShownTimes", 1);
                    }
                    else {
                        dcm.setGameStateProperty("moreGamesShownTimes", timesShown + 1);
                    }
                    
                    dcm.setGameStateProperty("moreGamesShown", appsShown);
                    // The stamp is taken from F.getYYYYMMDDHHSS(), the same source as now, so
                    // F.getSecondsDiff compares like with like.
                    dcm.setGameStateProperty("moreGamesShownStamp", now);
                    
                    GameActivity.trackWindowEvent("SparkSoc Games");
                    instance.show();
                }
                
                check = false;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds one cell per app from the sparksoc_games_item layout and holds the same list the
     * grid's click listener uses.
     */
    public static class ImageAdapter extends BaseAdapter
    {
        private ArrayList<SparkSocApp> apps;
        
        public ImageAdapter(ArrayList<SparkSocApp> apps) {
            this.apps = apps;
        }
        
        // Ignore null observers
        public void unregisterDataSetObserver (DataSetObserver observer) {
            if (observer != null)
                super.unregisterDataSetObserver(observer);
        }

        public int getCount() {
            // A null list gives an empty grid instead of an exception.
            return apps == null ? 0 : apps.size();
        }

        public Object getItem(int position) {
            // Returns the position itself, not the app; callers look the app up in their own list
            // by index.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled convertView is reused, but its children are looked up again and its listener
         * replaced each call, so a reused cell never keeps the previous app's click target.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            
            if (view == null) {
                view = GameActivity.instance.inflate(GameActivity.getLayoutResourceID("sparksoc_games_item"));
            }
            
            ImageView icon = (ImageView) GameActivity.instance.findViewByName(view, "icon");
            TextView download = (TextView) GameActivity.instance.findViewByName(view, "download");
            TextView title = (TextView) GameActivity.instance.findViewByName(view, "title");
            setCustomFontToAllTextViews(view);
            
            final SparkSocApp app = apps.get(position);
            
            // Mirrors the grid's item click, so tapping the download label acts like tapping the
            // cell.
            download.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (apps != null &&
                            WindowManager.hasFocus(SparkSocGames.class.getName())) {
                         app.openInAppStore(ReferrerSource.MOREGAMES);
                         WindowManager.closeAll();
                    }
                }
            });
            ResourceManager.loadBitmap(app.getIconUrl(), icon);
            title.setText(app.getDisplayName());
            
            return view;
        }
    }
}
