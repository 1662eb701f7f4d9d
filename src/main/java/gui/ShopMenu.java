/*
 * Shows the shop as a single, lazily created window whose static activeType chooses between the
 * main icon board and one category grid. The open, setType and showType methods all funnel through
 * setType. On the UI thread, setType refreshes the medal counts, swaps the two option rows for the
 * back frame and grid, sets the title and attaches the treasure or object adapter to the grid.
 * Icon and back clicks change the type and then refresh the guide talk cloud for it. The hide
 * method resets everything to MAIN and drops the static instance, so the next open builds a fresh
 * window.
 */
package gui;

import android.view.View;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;
import gui.component.TextStrokeView;
import gui.component.TwoWayGridView;

import managers.WindowManager;

public class ShopMenu extends Window 
{

	// static instance
	private static ShopMenu instance; 
	
	// active type of icons
	private static Type activeType = Type.MAIN;

	// gui elements
	private View shopIcon;
	private View airportIcon;
	private View airplanesIcon;
	private View housesIcon;
	private View accomodationsIcon;
	private View attractionsIcon;
	private View decorationsIcon;
	private View landmarkIcon;
	
	/**
	 * The two rows holding the eight category icons; they are visible only while the type is MAIN.
	 */
	private View optionsRow1;
	private View optionsRow2;
	private View close;

	/**
	 * Frame around the back button, shown together with the grid on every type except MAIN and
	 * hidden whenever the option rows are shown.
	 */
	private View backFrame;
	private Button backButton;
	private TwoWayGridView grid;
	private TextStrokeView title;
	private TextStrokeView bronze_medals;
	private TextStrokeView silver_medals;
	private TextStrokeView gold_medals;
	
	// layout file selection, superclass takes care of inflating it.
	private ShopMenu()
	{
		super(R.layout.shopmenu);
	}
	
	/**
	 * Does nothing if the window is already open; otherwise the stored activeType is applied
	 * before show, so the window appears on MAIN unless setType or showType changed the type while
	 * it was closed.
	 */
	public static void open() 
	{
		if (!isOpen()) 
		{
			checkInstance();
			setType(activeType);
			instance.show();
			
			// The guide is shown after show, and the treasure visit is recorded only when the
			// window really became visible with the SHOP type active.
			showCiaGuide();
			
			if ((isOpen()) && (activeType == Type.SHOP))
				treasuresAreVisible();
		}
	}

	/**
	 * Does nothing when no instance exists; otherwise it delegates to hide, which also clears the
	 * instance.
	 */
	public static void close() 
	{
		if (instance != null)
			instance.hide();
	}

	/**
	 * Tears down in a fixed order: type back to MAIN, grid adapter detached so its items are
	 * released, guide closed, window hidden, then both grid data caches dropped and the static
	 * state cleared.
	 */
	@Override
	public void hide()
	{
		// reset type
		setType(Type.MAIN);
		
		// destroy grid objects
		if (grid != null)
			grid.setAdapter(null);
		
		// close guide
		CiaGuide.close();
		
		super.hide();
		
		// reset grid view object data caches
		GridViewObjects.dropCache();
		GridViewTreasures.dropCache();
		
		// set values back to default
		activeType = Type.MAIN;
		// Clearing the reference makes the next checkInstance create and inflate a new window
		// instead of reusing this one.
		instance = null;
	}

	/**
	 * Creates and inflates the single window on first use; later calls leave the existing instance
	 * untouched.
	 */
	public static void checkInstance() 
	{
		if (instance == null) 
		{
			instance = new ShopMenu();
			instance.inflate();
		}
	}

	public static boolean isOpen() 
	{
		// Both checks are needed, because an instance can exist without the window manager
		// reporting it visible, for example between checkInstance and show in open.
		return (instance != null) && (WindowManager.isVisible(ShopMenu.class.getName()));
	}

