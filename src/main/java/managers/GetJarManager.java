/*
 * Sells diamonds and gold for GetJar gold through the GetJar SDK. init runs once and, on a
 * background task, reads two API properties and creates the shared GetJarContext with a
 * RewardsReceiver; purchase later uses that context. getPricePoints derives the offer list from
 * the cheapest diamonds and gold price points. purchase sends the chosen offer encoded as a
 * product id. When GetJar reports success, RewardsReceiver decodes that id back into a
 * PricePointGetJar and passes it to GameActivity.handleOrder.
 */
package managers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.getjar.sdk.ConsumableProduct;
import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.User;
import com.getjar.sdk.UserAuth;
import com.getjar.sdk.response.PurchaseSucceededResponse;

import common.F;

import engine.GameActivity;

import gui.GetJarPurchaseOptions;

import java.util.ArrayList;
import java.util.Iterator;

import objects.PricePoint;

public class GetJarManager {
	
	/**
	 * hasInitiated stops init from running twice; isEnabled is set true up front and set false
	 * only if creating the context is interrupted.
	 */
	private static boolean hasInitiated = false;
	private static boolean isEnabled = false;
	private static double hundredGoldValueInDollars;
	private static int minimumGoldAmount;
	
	/**
	 * Returns false before init so the caller can fall back; otherwise it opens the purchase
	 * options screen.
	 */
	public static boolean showOfferwall() {
		if (!hasInitiated) {
			return false;
		}
		GetJarPurchaseOptions.open();
		return true;
	}
	
