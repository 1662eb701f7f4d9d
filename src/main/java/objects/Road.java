/*
 * After a road is built or demolished, each object on the surrounding tiles runs its road check,
 * so neighbours react to the road appearing or disappearing.
 */
package objects;

import engine.GameActivity;
import engine.Tile;

import java.util.ArrayList;

public class Road extends Track {

	public static final String KEY = "road";

	public Road(Integer id) {
		super(id, KEY, KEY);
	}

	@Override
	public void demolish() {
		super.demolish();

		//Notify all neighbour objects to perform a road check
		ArrayList<Tile.TileNeighbour> neigbours = GameActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();

		if ( neigbours != null ) {

			// Neighbour entries with no tile, or a tile with no object, are skipped.
			for (Tile.TileNeighbour neigbour : neigbours) {
				if(neigbour.getTile()!=null && neigbour.getTile().getObject()!=null)
					neigbour.getTile().getObject().performRoadCheck();
			}
		}
	}

	@Override
	public boolean build() {
		boolean result = super.build();

		// A failed build returns at once, and no neighbour is told.
		if ( result == false ) return result;

		//Notify all neighbour objects to perform a road check
		ArrayList<Tile.TileNeighbour> neigbours = GameActivity.game.getGrid().getTile(this.getGridX(), this.getGridY()).getNeighbours();
		if ( neigbours != null ) 
			for (Tile.TileNeighbour neigbour : neigbours) {
				if(neigbour.getTile()!=null && neigbour.getTile().getObject()!=null)
					neigbour.getTile().getObject().performRoadCheck();
			}

		return true;
	}
}
