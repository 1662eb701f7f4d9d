/*
 * Shows a building's name, details and preview for the key given to open(); a locked building gets
 * a gray preview and a lock icon. update() binds the ok listener. On press, the listener removes
 * any object being dragged, builds a new object for the key and runs checks in a fixed order:
 * bronze, silver and gold medals, then level lock, then the hangar limit, then diamonds, gold and
 * cash. The first failing check shows a message or a purchase window and releases dragged objects.
 * If every check passes, the object is added to the game state for placement and all windows
 * close.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import data.DataCollection;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.ObjectManager;
import managers.WindowManager;

import objects.StaticUnit;
import objects.TrafficTower;

public class ConstructionOption extends Window {

	private static ConstructionOption instance = null;
	/**
	 * Key of the building on show. update(), the ok listener and getActiveKey read it; hide() sets
	 * it back to null.
	 */
	private static String activeKey;

	private ImageView lock;
	private ImageView preview;
	private TextView title;
	private TextView properties;
	private Button ok;
	private Button cancel;

	private ConstructionOption() {
		super(R.layout.construction_option_menu);
	}

	public static void open(String key) {
		if (!isOpen()) {
			activeKey = key;

			checkInstance();
			instance.update();
			instance.show();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public void hide() {
		super.hide();
		instance = null;
		activeKey = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new ConstructionOption();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(ConstructionOption.class.getName()));
	}

	public void getElements() {
		View view = getView();
		lock = (ImageView) view.findViewById(R.id.building_lock);
		preview = (ImageView) view.findViewById(R.id.building_image);
		title = (TextView) view.findViewById(R.id.building_name);
		properties = (TextView) view.findViewById(R.id.building_details);
		ok = (Button) view.findViewById(R.id.button_ok);
		cancel = (Button) view.findViewById(R.id.button_cancel);
	}

	public void addListeners() {
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
	}

	/**
	 * A null or empty key leaves the texts and preview untouched and binds no ok listener.
	 */
	private void update() {
		if (activeKey != null && !activeKey.equals("")) {
			final String name = ObjectDefinition.getProperty(activeKey, "name");

			instance.title.setText(name);
			instance.properties.setText(ObjectManager.getConstructionDetails(activeKey));

			if (ObjectManager.isLocked(activeKey)) {
				instance.lock.setVisibility(View.VISIBLE);
				instance.setDirtyBitmap(instance.preview, ObjectManager.getGrayPreviewBitmap(activeKey));
			} else {
				instance.lock.setVisibility(View.GONE);
				instance.setDirtyBitmap(instance.preview, ObjectManager.getPreviewBitmap(activeKey));
			}

			// Bound on every update rather than in addListeners, so each update replaces the
			// previous listener.
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Focus is checked through WindowManager by class name instead of the
					// instance's hasFocus().
					if (WindowManager.hasFocus(ConstructionOption.class.getName())) {
						StaticUnit object;
						StaticUnit previousObject;
						DataCollection.Record record;
						int medals;

						// Drops the object already being dragged, so only one pending object
						// exists at a time.
						previousObject = GameState.getDraggingObject();

						if (previousObject != null) {
							GameState.removeUnit(previousObject);
						}

						record = new DataCollection.Record();
						record.setValue("key", activeKey);

						// The object is built before the checks so its unlock level and
						// construction costs can be read. It joins the game state only if every
						// check passes.
						object = ObjectManager.getObject(1, record);

						medals = ObjectManager.bronzeMedalsNeededToBuild(activeKey);
						// A zero requirement skips the check. Example: 8 bronze needed with 3
						// owned shows a message with the shortfall 5; the constant 5 here, and 15
						// and 30 below, are passed as extra format arguments.
						if (medals > 0 && medals > GameState.getAmountBronzeMedals()) {
							Tutorial.showSimple(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.not_enough_bronze_stars), GameActivity.instance.getResources().getString(R.string.not_enough_bronze_stars_how_to_receive, medals - GameState.getAmountBronzeMedals(), 5));
							GameState.releaseDraggedObjects();
						} else {
							// Silver is checked only when bronze is sufficient, and gold only when
							// silver is, so the player sees one shortfall at a time.
							medals = ObjectManager.silverMedalsNeededToBuild(activeKey);
							if (medals > 0 && medals > GameState.getAmountSilverMedals()) {
								Tutorial.showSimple(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.not_enough_silver_stars), GameActivity.instance.getResources().getString(R.string.not_enough_silver_stars_how_to_receive, medals - GameState.getAmountSilverMedals(), 15));
								GameState.releaseDraggedObjects();
							} else {
								medals = ObjectManager.goldMedalsNeededToBuild(activeKey);
								if (medals > 0 && medals > GameState.getAmountGoldMedals()) {
									Tutorial.showSimple(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.not_enough_gold_stars), GameActivity.instance.getResources().getString(R.string.not_enough_gold_stars_how_to_receive, medals - GameState.getAmountGoldMedals(), 30));
									GameState.releaseDraggedObjects();
								} else if (ObjectManager.isLocked(activeKey)) {
									ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.will_be_unlocked_at, object.getUnlockLevel()));
									GameState.releaseDraggedObjects();
								} else {
									// Hangar keys are blocked when no traffic tower exists or the
									// hangar count has reached its maximum. If the tower exists
									// and has no upgrade left, the player cannot build more;
									// otherwise, including when there is no tower, the message
									// asks for an upgrade.
									if (activeKey.startsWith("hangar") && (TrafficTower.get() == null || GameState.countFacilities(objects.Hangar.class) >= TrafficTower.get().getMaxHangars())) {
										if (TrafficTower.get() != null && !TrafficTower.get().isUpgradeAvailable()) {
											ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.cant_build_more_hangars));
										} else {
											ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.need_to_upgrade_traffic_tower_to_build_more_hangars));
										}
										GameState.releaseDraggedObjects();
									} else if (object.getConstructionDiamonds() > 0 && object.getConstructionDiamonds() > GameState.getAmountDiamonds()) {
										GoToBank.open(0, 0, object.getConstructionDiamonds() - GameState.getAmountDiamonds());
										GameState.releaseDraggedObjects();
									} else if (object.getConstructionGold() > 0 && object.getConstructionGold() > GameState.getAmountGold()) {
										Exchange.show(Exchange.Currency.GOLD, object.getConstructionGold() - GameState.getAmountGold());
										GameState.releaseDraggedObjects();
									} else if (object.getConstructionCash() > 0 && object.getConstructionCash() > GameState.getAmountCash()) {
										Exchange.show(Exchange.Currency.CASH, object.getConstructionCash() - GameState.getAmountCash());
										GameState.releaseDraggedObjects();
									} else {
										// No currency is deducted here; the object is only placed
										// and awaits the confirm icons shown below.
										GameState.addUnit(object);

										object.findSuitableBuildSpot();

										Game.hud.hideActionIcons();
										Game.hud.showConfirmIcons(true);

										// hide() clears activeKey before closeAll runs; the new
										// object stays in the game state.
										hide();

										WindowManager.closeAll();

										CiaGuide.show(Game.Character.ALEX, GameActivity.instance.getResources().getString(R.string.guide_building_drag_to_empty_space), false);
									}
								}
							}

						}
					}
				}
			});

		}

	}

	public static String getActiveKey() {
		return activeKey;
	}

}
