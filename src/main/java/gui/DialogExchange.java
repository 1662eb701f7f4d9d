/*
 * Shows a window that confirms a trade of one currency amount for another, and applies the trade
 * when OK is pressed. open() picks the images for the paying and receiving currencies, formats
 * both amounts, and installs an OK listener that captures these arguments, so each opening carries
 * its own trade. On OK the input amount is subtracted in GameState, the output amount is added, a
 * message is shown through ErrorMessage and the trade is logged. Then this window and the shop
 * menu close. Cancel only hides the window and leaves GameState untouched.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.RewardDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.WindowManager;

public class DialogExchange extends Window
{
	private static DialogExchange instance;
	
	private TextView inputValue;
	private TextView outputValue;
	private ImageView inputImage;
	private ImageView outputImage;
    private Button ok;
    private Button cancel;
	
	private DialogExchange()
	{
		super( R.layout.dialog_exchange );
	}
	
	public static void open( Exchange.Currency input, long inputValue, Exchange.Currency output, long outputValue )
	{
		// An exchange opened while another one is still visible is ignored.
		if( !isOpen() )
		{
			checkInstance();
			
			// Only diamonds, gold and cash get an image as input, and only gold, cash, fuel,
			// passengers, tourist points and cargo get one as output. Any other currency leaves
			// that image unchanged.
			if( input == Exchange.Currency.DIAMONDS )
			{
				instance.inputImage.setImageResource( R.drawable.diamond );
			}
			
			if( input == Exchange.Currency.GOLD )
			{
				instance.inputImage.setImageResource( R.drawable.gold );
			}
			
			if( input == Exchange.Currency.CASH )
			{
				instance.inputImage.setImageResource( R.drawable.cash );
			}
			
			if( output == Exchange.Currency.GOLD )
			{
				instance.outputImage.setImageResource( R.drawable.gold );
			}
			
			if( output == Exchange.Currency.CASH )
			{
				instance.outputImage.setImageResource( R.drawable.cash );
			}
			
			if( output == Exchange.Currency.FUEL )
			{
				instance.outputImage.setImageResource( R.drawable.fuel );
			}
			
			if( output == Exchange.Currency.PASSENGERS )
			{
				instance.outputImage.setImageResource( R.drawable.passengers );
			}
			
			if( output == Exchange.Currency.TOURISTPOINTS )
			{
				instance.outputImage.setImageResource( R.drawable.tourist );
			}
			
			if( output == Exchange.Currency.CARGO )
			{
				instance.outputImage.setImageResource( R.drawable.cargo );
			}

			instance.inputValue.setText( F.numberFormat( inputValue, false ) );
			instance.outputValue.setText( F.numberFormat( outputValue, false ) );
			
			// The listener is set on every open rather than in addListeners(), because it needs
			// this call's currencies and amounts.
			instance.ok.setOnClickListener
			(
				new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						// The null check covers a click that arrives after hide() has cleared the
						// instance.
						if( instance != null && instance.hasFocus() )
						{
							// Payment is taken before the credit is given. The amounts are used
							// exactly as passed, with no balance check here, so the caller must
							// make sure the player can pay.
							if( input == Exchange.Currency.DIAMONDS )
							{
								GameState.substractDiamonds( inputValue );
							}
							
							if( input == Exchange.Currency.GOLD )
							{
								GameState.substractGold( inputValue );
							}
							
							if( input == Exchange.Currency.CASH )
							{
								GameState.substractCash( inputValue );
							}
							
							if( output == Exchange.Currency.GOLD )
							{
								GameState.addGold( outputValue, true );
								
				        		ErrorMessage.show( GameActivity.instance.getResources().getString( R.string.gold_added, F.numberFormat( outputValue, false ) ) );
				        		
				        		// The logged amount is inputValue, the price paid, not the amount
				        		// received.
				        		Game.trackGoldEvent( "Exchange to gold", inputValue );
							}
							
							// For example, paying 10 diamonds for 500 cash subtracts 10 diamonds,
							// adds 500 cash, shows the cash message and logs 10.
							if( output == Exchange.Currency.CASH )
							{
								GameState.addCash( outputValue, true );
								
				        		ErrorMessage.show( GameActivity.instance.getResources().getString( R.string.cash_added, F.numberFormat( outputValue, false ) ) );
				        		
				        		Game.trackGoldEvent( "Exchange to cash", inputValue );
							}
							
							if( output == Exchange.Currency.FUEL )
							{
								GameState.addFuel( outputValue, true );
								
				        		ErrorMessage.show( GameActivity.instance.getResources().getString( R.string.fuel_added, F.numberFormat( outputValue, false ) ) );
				        		
								// Fuel, passengers, tourist points and cargo also raise a reward
								// counter by one per exchange; gold and cash do not.
								RewardDefinition.plusOne( "EXCHANGE_FUEL" );
				        		
				        		Game.trackGoldEvent( "Exchange to fuel", inputValue );
							}
							
							if( output == Exchange.Currency.PASSENGERS )
							{
								GameState.addPassengers( outputValue, true );
								
				        		ErrorMessage.show( GameActivity.instance.getResources().getString( R.string.passengers_added, F.numberFormat( outputValue, false ) ) );
				        		
								RewardDefinition.plusOne( "EXCHANGE_PASSENGERS" );
				        		
				        		Game.trackGoldEvent( "Exchange to passengers", inputValue );
							}
							
							if( output == Exchange.Currency.TOURISTPOINTS )
							{
								GameState.addTouristPoints( outputValue, true );
								
				        		ErrorMessage.show( GameActivity.instance.getResources().getString( R.string.tourist_points_added, F.numberFormat( outputValue, false ) ) );
				        		
								RewardDefinition.plusOne( "EXCHANGE_TOURISTPOINTS" );
				        		
				        		Game.trackGoldEvent( "Exchange to touristpoints", inputValue );
							}
							
							if( output == Exchange.Currency.CARGO )
							{
								GameState.addCargo( outputValue, true );
								
				        		ErrorMessage.show( GameActivity.instance.getResources().getString( R.string.cargo_added, F.numberFormat( outputValue, false ) ) );

								RewardDefinition.plusOne( "EXCHANGE_CARGO" );
				        		
								Game.trackGoldEvent( "Exchange to cargo", inputValue );
							}
							
							// Hiding nulls the instance, so the next open() inflates a fresh
							// window and installs a new OK listener.
							instance.hide();
							
							ShopMenu.close();
						}
					}
				}
			);
			
			instance.show();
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
			instance = new DialogExchange();
			instance.inflate();
		}
	}
	
	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible( DialogExchange.class.getName() );
	}

	@Override
	public void getElements()
	{
		final View view = getView();
		
		this.inputImage = (ImageView)view.findViewById( R.id.currency1_image );
		this.outputImage = (ImageView)view.findViewById( R.id.currency2_image );
		this.inputValue = (TextView)view.findViewById( R.id.currency1_value );
		this.outputValue = (TextView)view.findViewById( R.id.currency2_value );
		this.ok = (Button)view.findViewById( R.id.dialog_ok );
		this.cancel = (Button)view.findViewById( R.id.dialog_cancel );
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
					// Cancel only hides the window, and only while it has focus.
					if( hasFocus() )
					{
						hide();
					}
				}
			}
		);
	}
	
}
