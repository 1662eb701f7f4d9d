/*
 * Handles the OK button of the cargo unlock dialog: if the player has enough gold, it deducts the
 * cost, unlocks the destination, closes the dialog, refreshes the cargo destination list and
 * records a gold event. Otherwise it opens Exchange for the missing gold, and the dialog stays
 * open.
 */
package gui;

import android.view.View;

import game.Game;
import game.GameState;

import objects.DestinationForCargo;

class UnlockDestinationListener implements View.OnClickListener {
    final CargoDestinationClickListener parentListener;
    /**
     * Gold cost read when the dialog was opened; both the check and the deduction use it.
     */
    private final int goldCost;
    private final DestinationForCargo destination;

    UnlockDestinationListener(CargoDestinationClickListener cargoDestinationClickListener, int goldCost, DestinationForCargo destination) {
        this.parentListener = cargoDestinationClickListener;
        this.goldCost = goldCost;
        this.destination = destination;
    }

    @Override
    public void onClick(View view) {
        // With a cost of 50 and 30 gold, nothing is deducted and Exchange is asked for 20 gold.
        if (GameState.getAmountGold() >= goldCost) {
            // Unlock the destination for cargo
            GameState.substractGold(goldCost);
            // The destination is unlocked only after the gold is deducted, and the list refresh
            // runs after both.
            destination.unlock();

            // Close dialog
            Dialog.close();
            // Refresh destination list
            DestinationListForCargo.update();

            //GAME ACTION: Unlock cargo destination
            Game.trackGoldEvent("Unlock cargo destination", goldCost);

        } else {
            Exchange.show(Exchange.Currency.GOLD, goldCost - GameState.getAmountGold());
        }
    }
}
