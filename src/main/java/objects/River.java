/*
 * Picks one of the numbered river sprites from the directions in which this tile has neighbouring
 * tracks, and hides it behind the red marker while the tile is marked for demolishing. With notify
 * set, each neighbour not marked for demolishing then redraws itself with notify off, so a change
 * spreads exactly one tile outward.
 */
package objects;

import common.Constants;

import drawables.Image;

import java.util.ArrayList;

public class River extends Track {
	
	public static final String KEY = "river";
	
	public River(Integer id) {
		super(id, KEY, KEY);
	}
	
	@Override
	public synchronized void checkImage(boolean notify) {

		this.checkNeighbours();
		
		if(!isMarkedForDemolishing()) {
			
			setVisible(true);
			red.setVisible(false);

			int index;

			boolean north = false, south = false, east = false, west = false; //check it for NORTH/SOUTH/EAST/WEST

			ArrayList<TrackNeighbour> neighbours = this.getNeighbours();
			int len = neighbours.size();

			// Each neighbour sets the flag for its own direction, so a repeated direction only
			// sets the same flag again.
			for ( int i = 0; i < len; i++ ) {

				if(neighbours.get(i).getDirection() == Constants.Direction.NORTH)
					north = true;
				else if(neighbours.get(i).getDirection() == Constants.Direction.SOUTH)
					south = true;
				else if(neighbours.get(i).getDirection() == Constants.Direction.EAST)
					east = true;
				else if(neighbours.get(i).getDirection() == Constants.Direction.WEST)
					west = true;
			}

			//JUNCTIONS

			if ( neighbours == null || neighbours.size() == 0 ) index = 16;
			else if ( north && east && south && west ) index = 7;
			else if ( east && south && west ) index = 8;
			else if ( north && east && west ) index = 9;
			else if ( north && south && west ) index = 10;
			else if ( north && east && south ) index = 11;
			//CORNERS
			else if ( south && west ) index = 3;
			else if ( north && east ) index = 4;
			else if ( east && south ) index = 5;
			else if ( north && west ) index = 6;
			//STRAIGHTS AND DEAD ENDS
			else if ( north && south ) index = 2;
			else if ( north ) index = 14;
			else if ( south ) index = 12;
			else if ( west && east ) index = 1;
			else if ( west ) index = 15;
			else if ( east ) index = 13;
			else index = 7;

			// The sprite is fetched only when the shape changes, so repeated checks of the same
			// shape reuse the current image.
			if ( index != currentIndex ) {
				setSprite(Image.fromCache("images/" + imageName + index + ".png"));
				currentIndex = index;
			}

			if ( notify ) {
				
				int len2 = neighbours.size();
				// Neighbours are flagged as changed and redrawn with notify false, which stops
				// them from redrawing this river again.
				for ( int i = 0; i < len2; i++ ) {
					if (!neighbours.get(i).getTrack().isMarkedForDemolishing()) {
						neighbours.get(i).getTrack().neighboursChanged = true;
						neighbours.get(i).getTrack().checkImage(false);
					}
				}
			}
		}
		else {
			setVisible(false);
			red.setVisible(true);
		}
	}
}
