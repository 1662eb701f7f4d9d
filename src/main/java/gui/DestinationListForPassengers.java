/*
 * Shows one window that lists passenger destinations for an airplane, along with the player's
 * bronze, silver and gold medal totals. open() stores the plane in a static field and builds the
 * window through checkInstance(). update() then attaches the destination list using that plane,
 * and the window is shown and scrolled. The static instance and plane last only while the window
 * is up: hide() clears both, so the next open() starts a fresh window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldarix.ciabasis.R;

import game.Game;
import game.GameState;

import gui.component.TextStrokeView;

import java.util.ArrayList;

import managers.WindowManager;

import objects.DestinationForPassengers;

/**
 * Window listing the passenger destinations for a plane, together with the player's medal counts.
 */
public class DestinationListForPassengers extends Window
{
	private static DestinationListForPassengers instance;
	
	private static vehicles.Airplane plane;

	private ImageView close;
	private TextStrokeView bronze_medals;
	private TextStrokeView silver_medals;
	private TextStrokeView gold_medals;
	private ListView list;
	
	private DestinationListForPassengers()
	{
		super(R.layout.destination_list_for_passengers);
	}
	
	public static void open( vehicles.Airplane _plane )
	{
		if( !isOpen() )
		{
			// Must be set before update(), which attaches the list with this plane.
			plane = _plane;
			
			checkInstance();
			// The cache is dropped here and again in hide(), so an opening never attaches with
			// data left from an earlier plane.
			GridViewDestinationsForPassengers.dropCache();
			instance.update();
			
			final ArrayList<String> destinations = DestinationForPassengers.getListOfNames();
			
			instance.showImmediatelyWithoutAnimation();
			
			// Scroll to the first destination this plane is big enough for
			final DestinationForPassengers scrollTo = plane.getFirstDestinationForPlanesWithThisSizeOrBigger();
			if( scrollTo != null )
			{
				// Names are compared with the key ignoring case. The loop does not stop at a
				// match, so if several names match, the last one sets the selection. If no
				// destination fits, the list keeps its default position.
				for( int p = 0; p < destinations.size(); p++ )
				{
					if( destinations.get( p ).equalsIgnoreCase( scrollTo.getKey() ) )
					{
						instance.list.setSelection( p );
					}
				}
			}
		}
	}
	
	public static void close()
	{
		if( instance != null )
		{
			instance.hide();
		}
	}
	
	@Override
	public void hide()
	{
		Guide.close();
		
		super.hide();
		
		GridViewDestinationsForPassengers.dropCache();

		instance = null;
		
		plane = null;
	}
	
	public static void checkInstance()
	{
		if( instance == null )
		{
			instance = new DestinationListForPassengers();
			instance.inflate();
		}
	}
	
	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible( DestinationListForPassengers.class.getName() );
	}
	
	@Override
	public void getElements()
	{
		final View view = getView();
		
		this.close          = (ImageView)view.findViewById( R.id.close_destinationlist );
		this.list           = (ListView)view.findViewById( R.id.grid );
		this.bronze_medals  = (TextStrokeView)view.findViewById( R.id.medal_bronze_amount );
		this.silver_medals  = (TextStrokeView)view.findViewById( R.id.medal_silver_amount );
		this.gold_medals    = (TextStrokeView)view.findViewById( R.id.medal_gold_amount );
		
	}

	@Override
	public void addListeners()
	{
		this.close.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// Besides hiding the window, the close button restores the HUD action icons,
					// hides the confirm icons and dismisses any open error message.
					Game.hud.showActionIcons();
					Game.hud.hideConfirmIcons();
					
					hide();
					ErrorMessage.close();
				}
			}
		);
	}

	public void update()
	{
		GridViewDestinationsForPassengers.attach( Game.instance, this.list, DestinationListForPassengers.plane );
		this.bronze_medals.setText( String.valueOf( GameState.getAmountBronzeMedals() ) );
		this.silver_medals.setText( String.valueOf( GameState.getAmountSilverMedals() ) );
		this.gold_medals.setText( String.valueOf( GameState.getAmountGoldMedals() ) );
	}

}
