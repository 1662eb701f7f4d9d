/*
 * Shows an information window for one airplane definition key, listing its price, passengers,
 * cargo note and minimum hangar and runway type, and lets the player buy that airplane. open()
 * stores the key in a static field, creates and inflates the single instance through
 * checkInstance(), then calls update() to fill the views and attach the purchase listener before
 * show(). The purchase uses the hangar held by BuyAirplane, so buying only succeeds while that
 * menu has a hangar set. hide() clears the static instance and key, so the next open() builds a
 * fresh window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import java.util.HashMap;

import managers.ObjectManager;
import managers.RewardManager;
import managers.WindowManager;

import vehicles.OwnAirplane;

/**
 * Object information menu showing construction cost, passengers, needed hangar and runway etc.
 * 
 */
public class Airplane extends Window
{
    /**
     * Single window instance; it is set by checkInstance() and reset to null by hide(), and both
     * isOpen() and close() test it.
     */
    private static Airplane instance   = null;
    /**
     * Definition key being shown; update() and the purchase listener read it when they run, and
     * hide() resets it to null.
     */
    private static String   activeKey  = null;

    private ImageView       lock;
    private ImageView       preview;
    private TextView        title;
    private TextView        properties;
    private Button          ok;
    private Button          cancel;

    /** Instantiation only via open()! */
    private Airplane()
    {
        super( R.layout.airplane_option );
    }

    /** Opens the Airplane information window presenting informations on selected key */
    public static void open( String key )
    {
        // While the window is visible, a second open() is ignored, so a different key does not
        // replace the one shown.
        if ( !isOpen() )
        {
            // The key is stored before update() runs because update() and the listener it attaches
            // both read it.
            activeKey = key;
            checkInstance();

            instance.update();
            instance.show();
        }
    }

