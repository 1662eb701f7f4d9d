/*
 * Keeps one two-button dialog window: callers set its title and OK action, and its cancel button
 * just hides it. setTitle() and setOkListener() call checkInstance() themselves, so they can run
 * before open(). open() then shows that same instance on the UI thread instead of building a new
 * one. hide() nulls the instance, so the title and OK listener must be set again for each showing.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import engine.GameActivity;

import managers.WindowManager;

/**
 * Basic dialog window with 2 buttons, OK and cancel. OK does nothing specific this happens in the onclick method linked to the ok button.
 * Cancel will hide the window.
 */
public class Dialog extends Window
{
	private static Dialog instance;
	
	private TextView title;
	private TextView ok;
	private TextView cancel;
	
	private Dialog()
	{
		super( GameActivity.getLayoutResourceID( "dialog" ), AnimationStart.FROM_RIGHT, AnimationEnd.TO_LEFT );
	}
	
	public static void open()
	{
		if( !isOpen() )
		{
			GameActivity.executeOnUiThread
			(
				new Runnable()
				{
					@Override
					public void run()
					{
						// If setTitle() or setOkListener() has not already built the window, it is
						// created here inside the posted runnable, on the UI thread.
						checkInstance();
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
			instance = new Dialog();
			instance.inflate();
		}
	}
	
	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible( Dialog.class.getName() );
	}

	@Override
	public void getElements()
	{
		final View view = getView();
		
		this.title = (TextView)GameActivity.instance.findViewByName( view, "dialog_title" );
		this.cancel = (TextView)GameActivity.instance.findViewByName( view, "dialog_cancel" );
		this.ok = (TextView)GameActivity.instance.findViewByName( view, "dialog_ok" );
	}
	
	@Override
	public void addListeners()
	{
		this.cancel.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// Clicks are ignored unless hasFocus() reports this window as focused.
					if( hasFocus() )
					{
						hide();
					}
				}
			}
		);
	}
	
	public static void setOkListener( View.OnClickListener okListener )
	{
		checkInstance();
		
		instance.ok.setOnClickListener( okListener );
	}

	public static void setTitle( String text )
	{
		checkInstance();
		
		instance.title.setText( text );
	}

}
