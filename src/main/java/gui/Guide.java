/*
 * Base for guide windows that also counts, per guide text, how often it was shown and dismissed in
 * the game state. The counts are stored under keys derived from the text by Tutorial_ID.
 * isAvailable blocks a text once it has been dismissed twice or shown four times. Hiding a guide
 * counts its current text, held in previousText, as dismissed.
 */
package gui;

import common.F;

import engine.GameActivity;

import managers.WindowManager;

public abstract class Guide extends Window
{
	private static int MAXIMUM_SHOW = 4; //Amount of times shown before an item gets blocked
	private static int BLOCK_MINIMUM_DISMISS = 2; //Amount of dismissals before an item gets blocked
	private String previousText;
	
    public static Guide instance;
    
	public Guide()
	{
		super( GameActivity.getLayoutResourceID("guide"), Window.AnimationStart.FADE_IN, Window.AnimationEnd.FADE_OUT );
	}
	
	public static void close()
	{
		if( instance != null ) instance.hide();
	}

	@Override
	public abstract void getElements();

	@Override
	public abstract void addListeners();
	
	@Override
	public void hide()
	{
		// Hiding always counts as a dismissal of the current text before the window is closed.
		dismiss();
		instance = null;
		previousText = null;
	}
	
	public static boolean isOpen()
	{
		return instance!=null && WindowManager.isVisible( Guide.class.getName() );
	}
	
	public void dismiss()
	{
		// A null or blank current text is skipped by the static dismiss, so nothing is counted.
		dismiss( previousText );
		super.hide();
		previousText = null;
	}
	
	public String getPreviousText()
	{
		return previousText;
	}
	
	public void setPreviousText( String text )
	{
		previousText = text;
	}
	
	public static int amountDismissed( String text )
	{
		String id = Tutorial_ID( text );
		return F.toInt( GameActivity.dcm.getGameStateProperty(id+"_totalDismissed"), 0 );
	}
	
	public static boolean isAvailable( String text )
	{
		if( text==null || text.trim().equals("") ) return false;
		String id = Tutorial_ID( text );
		int totalShown = F.toInt( GameActivity.dcm.getGameStateProperty(id+"_totalShown"), 0 );
		int dismissed = F.toInt( GameActivity.dcm.getGameStateProperty(id+"_totalDismissed"), 0 );
		
		// Both limits apply: a text shown 3 times and dismissed once is still available, while one
		// dismissed twice is blocked even after a single showing.
		return dismissed<BLOCK_MINIMUM_DISMISS && totalShown<MAXIMUM_SHOW;
	}
	
	public static void textShown( String text )
	{
		if( text==null || text.trim().equals("") ) return;
		String id = Tutorial_ID( text );
		int totalShown = F.toInt( GameActivity.dcm.getGameStateProperty(id+"_totalShown"), 0 );
		// The show count goes up by one each call; it is stored under the "_totalShown" suffix of
		// the text's key.
		GameActivity.dcm.setGameStateProperty(id+"_totalShown", (totalShown+1) );
	}
	
	public static void dismiss( String text )
	{
		if( text==null || text.trim().equals("") ) return;
		String id = Tutorial_ID( text );
		int dismissed = F.toInt( GameActivity.dcm.getGameStateProperty(id+"_totalDismissed"), 0 );
		GameActivity.dcm.setGameStateProperty(id+"_totalDismissed", (dismissed+1) );
	}
	
	public static String Tutorial_ID( String text )
	{
		// All whitespace and both quote characters are removed and the rest is lowercased, so "Tap
		// the 'Shop' button" and "tap the Shop button" share the key TUTORIAL_taptheshopbutton.
		String id = "TUTORIAL_"+text.replaceAll("[\\s\\n\\r\\f]+", "").replace("'", "").replace("\"", "").toLowerCase();
		return id;
	}
}
