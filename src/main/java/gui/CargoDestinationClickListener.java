/*
 * Handles taps on the cargo destination list and assigns the tapped destination to the airplane
 * only after the destination passes four checks in order: it is unlocked, the airplane is big
 * enough, fuel is sufficient and enough cargo is available. A locked destination opens a confirm
 * dialog whose OK button runs an UnlockDestinationListener built with this listener, the gold cost
 * and the destination. Each other failed check shows an error or opens Exchange with the missing
 * amount.
 */
package gui;

import android.view.View;
import android.widget.AdapterView;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import game.GameState;

import managers.WindowManager;

import objects.DestinationForCargo;

import vehicles.Airplane;

/**
 * Click listener for cargo destinations
 */
class CargoDestinationClickListener implements AdapterView.OnItemClickListener {

    /**
     * Airplane fixed at construction; every check and the final setDestination call use it.
     */
    private final Airplane plane;

    CargoDestinationClickListener(Airplane airplane)
    {
        this.plane = airplane;
    }

    @SuppressWarnings("rawtypes")
    public void onItemClick(AdapterView parent, View v, int position, long id) {

        // Taps are ignored unless the cargo destination list window has focus, so rows under
        // another open window do nothing.
        if(WindowManager.hasFocus(DestinationListForCargo.class.getName()))
        {
            // The position indexes straight into the static list held by
            // GridViewDestinationsForCargo, so that list must be in the same order as the rows
            // shown.
            final DestinationForCargo destination = GridViewDestinationsForCargo.destinations.get(position);
            if(!destination.isUnlocked())
            {
                final int goldCost = destination.getGoldCostToUnlock();
                Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.unlock_cargo_destination, goldCost));

                Dialog.setOkListener(new UnlockDestinationListener(this, goldCost, destination));
                Dialog.open();
            }
            else if (!destination.airplaneIsBigEnough(plane))
            {
                ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.airplane_cant_handle_that_much_cargo));
            }
            else if (destination.getFuelCost(plane) > GameState.getAmountFuel())
            {
                // Only the shortfall is requested: with a fuel cost of 120 and 100 fuel in stock,
                // Exchange is asked for 20 fuel.
                Exchange.show(Exchange.Currency.FUEL, destination.getFuelCost(plane) - GameState.getAmountFuel());
            }
            else if (destination.cargoNeeded() > 0)
            {
                Exchange.show(Exchange.Currency.CARGO, destination.cargoNeeded());
            }
            else
            {
                // The windows close only when setDestination returns true; otherwise the list
                // stays open.
                if (plane.setDestination(destination))
                {
                    Hangar.close();
                    DestinationListForCargo.close();
                    WindowManager.closeAll();
                }
            }

        }
    }

}
