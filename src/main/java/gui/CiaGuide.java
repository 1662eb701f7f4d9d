package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import game.Game;

/**
 * Speech cloud of one of the characters, with an optional icon. It neither blocks the game nor
 * takes focus from the window below it; a tap on a focusable cloud dismisses it.
 */
public class CiaGuide extends Guide
{
	private ImageView character;
	private TextView cloud;
	
	private CiaGuide()
	{
		super();
	}
	
	public static void show( Game.Character character, String text )
	{
		show( character, null, text, true, false );
	}
	
	public static void show( Game.Character character, String text, boolean isFocusable )
	{
		show( character, null, text, isFocusable, false );
	}
	
	public static void show( Game.Character character, int iconResourceId, String text )
	{
		show( character, iconResourceId, text, true, false );
	}
	
	/**
	 * Shows the text even when the player has seen or dismissed it often enough.
	 */
	public static void showForced( Game.Character character, String text )
	{
		show( character, null, text, true, true );
	}
	
	public static void show( final Game.Character character, final Integer iconResourceId, final String text, final boolean isFocusable, boolean forced )
	{
		// The text on screen is left as it is, so callers may repeat it (Hangar does every 500 ms).
		if( instance != null && text != null && text.equals( instance.getPreviousText() ) ) return;
		if( !forced && !isAvailable( text ) ) return;
		
		GameActivity.executeOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					if( instance == null )
					{
						instance = new CiaGuide();
						instance.inflate();
					}
					CiaGuide guide = (CiaGuide)instance;
					
					if( character == Game.Character.SARAH ) guide.character.setImageResource( R.drawable.character_sarah_medium );
					if( character == Game.Character.TOM ) guide.character.setImageResource( R.drawable.character_tom_medium );
					if( character == Game.Character.ALEX ) guide.character.setImageResource( R.drawable.character_alex_medium );
					guide.cloud.setText( text );
					guide.cloud.setCompoundDrawablesWithIntrinsicBounds( iconResourceId != null ? iconResourceId : 0, 0, 0, 0 );
					// A cloud that is not focusable lets taps through to the game.
					guide.cloud.setClickable( isFocusable );
					
					textShown( text );
					guide.setPreviousText( text );
					guide.show();
				}
			}
		);
	}
	
	@Override
	public void getElements()
	{
		View view = getView();
		
		character = (ImageView)view.findViewById( R.id.character );
		cloud = (TextView)view.findViewById( R.id.speech_cloud );
	}
	
	@Override
	public void addListeners()
	{
		cloud.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					hide();
				}
			}
		);
	}
}