	/**
	 * Looks up every view in the inflated layout; option1 to option8 map to the shop, airport,
	 * airplanes, houses, accomodations, attractions, decorations and landmark icons in that order,
	 * and setType(activeType) then runs so the graphics match the stored type.
	 */
	@Override
	public void getElements() 
	{
		View view = getView();

		// icons
		shopIcon = view.findViewById(R.id.option1);
		airportIcon = view.findViewById(R.id.option2);
		airplanesIcon = view.findViewById(R.id.option3);
		housesIcon = view.findViewById(R.id.option4);
		accomodationsIcon = view.findViewById(R.id.option5);
		attractionsIcon = view.findViewById(R.id.option6);
		decorationsIcon = view.findViewById(R.id.option7);
		landmarkIcon = view.findViewById(R.id.option8);
		
		optionsRow1 = view.findViewById(R.id.options_row1);
		optionsRow2 = view.findViewById(R.id.options_row2);
		close = view.findViewById(R.id.close_shopmenu);
		
		// frame around the back button
		backFrame = view.findViewById(R.id.button);
		
		// back button
		backButton = (Button) view.findViewById(R.id.button_back);

		// grid
		grid = (TwoWayGridView) view.findViewById(R.id.grid);
		
		// headers
		title = (TextStrokeView) view.findViewById(R.id.title);
		
		// medals
		bronze_medals = (TextStrokeView) view.findViewById(R.id.medal_bronze_amount);
		silver_medals = (TextStrokeView) view.findViewById(R.id.medal_silver_amount);
		gold_medals = (TextStrokeView) view.findViewById(R.id.medal_gold_amount);
		
		// set correct graphics
		setType(activeType);
	}

