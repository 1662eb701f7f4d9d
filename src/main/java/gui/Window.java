package gui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import engine.GameActivity;

import gui.component.TwoWayAdapterView;

import java.util.ArrayList;

import managers.ResourceManager;
import managers.WindowManager;

/**
 * Base of every window: one layout, laid over the whole screen on top of the game and the HUD,
 * and known to WindowManager under its class name while it shows.
 */
public abstract class Window
{
	public enum AnimationStart { FROM_LEFT, FROM_RIGHT, FROM_TOP, FROM_BOTTOM, FADE_IN }
	public enum AnimationEnd { TO_LEFT, TO_RIGHT, TO_TOP, TO_BOTTOM, FADE_OUT }

	private static final int ANIMATION_MILLIS = 300;

	private final int layoutResourceId;
	private final AnimationStart animationStart;
	private final AnimationEnd animationEnd;

	private View view;
	private boolean shown = false;
	/**
	 * Image views given a bitmap through setDirtyBitmap; they let go of it when the window hides.
	 */
	private ArrayList<ImageView> dirtyViews = new ArrayList<ImageView>();

	public Window( int layoutResourceId )
	{
		this( layoutResourceId, null, null );
	}

	public Window( int layoutResourceId, AnimationStart animationStart, AnimationEnd animationEnd )
	{
		// Nothing is inflated here: checkInstance() assigns the instance before inflate().
		this.layoutResourceId = layoutResourceId;
		this.animationStart = animationStart;
		this.animationEnd = animationEnd;
	}

	/**
	 * Inflates the layout, gives its texts the game's font, then lets the window find its views
	 * and attach its listeners.
	 */
	public void inflate()
	{
		view = GameActivity.instance.inflate( layoutResourceId );
		setCustomFontToAllTextViews( view );
		getElements();
		addListeners();
	}

	public View getView()
	{
		return view;
	}

	public abstract void getElements();

	public void addListeners()
	{
	}

	public void show()
	{
		show( animationStart );
	}

	public void showImmediatelyWithoutAnimation()
	{
		show( null );
	}

	/**
	 * Registers at once, so isOpen() holds on return; the view is added on the UI thread. A window
	 * that already shows is only raised to the top.
	 */
	private void show( final AnimationStart animation )
	{
		shown = true;
		WindowManager.add( this );

		GameActivity.executeOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					if( view.getParent() == null )
					{
						GameActivity.instance.addContentView( view, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
						if( animation != null ) view.startAnimation( getAnimation( animation ) );
					}
					else
					{
						view.clearAnimation();
						view.bringToFront();
					}
				}
			}
		);
	}

	/**
	 * Unregisters at once (so the window loses focus while it animates out), then removes the view
	 * and frees its resources. A second call does nothing.
	 */
	public void hide()
	{
		if( !shown ) return;
		shown = false;
		WindowManager.remove( this );

		GameActivity.executeOnUiThread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					final Runnable remove = new Runnable()
					{
						@Override
						public void run()
						{
							// Shown again meanwhile: keep it.
							if( shown ) return;
							view.clearAnimation();
							if( view.getParent() != null ) ((ViewGroup)view.getParent()).removeView( view );
							freeResources();
						}
					};

					if( animationEnd != null && view.getParent() != null )
					{
						Animation animation = getAnimation( animationEnd );
						animation.setFillAfter( true );
						view.startAnimation( animation );
						new Handler( Looper.getMainLooper() ).postDelayed( remove, ANIMATION_MILLIS );
					}
					else
					{
						remove.run();
					}
				}
			}
		);
	}

	/**
	 * Lets go of the bitmaps and drawables of the view once it is off the screen.
	 */
	public void freeResources()
	{
		for( ImageView imageView : dirtyViews ) imageView.setImageDrawable( null );
		dirtyViews.clear();
		unbindDrawables( view );
	}

	/**
	 * True while this window is the top window that takes focus.
	 */
	public boolean hasFocus()
	{
		return WindowManager.hasFocus( getClass().getName() );
	}

	/**
	 * Shows the bitmap and remembers the view for freeResources(). Setting the bitmap the view
	 * already shows changes nothing.
	 */
	public void setDirtyBitmap( ImageView imageView, Bitmap bitmap )
	{
		Drawable drawable = imageView.getDrawable();
		if( !(drawable instanceof BitmapDrawable) || ((BitmapDrawable)drawable).getBitmap() != bitmap )
		{
			imageView.setImageBitmap( bitmap );
		}
		if( !dirtyViews.contains( imageView ) ) dirtyViews.add( imageView );
	}

	private static Animation getAnimation( AnimationStart animation )
	{
		switch( animation )
		{
			case FROM_LEFT: return getTranslation( -1, 0, 0, 0 );
			case FROM_RIGHT: return getTranslation( 1, 0, 0, 0 );
			case FROM_TOP: return getTranslation( 0, 0, -1, 0 );
			case FROM_BOTTOM: return getTranslation( 0, 0, 1, 0 );
			default: return getFade( 0, 1 );
		}
	}

	private static Animation getAnimation( AnimationEnd animation )
	{
		switch( animation )
		{
			case TO_LEFT: return getTranslation( 0, -1, 0, 0 );
			case TO_RIGHT: return getTranslation( 0, 1, 0, 0 );
			case TO_TOP: return getTranslation( 0, 0, 0, -1 );
			case TO_BOTTOM: return getTranslation( 0, 0, 0, 1 );
			default: return getFade( 1, 0 );
		}
	}

	private static Animation getTranslation( float fromX, float toX, float fromY, float toY )
	{
		Animation animation = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY );
		animation.setDuration( ANIMATION_MILLIS );
		return animation;
	}

	private static Animation getFade( float from, float to )
	{
		Animation animation = new AlphaAnimation( from, to );
		animation.setDuration( ANIMATION_MILLIS );
		return animation;
	}

	/**
	 * Gives every text view under root the game's font, bold where the text view is bold.
	 */
	public static void setCustomFontToAllTextViews( View root )
	{
		if( root instanceof TextView )
		{
			Typeface typeface = ((TextView)root).getTypeface();
			((TextView)root).setTypeface( typeface != null && typeface.isBold() ? ResourceManager.getBoldFont() : ResourceManager.getFont() );
		}
		else if( root instanceof ViewGroup )
		{
			ViewGroup group = (ViewGroup)root;
			for( int i = 0; i < group.getChildCount(); i++ ) setCustomFontToAllTextViews( group.getChildAt( i ) );
		}
	}

	/**
	 * Releases the drawables under root and empties its groups, so the views can be dropped.
	 * Adapter views keep their rows as they are: they refuse removeAllViews(), and they may bind
	 * a recycled row again.
	 */
	public static void unbindDrawables( View root )
	{
		unbindDrawables( root, true );
	}

	private static void unbindDrawables( View root, boolean removeViews )
	{
		if( root == null ) return;
		if( root.getBackground() != null ) root.getBackground().setCallback( null );
		if( root instanceof ViewGroup )
		{
			ViewGroup group = (ViewGroup)root;
			boolean remove = removeViews && !(root instanceof AdapterView) && !(root instanceof TwoWayAdapterView);
			for( int i = 0; i < group.getChildCount(); i++ ) unbindDrawables( group.getChildAt( i ), remove );
			if( remove ) group.removeAllViews();
		}
	}
}
