/*
 * Builds and drives the game's on-screen heads-up display over the isometric map. createView
 * inflates the layout once, stores every button and resource counter in static fields, and wires
 * the taps that open the shop. show, hide, drop and reload manage that single static view. The
 * icon show/hide methods switch groups of buttons and then reinstall every tool-button listener
 * through setListeners. update posts a UI-thread pass that refreshes quests, social badges, the
 * sale banner and the counters, redrawing a counter only when its value or capacity differs from
 * the cached prev fields. Because all state is static, every HUD instance shares one view.
 */
package gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import definitions.RewardDefinition;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricGame;
import engine.Viewport;

import game.Game;
import game.GameState;
import game.Tasks;

import gui.component.Currency;
import gui.component.TextStrokeView;

import java.util.ArrayList;

import managers.ApiManager;
import managers.FacebookManager;
import managers.WindowManager;

import objects.CargoFacility;
import objects.FuelDepot;
import objects.StaticUnit;
import objects.Terminal;

/**
 * Every field is static, so instance methods such as show or update act on the one shared view no
 * matter which HUD object calls them.
 */
public class HUD implements interfaces.HUD {

    /**
     * Names the four tool buttons that requestAttention can pull in front of the dimming overlay.
     */
    public enum ButtonType {
        BUILD, ROAD, DESTROY, RELOCATE
    }

    /**
     * view is the inflated root and stays null until createView runs and again after drop or
     * reload; black is an overlay that requestAttention uses to dim everything behind a
     * highlighted button.
     */
    private static View view, black;

    private static TextStrokeView xp_level;
    private static TextView sale_timeleft;

    // action buttons
    private static ImageView build, road, demolish, relocate, rewards, social, zoom, eye, settings;
    // confirm buttons
    private static ImageView mirror, ok, cancel;

    private static ImageView market;

    // facebook
    private static ImageView facebook, twitter, fb_mark, social_mark;

    // info bar
    private static Currency xp, fuel, passengers, touristpoints, cargo, cash, gold, diamonds;

    // quests
    private static Quests quests;

    /**
     * Index into the four-entry zoom table built in the zoom listener; null means the zoom button
     * has not been pressed yet, so the first press selects index 1.
     */
    private static Integer zoomIndex = null;

    /**
     * Read each time the layout is inflated and by setEnableHardwareRendering, so a change also
     * applies to views created later.
     */
    private static boolean useHardwareRendering = true;
    
    /**
     * The prev fields cache the last values drawn by update; starting at -1 makes the first
     * non-forced update redraw any counter whose current value is not -1.
     */
    private static long prevMaxPassengers = -1;
    private static long prevMaxTouristPoints = -1;
    private static long prevMaxFuel       = -1;
    private static long prevMaxCargo      = -1;
    private static long prevCash          = -1;
    private static long prevGold          = -1;
    private static long prevDiamonds      = -1;
    private static long prevXP            = -1;
    private static long prevFuel          = -1;
    private static long prevTouristPoints = -1;
    private static long prevCargo         = -1;
    private static long prevPassengers   = -1;

    /**
     * Gates the gift and message recount in update: true at start so the first update counts, set
     * again by checkSocial, and cleared as soon as update consumes it.
     */
    private static boolean updateSocial = true;

