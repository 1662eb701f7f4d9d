/*
 * Shows a window telling the player they lack diamonds, cash or gold, and offers a button that
 * closes all windows and opens the shop. Like the other windows it is a single static instance
 * created on open and dropped on hide. The needed amounts are stored on open and pick which image
 * and message appear.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import gui.component.Button;

import managers.WindowManager;

public class GoToBank extends Window {
	
	/**
	 * Non-null only while the window exists; hide clears it.
	 */
	private static GoToBank instance = null;

	private ImageView image;
	private TextView title;
	private Button ok;
	private View close;
	
	/**
	 * Amounts passed to open; only their sign is used, to choose the image and message.
	 */
	private long cashNeeded;
	private long goldNeeded;
	private long diamondsNeeded;
	
	private GoToBank() {
		// The window slides in from the top and leaves toward the top.
		super(R.layout.go_to_bank, AnimationStart.FROM_TOP, AnimationEnd.TO_TOP);
	}
	
	/**
	 * Open the menu
	 * @param _cashNeeded Cash needed
	 * @param _goldNeeded Gold needed
	 */
	public static void open(long _cashNeeded, long _goldNeeded) {
		
		// Callers without a diamond shortfall pass zero diamonds.
		open(_cashNeeded, _goldNeeded, 0);
	}
	
	/**
	 * Open the menu
	 * @param _cashNeeded Cash needed
	 * @param _goldNeeded Gold needed
	 * @param _diamondsNeeded Diamonds needed
	 */
	public static void open(long _cashNeeded, long _goldNeeded, long _diamondsNeeded) {
		
		// If the window is already open the call is ignored, so the first shortfall shown stays on
		// screen.
		if(!isOpen()) {
			
			checkInstance();
			
			instance.cashNeeded = _cashNeeded;
			instance.goldNeeded = _goldNeeded;
			instance.diamondsNeeded = _diamondsNeeded;
			
			// When all three amounts are zero or less, the image and title keep the values from
			// the layout, but the window is still shown.
			if(instance.cashNeeded > 0 || instance.goldNeeded > 0 || instance.diamondsNeeded > 0) {
				
				// Diamonds take precedence: with 100 cash and 5 diamonds needed, only the diamond
				// message appears.
				if(instance.diamondsNeeded > 0) {
					
					instance.image.setImageResource(R.drawable.diamond);
					instance.title.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_diamonds));
				}
				else {
					
					// Needing both cash and gold shows the bank image with a combined message; a
					// single shortfall shows that currency's image.
					if(instance.cashNeeded > 0 && instance.goldNeeded > 0) {
						
						instance.image.setImageResource(R.drawable.bank);
						instance.title.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_gold_and_cash));
					}
					else if(instance.cashNeeded > 0) {
						
						instance.image.setImageResource(R.drawable.cash);
						instance.title.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_cash));
					}
					else if(instance.goldNeeded > 0) {
						
						instance.image.setImageResource(R.drawable.gold);
						instance.title.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_gold));
					}
				}
			}
			
			instance.show();
		}
	}
	
	/**
	 * Close the window
	 */
	public static void close() {
		
		if(instance != null)
			instance.hide();
	}
	
	@Override
	public void hide() {
		
		super.hide();
		
		// Clearing the reference lets the next open build a new window.
		instance = null;
	}
	
	/**
	 * Set new instance if there isn't one
	 */
	public static void checkInstance() {
		
		if(instance == null) {
			instance = new GoToBank();
			instance.inflate();
		}
	}

	/**
	 * @return true if window is opened
	 */
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(GoToBank.class.getName());
	}
	
	@Override
	public void getElements() {
	
		View view = getView();
		image = (ImageView) view.findViewById(R.id.image);
		title = (TextView) view.findViewById(R.id.title);
		ok = (Button) view.findViewById(R.id.button_bank);
		close = view.findViewById(R.id.close);
	}
	
	@Override
	public void addListeners() {
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				if(hasFocus()) {
					
					// All windows close before the shop opens, so this window is gone when the
					// shop appears.
					WindowManager.closeAll();
					ShopMenu.showType(ShopMenu.Type.SHOP);
					
					GameActivity.trackClickEvent("Go to market button");
				}
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The close button hides only this window and only when it has focus.
				if(hasFocus()) {
					hide();
				}
			}
		});
	}
}
