/*
 * Runs a purchase dialog for unlocking one expansion block with diamonds, gold or cash. open()
 * stores the block, creates and inflates the single window if needed, shows only the payment
 * options with a positive cost, toggles the sale banner and shows the window. Each buy button
 * compares that currency's cost with the player's balance. If the player is short, it opens
 * GoToBank or Exchange for the missing amount. Otherwise it unlocks the block and deducts the cost
 * only after the unlock succeeds. hide() clears the instance, so the next open builds a new
 * window.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.ExpansionBlock;
import game.GameState;

import gui.component.Button;

import managers.ApiManager;
import managers.WindowManager;

public class BuyLand extends Window {

	/**
	 * The one live window, or null while closed, because hide() resets it.
	 */
	private static BuyLand instance = null;
	/**
	 * The block chosen by the latest open; the click listeners read it when pressed. hide() does
	 * not clear it.
	 */
	private static ExpansionBlock block;

	private View sale;
	private View option_diamonds;
	private View option_gold;
	private View option_cash;
	private Button button_diamonds;
	private Button button_gold;
	private TextView button_diamonds_text;
	private TextView button_gold_text;
	private TextView button_cash_text;
	private Button button_cash;
	private Button cancel;

	private BuyLand() {
		super(R.layout.buy_land);
	}

	/**
	 * Does nothing while the window is already visible, so a second call cannot replace the block
	 * being bought.
	 */
	public static void open(ExpansionBlock _block) {
		if (!isOpen()) {
			block = _block;

			checkInstance();

			// Option rows are only refreshed for a block that is still locked.
			if (!block.isUnlocked()) {
				int diamonds, gold, cash;

				diamonds = block.getCostDiamonds();
				gold = block.getCostGold();
				cash = block.getCostCash();

				// A cost of zero or less hides that option. For example, costs of 0 diamonds, 500
				// gold and 0 cash leave only the gold row visible.
				if (diamonds > 0) {
					instance.option_diamonds.setVisibility(View.VISIBLE);
					instance.button_diamonds_text.setText(GameActivity.instance.getResources().getString(R.string.buy_with_diamonds, String.valueOf(diamonds)));
				} else {
					instance.option_diamonds.setVisibility(View.GONE);
				}

				if (gold > 0) {
					instance.option_gold.setVisibility(View.VISIBLE);
					instance.button_gold_text.setText(GameActivity.instance.getResources().getString(R.string.buy_with_gold, String.valueOf(gold)));
				} else {
					instance.option_gold.setVisibility(View.GONE);
				}

				if (cash > 0) {
					instance.option_cash.setVisibility(View.VISIBLE);
					// Cash goes through F.numberFormat, while diamonds and gold are inserted with
					// String.valueOf.
					instance.button_cash_text.setText(GameActivity.instance.getResources().getString(R.string.buy_with_cash, F.numberFormat(cash, false)));
				} else {
					instance.option_cash.setVisibility(View.GONE);
				}

			}

			instance.sale.setVisibility(ApiManager.isExpansionSale() ? View.VISIBLE : View.GONE);
			instance.show();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	/**
	 * Nulling the instance makes checkInstance create and inflate a fresh window on the next open.
	 */
	public void hide() {
		super.hide();
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new BuyLand();
			instance.inflate();
		}
	}

	/**
	 * Both conditions must hold: an instance exists and WindowManager reports this class's window
	 * as visible.
	 */
	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(BuyLand.class.getName()));
	}

	/**
	 * Binds view fields from the inflated layout. They stay null until this runs, and the
	 * listeners and open() depend on them.
	 */
	public void getElements() {
		View view = getView();

		sale = view.findViewById(R.id.sale);

		option_diamonds = view.findViewById(R.id.option_diamonds);
		option_gold = view.findViewById(R.id.option_gold);
		option_cash = view.findViewById(R.id.option_cash);

		button_diamonds = (Button) view.findViewById(R.id.button_diamonds);
		button_gold = (Button) view.findViewById(R.id.button_gold);
		button_cash = (Button) view.findViewById(R.id.button_cash);
		cancel = (Button) view.findViewById(R.id.button_cancel);

		button_diamonds_text = (TextView) view.findViewById(R.id.button_diamonds_text);
		button_gold_text = (TextView) view.findViewById(R.id.button_gold_text);
		button_cash_text = (TextView) view.findViewById(R.id.button_cash_text);
	}

	public void addListeners() {

		button_diamonds.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks are ignored unless this window has focus.
				if (hasFocus()) {
					int diamonds = block.getCostDiamonds();

					// Example: a cost of 10 with 4 owned opens the bank asking for 6; nothing is
					// unlocked or charged.
					if (diamonds > GameState.getAmountDiamonds()) {
						GoToBank.open(0, 0, diamonds - GameState.getAmountDiamonds());
					} else if (block.unlock()) {
						GameState.substractDiamonds(diamonds);
						hide();
						GameActivity.trackDiamondsEvent("Expansion", diamonds);
					} else {
						ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.oops_something_went_wrong));
					}
				}
			}
		});

		button_gold.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					int gold = block.getCostGold();

					// A gold or cash shortfall opens Exchange for the difference instead of the
					// bank.
					if (gold > GameState.getAmountGold()) {
						Exchange.show(Exchange.Currency.GOLD, gold - GameState.getAmountGold());
					} else if (block.unlock()) {
						GameState.substractGold(gold);
						hide();
						GameActivity.trackGoldEvent("Expansion", gold);
					} else {
						ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.oops_something_went_wrong));
					}
				}
			}
		});

		button_cash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					int cash = block.getCostCash();

					if (cash > GameState.getAmountCash()) {
						Exchange.show(Exchange.Currency.CASH, cash - GameState.getAmountCash());
					} else if (block.unlock()) {
						GameState.substractCash(cash);
						hide();
						GameActivity.trackCashEvent("Expansion", cash);
					} else {
						ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.oops_something_went_wrong));
					}
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
	}

}
