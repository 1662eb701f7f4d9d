package objects;

import common.Constants;
import common.F;

import drawables.Image;

import engine.GameActivity;
import engine.IsometricGame;
import engine.Tile;

import game.Game;

import interfaces.Grid;

import java.util.ArrayList;

/**
 * A track tile that connects to neighbouring tracks of the same type.
 */
public class Track extends StaticUnit
{
	protected ArrayList<TrackNeighbour> neighbours;
	protected boolean neighboursChanged = true;
	/**
	 * Starts at 0, which checkImage never computes, so the first checkImage always loads a sprite.
	 */
	protected int currentIndex = 0;
	
	protected String imageName;
	/**
	 * Shown instead of the normal sprite while the track is marked for demolishing.
	 */
	protected SpriteHolder red;

	//---------- Basic initialization ------------------------------------------------------------

	/**
	* Creates a track from its ID, key and image name
	* @param p_id ID 
	* @param p_key Key 
	* @param p_image_name Image name
	*/
	public Track(Integer p_id, String p_key, String p_image_name)
	{
		super(p_id, p_key, Game.STATE_READY, false);
		imageName = p_image_name;		
		
		//Hide the blue image
		this.setSprite(null);
		
		//Create a red image
		red = new SpriteHolder();
		// The normal sprite stays null until checkImage picks an index.
		red.setSprite(Image.fromCache("images/" + p_image_name + "_delete.png"));
		red.setVisible(false);
	}
	
	@Override
	public void finalize()
	{
		try
		{
			if (neighbours != null)
			{
				neighbours.clear();
			}
			neighbours = null;
			
			super.finalize();						
		}
		catch (Throwable t)
		{
		}
	}
	
	//---------- Track handling ------------------------------------------------------------------
	
	/**
	* Returns if a given track has the same type as this one
	* @param p_track Track to be compared
	* @return True if same type
	*/
	private boolean isSameTrackType(Track p_track)
	{
		// Type is compared by image name alone, so any two tracks with the same image name
		// connect.
		return (this.imageName.equals(p_track.imageName));
	}

	/**
	* Updates the image of the track - this is however override, so we do the updating elsewhere
	*/
	@Override
	public void updateImage()
	{
		//We do not use this method, we override it and do nothing
	}
		
	@Override
	public int getWidth()
	{
		return Tile.WIDTH;
	}

	@Override
	public int getHeight()
	{
		return Tile.HEIGHT;
	}
	
	@Override
	public void setLocation(int p_x, int p_y)
	{
		//Also update the location for the red image
		if (red != null)
		{
			// red is null until the constructor assigns it, so any earlier call skips it.
			red.setLocation(p_x, p_y);
		}
		
		//Do the normal setLocation
		super.setLocation(p_x, p_y);
	}
	
	//Override setMarkForDemolishing since not all tiles can be selected
	@Override
	public void setMarkForDemolishing(boolean p_mark)
	{
		// The bounds check must come before getTile. Tiles of type UNAVAILABLE can never be
		// marked.
		if (GameActivity.game.getGrid().isWithinBounds(this.getGridX(), this.getGridY()))
		{
			if (GameActivity.game.getGrid().getTile(this.getGridX(), this.getGridY()).getType() != Tile.Type.UNAVAILABLE)
			{
				super.setMarkForDemolishing(p_mark);							
			}
		}
	}
	
	@Override
	public boolean click()
	{
		boolean result = false;
		
		// Returns false outside destroy mode so the caller can handle the click another way.
		if (IsometricGame.getMode() == IsometricGame.Mode.DESTROY)
		{
			//Toggle red/blue
			this.setMarkForDemolishing(!this.isMarkedForDemolishing());
			this.checkImage(false);
			result = true;
		}
		
		//result == true if actually in destroy-mode
		return result;
	}
	
	@Override
	public int getZindex()
	{
		return 0;
	}
	
	@Override
	public int getZpriority()
	{
		return 0;
	}
	
	/**
	* Returns the x location of the tracks center as seen on the screen
	* @return Pixel coordinate x
	*/
	public int getCenterPixelX()
	{
		// Width and height are fixed at 100x50, so a track at x 200, y 80 has its center at 250,
		// 105.
		return this.getX() + this.getWidth() / 2;
	}
	
	/**
	* Returns the y location of the tracks center as seen on the screen
	* @return Pixel coordinate y
	*/
	public int getCenterPixelY()
	{
		return this.getY() + this.getHeight() / 2;
	}
	
	/**
	* Returns if this track has any neighbours
	* @return True if track has neighbours
	*/
	public boolean hasNeighbours()
	{
		checkNeighbours();
		
		if (neighbours.size() > 0)
		{
			return true;
		}
		else			
		{
			return false;
		}
	}
		
