/*
 * Shows an animated fire sprite on the south or east side of a tile, placed and layered from the
 * tile's corners and coordinates. onSceneUpdate() cycles its four frames at about ten per second.
 */
package objects;

import common.F;
import common.Timer;

import drawables.Image;

import engine.Tile;

public class Fire extends SpriteHolder {
	public enum Side {
		SOUTH, 
		EAST
	};
	
    private static final int fps = 10;
	private Timer timer;	
	
	public Fire(Tile tile, Side side){
		setSprite(Image.fromCache("images/fire.png", 4));
		// Starting on a random frame keeps neighbouring fires out of step.
		setFrame(F.getRandom(0, 3));
		// Tile (2,3) gives z-index 7, which draws the fire above the tile's own layer.
		setZindex(tile.getCoordX() + 1 + tile.getCoordY() + 1);
		scale(1.2f, 1.2f); // make fire a bit bigger than normal
		timer = new Timer();
		timer.start();
		
		if (side == Side.SOUTH) {
			setLocation(tile.getTopCorner().x, tile.getRightCorner().y - getHeight() - 16);
		} else {
			setLocation(tile.getLeftCorner().x, tile.getLeftCorner().y - getHeight() - 16);
			mirror(); // the EAST side uses the mirrored sprite
		}
	}
	
	@Override
	public void onSceneUpdate(){
		// At 10 fps each frame lasts 100 ms; restarting the timer measures the next frame from
		// now, and the modulo wraps frame 3 back to 0.
		if (timer.getProgressMillis()>=1000/fps){
			setFrame( (getCurrentFrame() + 1) % 4 );
			timer.start();
		}
	}	
	
	
}
