package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import game.Sfx;

import gui.component.Button;

import java.util.ArrayList;

import managers.ObjectManager;
import managers.WindowManager;

/**
 * Building Reward displaying information about new unlocked buildings
 * 
 */
public class BuildingReward extends Window
{
    private static BuildingReward instance = null;

    private ImageView             preview;
    private TextView              description;
    private Button                show_me;

    private static String         key;
    /**
     * FIFO queue of unlocked building keys waiting to be shown. Duplicates are kept and shown once
     * each.
     */
    private static ArrayList<String>       list = new ArrayList<String>();

    /**
     * Time of the last update(). The show-me click delay is measured from it.
     */
    private static long lastShowed = 0;

    /** Instantiation only via open()! */
    private BuildingReward()
    {
        super( R.layout.building_reward );
    }

    /** Opens menu and sets optional parameter */
    public static void open( String _key )
    {
        // While a reward is already open, the key passed in is dropped. Queued keys go through
        // check() instead.
        if ( !isOpen() )
        {
            key = _key;

            checkInstance();
            instance.update();
            instance.show();
            
            Sfx.applause();
        }
    }

    /** Closes this menu */
    public static void close()
    {
        if ( instance != null )
        {
            instance.hide();
        }
    }

    /** Properly closes the window with a single function call */
    @Override
    public void hide()
    {
        super.hide();
        instance = null;
        key = null;
    }

    /** Checks for instance, inflates if instance not yet exists */
    public static void checkInstance()
    {
        if ( instance == null )
        {
            instance = new BuildingReward();
            instance.inflate();
        }
    }

    /** Returns true if menu is opened */
    public static boolean isOpen()
    {
        return instance != null && WindowManager.isVisible( BuildingReward.class.getName() );
    }

    /** Gets instances of all relevant Views and Layouts */
    @Override
    public void getElements()
    {
        View view = getView();

        show_me = (Button)view.findViewById( R.id.show_me );
        preview = (ImageView)view.findViewById( R.id.building_unlocked_image );
        description = (TextView)view.findViewById( R.id.building_unlocked_description2 );
    }

    /** Attach relevanty Listener to the Views and Layouts */
    @Override
    public void addListeners()
    {
        show_me.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                // Ignore clicks within 1.5 seconds after the window was shown
                if ( hasFocus() && System.currentTimeMillis() - lastShowed > 1500 )
                {
                    hide();
                    ShopMenu.showType( ShopMenu.Type.LANDMARK );
                }
            }
        } );
    }

    /** Updates the values of this menu */
    public void update()
    {
        // Only one requirement is shown: bronze first, then silver, then gold. When all are zero
        // the description is left unchanged.
        int bronze = ObjectManager.bronzeMedalsNeededToBuild( key );
        int silver = ObjectManager.silverMedalsNeededToBuild( key );
        int gold = ObjectManager.goldMedalsNeededToBuild( key );

        // Restarts the 1.5 s click delay each time content is set.
        lastShowed = System.currentTimeMillis();
        setDirtyBitmap( preview, ObjectManager.getPreviewBitmap( key ) );

        if ( bronze > 0 )
        {
            description.setText( GameActivity.instance.getResources().getString( R.string.earned_with_bronze_stars, bronze ) );
        }
        else if ( silver > 0 )
        {
            description.setText( GameActivity.instance.getResources().getString( R.string.earned_with_silver_stars, silver ) );
        }
        else if ( gold > 0 )
        {
            description.setText( GameActivity.instance.getResources().getString( R.string.earned_with_gold_stars, gold ) );
        }
    }

    public static void add( String key )
    {
        list.add( key );
    }

    /**
     * Shows the next queued reward only when no window is visible, and removes it from the queue.
     * Returns true if a window was opened.
     */
    public static boolean check()
    {
        if ( list.size() != 0  && !WindowManager.isAnyWindowVisible() )
        {
            BuildingReward.open( list.remove( 0 ) );
            return true;
        }
        return false;
    }
}