	private static RewardsReceiver REWARDS_RECEIVER;
	private static GetJarContext GETJAR_CONTEXT;
	private static ArrayList<PricePointGetJar> PRICEPOINTS;
	public static void init(String consumerKey, String consumerSecret) {
		if (!hasInitiated) {
			isEnabled = true;
			hasInitiated = true;
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
	    	    @Override
	    	    protected Void doInBackground(Void... params) {
	    	    	hundredGoldValueInDollars = F.toDouble(GameActivity.dcm.getApiProperty("getjar100GoldValue"), 0.9);
	    	    	minimumGoldAmount = F.toInt(GameActivity.dcm.getApiProperty("getjarMinimumGold"), 20);
					try {
						REWARDS_RECEIVER = new RewardsReceiver();
						GETJAR_CONTEXT = com.getjar.sdk.GetJarManager.createContext(
								consumerKey,
								consumerSecret,
								GameActivity.instance,
								REWARDS_RECEIVER);
					} catch (InterruptedException e) {
						e.printStackTrace();
						isEnabled = false;
					}
	    	        return null;
	    	    }
			};
			F.execute(task);
		}
	}
	public static boolean isEnabled() {
		if (!hasInitiated) {
			return false;
		}
		return isEnabled;
	}
	
	public static ArrayList<PricePointGetJar> getPricePoints() {
		// The list is cached after the first non-empty build; if neither cheapest price point
		// exists, the list stays empty and is rebuilt on the next call.
		if (PRICEPOINTS!=null&&PRICEPOINTS.size()>0) {
			return PRICEPOINTS;
		}
		
		PRICEPOINTS = new ArrayList<PricePointGetJar>();
		
		PricePoint diamondsPricepoint = ApiManager.getCheapestDiamondsPricePoint();
		PricePoint goldPricepoint = ApiManager.getCheapestGoldPricePoint();
		
		// Step i costs goldProgression[i] GetJar gold and gives that value scaled by
		// diamondsMultiplier[i]; the loops stop at the shorter array, so each currency gets five
		// steps.
		double[] goldProgression = new double[]{
			1*minimumGoldAmount,
			3*minimumGoldAmount,
			6*minimumGoldAmount,
			14*minimumGoldAmount,
			38*minimumGoldAmount,
		};
		double[] diamondsMultiplier = new double[]{
			1d,
			1.2d,
			1.3d,
			1.4d,
			1.5d,
			1.6d,
		};
		
		if (ApiManager.isOfferwallSale()) {
			PricePointGetJar.SALE_FACTOR = 2;
		}
		
		// Example with minimumGoldAmount 20 and hundredGoldValueInDollars 0.9: gjGoldPerDollar is
		// about 111.1, and 100 diamonds at a price of 1 give dimondValueInGold 0.9, so step 1
		// costs 60 and yields ceil(60*1.2*0.9) = ceil(64.8) = 65 diamonds.
		double gjGoldPerDollar = 100d/hundredGoldValueInDollars;
		
		if (diamondsPricepoint!=null) {
			double diamondsPerDollar = Double.valueOf(diamondsPricepoint.diamondsAmount)/F.toDouble(diamondsPricepoint.dollarPrice, 1);
			double dimondValueInGold = diamondsPerDollar/gjGoldPerDollar;
			for (int i=0; i<Math.min(goldProgression.length, diamondsMultiplier.length); i++) {
				PricePointGetJar pp = new PricePointGetJar();
				pp.diamondsAmount = Double.valueOf(Math.ceil(goldProgression[i]*diamondsMultiplier[i]*dimondValueInGold)).intValue();
				pp.name = F.numberFormat(pp.diamondsAmount, false)+" DIAMONDS";
				pp.getJarGoldPrice = Double.valueOf(Math.ceil(goldProgression[i])).intValue();
				// The sale factor is applied after the name is built, so during a sale the name
				// shows the base amount while the encoded and ordered amount is doubled.
				pp.diamondsAmount = pp.diamondsAmount*PricePointGetJar.SALE_FACTOR;
				PRICEPOINTS.add(pp);
			}
		}
		if (goldPricepoint!=null) {
			double goldPerDollar = Double.valueOf(goldPricepoint.goldAmount)/F.toDouble(goldPricepoint.dollarPrice, 1);
			double goldValueInGold = goldPerDollar/gjGoldPerDollar;
			for (int i=0; i<Math.min(goldProgression.length, diamondsMultiplier.length); i++) {
				PricePointGetJar pp = new PricePointGetJar();
				pp.goldAmount = Double.valueOf(Math.ceil(goldProgression[i]*diamondsMultiplier[i]*goldValueInGold)).intValue();
				pp.name = F.numberFormat(pp.goldAmount, false)+" GOLD";
				pp.getJarGoldPrice = Double.valueOf(Math.ceil(goldProgression[i])).intValue();
				pp.goldAmount = pp.goldAmount*PricePointGetJar.SALE_FACTOR;
				PRICEPOINTS.add(pp);
			}
		}
		return PRICEPOINTS;
	}
	
	private static ConsumableProduct PRODUCT;
	public static void purchase(final PricePointGetJar pricepoint) {
		// The product id is the encoded price point, which RewardsReceiver later reads back from
		// the purchase response to rebuild the order; when isEnabled is false, the call does
		// nothing.
		if (isEnabled) {
			PRODUCT = new ConsumableProduct(
					pricepoint.encrypt(),
					pricepoint.toName(),
					pricepoint.toDescription(),
					pricepoint.getJarGoldPrice);
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					
					// PRODUCT is static and is read only when this task runs, so the page shows
					// whichever product the latest purchase call set.
					UserAuth Auth = new UserAuth(GETJAR_CONTEXT); 
					
					try { 
						// Get the user for the SDK to use 
						User user = Auth.ensureUser("Pick an account for your purchase"); 
						
						// If no user is returned, show an error message to the user. 
						if (user != null) { 
						  // Get the GetJar page, which will present the user with the 
                          // consumable purchase they selected 
							GetJarPage consumablePage = new GetJarPage(GETJAR_CONTEXT); 
						                                                
                          consumablePage.setProduct(PRODUCT); 
						                                                 
                          // Finally we show the page so the user can make the purchase 
                          consumablePage.showPage(); 
						} 
						else { 
							 F.showToast("Please pick a user account to continue."); 
						} 
						
					} 
					catch (Exception e) { 
					  e.printStackTrace(); 
					} 
					return null;
				}
			};
			F.execute(task);
		}
	}
	
	private static class RewardsReceiver extends ResultReceiver {
		
		public RewardsReceiver() {
			// With a null Handler, ResultReceiver calls onReceiveResult directly on the thread
			// that sends the result.
			super(null);
		}
		
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Every key in the bundle is checked, so each PurchaseSucceededResponse present
			// triggers its own handleOrder call; other result types are ignored.
			Iterator<String> iter = resultData.keySet().iterator();
			while(iter.hasNext()) {
			    String key = iter.next();
			    Object o = resultData.get(key);
			    if (o instanceof PurchaseSucceededResponse) {
			    	PurchaseSucceededResponse psr = (PurchaseSucceededResponse)o;
			    	// decrypt returns null when the product id does not split into exactly two
			    	// pieces, and that null is passed on to handleOrder.
			    	GameActivity.instance.handleOrder(PricePointGetJar.decrypt(psr.getProductId()));
			    }
			}
		}
	}
	
	public static class PricePointGetJar extends PricePoint {
		public int getJarGoldPrice;
		/**
		 * Static and shared by all instances; getPricePoints sets it to 2 when ApiManager reports
		 * an offerwall sale.
		 */
		public static int SALE_FACTOR = 1;
		
		public String encrypt() {
			// Encodes a type letter, the amount and the GetJar price, picking diamonds, then gold,
			// then cash by the first positive amount; 65 diamonds for 60 gold gives D65-60.
			return diamondsAmount>0?"D"+diamondsAmount+"-"+getJarGoldPrice:goldAmount>0?"G"+goldAmount+"-"+getJarGoldPrice:"C"+cashAmount+"-"+getJarGoldPrice;
		}
		
		/**
		 * Reverses encrypt: the first piece's letter picks which amount field is filled, and the
		 * others stay 0; a negative amount adds an extra hyphen, so the split yields more than two
		 * pieces and null is returned.
		 */
		public static PricePointGetJar decrypt(String s) {
			String[] pieces = s.split("\\-");
			if (pieces.length!=2) {
				return null;
			}
			PricePointGetJar pp = new PricePointGetJar();
			pp.diamondsAmount = pieces[0].startsWith("D")?F.toInt(pieces[0].substring(1), 0):0;
			pp.goldAmount = pieces[0].startsWith("G")?F.toInt(pieces[0].substring(1), 0):0;
			pp.cashAmount = pieces[0].startsWith("C")?F.toInt(pieces[0].substring(1), 0):0;
			pp.getJarGoldPrice = F.toInt(pieces[1], 0);
			return pp;
		}
	}
	
}
