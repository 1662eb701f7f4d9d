/*
 * Shows an information menu for a placed GridObject with its preview, name and summary, a relocate
 * option and one action picked from its state: speed-up while it is being built, demolished or
 * upgraded, otherwise upgrade if allowed, otherwise demolish if allowed. open() stores the object,
 * fills the views and shows the window, and for terminals, traffic towers and fuel buildings also
 * shows a guide hint. Each update() schedules the next one through reload() about every 500 ms
 * while the window is open, so costs and summary follow the object's changes. The static
 * buttonClicked flag, reset by open(), makes the action listeners ignore clicks after the first
 * accepted action. hide() closes the guide and drops the instance, object and cached preview.
 */
package gui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.ObjectManager;
import managers.WindowManager;

import objects.FuelDepot;
import objects.FuelPump;
import objects.FuelSilo;
import objects.GridObject;
import objects.StaticUnit;
import objects.Terminal;
import objects.TrafficTower;

/**
 * Building menu showing information on an object with relocate, upgrade, demolish or speedup options
 * 
 */
public class Building extends Window
{
    /**
     * Cached preview, loaded on the first update() after opening and kept until hide(), so the
     * image keeps the upgrade level it had at that time.
     */
    private Bitmap          previewBitmap;
    private GridObject      object;
    /**
     * Single menu instance; checkInstance() sets it, hide() resets it to null, and the delayed
     * refresh checks it before updating.
     */
    private static Building instance = null;

    // Init
    private ImageView       close;
    private TextView        title;
    private ImageView       preview;
    private TextView        properties;
    private View            actionOption;
    private Button          actionButton;
    private ImageView       actionImage;
    private TextView        actionText;
    private View            relocateOption;
    private Button          relocateButton;
    private ImageView       relocateImage;
    private TextView        relocateText;

    /**
     * Starts true so the action listeners ignore clicks until open() resets it; accepted speed-up,
     * upgrade and demolish actions set it back to true so repeated clicks do nothing.
     */
    private static boolean  buttonClicked = true;

    /** Instantiation only via open()! */
    private Building()
    {
        super( R.layout.building );
    }

    /** Opens the Building menu */
    public static void open( GridObject _object )
    {
        // A null object is ignored, and so is a call while the menu is already visible.
        if ( !isOpen() && _object != null )
        {
            checkInstance();

            // The flag is reset before update() attaches the listeners so their first click is
            // accepted.
            buttonClicked = false;
            instance.object = _object;
            instance.update();
            instance.show();

            // These type checks are separate ifs, so an object matching more than one type calls
            // CiaGuide.show once per match.
            if ( _object instanceof Terminal )
            {
                Terminal terminal = (Terminal)_object;
                String text = GameActivity.instance.getResources().getString( R.string.your_terminal_can_hold_n_people, Terminal.getMaxPassengers() );
                // The upgrade hint is added only while the terminal is below its highest upgrade
                // level; the same rule holds for the other hints below.
                if ( terminal.getCurrentUpgradeLevel() < terminal.getUpgradeMaxLevel() )
                {
                    text += "\n" + GameActivity.instance.getResources().getString( R.string.you_can_upgrade_your_terminal );
                }

                CiaGuide.show( Game.Character.SARAH, R.drawable.passengers, text );
            }
            if ( _object instanceof TrafficTower )
            {
                TrafficTower traffictower = (TrafficTower)_object;
                String text = GameActivity.instance.getResources().getString( R.string.traffic_tower_description );
                if ( traffictower.getCurrentUpgradeLevel() < traffictower.getUpgradeMaxLevel() )
                {
                    text += " " + GameActivity.instance.getResources().getString( R.string.traffic_tower_upgrade );
                }

                CiaGuide.show( Game.Character.SARAH, R.drawable.tourist, text );
            }
            if ( _object instanceof FuelDepot )
            {
                FuelDepot fueldepot = (FuelDepot)_object;
                // The fuel depot text is filled with the STORAGE constant and the depot's current
                // profit.
                String text = GameActivity.instance.getResources().getString( R.string.fuel_depot_description, FuelDepot.STORAGE, fueldepot.getCurrentProfit() );
                if ( fueldepot.getCurrentUpgradeLevel() < fueldepot.getUpgradeMaxLevel() )
                {
                    text += " " + GameActivity.instance.getResources().getString( R.string.fuel_depot_upgrade );
                }

                CiaGuide.show( Game.Character.SARAH, R.drawable.fuel, text );
            }
            if ( _object instanceof FuelPump )
            {
                FuelPump fuelpump = (FuelPump)_object;
                String text = GameActivity.instance.getResources().getString( R.string.fuel_pump_description, fuelpump.getCurrentProfit() );
                if ( fuelpump.getCurrentUpgradeLevel() < fuelpump.getUpgradeMaxLevel() )
                {
                    text += " " + GameActivity.instance.getResources().getString( R.string.fuel_pump_upgrade );
                }

                CiaGuide.show( Game.Character.SARAH, R.drawable.fuel, text );
            }
            if ( _object instanceof FuelSilo )
            {
                FuelSilo fuelsilo = (FuelSilo)_object;
                String text = GameActivity.instance.getResources().getString( R.string.fuel_silo_description, fuelsilo.getStorage() );
                if ( fuelsilo.getCurrentUpgradeLevel() < fuelsilo.getUpgradeMaxLevel() )
                {
                    text += " " + GameActivity.instance.getResources().getString( R.string.fuel_silo_upgrade );
                }
                
                CiaGuide.show( Game.Character.SARAH, R.drawable.fuel, text );
            }
        }
    }