    /** Closes the Airplane information window */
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
        // Dropping the static references makes isOpen() false and forces the next open() to create
        // and inflate a new window.
        instance = null;
        activeKey = null;
    }

    /** Checks for instance, inflates if instance not yet exists */
    public static void checkInstance()
    {
        if ( instance == null )
        {
            instance = new Airplane();
            instance.inflate();
        }
    }

    /** Returns true if the Airplane information window is open */
    public static boolean isOpen()
    {
        // An instance can exist without being visible, so both the reference and the WindowManager
        // visibility are checked.
        return instance != null && WindowManager.isVisible( Airplane.class.getName() );
    }

    /** Bind available UI elements to instance variables */
    @Override
    public void getElements()
    {
        View view = getView();

        lock = (ImageView)view.findViewById( R.id.lock );
        preview = (ImageView)view.findViewById( R.id.image );
        title = (TextView)view.findViewById( R.id.airplane_name );
        properties = (TextView)view.findViewById( R.id.details );
        ok = (Button)view.findViewById( R.id.button_ok );
        cancel = (Button)view.findViewById( R.id.button_cancel );
    }

    /** Add listeners to the Airplane information window */
    @Override
    public void addListeners()
    {
        cancel.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                // Clicks are ignored while another window has focus above this one.
                if ( hasFocus() )
                {
                    hide();
                }
            }
        } );
    }

    /** Update the construction informations to the Airplane information window */
    public void update()
    {
        checkInstance();
        // With a null or empty key nothing is filled in and no purchase listener is attached.
        if ( activeKey != null && !activeKey.equals( "" ) )
        {
            String name = ObjectDefinition.getProperty( activeKey, "name" );
            title.setText( name );

            // Missing or unparsable cost properties fall back to 0, which leaves that currency out
            // of the price text.
            int costCash = F.toInt( ObjectDefinition.getProperty( activeKey, "constructionCash" ), 0 );
            int costGold = F.toInt( ObjectDefinition.getProperty( activeKey, "constructionGold" ), 0 );

            String costs = "";
            // The branches build the price line from whichever costs are positive; for example
            // cash 500 and gold 0 takes the cash-only branch, while both at 0 leaves costs empty
            // and the price line ends after its colon.
            if ( costCash > 0 && costGold > 0 )
            {
                costs += F.numberFormat( costCash, false ) + " " + GameActivity.instance.getResources().getString( R.string.cash ) + " " + GameActivity.instance.getResources().getString( R.string.and )
                        + " " + F.numberFormat( costGold, false ) + " " + GameActivity.instance.getResources().getString( R.string.gold );
            }
            else if ( costCash > 0 )
            {
                costs += F.numberFormat( costCash, false ) + " " + GameActivity.instance.getResources().getString( R.string.cash );
            }
            else if ( costGold > 0 )
            {
                costs += F.numberFormat( costGold, false ) + " " + GameActivity.instance.getResources().getString( R.string.gold );
            }

            // A passenger count of 0 leaves the passenger line out of the text.
            int passengers = F.toInt( ObjectDefinition.getProperty( activeKey, "passengers" ), 0 );

            // These are final so the purchase listener can use them; the raw values fill the
            // type_n_or_higher strings as given.
            final String minRunwayType = ObjectDefinition.getProperty( activeKey, "minRunwayType" );
            final String minHangarType = ObjectDefinition.getProperty( activeKey, "minHangarType" );

            // @formatter:off
            properties.setText( GameActivity.instance.getResources().getString( R.string.price ) + ": " 
                    + costs + "\n\n"
                    + (passengers > 0 ? F.capitalizeFirstLetter( GameActivity.instance.getResources().getString( R.string.passengers ) ) + ": " + passengers + "\n" : "")
                    + (vehicles.Airplane.isCargoPlane( activeKey ) ? GameActivity.instance.getResources().getString( R.string.plane_cargo_description ) + "\n" : "")
                    + F.capitalizeFirstLetter( GameActivity.instance.getResources().getString( R.string.hangar ) ) + ": " + GameActivity.instance.getResources().getString( R.string.type_n_or_higher, minHangarType )
                    + "\n"
                    + F.capitalizeFirstLetter( GameActivity.instance.getResources().getString( R.string.runway ) ) + ": " + GameActivity.instance.getResources().getString( R.string.type_n_or_higher, minRunwayType ) );

            // @formatter:on

            if ( ObjectManager.isLocked( activeKey ) )
            {
                // A locked airplane shows the lock icon and the gray preview in place of the
                // normal one.
                lock.setVisibility( View.VISIBLE );
                setDirtyBitmap( preview, ObjectManager.getGrayPreviewBitmap( activeKey ) );
            }
            else
            {
                lock.setVisibility( View.GONE );
                setDirtyBitmap( preview, ObjectManager.getPreviewBitmap( activeKey ) );
            }

            // A new listener is attached on each update() call and reads activeKey when clicked.
            ok.setOnClickListener( new View.OnClickListener()
            {
                public void onClick( View v )
                {
                    if ( WindowManager.hasFocus( Airplane.class.getName() ) )
                    {
                        // Purchasing Plane
                        int dollar = F.toInt( ObjectDefinition.getProperty( activeKey, "constructionCash" ), 0 );
                        int goldcoin = F.toInt( ObjectDefinition.getProperty( activeKey, "constructionGold" ), 0 );

                        // The hangar comes from BuyAirplane, which resets it to null when that
                        // menu is hidden.
                        objects.Hangar hangar = BuyAirplane.getHangar();

                        if ( hangar == null )
                        {
                            ErrorMessage.show( GameActivity.instance.getResources().getString( R.string.buy_this_hangar, minHangarType ) );
                        }
                        else if ( hangar.getLevel() < F.toInt( minHangarType, 1 ) )
                        {
                            ErrorMessage.show( GameActivity.instance.getResources().getString( R.string.airplane_needs_bigger_hanger, minHangarType ) );
                        }
                        else if ( goldcoin > 0 && GameState.getAmountGold() < goldcoin )
                        {
                            Exchange.show( Exchange.Currency.GOLD, goldcoin - GameState.getAmountGold() );
                        }
                        else if ( dollar > 0 && GameState.getAmountCash() < dollar )
                        {
                            Exchange.show( Exchange.Currency.CASH, dollar - GameState.getAmountCash() );
                        }
                        else if ( hangar != null )
                        {
                            // Each currency is deducted only when its cost is positive, and the
                            // airplane is created only after all checks pass.
                            if ( dollar > 0 )
                            {
                                GameState.substractCash( dollar );
                            }
                            if ( goldcoin > 0 )
                            {
                                GameState.substractGold( goldcoin );
                            }

                            HashMap<String, String> settings = new HashMap<String, String>();
                            // The airplane gets an empty settings map; the hangar is assigned
                            // before it is placed in the hangar and saved.
                            OwnAirplane airplane = new OwnAirplane( null, activeKey, settings );
                            airplane.setHangar( hangar );
                            airplane.putInHangar();
                            airplane.saveToDb();

                            GameState.addAirplane( airplane );

                            // After the purchase this window, the airplane list and any error
                            // message close, the HUD returns to its action icons, and
                            // RewardManager is told a plane was bought.
                            hide();
                            BuyAirplane.close();
                            ErrorMessage.close();
                            Game.hud.showActionIcons();
                            Game.hud.hideConfirmIcons();
                            RewardManager.airplaneBought();
                        }
                    }
                }
            } );
        }
    }

    /**
     * Returns null once the window has been hidden.
     */
    public static String getActiveKey()
    {
        return activeKey;
    }
}