	/**
	 * Every handler acts only when hasFocus returns true, and each category handler also ignores a
	 * click on the type that is already shown.
	 */
	@Override
	public void addListeners() 
	{
		// close button
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (hasFocus()) 
				{
					// Restores the HUD action icons and hides its confirm icons before the window
					// closes.
					Game.hud.showActionIcons();
					Game.hud.hideConfirmIcons();
					
					hide();
				}
			}
		});
		
		// back button
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The back button only leaves a category; on MAIN a click does nothing.
				if (hasFocus() && (activeType != Type.MAIN)) 
				{
					setType(Type.MAIN);
					showCiaGuide();
				}
			}
		});

		// shop icon
		shopIcon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (hasFocus() && (activeType != Type.SHOP)) 
				{
					setType(Type.SHOP);
					showCiaGuide();
					
					// Only the SHOP icon reports a click event for tracking.
					GameActivity.trackClickEvent("Treasures icon in shop menu");
				}
			}
		});
		
		// airport icon
		airportIcon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (hasFocus() && (activeType != Type.AIRPORT)) 
				{
					setType(Type.AIRPORT);
					showCiaGuide();
				}
			}
		});		

		// airplanes icon
		airplanesIcon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (hasFocus() && (activeType != Type.AIRPLANE)) 
				{
					setType(Type.AIRPLANE);
					showCiaGuide();
				}
			}
		});		

		// houses icon
		housesIcon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (hasFocus() && (activeType != Type.HOUSES)) 
				{
					setType(Type.HOUSES);
					showCiaGuide();
				}
			}
		});		

		// accomodations icon
		accomodationsIcon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (hasFocus() && (activeType != Type.ACCOMODATIONS)) 
				{
					setType(Type.ACCOMODATIONS);
					showCiaGuide();
				}
			}
		});		
		
		// attractions icon
		attractionsIcon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (hasFocus() && (activeType != Type.ATTRACTIONS)) 
				{
					setType(Type.ATTRACTIONS);
					showCiaGuide();
				}
			}
		});		

		// decorations icon
		decorationsIcon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (hasFocus() && (activeType != Type.DECORATIONS)) 
				{
					setType(Type.DECORATIONS);
					showCiaGuide();
				}
			}
		});
		
		// landmarks icon
		landmarkIcon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (hasFocus() && (activeType != Type.LANDMARK)) 
				{
					setType(Type.LANDMARK);
					showCiaGuide();
				}
			}
		});
	}

	public static Type getActiveType() 
	{
		return activeType;
	}
	
	/**
	 * Changes the tab without opening the window.
	 */
	public static void setType(final Type type)
	{
		setType(type, false);
	}
	
	/**
	 * Does no work only when the requested type is already active and the window is open, so a
	 * closed window is always rebuilt. Because activeType is written inside the UI-thread
	 * runnable, the guard compares against the value from before any still-queued change.
	 */
	public static void setType(final Type type, final boolean open) 
	{
		if ((!type.equals(activeType)) || (!isOpen())) 
		{
			Game.executeOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// Makes sure the views exist, since this can run while the window is closed.
					checkInstance();
					
					// destroy data cache
					GridViewObjects.dropCache();
					
					// Medal counts are refreshed on every type change, not only when the window
					// opens.
					instance.bronze_medals.setText(String.valueOf(GameState.getAmountBronzeMedals()));
					instance.silver_medals.setText(String.valueOf(GameState.getAmountSilverMedals()));
					instance.gold_medals.setText(String.valueOf(GameState.getAmountGoldMedals()));

					activeType = type;
					
					// MAIN shows the icon rows with the shop title and hides the grid; any other
					// type swaps in the back frame and the grid.
					if (activeType == Type.MAIN) 
					{
						instance.optionsRow1.setVisibility(View.VISIBLE);
						instance.optionsRow2.setVisibility(View.VISIBLE);
						instance.backFrame.setVisibility(View.GONE);
						instance.grid.setVisibility(View.GONE);
						instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_title));
					}
					else
					{
						instance.optionsRow1.setVisibility(View.GONE);
						instance.optionsRow2.setVisibility(View.GONE);
						instance.backFrame.setVisibility(View.VISIBLE);
						instance.grid.setVisibility(View.VISIBLE);
						
						if (activeType == Type.SHOP) 
						{
							instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_title));
							
							// SHOP uses the treasure adapter; every other category passes its type
							// to the object adapter.
							GridViewTreasures.attach(Game.instance, instance.grid);
							
							// Records the treasure visit here as well when the tab is switched
							// while the window is already open.
							if (isOpen())
								treasuresAreVisible();
						}
						else
						{
							if (activeType == Type.ACCOMODATIONS) 
								instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_accomodations));
							else if (activeType == Type.AIRPLANE) 
								instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_airplanes));
							else if (activeType == Type.AIRPORT) 
								instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_airport));
							else if (activeType == Type.ATTRACTIONS) 
								instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_attractions));
							else if (activeType == Type.DECORATIONS) 
								instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_decorations));
							else if (activeType == Type.HOUSES) 
								instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_houses));
							else if (activeType == Type.LANDMARK) 
								instance.title.setText(GameActivity.instance.getResources().getString(R.string.shop_landmarks));
							
							GridViewObjects.attach(Game.instance, instance.grid, activeType);
						}
					}
					
					// With the open flag, as set by showType, the window is opened only after its
					// contents are prepared; open returns early if the window is already visible.
					if (open)
						ShopMenu.open();
				}
			});
		}
	}

	/**
	 * Switches to the given type and opens the window, so showType(Type.HOUSES) called while the
	 * window is closed lands directly on the houses grid.
	 */
	public static void showType(final Type type)
	{
		setType(type, true);
	}
	
	/**
	 * Closes any talk cloud first, then shows at most one for the current type; MAIN matches no
	 * branch and leaves the guide closed.
	 */
	private static void showCiaGuide()
	{
		// close any previous talkclouds
		CiaGuide.close();
		
		// show talkclouds
		if (activeType == Type.SHOP) 
			CiaGuide.show(Game.Character.SARAH, R.drawable.market, GameActivity.instance.getResources().getString(R.string.guide_shop_currencies));
		
		if (activeType == Type.AIRPORT) 
			CiaGuide.show(Game.Character.TOM, GameActivity.instance.getResources().getString(R.string.guide_shop_airport));
		
		if (activeType == Type.AIRPLANE) 
			CiaGuide.show(Game.Character.TOM, GameActivity.instance.getResources().getString(R.string.guide_shop_airplanes));
		
		if (activeType == Type.HOUSES) 
			CiaGuide.show(Game.Character.ALEX, R.drawable.passengers, GameActivity.instance.getResources().getString(R.string.guide_shop_houses));
		
		if (activeType == Type.ACCOMODATIONS) 
			CiaGuide.show(Game.Character.ALEX, R.drawable.cash, GameActivity.instance.getResources().getString(R.string.guide_shop_accomodations));
		
		if (activeType == Type.ATTRACTIONS) 
			CiaGuide.show(Game.Character.SARAH, R.drawable.tourist, GameActivity.instance.getResources().getString(R.string.guide_shop_attractions));
		
		if (activeType == Type.DECORATIONS) 
			CiaGuide.show(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.guide_shop_decorations));
		
		if (activeType == Type.LANDMARK) 
			CiaGuide.show(Game.Character.SARAH, R.drawable.medal_gold, GameActivity.instance.getResources().getString(R.string.guide_shop_landmarks));
	}
	
	/**
	 * Copies the current value of the game state property sessions into
	 * lastSessionTreasuresAreShown.
	 */
	private static void treasuresAreVisible() 
	{
		int sessions = F.toInt(GameActivity.dcm.getGameStateProperty("sessions", ""), 0);
		
		GameActivity.dcm.setGameStateProperty("lastSessionTreasuresAreShown", sessions);
	}

	// possible tab screens to be opened
	public static enum Type 
	{
		MAIN, SHOP, AIRPORT, AIRPLANE, HOUSES, ACCOMODATIONS, ATTRACTIONS, DECORATIONS, LANDMARK
	}
}
