/*
 * Window that credits rewards of cash, gold, diamonds and XP and shows up to three of them; it
 * slides in from the right and out to the left. The show overloads fill missing amounts with zero.
 * When any amount is positive, they schedule the work on the UI thread: reuse or build the single
 * instance, set the title, credit each positive amount to the game and fill the currency slots.
 * Its layout and views are looked up by resource name.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import managers.WindowManager;

public class MoneyReceived extends Window {

	/**
	 * Created by checkInstance and cleared by hide; a show while the window is still up reuses and
	 * refreshes it.
	 */
	private static MoneyReceived instance;

	private TextView title;
	private TextView button;
	private ImageView currency1Image;
	private ImageView currency2Image;
	private ImageView currency3Image;
	private TextView currency1Value;
	private TextView currency2Value;
	private TextView currency3Value;

	private MoneyReceived() {
		super(GameActivity.getLayoutResourceID("money_received"),
				AnimationStart.FROM_RIGHT, AnimationEnd.TO_LEFT);
	}

	public static void close() {
		if (instance != null)
			instance.hide();
	}

	@Override
	public void hide() {
		super.hide();
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new MoneyReceived();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(MoneyReceived.class
				.getName()));
	}

	@Override
	public void getElements() {
		View view = getView();
		currency1Image = (ImageView) GameActivity.instance.findViewByName(view,
				"currency_image1");
		currency2Image = (ImageView) GameActivity.instance.findViewByName(view,
				"currency_image2");
		currency3Image = (ImageView) GameActivity.instance.findViewByName(view,
				"currency_image3");
		currency1Value = (TextView) GameActivity.instance.findViewByName(view,
				"currency_value1");
		currency2Value = (TextView) GameActivity.instance.findViewByName(view,
				"currency_value2");
		currency3Value = (TextView) GameActivity.instance.findViewByName(view,
				"currency_value3");
		title = (TextView) GameActivity.instance.findViewByName(view, "title");
		button = (TextView) GameActivity.instance.findViewByName(view, "button");
	}

	@Override
	public void addListeners() {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus())
					hide();
			}
		});
	}

	/**
	 * Shorthand with no diamonds and no XP.
	 */
	public static void show(final String titleText, long cash, long gold) {
		show(titleText, cash, gold, 0, 0);
	}

	public static void show(final String titleText, long cash, long gold,
			long diamonds) {
		show(titleText, cash, gold, diamonds, 0);
	}

	public static void show(final String titleText, final long cash,
			final long gold, final long diamonds, final long xp) {
		// Nothing happens when every amount is zero or negative, so no empty window appears and
		// nothing is credited.
		if (cash > 0 || gold > 0 || diamonds > 0 || xp > 0) {
			GameActivity.executeOnUiThread(new Runnable() {

				@Override
				public void run() {
					checkInstance();
					instance.title.setText(titleText);
					// A null or blank title hides the title view.
					if (titleText == null || titleText.trim().equals(""))
						instance.title.setVisibility(View.GONE);
					else
						instance.title.setVisibility(View.VISIBLE);

					// Each row is {amount, drawable id}, and -1 marks an unused row. Positive
					// amounts fill rows in the order cash, gold, diamonds, XP. For cash 0, gold 50
					// and XP 10, row 0 is gold, row 1 is XP and row 2 stays empty.
					long[][] values = { { -1, -1 }, { -1, -1 }, { -1, -1 },
							{ -1, -1 } };
					int x = 0;
					if (cash > 0) {
						values[x][0] = cash;
						values[x][1] = GameActivity
								.getDrawableResourceID("cash_small");
						x++;
						// Crediting happens inside the UI-thread task, so the amounts reach the
						// game only when that task runs.
						GameActivity.game.addCash(cash, false);
					}
					if (gold > 0) {
						values[x][0] = gold;
						values[x][1] = GameActivity
								.getDrawableResourceID("gold_small");
						x++;
						GameActivity.game.addGold(gold, false);
					}
					if (diamonds > 0) {
						values[x][0] = diamonds;
						values[x][1] = GameActivity
								.getDrawableResourceID("diamond_small");
						x++;
						GameActivity.game.addDiamonds(diamonds);
					}
					if (xp > 0) {
						values[x][0] = xp;
						values[x][1] = GameActivity
								.getDrawableResourceID("xp_small");
						x++;
						GameActivity.game.addXP(xp);
					}

					// Only rows 0 to 2 are drawn. Row 3 is filled only when all four amounts are
					// positive, and its XP is credited without a slot on screen.
					if (values[0][0] >= 0) {
						instance.currency1Value.setText(F.numberFormat(
								values[0][0], false));
						instance.currency1Image
								.setImageResource((int) values[0][1]);
						instance.currency1Value.setVisibility(View.VISIBLE);
						instance.currency1Image.setVisibility(View.VISIBLE);
					} else {
						instance.currency1Image.setVisibility(View.GONE);
						instance.currency1Value.setVisibility(View.GONE);
					}

					if (values[1][0] >= 0) {
						instance.currency2Value.setText(F.numberFormat(
								values[1][0], false));
						instance.currency2Image
								.setImageResource((int) values[1][1]);
						instance.currency2Value.setVisibility(View.VISIBLE);
						instance.currency2Image.setVisibility(View.VISIBLE);
					} else {
						instance.currency2Image.setVisibility(View.GONE);
						instance.currency2Value.setVisibility(View.GONE);
					}

					if (values[2][0] >= 0) {
						instance.currency3Value.setText(F.numberFormat(
								values[2][0], false));
						instance.currency3Image
								.setImageResource((int) values[2][1]);
						instance.currency3Value.setVisibility(View.VISIBLE);
						instance.currency3Image.setVisibility(View.VISIBLE);
					} else {
						instance.currency3Image.setVisibility(View.GONE);
						instance.currency3Value.setVisibility(View.GONE);
					}
					instance.show();
				}
			});
		}
	}
}
