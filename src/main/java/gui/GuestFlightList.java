/*
 * Shows the guest flight window as a single shared instance. open builds it on demand, fills its
 * grid through GridViewGuestFlights, shows a Facebook option only when that service is enabled,
 * and then shows a guide. hide closes the guide, drops the grid's cache and forgets the instance,
 * so the next open inflates a fresh window.
 */
package gui;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import game.Game;

import gui.component.Button;

import managers.FacebookManager;
import managers.WindowManager;

public class GuestFlightList extends Window
{
	private static GuestFlightList instance;

	private GridView grid;
	private Button plane_to_friend;
	private View facebook_option;
	private ImageView close;

	private GuestFlightList()
	{
		super( R.layout.guestflight_list );
	}

	public static void open()
	{
		// Opening an already visible window does nothing, so the grid is not attached twice.
		if( isOpen() ) return;

		checkInstance();
		
		GridViewGuestFlights.attach( Game.instance, instance.grid );
		
		instance.facebook_option.setVisibility( FacebookManager.isEnabled() ? View.VISIBLE : View.GONE );
		
		instance.show();
		
		CiaGuide.show( Game.Character.SARAH, R.drawable.tourist, GameActivity.instance.getResources().getString(R.string.guide_guestflight_list) );
	}

	public static void close()
	{
		if( instance != null ) instance.hide();
	}

	@Override
	public void hide()
	{
		CiaGuide.close();
		
		// The grid cache is dropped before the window hides; the next open attaches the grid
		// again.
		GridViewGuestFlights.dropCache();
		
		super.hide();
		// Clearing the instance makes isOpen false and forces checkInstance to build a new window
		// next time.
		instance = null;
	}

	public static void checkInstance()
	{
		if (instance == null)
		{
			instance = new GuestFlightList();
			instance.inflate();
		}
	}

	public static boolean isOpen()
	{
		// Both checks are needed: an instance whose window the manager no longer shows counts as
		// closed.
		return instance != null && WindowManager.isVisible( GuestFlightList.class.getName() );
	}

	@Override
	public void getElements()
	{
		View view = getView();

		close = (ImageView) view.findViewById( R.id.close_guestflightlist );
		grid = (GridView) view.findViewById( R.id.grid );
		plane_to_friend = (Button) view.findViewById( R.id.send_plane_to_facebook_friend );
		facebook_option = view.findViewById( R.id.facebook_option );
	}

	@Override
	public void addListeners()
	{
		close.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				Game.hud.showActionIcons();
				Game.hud.hideConfirmIcons();
				GuestFlightList.this.hide();
				ErrorMessage.close();
			}
		} );

		plane_to_friend.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				Game.hud.showActionIcons();
				Game.hud.hideConfirmIcons();
				GuestFlightList.this.hide();
				ErrorMessage.close();
				
				// This window is already hidden at this point; the player goes to the friend
				// picker only when logged in, otherwise to the login popup.
				if( FacebookManager.isLoggedIn() )
				{
					PlaneToFriend.open();
				}
				else
				{
					FacebookLoginPopup.open();
				}
			}
		} );
	}
}