	/**
	* Returns the tracks neighbours
	* @return ArrayList\<TrackNeighbour\>
	*/
	public ArrayList<TrackNeighbour> getNeighbours()
	{
		checkNeighbours();
		
		return neighbours;
	}
		
	/**
	* Checks the neighbours and updates the neighbour variable
	* This is only done when the neighbours have changed or were never determined
	*/
	public void checkNeighbours()
	{	
		// The flag is cleared before rebuilding. Each rebuild makes a new list, so a list obtained
		// earlier from getNeighbours is not updated. A null tile leaves the list empty.
		if (neighboursChanged || neighbours == null)
		{
			neighboursChanged = false;

			neighbours = new ArrayList<TrackNeighbour>();

			Tile tile = GameActivity.game.getGrid().getTile(getGridX(), getGridY());
			if (tile != null)
			{
				ArrayList<Tile.TileNeighbour> tn = tile.getNeighbours();			
				int len = tn.size();
				for (int i=0; i < len; i++)
				{
					Tile.TileNeighbour nb = tn.get(i);
					// Only same-type tracks count; other objects on neighbouring tiles are
					// ignored.
					if (nb.getTile() != null && nb.getTile().getObject() != null && nb.getTile().getObject() instanceof Track && isSameTrackType((Track) nb.getTile().getObject()))
					{
						neighbours.add(new TrackNeighbour(nb.getDirection(), (Track) nb.getTile().getObject()));
					}
				}
			}
		}
	}
		
	/**
	* Returns the neighbour in a given direction
	* @param p_direction Direction
	* @return Track
	*/
	public Track getNeighbour(Constants.Direction p_direction)
	{
		checkNeighbours();
		
		Track result = null;
		
		int len = neighbours.size();
		// Stops at the first neighbour in the requested direction; null if there is none.
		for (int i=0;i < len && result == null;i++)
		{		
			TrackNeighbour neighbour = neighbours.get(i);
			
			if (neighbour.getDirection() == p_direction)
			{
				result = neighbour.getTrack();
			}
		}
		
		return result;		
	}
	
	/**
	* Check the image of the track. This updates the track's own image - and the images of its neighbours (= 1 level deep recursive)
	* @param p_deep If true, check the neighbour's images as well
	*/
	public void checkImage(boolean p_deep)
	{
		checkNeighbours();
		
		//Only change the blue image if we're not marked for demolishing
		if (!isMarkedForDemolishing())
		{
			this.setVisible(true);
			red.setVisible(false);
			
			//Find the index
			int index = currentIndex;
			
			boolean north = false;
			boolean south = false;
			boolean east = false;
			boolean west = false;
			
			ArrayList<TrackNeighbour> neighbours = this.getNeighbours();
			
			int len = neighbours.size();
			int i;
			for (i=0; i < len;i++)
			{
				if (neighbours.get(i).getDirection() == Constants.Direction.NORTH)
				{
					north = true;
				}	
				else if (neighbours.get(i).getDirection() == Constants.Direction.SOUTH)
				{
					south = true;
				}
				else if (neighbours.get(i).getDirection() == Constants.Direction.EAST)
				{
					east = true;
				}
				else if (neighbours.get(i).getDirection() == Constants.Direction.WEST)
				{
					west = true;
				}
			}
			
			// Index map: all four sides 7, three sides 8 to 11, corners 3 to 6, east/west only 1,
			// north/south 2.
			if (neighbours != null && neighbours.size() != 0)
			{
				//Four directions
				if (north && east && south && west)
				{
					index = 7;
				}
				//Three directions
				else if (east && south && west)
				{
					index = 8;
				}
				else if (north && east && west)
				{
					index = 9;
				}
				else if (north && south && west)
				{
					index = 10;
				}
				else if (north && east && south)
				{
					index = 11;
				}
				
				//Two directions
				else if (south && west)
				{
					index = 3;
				}
				else if (north && east)
				{
					index = 4;
				}
				else if (east && south)
				{
					index = 5;
				}
				else if (north && west)
				{
					index = 6;
				}
				else
				{
					// Reached for a single neighbour or a straight pair: N+S or lone N/S gives 2,
					// E+W or lone E/W gives 1. 7 here only if no neighbour lies in the four main
					// directions.
					if (!north && !south)
					{
						if (!east && !west)
						{
							index = 7;
						}
						else
						{
							index = 1;
						}
					}
					else	
					{
						index = 2;
					}
				}
			}
			else
			{
				// A track with no neighbours uses image 1.
				index = 1;
			}
			
			//Don't load things from disk for no reason (improves performance)
			if (index != currentIndex)
			{
				// The file is images/<imageName><index>.png; for example imageName "track" and
				// index 5 load images/track5.png.
				this.setSprite(Image.fromCache("images/" + imageName + index +".png"));
				currentIndex = index;				
			}
	
			// Neighbours are redrawn with p_deep false, so the update goes only one level deep.
			// Neighbours marked for demolishing are skipped.
			if (p_deep)
			{
				int len2 = neighbours.size();
				for (i = 0; i < len2; i++)
				{
					if (!neighbours.get(i).getTrack().isMarkedForDemolishing())
					{
						Track track = neighbours.get(i).getTrack();
						track.neighboursChanged = true;
						track.checkImage(false);
					}
				}
			}			
		}
		else
		{
			// While marked, only the red image shows and currentIndex keeps its old value.
			this.setVisible(false);
			red.setVisible(true);
		}		
	}
	
