/*
 * Builds the shop's list of currency and resource exchange offers and shows each as a pre-rendered
 * bitmap in a two-way grid. attach collects the offers from the current sale flags, price points
 * and player balances, then sets an adapter and a click listener that runs the offer's action.
 * Each TreasureExchange renders its tile from a layout once and caches the bitmap in memory and on
 * disk under a key built from its fields. dropCache recycles the cached bitmaps and clears the
 * static view and list, so attach must run again before the grid is used.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.TextStrokeView;
import gui.component.TwoWayAdapterView;
import gui.component.TwoWayGridView;

import java.util.ArrayList;
import java.util.HashMap;

import managers.AdManager;
import managers.ApiManager;
import managers.ExchangeManager;
import managers.FloatingExchangeManager;
import managers.ResourceManager;

import objects.CargoFacility;
import objects.FuelDepot;
import objects.PricePoint;
import objects.Terminal;

public class GridViewTreasures 
{
	/**
	 * Grid set by attach and released by dropCache; static, so only one treasures grid is bound at
	 * a time.
	 */
	private static TwoWayGridView view;
	/**
	 * Offers in display order; an entry's index is its grid position, which the click listener
	 * uses to find it.
	 */
	private static ArrayList<TreasureExchange> treasures;
	/**
	 * In-memory bitmap cache shared by every TreasureExchange, keyed by the string built in
	 * getBitmap.
	 */
	private static HashMap<String, Bitmap> CACHE = new HashMap<String, Bitmap>();

	/**
	 * Releases everything attach set up. Afterwards treasures is null, so attach has to run again
	 * before any item click is handled.
	 */
	public static void dropCache()
	{
		if( CACHE!=null )
		{
			for(String key : CACHE.keySet() )
			{
				// Cached bitmaps are recycled before the map is cleared; getBitmap treats a
				// recycled bitmap as a cache miss and renders it again.
				if( CACHE.get(key)!=null ) CACHE.get(key).recycle();
			}
			CACHE.clear();
		}
		
		if( view!=null )
		{
			view.setOnItemClickListener(null);
			// The adapter is cleared only on this one API level; on other versions only the click
			// listener is removed before the drawables are unbound.
			if( Build.VERSION.SDK_INT==Build.VERSION_CODES.HONEYCOMB ) view.setAdapter(null);
			Window.unbindDrawables(view);
		}
		view = null;
		
		if( treasures!=null ) treasures.clear();
		treasures = null;
	}

	
	/**
	 * A null grid returns at once and leaves the previous state untouched. The list is rebuilt
	 * from scratch on each call in a fixed order: offerwall, diamond packs, diamonds to gold,
	 * diamonds to cash, gold to fuel, then cash to passengers, tourist points and cargo.
	 */
	public static void attach( Context context, TwoWayGridView _view )
	{
		if( _view==null ) return;

		view = _view;
		// Price point names already added, so a repeated name yields a single tile.
		ArrayList<String> processedPricePoints = new ArrayList<String>();
		final boolean offerwallSale = ApiManager.isOfferwallSale();
		// A private sale is shown with the same sale marking as a diamonds sale.
		final boolean diamondsSale = ApiManager.isDiamondsSale() || ApiManager.isPrivateSale();
		final boolean goldSale = ApiManager.isGoldSale();
		final boolean cashSale = ApiManager.isCashSale();
		
		treasures = new ArrayList<GridViewTreasures.TreasureExchange>();
		// The offerwall tile uses the first diamond pack image, a "free" label as its cost and an
		// output of 0, so its value text is left blank.
		if( AdManager.isOfferwallEnabled() ) treasures.add( new TreasureExchange( TreasureExchange.Type.OFFERWALL, ResourceManager.getBitmapUnscaled("images/diamonds_pack1.png"), offerwallSale , GameActivity.instance.getResources().getString(R.string.free), 0, new Runnable() { public void run() { ShopMenu.close(); AdManager.showOfferwall(); }} ) );
		
		if( !Game.isBeta() )
		{
			// Pack images for paid offers start at 2 because the offerwall tile uses pack 1; with
			// three distinct price points the images are packs 2, 3 and 4.
			int pack = 2;
			ArrayList<PricePoint> pricepoints = ApiManager.getPricePointsDiamonds();
			for(final PricePoint pp : pricepoints)
			{
				// A skipped duplicate does not advance pack, so the images stay consecutive.
				if( processedPricePoints.contains( pp.name ) ) continue;
				processedPricePoints.add( pp.name );
				treasures.add( new TreasureExchange( TreasureExchange.Type.MONEY_TO_DIAMONDS, ResourceManager.getBitmapUnscaled("images/diamonds_pack"+pack+".png"), diamondsSale, ApiManager.useEuroAsCurrency() ? "€ "+pp.euroPrice : "$ "+pp.dollarPrice, pp.diamondsAmount, new Runnable() { public void run() { Game.instance.purchase( pp ); }} ) );
				pack++;
			}
		}
		
		final long diamondsTotal = GameState.getAmountDiamonds();
		if( diamondsTotal>0 )
		{
			// This is long integer division, so the result is truncated. For 7 diamonds,
			// diamondsQuarter is 1 and diamondsHalf is 3.
			long diamondsQuarter = (long) Math.ceil(diamondsTotal / 4); //4 : 1
			long diamondsHalf = (long) Math.ceil(diamondsTotal / 2); //2 : 1
			
			ArrayList<Long> amounts = new ArrayList<Long>();
			ArrayList<ExchangeManager.Variant> variants = new ArrayList<ExchangeManager.Variant>();
			
			// A fraction is offered only when it is at least 1 and below the total. With 2
			// diamonds the quarter is 0 and the half is 1, giving two options (variants B and C);
			// with 1 diamond only the total remains.
			if( diamondsQuarter>0 && diamondsQuarter<diamondsTotal )
			{
				amounts.add( diamondsQuarter );
				variants.add( ExchangeManager.Variant.A );
			}
			
			if( diamondsHalf>0 && diamondsHalf<diamondsTotal )
			{
				amounts.add( diamondsHalf );
				variants.add( ExchangeManager.Variant.B );
			}
			
			// The full balance is always offered, with variant C.
			amounts.add( diamondsTotal );
			variants.add( ExchangeManager.Variant.C );
			
			for(int p=0; p<amounts.size(); p++)
			{
				final long diamonds = amounts.get(p);
				// The cast applies to the exchange value before the sale doubling, so a value of
				// 37.9 becomes 37 and then 74 during a gold sale.
				final int gold = (int) ExchangeManager.exchangeValue( ExchangeManager.Input.DIAMONDS, diamonds, ExchangeManager.Output.GOLD, variants.get(p) ) * (goldSale ? 2 : 1);
				// The image index follows the option's position, not its variant: with 2 diamonds
				// the half option (variant B) gets gold_pack1.
				treasures.add( new TreasureExchange( TreasureExchange.Type.DIAMONDS_TO_GOLD, ResourceManager.getBitmapUnscaled("images/gold_pack"+(p+1)+".png"), goldSale, String.valueOf(diamonds), gold, new Runnable() { public void run() { DialogExchange.open( Exchange.Currency.DIAMONDS, diamonds, Exchange.Currency.GOLD, gold ); }} ) );
			}
			
			for(int p=0; p<amounts.size(); p++)
			{
				final long diamonds = amounts.get(p);
				final int cash = (int) ExchangeManager.exchangeValue( ExchangeManager.Input.DIAMONDS, diamonds, ExchangeManager.Output.CASH, variants.get(p) ) * (cashSale ? 2 : 1);
				treasures.add( new TreasureExchange( TreasureExchange.Type.DIAMONDS_TO_CASH, ResourceManager.getBitmapUnscaled("images/cash_pack"+(p+1)+".png"), cashSale, String.valueOf(diamonds), cash, new Runnable() { public void run() { DialogExchange.open( Exchange.Currency.DIAMONDS, diamonds, Exchange.Currency.CASH, cash ); }} ) );
			}
		}

		if( GameState.getAmountGold()>0 )
		{
			// The fuel tank size is raised to at least 200, so the offers are at least 100, 200
			// and 400 fuel.
			double max = Math.max( FuelDepot.getMaxFuel(), 200 );
			double[] amounts = new double[]{ max / 2, max, max * 2 };
			ExchangeManager.Variant[] vars = new ExchangeManager.Variant[]{ ExchangeManager.Variant.A, ExchangeManager.Variant.B, ExchangeManager.Variant.B };
			// Multipliers on the gold cost per option; the largest option costs 0.82 of its
			// exchange value.
			double[] staffel = new double[]{ 1, 1, 0.82 };
			
			for(int p=0; p<amounts.length; p++)
			{
				final int fuel = (int) Math.ceil( amounts[p] );
				final int gold = (int) (staffel[p] * ExchangeManager.exchangeValue( ExchangeManager.Input.GOLD, ExchangeManager.Output.FUEL, fuel, vars[p] ));
				
				// The balance is checked when the tile is clicked, not when it is built. If the
				// cost is 300 gold and the player has 120, the exchange screen is opened asking
				// for the missing 180.
				treasures.add( new TreasureExchange( TreasureExchange.Type.GOLD_TO_FUEL, false, F.numberFormat(gold,false), fuel, new Runnable() { public void run() { if( gold>GameState.getAmountGold() ) Exchange.show( Exchange.Currency.GOLD, (gold-GameState.getAmountGold()) ); else DialogExchange.open( Exchange.Currency.GOLD, gold, Exchange.Currency.FUEL, fuel ); }} ) );
			}
		}
		
		final long cashTotal = GameState.getAmountCash();
		if( cashTotal>0 )
		{
			// max / 2 is integer division before it is stored as a double: a capacity of 5 gives
			// options of 2, 5 and 10 passengers.
			int max = Terminal.getMaxPassengers();
			double[] amounts = new double[]{ max / 2, max, max * 2 };
			// Cash cost multipliers: full price for half the capacity, 0.68 for the full capacity
			// and 0.55 for double.
			double[] staffel = new double[]{ 1, 0.68, 0.55 };
			
			for(int p=0; p<amounts.length; p++)
			{
				final int passengers = (int) Math.ceil( amounts[p] );
				final int cash = (int) (staffel[p] * ExchangeManager.exchangeValue( ExchangeManager.Input.CASH, ExchangeManager.Output.PASSENGERS, passengers ));
				
				treasures.add( new TreasureExchange( TreasureExchange.Type.CASH_TO_PASSENGERS, false, F.numberFormat(cash,false), passengers, new Runnable() { public void run() { if( cash>GameState.getAmountCash() ) Exchange.show( Exchange.Currency.CASH, (cash-GameState.getAmountCash()) ); else DialogExchange.open( Exchange.Currency.CASH, cash, Exchange.Currency.PASSENGERS, passengers ); }} ) );
			}
		}
		
		if( cashTotal>0 )
		{
			int max = Terminal.getMaxPassengers();
			double[] amounts = new double[]{ max / 2, max, max * 2 };
			double[] staffel = new double[]{ 1, 0.68, 0.55 };
			
			for(int p=0; p<amounts.length; p++)
			{
				final int touristPoints = (int) Math.ceil( amounts[p] );
				final int cash = (int) (staffel[p] * ExchangeManager.exchangeValue( ExchangeManager.Input.CASH, ExchangeManager.Output.TOURISTPOINTS, touristPoints ));
				
				treasures.add( new TreasureExchange( TreasureExchange.Type.CASH_TO_TOURISTPOINTS, false, F.numberFormat(cash,false), touristPoints, new Runnable() { public void run() { if( cash>GameState.getAmountCash() ) Exchange.show( Exchange.Currency.CASH, (cash-GameState.getAmountCash()) ); else DialogExchange.open( Exchange.Currency.CASH, cash, Exchange.Currency.TOURISTPOINTS, touristPoints ); }} ) );
			}
		}
		
		if( cashTotal>0 )
		{
			int max = CargoFacility.getMaxCargoStorage();
			// No cargo tiles are added when the cargo storage capacity is zero or less.
			if( max>0 )
			{
				double[] amounts = new double[]{ max / 2, max, max * 2 };
				double[] staffel = new double[]{ 1, 0.68, 0.55 };
				
				for(int p=0; p<amounts.length; p++)
				{
					final int cargo = (int) Math.ceil( amounts[p] );
					final int cash = (int) (staffel[p] * ExchangeManager.exchangeValue( ExchangeManager.Input.CASH, ExchangeManager.Output.CARGO, cargo ));
					
					treasures.add( new TreasureExchange( TreasureExchange.Type.CASH_TO_CARGO, false, F.numberFormat(cash,false), cargo, new Runnable() { public void run() { if( cash>GameState.getAmountCash() ) Exchange.show( Exchange.Currency.CASH, (cash-GameState.getAmountCash()) ); else DialogExchange.open( Exchange.Currency.CASH, cash, Exchange.Currency.CARGO, cargo ); }} ) );
				}
			}
		}
		
		// The adapter holds the same list object as the static field, so the positions it reports
		// match the click listener's lookup.
		TreasuresAdapter adapter = new TreasuresAdapter( context, treasures );
		view.setAdapter( adapter );
		view.setOnItemClickListener( new TwoWayAdapterView.OnItemClickListener()
		{
			public void onItemClick(TwoWayAdapterView parent, View view, int position, long id)
			{
				// The grid position indexes directly into treasures, and the offer's own runnable
				// handles the purchase or dialog.
				treasures.get(position).buy();
			}
		});
	}

    /**
     * Adapter that shows each offer as a single ImageView holding its rendered tile.
     */
    public static class TreasuresAdapter extends BaseAdapter
    {
    	private ArrayList<TreasureExchange> treasures;
    	private Context context;
    	
    	@Override
    	public void unregisterDataSetObserver(DataSetObserver observer)
    	{
    	    // Null observers are ignored instead of being passed to the base class.
    	    if( observer!=null) super.unregisterDataSetObserver(observer);
    	}
    	
        public TreasuresAdapter(Context c, ArrayList<TreasureExchange> _treasures ) 
        {
            context = c;
            treasures = _treasures;
        }

        public int getCount() 
        {
            return treasures.size();
        }

        public Object getItem(int position) 
        {
            // Returns the position itself rather than the offer; the click handler looks offers up
            // by position instead.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        // shows the rendered bitmap of each item, reusing convertView when possible
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView view;
            if (convertView == null)
            {
                view = new ImageView(context);
            }
            else
            {
                view = (ImageView) convertView;
            }

            Bitmap bitmap = treasures.get(position).getBitmap();
            view.setImageBitmap(bitmap);

            return view;
        }
    }

	/**
	 * One offer: its type picks the layout and icons, the amounts and sale flag fill the tile's
	 * text, and runnable is what a click does.
	 */
	static class TreasureExchange
	{
		public enum Type{ OFFERWALL, MONEY_TO_DIAMONDS, DIAMONDS_TO_GOLD, DIAMONDS_TO_CASH, GOLD_TO_FUEL, CASH_TO_PASSENGERS, CASH_TO_TOURISTPOINTS, CASH_TO_CARGO }
		private boolean isSale;
		private Type type;
		private String inputAmount;
		private int outputAmount;
		private Runnable runnable;
		private Bitmap bitmap;
		
		public TreasureExchange( Type type, boolean isSale, String inputAmount, int outputAmount, Runnable runnable )
		{
			// With no bitmap, getBitmap shows the drawable picked by the offer's type as the main
			// image.
			this(type,null,isSale,inputAmount,outputAmount,runnable);
		}
		
		public TreasureExchange( Type type, Bitmap bitmap, boolean isSale, String inputAmount, int outputAmount, Runnable runnable )
		{
			this.type = type;
			this.bitmap = bitmap;
			this.isSale = isSale;
			this.inputAmount = inputAmount;
			this.outputAmount = outputAmount;
			this.runnable = runnable;
		}
		
		public void buy()
		{
			runnable.run();
		}
		
		public Bitmap getBitmap()
		{
			String name = "";
			// Gold-to-fuel and cash offers keep this smaller layout; offerwall, diamond pack and
			// diamond exchange offers switch to the large one.
			int xml = R.layout.currency_option;
			int inputImageResId = 0;
			int outputImageResId = 0;
			
			if( type==Type.OFFERWALL )
			{
				name = "OFFERWALL";
				xml = R.layout.currency_option_large;
			}
			else
			if( type==Type.MONEY_TO_DIAMONDS )
			{
				name = "MONEY_TO_DIAMONDS";
				xml = R.layout.currency_option_large;
			}
			else
			if( type==Type.DIAMONDS_TO_GOLD )
			{
				name = FloatingExchangeManager.DIAMONDS_TO_GOLD;
				inputImageResId = R.drawable.diamond_small;
				outputImageResId = R.drawable.gold;
				xml = R.layout.currency_option_large;
			}
			else
			if( type==Type.DIAMONDS_TO_CASH )
			{
				name = FloatingExchangeManager.DIAMONDS_TO_CASH;
				inputImageResId = R.drawable.diamond_small;
				outputImageResId = R.drawable.cash;
				xml = R.layout.currency_option_large;
			}
			else
			if( type==Type.GOLD_TO_FUEL )
			{
				name = FloatingExchangeManager.GOLD_TO_FUEL;
				inputImageResId = R.drawable.gold_small;
				outputImageResId = R.drawable.fuel;
			}
			else
			if( type==Type.CASH_TO_PASSENGERS )
			{
				name = FloatingExchangeManager.CASH_TO_PASSENGERS;
				inputImageResId = R.drawable.cash_small;
				outputImageResId = R.drawable.passengers;
			}
			else
			if( type==Type.CASH_TO_TOURISTPOINTS )
			{
				name = FloatingExchangeManager.CASH_TO_TOURISTPOINTS;
				inputImageResId = R.drawable.cash_small;
				outputImageResId = R.drawable.tourist;
			}
			else
			if( type==Type.CASH_TO_CARGO )
			{
				name = FloatingExchangeManager.CASH_TO_CARGO;
				inputImageResId = R.drawable.cash_small;
				outputImageResId = R.drawable.cargo;
			}
			
			Bitmap result;
			// Every field that changes the tile is part of the key, for example
			// "MONEY_TO_DIAMONDS-0-$ 5-100"; a different price, amount or sale flag gives a new
			// key.
			String cacheKey = String.format("%s-%d-%s-%d", name, isSale?1:0, inputAmount, outputAmount);
			
			result = CACHE.get( cacheKey );
			// Lookup runs from the memory cache to the disk cache, and only renders the layout
			// when both miss.
			if( result==null || result.isRecycled() )
			{
				result = ResourceManager.getBitmapFromDiskCache(cacheKey);
				if( result==null || result.isRecycled() )
				{
					View view = Game.instance.inflate( xml );
					ImageView image = (ImageView) view.findViewById( R.id.image );
					TextStrokeView value = (TextStrokeView) view.findViewById( R.id.currency_value );
					TextStrokeView old = (TextStrokeView) view.findViewById( R.id.currency_old_value );
					TextStrokeView cost = (TextStrokeView) view.findViewById( R.id.cost_value );
					ImageView costImage = (ImageView) view.findViewById( R.id.cost_image );
					ImageView sale = (ImageView) view.findViewById( R.id.sale );

					if( isSale )
					{
						sale.setVisibility( View.VISIBLE );
						// The struck-through old value is half the output using integer division,
						// so 250 shows 125. With no output it is cleared so it does not keep stale
						// text.
						if( outputAmount>0 )
						{
							old.setText( F.numberFormat( outputAmount/2,false ) );
							old.setStrikeThrough(true);
						}
						else
						{
							old.setText( "" );
							old.setStrikeThrough(false);
						}
					}
					else
					{
						sale.setVisibility( View.GONE );
						old.setText( "" );
						old.setStrikeThrough(false);
					}
					
					// An output of 0, as for the offerwall and diamond packs, leaves the value
					// text empty.
					if( outputAmount>0 ) value.setText( F.numberFormat( outputAmount,false ) ); else value.setText( "" );
					
					cost.setText( inputAmount );
					// Offerwall and diamond pack offers keep an input icon id of 0, so their cost
					// icon is hidden and only the cost text shows.
					if( inputImageResId<=0 )
					{
						costImage.setVisibility( View.GONE );
					}
					else
					{
						costImage.setVisibility( View.VISIBLE );
						costImage.setImageResource( inputImageResId );
					}
					
					if( this.bitmap!=null ) image.setImageBitmap( this.bitmap ); else image.setImageResource( outputImageResId );

					view.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
					// The view is measured with no size limit so the bitmap matches the layout's
					// natural size; layout must follow before draw so the children get their
					// positions.
					view.measure( View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED ) );
					result = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());
					view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight() );
					view.draw( new Canvas(result) );
					
					// A fresh render is written to disk; both a disk hit and a fresh render are
					// then kept in the memory cache.
					ResourceManager.addToBitmapDiskCache(cacheKey, result);
				}
				CACHE.put( cacheKey, result );
			}
			return result;
		}
	}
}
