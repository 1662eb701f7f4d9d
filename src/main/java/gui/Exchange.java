/*
 * Shows a single modal offer to trade one resource for another the player lacks, and applies the
 * trade when the player accepts. Static entry points run on the UI thread, make sure one inflated
 * window exists, fill its title, icons and price, attach a fresh OK listener that holds that
 * price, and then open it. Accepting or cancelling reports to FloatingExchangeManager under the
 * exchange name stored in a shared static field. Because of that shared field, the last offer set
 * up decides which counter a later click affects. When the player cannot afford the price, the
 * player is sent to the bank window instead.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import definitions.RewardDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.ExchangeManager;
import managers.FloatingExchangeManager;
import managers.WindowManager;

import objects.DestinationForPassengers;

public class Exchange extends Window {

    /**
     * Resources an offer can be made for; show has a pricing branch for every value except
     * DIAMONDS.
     */
    public enum Currency {
        DIAMONDS, CASH, GOLD, FUEL, PASSENGERS, TOURISTPOINTS, CARGO
    }

    /**
     * View references filled by getElements: the paid currency's icon sits next to the OK button,
     * whose text is the price, and the output icon and value show what is received.
     */
    TextView title;
    ImageView inputImage;
    ImageView outputImage;
    TextView outputValue;
    Button ok;
    /**
     * The one live window, or null once hidden; every static method goes through it.
     */
    static Exchange instance;
    private ImageView cancel;
    /**
     * Key of the offer most recently set up. It is read later by the accept and refuse counters,
     * so it must be set before the window can be clicked.
     */
    static String floatingExchangeName;

    private Exchange() {
        super(R.layout.exchange);
    }

    /**
     * Does nothing while the window is visible, so a caller that refilled an open window only
     * updates it in place.
     */
    public static void open() {
        if (!isOpen()) {
            checkInstance();
            instance.show();
        }
    }

    public static void close() {
        if (instance != null)
            instance.hide();
    }

    @Override
    public void hide() {
        // Clearing the static reference makes isOpen false and forces the next checkInstance to
        // build and inflate a new window.
        super.hide();
        instance = null;
    }

    /**
     * Builds and inflates the window only when none exists. Both offer methods call it before
     * writing to instance's views.
     */
    public static void checkInstance() {
        if (instance == null) {
            instance = new Exchange();
            instance.inflate();
        }
    }

    /**
     * Needs both a live instance and WindowManager reporting the window visible.
     */
    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(Exchange.class.getName());
    }

    @Override
    public void getElements() {
        // Views are looked up from the inflated layout, so this only works after inflate has
        // produced the view.
        View view = getView();
        title = (TextView)view.findViewById(R.id.exchange_title);
        inputImage = (ImageView)view.findViewById(R.id.button_currency_image);
        outputImage = (ImageView)view.findViewById(R.id.exchange_output_image);
        outputValue = (TextView)view.findViewById(R.id.exchange_output_value);
        ok = (Button)view.findViewById(R.id.exchange_ok);
        cancel = (ImageView) view.findViewById(R.id.close_exchange);
    }

    @Override
    public void addListeners() {
        // Closing with the cross counts as a refusal of the current offer. The focus check ignores
        // taps while another window has focus.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Exchange.this.hasFocus()) {
                    Exchange.this.hide();
                    exchangeRefused();
                }
            }
        });
    }


    /**
     * Raises the floating counter for whichever offer was set up last.
     */
    static void exchangeAccepted(){
        FloatingExchangeManager.plus(floatingExchangeName);
    }
    private static void exchangeRefused(){
        FloatingExchangeManager.min(floatingExchangeName);
    }

    /**
     * Offers cash for exactly the passengers a destination still lacks. When passengersNeeded is
     * zero or less, nothing is shown and no state changes.
     */
    public static void showPassengersNeeded(final DestinationForPassengers destination) {
        final long passengersNeeded = destination.passengersNeeded();
        if (passengersNeeded > 0) {
            // The view updates and show must happen on the UI thread, so the whole setup is posted
            // there.
            Game.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkInstance();
                    // Set first because the price below reads the factor for this name. Example: 7
                    // passengers needed, profit 500 and 300 passengers give 3500/300, rounded up
                    // to 12; a factor of 110 gives 13.2, truncated to 13 cash.
                    floatingExchangeName = FloatingExchangeManager.CASH_TO_PASSENGERS;
                    // Cash price of the missing passengers, scaled by the floating exchange factor (in percent)
                    final long cash = (int)(Math.ceil(passengersNeeded*destination.getProfitCash()/(double)destination.getPassengers())*FloatingExchangeManager.getFactor(floatingExchangeName)/100.0);
                    instance.title.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_passengers));
                    instance.inputImage.setImageResource(R.drawable.cash_small);
                    // The OK button shows the price as its own label.
                    instance.ok.setText("" + cash);
                    instance.outputImage.setImageResource(R.drawable.passengers_small);
                    instance.outputValue.setText("" + passengersNeeded);
                    // The listener captures this cash and passenger count as finals. The price a
                    // click charges is always the one shown, until a new offer replaces the
                    // listener.
                    instance.ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignores clicks while another window, such as the bank opened below,
                            // is in front.
                            if (WindowManager.hasFocus(Exchange.class.getName())) {
                                // Too little cash opens the bank with the shortfall as its first
                                // argument: a price of 180 with 150 held passes 30. The offer
                                // stays open for a retry.
                                if (cash > GameState.getAmountCash())
                                    GoToBank.open(cash - GameState.getAmountCash(), 0);
                                else {
                                    // Pays before granting, so passengers are only added once the
                                    // cash has been taken.
                                    GameState.substractCash(cash);
                                    GameState.addPassengers(passengersNeeded, true);
                                    // Closed before exchangeAccepted, which relies on floatingExchangeName and
                                    // not on the instance, so the order is harmless.
                                    Exchange.close();
                                    // Counts this trade toward the passenger exchange reward.
                                    RewardDefinition.plusOne("EXCHANGE_PASSENGERS");
                                    exchangeAccepted();
                                    Game.trackCashEvent("Exchange to passengers", cash);
                                }
                            }
                        }
                    });
                    open();
                }
            });
        }
    }

    /**
     * Prices amount units of the wanted currency through ExchangeManager. Diamonds pay for gold or
     * cash, gold pays for fuel, and cash pays for passengers, tourist points or cargo. The window
     * is then filled to match.
     */
    public static void show(final Currency currency, final long amount) {
        Game.executeOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Runs inside the UI-thread task so that the instance and its views exist before
                // any branch writes to them.
                checkInstance();

                // Each branch sets floatingExchangeName before pricing so the floating factor and the accept
                // counter use the same name.
                if (currency == Currency.GOLD) {
                    floatingExchangeName = FloatingExchangeManager.DIAMONDS_TO_GOLD;
                    // Diamond cost of the requested gold, fixed as a final for the listener below.
                    final long diamonds = ExchangeManager.exchangeValue(ExchangeManager.Input.DIAMONDS, ExchangeManager.Output.GOLD, amount);
                    instance.title.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_gold));
                    instance.inputImage.setImageResource(R.drawable.diamond_small);
                    instance.ok.setText("" + diamonds);
                    instance.outputImage.setImageResource(R.drawable.gold_small);
                    instance.outputValue.setText("" + amount);
                    instance.ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (WindowManager.hasFocus(Exchange.class.getName())) {
                                // A diamond shortfall goes to the bank as the third argument, with
                                // zeros for cash and gold.
                                if (diamonds > GameState.getAmountDiamonds())
                                    GoToBank.open(0, 0, diamonds - GameState.getAmountDiamonds());
                                else {
                                    GameState.substractDiamonds(diamonds);
                                    GameState.addGold(amount, false);
                                    Exchange.close();
                                    // Follows close, like the other branches, and unlike the
                                    // passenger branches it records no reward.
                                    exchangeAccepted();
                                    Game.trackDiamondsEvent("Exchange to gold", diamonds);
                                }
                            }
                        }
                    });
                } else if (currency == Currency.CASH) {
                    floatingExchangeName = FloatingExchangeManager.DIAMONDS_TO_CASH;
                    final long diamonds = ExchangeManager.exchangeValue(ExchangeManager.Input.DIAMONDS, ExchangeManager.Output.CASH, amount);

                    instance.title.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_cash));
                    instance.inputImage.setImageResource(R.drawable.diamond_small);
                    instance.ok.setText("" + diamonds);
                    instance.outputImage.setImageResource(R.drawable.cash_small);
                    instance.outputValue.setText("" + amount);
                    instance.ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (WindowManager.hasFocus(Exchange.class.getName())) {
                                if (diamonds > GameState.getAmountDiamonds())
                                    GoToBank.open(0, 0, diamonds - GameState.getAmountDiamonds());
                                else {
                                    GameState.substractDiamonds(diamonds);
                                    GameState.addCash(amount, false);
                                    Exchange.close();
                                    exchangeAccepted();
                                    Game.trackDiamondsEvent("Exchange to cash", diamonds);
                                }
                            }
                        }
                    });
                } else if (currency == Currency.FUEL) {
                    // Unlike the diamond branches, this one counts a reward on success.
                    floatingExchangeName = FloatingExchangeManager.GOLD_TO_FUEL;
                    final long gold = ExchangeManager.exchangeValue(ExchangeManager.Input.GOLD, ExchangeManager.Output.FUEL, amount);

                    instance.title.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_fuel));
                    instance.inputImage.setImageResource(R.drawable.gold_small);
                    instance.ok.setText("" + gold);
                    instance.outputImage.setImageResource(R.drawable.fuel_small);
                    instance.outputValue.setText("" + amount);
                    instance.ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (WindowManager.hasFocus(Exchange.class.getName())) {
                                // A gold shortfall is passed as the bank's second argument; for
                                // example, a price of 40 gold with 25 held passes 15.
                                if (gold > GameState.getAmountGold()) {
                                    GoToBank.open(0, gold - GameState.getAmountGold());
                                } else {
                                    GameState.substractGold(gold);
                                    // Gold is taken before fuel is added, so a failed check never
                                    // grants fuel.
                                    GameState.addFuel(amount, true);
                                    Exchange.close();
                                    RewardDefinition.plusOne("EXCHANGE_FUEL");
                                    exchangeAccepted();
                                    Game.trackGoldEvent("Exchange to fuel", gold);
                                }
                            }
                        }
                    });
                } else if (currency == Currency.PASSENGERS) {
                    floatingExchangeName = FloatingExchangeManager.CASH_TO_PASSENGERS;
                    // Prices passengers through ExchangeManager, not through a destination's
                    // profit as showPassengersNeeded does. Both offers still share the same
                    // floating key.
                    final long cash = ExchangeManager.exchangeValue(ExchangeManager.Input.CASH, ExchangeManager.Output.PASSENGERS, amount);

                    instance.title.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_passengers));
                    instance.inputImage.setImageResource(R.drawable.cash_small);
                    instance.ok.setText("" + cash);
                    instance.outputImage.setImageResource(R.drawable.passengers_small);
                    instance.outputValue.setText("" + amount);
                    instance.ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (WindowManager.hasFocus(Exchange.class.getName())) {
                                if (cash > GameState.getAmountCash())
                                    GoToBank.open(cash - GameState.getAmountCash(), 0);
                                else {
                                    GameState.substractCash(cash);
                                    GameState.addPassengers(amount, true);
                                    Exchange.close();
                                    RewardDefinition.plusOne("EXCHANGE_PASSENGERS");
                                    exchangeAccepted();
                                    Game.trackCashEvent("Exchange to passengers", cash);
                                }
                            }
                        }
                    });
                } else if (currency == Currency.TOURISTPOINTS) {
                    floatingExchangeName = FloatingExchangeManager.CASH_TO_TOURISTPOINTS;
                    // Cash cost of the requested tourist points; shortfall, payment and reward
                    // follow the same pattern as the passenger branch.
                    final long cash = ExchangeManager.exchangeValue(ExchangeManager.Input.CASH, ExchangeManager.Output.TOURISTPOINTS, amount);

                    instance.title.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_tourist_points));
                    instance.inputImage.setImageResource(R.drawable.cash_small);
                    instance.ok.setText("" + cash);
                    instance.outputImage.setImageResource(R.drawable.tourist_small);
                    instance.outputValue.setText("" + amount);
                    instance.ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (WindowManager.hasFocus(Exchange.class.getName())) {
                                if (cash > GameState.getAmountCash())
                                    GoToBank.open(cash - GameState.getAmountCash(), 0);
                                else {
                                    GameState.substractCash(cash);
                                    GameState.addTouristPoints(amount, true);
                                    Exchange.close();
                                    RewardDefinition.plusOne("EXCHANGE_TOURISTPOINTS");
                                    exchangeAccepted();
                                    Game.trackCashEvent("Exchange to touristpoints", cash);
                                }
                            }
                        }
                    });
                } else if (currency == Currency.CARGO) {

                    floatingExchangeName = FloatingExchangeManager.CASH_TO_CARGO;
                    // Cash cost of the requested cargo, handled with the same pay, close, count
                    // and track sequence as the other cash branches.
                    final long cash = ExchangeManager.exchangeValue(ExchangeManager.Input.CASH, ExchangeManager.Output.CARGO, amount);

                    instance.title.setText(GameActivity.instance.getResources().getString(R.string.you_need_more_cargo));
                    instance.inputImage.setImageResource(R.drawable.cash_small);
                    instance.ok.setText("" + cash);
                    instance.outputImage.setImageResource(R.drawable.cargo_small);
                    instance.outputValue.setText("" + amount);
                    instance.ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (WindowManager.hasFocus(Exchange.class.getName())) {
                                if (cash > GameState.getAmountCash())
                                    GoToBank.open(cash - GameState.getAmountCash(), 0);
                                else {
                                    GameState.substractCash(cash);
                                    GameState.addCargo(amount, true);
                                    Exchange.close();
                                    RewardDefinition.plusOne("EXCHANGE_CARGO");
                                    exchangeAccepted();
                                    Game.trackCashEvent("Exchange to cargo", cash);
                                }
                            }
                        }
                    });
                }
                // Runs after whichever branch matched. If the window is already visible, open does
                // nothing and the refreshed contents simply stay on screen.
                open();
            }
        });

    }
}
