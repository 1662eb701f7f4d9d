package gui;

import android.view.View;
import android.widget.ImageView;

import com.soldarix.ciabasis.R;

import game.Game;

import gui.component.TwoWayGridView;

import managers.WindowManager;

/**
 * Buy airplane menu to purchase a new airplane
 * 
 */
public class BuyAirplane extends Window
{
    private static BuyAirplane    instance = null;
    /**
     * The hangar the plane list was opened for. Airplane reads it when buying, and hide() clears
     * it.
     */
    private static objects.Hangar hangar   = null;

    private TwoWayGridView     grid;
    private ImageView          close;

    /** Instantiation only via open()! */
    private BuyAirplane()
    {
        super( R.layout.list_airplanes );
    }

    /** Opens menu and sets optional parameter */
    public static void open( objects.Hangar _hangar )
    {
        if ( !isOpen() )
        {
            // Stored before the list is shown so that a purchase started from it can find the
            // hangar.
            hangar = _hangar;

            checkInstance();

            GridViewObjects.attach( Game.instance, instance.grid, ShopMenu.Type.AIRPLANE );

            instance.show();
        }
    }

    /** Closes the menu */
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
        hangar = null;
        // Releases the grid data built for the list.
        GridViewObjects.dropCache();
    }

    /** Checks for instance, inflates if instance not yet exists */
    public static void checkInstance()
    {
        if ( instance == null )
        {
            instance = new BuyAirplane();
            instance.inflate();
        }
    }

    /** Returns true if menu is opened */
    public static boolean isOpen()
    {
        return instance != null && WindowManager.isVisible( BuyAirplane.class.getName() );
    }

    /** Gets instances of all relevant Views and Layouts */
    @Override
    public void getElements()
    {
        View view = getView();

        grid = (TwoWayGridView)view.findViewById( R.id.airplanes_grid );
        close = (ImageView)view.findViewById( R.id.airplanes_close );

        GridViewObjects.attach( Game.instance, grid, ShopMenu.Type.AIRPLANE );
    }

    /** Current hangar we like to purchase a plane for */
    public static objects.Hangar getHangar()
    {
        // Null when the list is closed. Airplane then reports that a hangar must be bought first.
        return hangar;
    }

    /** Attach relevanty Listener to the Views and Layouts */
    @Override
    public void addListeners()
    {
        close.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                if ( hasFocus() )
                {
                    hide();
                }
            }
        } );
    }
}