    /** Closes the Building menu */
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
        // The guide is closed first so its hint does not stay on screen after the menu is gone.
        CiaGuide.close();

        super.hide();
        instance = null;
        // With object null, any update() that still runs returns at once.
        object = null;
        previewBitmap = null;
    }

    /** Builds an instance of the menu */
    public static void checkInstance()
    {
        if ( instance == null )
        {
            instance = new Building();
            instance.inflate();
        }
    }

    /** Returns true if the Building menu is open */
    public static boolean isOpen()
    {
        return instance != null && WindowManager.isVisible( Building.class.getName() );
    }

    /** Binds the available elements */
    @Override
    public void getElements()
    {
        View view = getView();
        close = (ImageView)view.findViewById( R.id.close_building );
        title = (TextView)view.findViewById( R.id.building_name );
        preview = (ImageView)view.findViewById( R.id.building_preview );
        properties = (TextView)view.findViewById( R.id.building_properties );
        actionOption = view.findViewById( R.id.option1 );
        actionButton = (Button)view.findViewById( R.id.button1 );
        actionImage = (ImageView)view.findViewById( R.id.button1_image );
        actionText = (TextView)view.findViewById( R.id.button1_text );
        relocateOption = view.findViewById( R.id.option2 );
        relocateButton = (Button)view.findViewById( R.id.button2 );
        relocateImage = (ImageView)view.findViewById( R.id.button2_image );
        relocateText = (TextView)view.findViewById( R.id.button2_text );
    }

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

    /** Returns the object whose information is currently shown */
    public static StaticUnit getObject()
    {
        // Returns null while the menu is hidden, even if an instance still exists.
        return instance != null && WindowManager.isVisible( Building.class.getName() ) ? instance.object : null;
    }

    /** Sets up the elements */
    @SuppressLint ( "StringFormatMatches" )
    public void update()
    {
        // Return if we don't have the relevant data
        if ( object == null || getView() == null )
        {
            // Returning here also skips reload(), which ends the refresh cycle.
            return;
        }

        // The preview is loaded only once per opening even though update() reruns every half
        // second.
        if ( previewBitmap == null )
        {
            previewBitmap = ObjectManager.getPreviewBitmap( object.getKey(), object.getCurrentUpgradeLevel() );
        }
        setDirtyBitmap( preview, previewBitmap );
        title.setText( object.getName() );
        // The speed-up branch below replaces this text with the summary plus the speed-up price.
        properties.setText( object.getSummary() );

        // Relocate button, default on
        relocateOption.setVisibility( View.VISIBLE );
        relocateImage.setImageResource( R.drawable.option_relocate );
        relocateText.setText( GameActivity.instance.getResources().getString( R.string.relocate ) );
        relocateButton.setColor( "black" );
        // update() reruns every half second, and each run attaches new listeners that replace the
        // previous ones.
        relocateButton.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                // Relocate hands the object to its relocate() and closes the menu; this listener
                // does not set buttonClicked.
                if ( !buttonClicked && WindowManager.hasFocus( Building.class.getName() ) )
                {
                    object.relocate();
                    hide();
                }
            }
        } );

        // Just show the Speedup modul
        if ( object.getState() == Game.STATE_CONSTRUCTION || object.getState() == Game.STATE_DEMOLISH || object.getState() == Game.STATE_UPGRADE )
        {
            // While work is in progress only the speed-up action is offered and relocation is
            // hidden.
            actionOption.setVisibility( View.VISIBLE );
            relocateOption.setVisibility( View.GONE );

            // Cost and seconds are captured when update() runs; since it reruns every half second,
            // a click uses the values from the latest refresh.
            final long speedup_gold = object.getSpeedUpCostGold();
            final long speedup_seconds = object.getSpeedUpSeconds();

            properties.setText( object.getSummary() + "\n\n"
                    + GameActivity.instance.getResources().getString( R.string.building_speedup, speedup_gold ) );

            actionImage.setImageResource( R.drawable.option_speed );
            actionText.setText( GameActivity.instance.getResources().getString( R.string.speedup ) );
            actionButton.setColor( "black" );
            actionButton.setOnClickListener( new View.OnClickListener()
            {
                public void onClick( View v )
                {
                    if ( !buttonClicked && WindowManager.hasFocus( Building.class.getName() ) )
                    {
                        // When gold is short, Exchange gets the difference; a cost of 20 gold
                        // while holding 5 asks for 15.
                        if ( speedup_gold > GameState.getAmountGold() )
                        {
                            Exchange.show( Exchange.Currency.GOLD, speedup_gold - GameState.getAmountGold() );
                        }
                        else if ( object.getState() != Game.STATE_READY )
                        {
                            // The flag is set before the gold is deducted so a second click
                            // arriving before close() is ignored.
                            buttonClicked = true;

                            GameState.substractGold( speedup_gold );
                            object.speedUp( speedup_seconds );
                            Game.trackGoldEvent( "Speedup", speedup_gold );
                            Building.close();
                        }
                    }
                }
            } );
        }

        // Upgrade menu, default on
        else if ( object.mayUpgrade() )
        {
            actionOption.setVisibility( View.VISIBLE );
            actionImage.setImageResource( R.drawable.option_upgrade );
            actionText.setText( GameActivity.instance.getResources().getString( R.string.upgrade ) );
            actionButton.setColor( "black" );
            actionButton.setOnClickListener( new View.OnClickListener()
            {
                public void onClick( View v )
                {
                    if ( !buttonClicked && WindowManager.hasFocus( Building.class.getName() ) )
                    {
                        // Upgrade costs are read at click time from the object's current level.
                        long costCash = object.getUpgradeCostCash();
                        long costGold = object.getUpgradeCostGold();
                        long costDiamonds = object.getUpgradeCostDiamonds();

                        // Only the first shortfall in the order cash, gold, diamonds is handled; a
                        // diamond shortfall opens GoToBank with the missing diamonds as its third
                        // argument.
                        if ( costCash > 0 && costCash > GameState.getAmountCash() )
                        {
                            Exchange.show( Exchange.Currency.CASH, costCash - GameState.getAmountCash() );
                        }
                        else if ( costGold > 0 && costGold > GameState.getAmountGold() )
                        {
                            Exchange.show( Exchange.Currency.GOLD, costGold - GameState.getAmountGold() );
                        }
                        else if ( costDiamonds > 0 && costDiamonds > GameState.getAmountDiamonds() )
                        {
                            GoToBank.open( 0, 0, costDiamonds - GameState.getAmountDiamonds() );
                        }
                        else
                        {
                            buttonClicked = true;

                            // startUpgrade() is called before tracking, and each tracking event is
                            // sent only for a currency with a positive cost.
                            object.startUpgrade();
                            if ( costCash > 0 )
                            {
                                Game.trackCashEvent( "Upgrade", costCash );
                            }
                            if ( costGold > 0 )
                            {
                                Game.trackGoldEvent( "Upgrade", costGold );
                            }
                            if ( costDiamonds > 0 )
                            {
                                Game.trackDiamondsEvent( "Upgrade", costDiamonds );
                            }
                            hide();
                        }
                    }
                }
            } );
        }

        // Destroy menu
        else if ( object.mayDemolish() )
        {
            actionOption.setVisibility( View.VISIBLE );
            actionImage.setImageResource( R.drawable.option_demolish );
            actionText.setText( GameActivity.instance.getResources().getString( R.string.destroy ) );
            actionButton.setColor( "black" );
            actionButton.setOnClickListener( new View.OnClickListener()
            {
                public void onClick( View v )
                {
                    if ( !buttonClicked && WindowManager.hasFocus( Building.class.getName() ) )
                    {
                        // Demolishing needs a confirmation dialog; its OK listener checks
                        // mayDemolish() again because the object can change while the dialog is
                        // open.
                        Dialog.setTitle( GameActivity.instance.getResources().getString( R.string.destroy_building_confirm ) );
                        Dialog.setOkListener( new View.OnClickListener()
                        {
                            public void onClick( View v )
                            {
                                if ( WindowManager.hasFocus( Dialog.class.getName() ) )
                                {
                                    if ( !object.mayDemolish() )
                                    {
                                        ErrorMessage.show( GameActivity.instance.getResources().getString( R.string.object_cant_be_destroyed ) );
                                    }
                                    else
                                    {
                                        buttonClicked = true;

                                        object.startDemolish();
                                        // closeAll() closes every open window, this menu included.
                                        WindowManager.closeAll();
                                    }
                                }
                            }
                        } );
                        Dialog.open();
                    }
                }
            } );
        }
        else
        {
            // An object that can neither be sped up, upgraded nor demolished shows only the
            // relocate option.
            actionOption.setVisibility( View.GONE );
        }

        // Reload after half a second to update changing content
        reload();
    }

    /** Schedules an update of the open window to show up to date information */
    private void reload()
    {
        // The Handler posts to the looper of the thread that called update(); after 500 ms the
        // runnable updates only if the menu is still open, and that update schedules the next run.
        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                if ( instance != null && isOpen() )
                {
                    instance.update();
                }
            }
        }, 500 );
    }
}
