/*
 * Shows one notification window with a message text and a close icon. show() posts work to the UI
 * thread, where checkInstance() builds the window, the text is set and the window is shown. While
 * one message is visible, any further message is dropped rather than queued. hide() clears the
 * instance, so the next show() inflates a fresh window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import engine.GameActivity;

import managers.WindowManager;

/**
 * Generic style notification / error message.
 */
public class ErrorMessage extends Window
{
	private static ErrorMessage instance;
	private TextView errormessage;
	private ImageView close;
	
	private ErrorMessage()
	{
		super( GameActivity.getLayoutResourceID( "errormessage" ) );
	}
	
	public static void show( final String message )
	{
		// This first check runs on the calling thread and skips posting any work when a message is
		// already visible.
		if( !isOpen() )
		{
			GameActivity.executeOnUiThread
			(
				new Runnable()
				{
					@Override
					public void run()
					{
						// A message posted while an earlier one was still on its way is dropped too.
						if( isOpen() ) return;
						checkInstance();
						instance.errormessage.setText( message );
						instance.show();
					}
				}
			);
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
		super.hide();

		instance = null;
	}
	
	public static void checkInstance()
	{
		if( instance == null )
		{
			instance = new ErrorMessage();
			instance.inflate();
		}
	}
	
	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible( ErrorMessage.class.getName() );
	}
	
	@Override
	public void getElements()
	{
		View view = getView();

		this.errormessage = (TextView)GameActivity.instance.findViewByName( view, "errormessage" );
		this.close = (ImageView)GameActivity.instance.findViewByName( view, "close_error" );
	}
	
	@Override
	public void addListeners()
	{
        close.setOnClickListener
        (
        	new View.OnClickListener()
        	{
				@Override
				public void onClick( View v )
				{
					// The close icon acts only while hasFocus() holds for this window.
					if( hasFocus() )
					{
						hide();						
					}
				}
        	}
    	);
	}
}
