package gui;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

/**
 * Credits a paid order. MoneyReceived credits the amount itself while it thanks the player.
 */
public class AddCurrency {

	public static void diamondsPurchased(int amount) {
		MoneyReceived.show(GameActivity.instance.getResources().getString(R.string.thank_you), 0, 0, amount);
	}

	public static void goldPurchased(int amount) {
		MoneyReceived.show(GameActivity.instance.getResources().getString(R.string.thank_you), 0, amount);
	}

	public static void cashPurchased(int amount) {
		MoneyReceived.show(GameActivity.instance.getResources().getString(R.string.thank_you), amount, 0);
	}
}