    /**
     * Inflates only while view is null, but it repeats the findViewById lookups and listener setup
     * on every call, so the static references always point into the current view. requestAttention
     * and clearAttention need this to have run, because they dereference black.
     */
    public static void createView() {

        // The HUD is added on top of the activity's existing content as a full-screen layer rather
        // than replacing it.
        if (view == null) {
            view = Game.instance.inflate(R.layout.hud);
            if (useHardwareRendering) F.enableHardwareRendering(view);
            else F.disableHardwareRendering(view);
            Game.instance.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The dimming overlay starts hidden; only requestAttention makes it visible.
        black = view.findViewById(R.id.black);
        black.setVisibility(View.GONE);

        xp_level = (TextStrokeView) view.findViewById(R.id.xp_level);
        sale_timeleft = (TextView) view.findViewById(R.id.sale_timeleft);

        // action buttons
        build     = (ImageView) view.findViewById(R.id.button_build);
        road      = (ImageView) view.findViewById(R.id.button_road);
        demolish  = (ImageView) view.findViewById(R.id.button_demolish);
        relocate  = (ImageView) view.findViewById(R.id.button_relocate);
        rewards   = (ImageView) view.findViewById(R.id.button_rewards);
        social    = (ImageView) view.findViewById(R.id.button_social);
        zoom      = (ImageView) view.findViewById(R.id.button_zoom);
        eye       = (ImageView) view.findViewById(R.id.button_eye);
        settings  = (ImageView) view.findViewById(R.id.button_settings);

        // confirm buttons
        mirror  = (ImageView) view.findViewById(R.id.button_mirror);
        ok      = (ImageView) view.findViewById(R.id.button_ok);
        cancel  = (ImageView) view.findViewById(R.id.button_cancel);

        // Facebook/Twitter
        facebook = (ImageView) view.findViewById(R.id.button_facebook);
        twitter  = (ImageView) view.findViewById(R.id.button_twitter);
        fb_mark  = (ImageView) view.findViewById(R.id.facebook_exclamationmark);
        social_mark = (ImageView) view.findViewById(R.id.social_exclamationmark);
        // The Twitter button and both exclamation marks start hidden; update later decides whether
        // fb_mark and social_mark should show.
        twitter.setVisibility(View.GONE);
        fb_mark.setVisibility(View.GONE);
        social_mark.setVisibility(View.GONE);
        // Runs after the marks have been hidden here, so any badge state it sets is not undone by
        // the lines above.
        NewSocialOptions.updateNotificationIcons();

        market  = (ImageView) view.findViewById(R.id.button_market);

        // info bar
        xp           = (Currency) view.findViewById(R.id.xp);
        fuel         = (Currency) view.findViewById(R.id.fuel);
        passengers   = (Currency) view.findViewById(R.id.passengers);
        touristpoints= (Currency) view.findViewById(R.id.touristpoints);
        cargo        = (Currency) view.findViewById(R.id.cargo);
        cash         = (Currency) view.findViewById(R.id.cash);
        gold         = (Currency) view.findViewById(R.id.gold);
        diamonds     = (Currency) view.findViewById(R.id.diamonds);
        quests       = (Quests)   view.findViewById(R.id.quests);

        // setting colors
        int standardColor = Game.instance.getResources().getColor(R.color.text);
        int standoutColor = Game.instance.getResources().getColor(R.color.text_standout);
        xp.setTextColor(standardColor);
        fuel.setTextColor(standardColor);
        passengers.setTextColor(standardColor);
        touristpoints.setTextColor(standardColor);
        cargo.setTextColor(standardColor);
        cash.setTextColor(standoutColor);
        gold.setTextColor(standoutColor);
        diamonds.setTextColor(standoutColor);

        cash.showPlus(true);
        gold.showPlus(true);
        diamonds.showPlus(true);

        // Applied only after every child view has been looked up, so the custom font reaches all
        // text views in the inflated tree.
        Window.setCustomFontToAllTextViews(view);

        sale_timeleft.setVisibility(View.GONE);

        // registers a click on the market icon
        market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    GameActivity.trackClickEvent("Market icon");
                    ShopMenu.showType(ShopMenu.Type.SHOP);
                }
            }
        });

        // registers a click on the cash plus sign
        cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    GameActivity.trackClickEvent("Cash plus icon");
                    ShopMenu.showType(ShopMenu.Type.SHOP);
                }
            }
        });

        // registers a click on the gold plus sign
        gold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    GameActivity.trackClickEvent("Gold plus icon");
                    ShopMenu.showType(ShopMenu.Type.SHOP);
                }
            }
        });

        // registers a click on the diamond plus sign
        diamonds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WindowManager.isAnyWindowVisible()) {
                    GameActivity.trackClickEvent("Diamonds plus icon");
                    ShopMenu.showType(ShopMenu.Type.SHOP);
                }
            }
        });

    }

    /**
     * Stores the flag for future inflations and, when a view already exists, applies it to that
     * view at once.
     */
    public void setEnableHardwareRendering(boolean enable) {
        useHardwareRendering = enable;
        if (view != null) {
            if (useHardwareRendering) F.enableHardwareRendering(view);
            else F.disableHardwareRendering(view);
        }
    }

    /**
     * A null button is ignored. Otherwise the overlay is shown and raised first, and then the
     * chosen button is made visible and raised above it, so only that button stands out. The order
     * matters: raising the overlay last would cover the button.
     */
    public static void requestAttention(ButtonType button) {
        if (button != null) {
            black.setVisibility(View.VISIBLE);
            black.bringToFront();
            if (button == ButtonType.BUILD) {
                build.setVisibility(View.VISIBLE);
                build.bringToFront();
            } else if (button == ButtonType.DESTROY) {
                demolish.setVisibility(View.VISIBLE);
                demolish.bringToFront();
            } else if (button == ButtonType.RELOCATE) {
                relocate.setVisibility(View.VISIBLE);
                relocate.bringToFront();
            } else if (button == ButtonType.ROAD) {
                road.setVisibility(View.VISIBLE);
                road.bringToFront();
            }
        }
    }

    /**
     * Hides the dimming overlay; every tool-button listener calls this first, so any tap on the
     * HUD ends a spotlight started by requestAttention.
     */
    public void clearAttention() {
        black.setVisibility(View.GONE);
        black.bringToFront();
    }

    // Reloads HUD
    public void reload() {
        if (view != null) {
            view.setVisibility(View.GONE);
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
            show();
            update(true);
        }
    }

    /**
     * Both help methods hand the text to CiaGuide with the SARAH character; the forced variant
     * goes through CiaGuide.showForced instead.
     */
    public void showHelpDescription(String text) {
        CiaGuide.show(Game.Character.SARAH, text);
    }

    public void showHelpDescriptionForced(String text) {
        CiaGuide.showForced(Game.Character.SARAH, text);
    }

    /**
     * Creates the view if needed and always resets to a state without confirm icons before raising
     * the HUD above other content. hideConfirmIcons does not call back into show here, because
     * view is no longer null by then.
     */
    public void show() {
        if (view == null) createView();

        hideConfirmIcons();

        view.bringToFront();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Only changes visibility; the view, its references and its listeners stay, so a later show
     * reuses them without inflating again.
     */
    public static void hide() {
        if ((view != null) && (view.getVisibility() != View.GONE)) view.setVisibility(View.GONE);
    }

    /**
     * Unlike hide(), this forgets the view and takes it off the screen, so the next show()
     * inflates and adds a new one.
     */
    public void drop() {
        if (view != null) view.setVisibility(View.GONE);
        if (view != null) ((ViewGroup) view.getParent()).removeView(view);
        view = null;
    }

    /**
     * False both when the view has been dropped and when it exists but is hidden or invisible.
     */
    public boolean isVisible() {
        return ((view != null) && (view.getVisibility() == View.VISIBLE));
    }

    /**
     * Shows the tool buttons, including the Facebook button that showConfirmIcons hides, then
     * reinstalls all listeners. It shows the view first if needed, because the button references
     * come from createView.
     */
    public void showActionIcons() {
        if (view == null) this.show();
        if (build    != null) build.setVisibility(View.VISIBLE);
        if (road     != null) road.setVisibility(View.VISIBLE);
        if (demolish != null) demolish.setVisibility(View.VISIBLE);
        if (relocate != null) relocate.setVisibility(View.VISIBLE);
        if (rewards  != null) rewards.setVisibility(View.VISIBLE);
        if (social   != null) social.setVisibility(View.VISIBLE);
        if (facebook != null) facebook.setVisibility(View.VISIBLE);
        setListeners();
    }

    /**
     * Mirror of showActionIcons; it leaves the confirm buttons alone, so callers pair it with
     * showConfirmIcons or set ok and cancel themselves.
     */
    public void hideActionIcons() {
        if (view == null) this.show();
        if (build    != null) build.setVisibility(View.GONE);
        if (road     != null) road.setVisibility(View.GONE);
        if (demolish != null) demolish.setVisibility(View.GONE);
        if (relocate != null) relocate.setVisibility(View.GONE);
        if (rewards  != null) rewards.setVisibility(View.GONE);
        if (social   != null) social.setVisibility(View.GONE);
        if (facebook != null) facebook.setVisibility(View.GONE);
        setListeners();
    }

    public void showConfirmIcons() {
        showConfirmIcons(false);
    }

    /**
     * The mirror button is only made visible when withMirror is true and is never hidden here, so
     * a mirror left over from an earlier call stays until hideConfirmIcons runs. The Facebook
     * button goes away while confirm icons are up and comes back through showActionIcons.
     */
    public void showConfirmIcons(boolean withMirror) {
        if (view == null) this.show();
        if (mirror   != null && withMirror)
            mirror.setVisibility(View.VISIBLE);
        if (ok       != null) ok.setVisibility(View.VISIBLE);
        if (cancel   != null) cancel.setVisibility(View.VISIBLE);
        if (facebook != null) facebook.setVisibility(View.GONE);
        setListeners();
    }

    /**
     * Hides all three confirm buttons including the mirror, then reinstalls listeners; show calls
     * this on every display.
     */
    public void hideConfirmIcons() {
        if (view == null) this.show();
        if (mirror   != null) mirror.setVisibility(View.GONE);
        if (ok       != null) ok.setVisibility(View.GONE);
        if (cancel   != null) cancel.setVisibility(View.GONE);
        setListeners();
    }

    /**
     * Non-forced refresh: only counters whose cached values differ are redrawn.
     */
    public void update() {
        update(false);
    }

    /**
     * Makes the next update recount gifts and unread messages; on its own it changes nothing on
     * screen.
     */
    public void checkSocial() {
        updateSocial = true;
    }

    /**
     * All work is posted through Game.executeOnUiThread, because it touches views and may be
     * called from other threads. A forced pass clears Quests before updating them and redraws
     * every counter, ignoring the prev caches.
     */
    public void update(final boolean forced) {
        Game.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
            if (!HUD.this.isVisible()) HUD.this.show();
            if (forced) Quests.clear();

            quests.setVisibility(View.VISIBLE);
            quests.update();

            long unreadMessages, gifts;

            // Gifts count only when Facebook is enabled, the user is logged in and gifts are
            // enabled; messages need just the first two, and otherwise both counts are 0. The
            // badge shows when a new-friend notification is active or the sum is positive; for
            // example, 2 gifts and 0 messages make it visible.
            if (updateSocial) {

                updateSocial = false;

                if (FacebookManager.isEnabled() && FacebookManager.isLoggedIn() && NewSocialOptions.areGiftsEnabled()) {
                    gifts = GameActivity.dcm.countGifts();
                } else {
                    gifts = 0;
                }

                if (FacebookManager.isEnabled() && FacebookManager.isLoggedIn()) {
                    unreadMessages = GameActivity.dcm.countUnreadMessages();
                } else {
                    unreadMessages = 0;
                }

                social_mark.setVisibility(FacebookManager.isNewFriendNotificationActive() || (gifts + unreadMessages > 0) ? View.VISIBLE : View.GONE);

            }

            // Unlike the social badge, this is checked on every update: the mark shows whenever
            // the Facebook id is null or blank after trimming.
            fb_mark.setVisibility((FacebookManager.getFacebookId() == null || FacebookManager.getFacebookId().trim().equals("") ? View.VISIBLE : View.GONE));

            // The first matching sale type wins, in the order private, cash, gold, then offerwall
            // or diamonds, and it picks the market icon; the private and the offerwall/diamonds
            // branches share the diamonds image. The label ends up showing
            // ApiManager.saleTimeLeft(), the last text set, and with no sale it is hidden and the
            // plain market icon comes back.
            if (ApiManager.isPrivateSale()) {
                sale_timeleft.setText(F.timeFormat(ApiManager.saleSecondsLeft()));
                sale_timeleft.setText(ApiManager.saleTimeLeft());
                sale_timeleft.setVisibility(View.VISIBLE);
                market.setImageResource(R.drawable.sale_diamonds);
            } else if (ApiManager.isCashSale()) {
                sale_timeleft.setText(F.timeFormat(ApiManager.saleSecondsLeft()));
                sale_timeleft.setText(ApiManager.saleTimeLeft());
                sale_timeleft.setVisibility(View.VISIBLE);
                market.setImageResource(R.drawable.sale_cash);
            } else if (ApiManager.isGoldSale()) {
                sale_timeleft.setText(F.timeFormat(ApiManager.saleSecondsLeft()));
                sale_timeleft.setText(ApiManager.saleTimeLeft());
                sale_timeleft.setVisibility(View.VISIBLE);
                market.setImageResource(R.drawable.sale_gold);
            } else if (ApiManager.isOfferwallSale() || ApiManager.isDiamondsSale()) {
                sale_timeleft.setText(F.timeFormat(ApiManager.saleSecondsLeft()));
                sale_timeleft.setText(ApiManager.saleTimeLeft());
                sale_timeleft.setVisibility(View.VISIBLE);
                market.setImageResource(R.drawable.sale_diamonds);
            } else {
                market.setImageResource(R.drawable.market);
                sale_timeleft.setVisibility(View.GONE);
            }

            // Capacities are read on every pass so that a capacity change alone, such as a new
            // storage building, can trigger a redraw even when the amount is unchanged.
            int maxPsg = Terminal.getMaxPassengers();
            int maxCrg = CargoFacility.getMaxCargoStorage();
            int maxFuel = FuelDepot.getMaxFuel();

            long cash     = GameState.getAmountCash();
            long gold     = GameState.getAmountGold();
            long diam     = GameState.getAmountDiamonds();
            long xp       = GameState.getAmountXP();
            long fuel     = GameState.getAmountFuel();
            long touristpt= GameState.getTouristPoints();
            long psg      = GameState.getPassengers();
            long crg      = GameState.getAmountCargo();

            // per holds the bar fill in hundredths of a percent, computed as 10000 * amount / max
            // in long arithmetic. For example, 250 fuel of a 1000 capacity gives 2500, or 25%. A
            // capacity of 0 leaves the bar full at 10000 without dividing, and an amount of 0
            // gives an empty bar.
            int per;

            // cash (cost currency)
            if (forced || (HUD.prevCash != cash)) {
                HUD.cash.setValue(F.numberFormat(cash, true), 0, R.drawable.cash);
                HUD.prevCash = cash;
            }

            // gold (premium cost currency)
            if (forced || (HUD.prevGold != gold)) {
                HUD.gold.setValue(F.numberFormat(gold, true), 0, R.drawable.gold);
                HUD.prevGold = gold;
            }

            // diamonds (premium cost currency)
            if (forced || (HUD.prevDiamonds != diam)) {
                HUD.diamonds.setValue(F.numberFormat(diam, true), 0, R.drawable.diamond);
                HUD.prevDiamonds = diam;
            }

            // xp
            if (forced || (HUD.prevXP != xp)) {
                if (HUD.xp != null) {
                    String amount = GameState.getLevelProgressAsString();
                    if (Game.isTablet()) amount = "     " + amount;
                    HUD.xp.setValue(amount, GameState.getLevelProgress() * 100, -1);
                }
                if (HUD.xp_level != null) {
                    HUD.xp_level.setText(String.valueOf(GameState.getLevel()));
                }
                HUD.prevXP = xp;
            }

            // cargo
            if (!CargoFacility.isUnlocked()) {
                HUD.cargo.setVisibility(View.GONE);
            } else if (forced || (HUD.prevCargo != crg) || (HUD.prevMaxCargo != maxCrg)) {
                if (HUD.cargo != null) {
                    per = 10000;
                    if (maxCrg != 0) {
                        per = (crg == 0)? 0 : (int) (10000 * crg / maxCrg);
                    }
                    HUD.cargo.setValue(String.valueOf(crg), per, R.drawable.cargo);
                    HUD.cargo.setVisibility(View.VISIBLE);
                }
                HUD.prevMaxCargo = maxCrg;
                HUD.prevCargo = crg;
            }

            // passengers
            if (forced || (HUD.prevPassengers != psg) || (HUD.prevMaxPassengers != maxPsg)) {
                if (HUD.passengers != null) {
                    per = 10000;
                    if (maxPsg != 0) {
                        per = (psg == 0)? 0 : (int) (10000 * psg / maxPsg);
                    }
                    HUD.passengers.setValue(String.valueOf(psg), per, R.drawable.passengers);
                }
                HUD.prevMaxPassengers = maxPsg;
                HUD.prevPassengers = psg;
            }

            // fuel
            if (forced || (HUD.prevFuel != fuel) || (HUD.prevMaxFuel != maxFuel)) {
                if (HUD.fuel != null) {
                    per = 10000;
                    if (maxFuel != 0) {
                        per = (fuel == 0)? 0 : (int) (10000 * fuel / maxFuel);
                    }
                    HUD.fuel.setValue(String.valueOf(fuel), per, R.drawable.fuel);
                }
                HUD.prevMaxFuel = maxFuel;
                HUD.prevFuel = fuel;
            }

            // touristpoints
            if (forced || (HUD.prevTouristPoints != touristpt) || (HUD.prevMaxTouristPoints != maxPsg)) {
                if (HUD.touristpoints != null) {
                    per = 10000;
                    if (maxPsg != 0) {
                        per = (touristpt == 0)? 0 : (int) (10000 * touristpt / maxPsg);
                    }
                    HUD.touristpoints.setValue(String.valueOf(touristpt), per, R.drawable.tourist);
                }
                HUD.prevMaxTouristPoints = maxPsg;
                HUD.prevTouristPoints = touristpt;
            }
            }
        });

    }

    /**
     * Creates fresh anonymous listeners on each call, replacing the ones set before; every icon
     * show/hide method ends here. Each block skips a button whose reference is null.
     */
    private void setListeners() {
        if (view == null) this.show();
        // registers a click on the build icon
        if (build != null) {
            build.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the tutorial reward window is open and the tutorial is not finished,
                    // build, road and relocate still respond even though a window is visible, so
                    // the tutorial can walk the player through them.
                    boolean exclude = TutorialRewardProgress.isOpen() && !Tutorial.isFinished();

                    if (!WindowManager.isAnyWindowVisible() || exclude) {
                        HUD.this.clearAttention();

                        // Dragged objects are released before switching modes, so a half-placed
                        // object is not carried into the shop.
                        GameState.releaseDraggedObjects();
                        ShopMenu.open();
                        IsometricGame.setMode(IsometricGame.Mode.DEFAULT);
                    }
                }
            });
        }

        // registers a click on the road building icon
        if (road != null) {
            road.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean exclude = TutorialRewardProgress.isOpen() && !Tutorial.isFinished();

                    if (!WindowManager.isAnyWindowVisible() || exclude) {
                        HUD.this.clearAttention();

                        GameState.releaseDraggedObjects();
                        // The track type must be set before entering BUILD_TRACK. The ok and
                        // cancel buttons are shown directly instead of through showConfirmIcons,
                        // so the mirror stays hidden, and listeners are reinstalled so that they
                        // bind to the current buttons.
                        IsometricGame.setTrackType("road");
                        IsometricGame.setMode(IsometricGame.Mode.BUILD_TRACK);
                        HUD.this.hideActionIcons();
                        HUD.ok.setVisibility(View.VISIBLE);
                        HUD.cancel.setVisibility(View.VISIBLE);
                        HUD.this.setListeners();
                        CiaGuide.show(Game.Character.ALEX, GameActivity.instance.getResources().getString(R.string.guide_build_roads), false);
                    }
                }
            });
        }

        // registers a click on the demolish icon
        if (demolish != null) {
            demolish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike build, road and relocate, demolish has no tutorial exception and
                    // needs every window closed.
                    if (!WindowManager.isAnyWindowVisible()) {
                        HUD.this.clearAttention();

                        GameState.releaseDraggedObjects();
                        IsometricGame.setMode(IsometricGame.Mode.DESTROY);
                        HUD.this.hideActionIcons();
                        HUD.this.showConfirmIcons();
                        CiaGuide.show(Game.Character.ALEX, GameActivity.instance.getResources().getString(R.string.guide_destroy), false);
                    }
                }
            });
        }

        // registers a click on the relocate icon
        if (relocate != null) {
            relocate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean exclude = TutorialRewardProgress.isOpen() && !Tutorial.isFinished();

                    // A tap while already in RELOCATE is ignored, so the mode is not re-entered
                    // and the guide is not shown again.
                    if ((IsometricGame.getMode() != IsometricGame.Mode.RELOCATE) && (!WindowManager.isAnyWindowVisible() || exclude)) {
                        HUD.this.clearAttention();

                        GameState.releaseDraggedObjects();
                        IsometricGame.setMode(IsometricGame.Mode.RELOCATE);
                        HUD.this.hideActionIcons();
                        HUD.this.showConfirmIcons();
                        CiaGuide.show(Game.Character.ALEX, GameActivity.instance.getResources().getString(R.string.guide_relocate), false);
                    }
                }
            });
        }

        // registers a click on the rewards icon
        if (rewards != null) {
            rewards.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        HUD.this.clearAttention();

                        GameState.releaseDraggedObjects();
                        // The list is cleared before it is refilled from the sorted visible
                        // definitions, so opening it again does not add duplicate rewards.
                        RewardList.clearList();

                        // show all rewards list
                        ArrayList<RewardDefinition> rewards = RewardDefinition.getAllSortedAndVisible();
                        for (RewardDefinition reward : rewards) {
                            RewardList.addToList(reward);
                        }

                        RewardList.open();
                        IsometricGame.setMode(IsometricGame.Mode.DEFAULT);
                    }
                }
            });
        }

        // registers a click on the social icon
        if (social != null) {
            social.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        HUD.this.clearAttention();

                        GameState.releaseDraggedObjects();
                        IsometricGame.setMode(IsometricGame.Mode.DEFAULT);
                        // Chooses the social window by whether Facebook is enabled:
                        // NewSocialOptions when it is, SocialOptions otherwise.
                        if (FacebookManager.isEnabled()) {
                            NewSocialOptions.open();
                        } else {
                            SocialOptions.open();
                        }
                    }
                }
            });
        }

        // registers a click on the eye icon
        if (eye != null) {
            eye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        HUD.this.clearAttention();

                        GameState.toggleBuildings();
                    }
                }
            });
        }

        // registers a click on the settings icon
        if (settings != null) {
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        HUD.this.clearAttention();

                        Settings.open();
                    }
                }
            });
        }

        // registers a click on the zoom icon
        if (zoom != null) {
            zoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        HUD.this.clearAttention();

                        boolean changed = false;

                        // Cycle through the zoom levels until the viewport accepts one
                        while (!changed) {
                            double[] zoomLevel = {
                                    Viewport.MAX_ZOOM,
                                    Viewport.MIN_ZOOM + (Viewport.MAX_ZOOM - Viewport.MIN_ZOOM) * (2d / 3d),
                                    Viewport.MIN_ZOOM + (Viewport.MAX_ZOOM - Viewport.MIN_ZOOM) * (1d / 3d),
                                    Viewport.MIN_ZOOM
                            };
                            if (zoomIndex == null) {
                                zoomIndex = 1;
                            } else {
                                zoomIndex++;
                                if (zoomIndex > (zoomLevel.length - 1)) zoomIndex = 0;
                            }
                            changed = Engine.viewport.setZoom(zoomLevel[zoomIndex]);
                        }
                    }
                }
            });
        }

        // registers a click on the mirror icon
        if (mirror != null) {
            mirror.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        HUD.this.clearAttention();

                        // Acts only on the object currently being dragged; with none, the tap does
                        // nothing beyond clearing the spotlight.
                        StaticUnit obj = GameState.getDraggingObject();
                        if (obj != null) obj.mirror();
                    }
                }
            });
        }

        // registers a click on the ok icon
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        HUD.this.clearAttention();

                        // Build roads
                        if (IsometricGame.getMode() == IsometricGame.Mode.BUILD_TRACK) {
                            Game.buildRoads(true);
                        }
                        // Destroy objects
                        else if (IsometricGame.getMode() == IsometricGame.Mode.DESTROY) {
                            Tasks.demolishMarkedObjects();
                        }
                        // Share screen
                        else if (IsometricGame.getMode() == IsometricGame.Mode.SHARE) {
                            Game.mEngine.captureScreen = true;
                        }

                        // Place objects
                        else {
                            StaticUnit obj = GameState.getDraggingObject();
                            if (obj != null && !obj.build())
                                return;
                            GameState.releaseDraggedObjects();
                        }

                        // After a commit, every path returns to DEFAULT mode, swaps the confirm
                        // icons back for the tool icons and closes the guide.
                        IsometricGame.setMode(IsometricGame.Mode.DEFAULT);
                        HUD.this.showActionIcons();
                        HUD.this.hideConfirmIcons();
                        CiaGuide.close();
                    }
                }
            });
        }

        // registers a click on the cancel icon
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        HUD.this.clearAttention();

                        // Cancel build roads
                        if (IsometricGame.getMode() == IsometricGame.Mode.BUILD_TRACK) {
                            Game.buildRoads(false);
                        }
                        // Cancel placing objects
                        IsometricGame.setMode(IsometricGame.Mode.DEFAULT);
                        StaticUnit staticUnit;
                        GameState.releaseDraggedObjects();

                        // Revert all objects that have been marked to remove
                        ArrayList<StaticUnit> units = GameState.getUnits();
                        int len = units.size();
                        for (int i=0; i<len; i++) {
                            staticUnit = units.get(i);
                            if (staticUnit != null && staticUnit.isMarkedForDemolishing()) {
                                staticUnit.setMarkForDemolishing(false);
                            }
                        }

                        HUD.this.showActionIcons();
                        HUD.this.hideConfirmIcons();
                        CiaGuide.close();
                    }
                }
            });
        }

        // registers a click on the twitter icon
        if (twitter != null) {
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        HUD.this.clearAttention();

                        // Opens an in-game web view titled Twitter on the address held in the
                        // TWITTER_URL string resource.
                        WebView.open("Twitter", GameActivity.instance.getResources().getString(R.string.TWITTER_URL));
                    }
                }
            });
        }

        // registers a click on the facebook icon
        if (facebook != null) {
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!WindowManager.isAnyWindowVisible()) {
                        HUD.this.clearAttention();

                        // Opens the Facebook status window; like most icons, it does nothing while
                        // another window is visible.
                        FacebookStatus.open();
                    }
                }
            });
        }

    }

}
