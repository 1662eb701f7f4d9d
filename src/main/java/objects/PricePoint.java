package objects;

import common.F;

/**
 * An in-app purchase: the store item name, its prices and the currency amounts it credits.
 */
public class PricePoint {
	/** Ends the name of a price point that is only offered during a sale. */
	public static final String PRICEPOINT_SALE_SUFFIX = "_sale";
	
	public String name;
	public String dollarPrice;
	public String euroPrice;
	public int cashAmount;
	public int goldAmount;
	public int diamondsAmount;
	
	/** "diamonds", "gold" or "cash": the first currency the price point credits. */
	public String currencyName() {
		return diamondsAmount > 0 ? "diamonds" : goldAmount > 0 ? "gold" : "cash";
	}
	
	private int amount() {
		return diamondsAmount > 0 ? diamondsAmount : goldAmount > 0 ? goldAmount : cashAmount;
	}
	
	/** E.g. "1,200 gold". */
	public String toName() {
		return F.numberFormat(amount(), false) + " " + currencyName();
	}
	
	public String toDescription() {
		return toName() + " for your island";
	}
}