	@Override
	public String getImageFileName(Integer p_level, Integer p_animation, Integer p_frame, boolean p_finished, boolean p_construction) 
	{
		return "images/" + imageName + ".png";
	}

	@Override
	public boolean isValidLocation()
	{
		Grid grid = GameActivity.game.getGrid();
				
		if (!grid.isOccupied(this.getGridX(), this.getGridY()) && grid.isWithinBounds(this.getGridX(), this.getGridY()) && (grid.getTile(this.getGridX(), this.getGridY()).getType() == Tile.Type.LAND || grid.getTile(this.getGridX(), this.getGridY()).getType() == Tile.Type.AIRPORT || grid.getTile(this.getGridX(), this.getGridY()).getType() == Tile.Type.CITY))
		{
			return true;
		}
		
		return false;
	}

	@Override	
	public boolean allowUpgrades() 
	{
		return false;
	}
	
	@Override	
	public void demolish()
	{
		super.setVisible(false);
		red.setVisible(false);
		this.setSprite(null);
		
		// The list is built before super.demolish so it still holds the tracks around this one.
		// Each of them then rebuilds its own list and image.
		checkNeighbours();
		super.demolish();
		
		//Check neighbours
		int len = neighbours.size();
		for (int i=0;i < len;i++)
		{
			Track track = neighbours.get(i).getTrack();
			track.neighboursChanged = true;
			track.checkImage(false);
		}
	}
	
	@Override	
	public boolean build()
	{
		if (isValidLocation())
		{
			// The track must be on its tile before neighbours rebuild, or their lists would miss
			// it.
			GameActivity.game.getGrid().getTile(this.getGridX(), this.getGridY()).placeObject(this);
			this.setState(Game.STATE_READY);
			this.saveToDb();
			
			//Force update of neighbor variable
			this.checkNeighbours();

			//Check neighbours
			int len = neighbours.size();
			// All neighbours are flagged here, including ones marked for demolishing that
			// checkImage(true) skips, so those also rebuild later.
			for (int i=0;i < len;i++)
			{
				Track track = neighbours.get(i).getTrack();
				track.neighboursChanged = true;
			}
			
			//Update self + neighbour neighbours
			this.checkImage(true);
			
			return true;
		}
		else
		{
			return false;			
		}
	}
	
	//A neighbouring track together with its direction
	public class TrackNeighbour
	{
		private Constants.Direction direction;
		private Track track;
		
		public TrackNeighbour(Constants.Direction direction, Track track)
		{
			this.direction = direction;
			this.track = track;
		}

		/**
		* Returns the direction relative to the current unit
		* @return Direction: NORTH, SOUTH, EAST, WEST
		*/
		public Constants.Direction getDirection()
		{
			return direction;
		}
		
		/**
		* Returns the neighbour track
		* @return Track
		*/
		public Track getTrack()
		{		
			return track;
		}	
	}
	
	/**
	* Returns a random track of a given class
	* @param p_class Track class
	* @return Track
	*/
	public static Track getRandom(Class p_class)
	{
		ArrayList<Track> found = new ArrayList<Track>();
		
		ArrayList<StaticUnit> units = GameActivity.game.getUnits();
		
		int len = units.size();
		for (int i=0; i < len; i++)
		{
			if (units.get(i) instanceof Track && units.get(i).getClass().equals(p_class))
			{
				found.add((Track)units.get(i));
			}
		}
		
		// Matches the exact class only, so subclasses are excluded. Returns null when none exist.
		return found.size() == 0 ? null : found.get(F.getRandom(0, found.size()-1));
	}
	
	/**
	* Performs image check on all tracks
	*/
	public static void checkImages()
	{
		ArrayList<StaticUnit> units = GameActivity.game.getUnits();
		
		int len = units.size();
		for (int i=0; i < len; i++)
		{
			// Each track is redrawn with p_deep false, since every track is visited anyway.
			if (units.get(i) instanceof Track)
			{
				((Track)units.get(i)).checkImage(false);
			}
		}
	}

}
