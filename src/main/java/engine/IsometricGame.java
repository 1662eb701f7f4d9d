/*
 * Turns touch input into game actions on an isometric tile grid. A touch-down in track-building
 * mode places a road, walkway or river piece on a free tile. A one-finger move either pans the
 * viewport or shifts the held object tile by tile, scrolling the view when the object nears the
 * screen edge, and a two-finger move zooms. All state is static and shared: the mode, the pending
 * track list that buildTracks later keeps or demolishes, and the touch bookkeeping that down
 * events set up and move and up events read and reset. onSceneTouchEvent is synchronized and
 * expects a down event before moves.
 */
package engine;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.e3roid.opengl.Camera;

import common.F;
import common.Point;

import gui.NewSocialShare;

import java.util.ArrayList;

import managers.WindowManager;

import objects.River;
import objects.Road;
import objects.StaticUnit;
import objects.Track;
import objects.Walkway;

@SuppressWarnings("static-access")
public abstract class IsometricGame extends GameActivity {

	public enum Mode { DEFAULT, DRAGGING, BUILD_TRACK, SHARE, DESTROY, RELOCATE }
	public enum ViewType { DEFAULT, UPGRADES, SURFACES }

	/**
	 * Static, so every instance of the activity reads and writes the same mode.
	 */
	private static Mode mode = Mode.DEFAULT;
	private static ViewType viewType = ViewType.DEFAULT;
	
	private static Tile previousTouchedTile;
	private static Tile currentTouchedTile;
	private static StaticUnit dragging;
	/**
	 * Set on any finger lift so that later move events are ignored until the next down event.
	 */
	private static boolean cancelDragging = false;
	/**
	 * Reported as the return value of the next up event, telling the caller whether the gesture
	 * was a pan, drag or pinch rather than a tap.
	 */
	private static boolean wasZoomingOrDragging = false;
	/**
	 * Zero means no previous pinch sample exists yet, so the next getZoomDistance call only
	 * records a distance.
	 */
	private static float lastFingerDistance = 0f;
	/**
	 * Path length in screen pixels summed over move events; once above 20 the gesture counts as a
	 * drag.
	 */
	private static double lastDraggingDistance = 0;
	
	/**
	 * World coordinates computed by updateMousePosition; null until it first runs with a ready
	 * engine and camera.
	 */
	private static Point mouse;
	private static Point previousEventPosition;
	private static Point currentEventPosition;
	
	private static String trackType;
	/**
	 * Pieces placed during the current track gesture, held until buildTracks keeps or demolishes
	 * them.
	 */
	private static ArrayList<Track> tracks;
	
	public void screenshotIsTaken() {
		NewSocialShare.shareScreen();
	}
	

    public static void setMode(Mode _mode) {
    	mode = _mode;
    }
    
    public static Mode getMode() {
    	return mode;
    }
    
    public static void setViewType(ViewType _viewType) {
    	viewType = _viewType;
    }
    
    public static ViewType getViewType() {
    	return viewType;
    }
    
    public Point getMouse() {
    	return mouse;
    }
    
    public static String getTrackType() {
		return trackType;
	}

    /**
     * Null clears the type; any key other than the three track kinds is ignored and the previous
     * type stays, which guarantees onSceneTouchEvent can always create a Track.
     */
    public static void setTrackType(String key) {
    	if(key != null) {
    		if(!key.equals("road") && !key.equals("walkway") && !key.equals("river"))
    			return;
    	}
    	trackType = key;
	}

    
	public void updateMousePosition(MotionEvent event) {
		updateMousePosition((int)event.getX(), (int)event.getY());
	}
	/**
	 * Scales the screen pixel into camera units and then adds the viewport offset, with integer
	 * division truncating: camera width 800, engine width 400 and x 100 give offset 200, and
	 * viewport.x -50 then gives mouse.x 150.
	 */
	public void updateMousePosition(int x, int y) {
		if(mEngine == null || mEngine.getCamera() == null)
			return;
		
		Camera cam = mEngine.getCamera();
		Point offset = new Point(
				(cam.getWidth() * x) / mEngine.getWidth(),
				(cam.getHeight() * y) / mEngine.getHeight()
			);
		
		mouse = new Point(Engine.viewport.x + offset.x, Engine.viewport.y + offset.y);
	}
	

    @SuppressLint("FloatMath")
	private float getZoomDistance(MotionEvent event) {
    	float lastDistance = 0f;
    	try {
	    	float x = event.getX(0) - event.getX(1);
	        float y = event.getY(0) - event.getY(1);
	        float currentFingerDistance = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	        if(lastFingerDistance > 0)
	        	lastDistance = lastFingerDistance / currentFingerDistance;
	        lastFingerDistance = currentFingerDistance;
    	} catch(Exception e) {}
        return lastDistance;
    } 

	/**
	 * True keeps the pending pieces and returns their count; false demolishes each one and returns
	 * 0. Either way the list is emptied so the next gesture starts fresh.
	 */
	public static int buildTracks(boolean buildTracks) {
		int trackCount = 0;
		if(tracks != null) {
			if(buildTracks) {
				// build all tracks
				trackCount = tracks.size();
			} else {
				// remove all tracks
				for(Track track : tracks)
					track.demolish();
			}
			tracks.clear();
		}
		return trackCount;
	}

    
	@Override
	public synchronized boolean onSceneTouchEvent(MotionEvent event) {
		// While loading is unfinished or any window is open, the event is consumed so nothing
		// underneath reacts to it.
		if(!mLoadingCompleted || WindowManager.isAnyWindowVisible())
			return true;

	    // pass event along to another event listener
		if(Engine.viewport == null || event == null)
			return false;
		
		try {
			
		    int action = 0;
		    int fingersDown = event.getPointerCount();
	
		    if(game.getGrid() == null || Engine.viewport == null)
		    	return false; 
		    
		    // Masking strips the pointer index bits, so multi-touch down and up actions compare
		    // equal to the plain constants.
		    action = event.getAction() & MotionEvent.ACTION_MASK;
		    
		    // Any finger lift ends the gesture. The flag's value from before this event is
		    // returned, and the flag is then set if two fingers were down. In a pinch, the first
		    // lift returns true and keeps the flag true, so the last lift also returns true and
		    // clears it.
		    if(action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
		    	
		    	mIsFingerDown = false;
		    	dragging = null;
		    	cancelDragging = true;

		    	boolean zoomedOrDragged = wasZoomingOrDragging;
		    	wasZoomingOrDragging = fingersDown == 2;
		    	
		    	lastFingerDistance = 0;
		    	lastDraggingDistance = 0;
		    	previousTouchedTile = null;
		    	currentTouchedTile = null;
		    	
		    	return zoomedOrDragged;
		    	
		    } else if(action == MotionEvent.ACTION_DOWN | action == MotionEvent.ACTION_POINTER_DOWN) {
		    	
		    	mIsFingerDown = true;
		    	// The object to move is fixed when the touch starts; it may be null, in which case
		    	// moves pan the viewport.
		    	dragging = game.getDraggingObject();
		    	cancelDragging = false;
		    	
		    	// A second finger starts a pinch, which skips the tile and track logic.
		    	if(fingersDown == 2) {
		    		wasZoomingOrDragging = true;
		    		return true;
		    	}
		    	
		    	lastFingerDistance = 0;
		    	lastDraggingDistance = 0;
		    	
		    	// remember where the touch started
		    	previousEventPosition = new Point(event.getX(), event.getY());
	
		    	// Tile under the touch in world coordinates; it may be null, which every later use
		    	// checks.
		    	previousTouchedTile = game.getGrid().inside(Engine.viewport.getPoint(event));
		    	
		    	// track building mode
		    	if(trackType != null && getMode() == Mode.BUILD_TRACK && previousTouchedTile != null) {
		    		StaticUnit object = previousTouchedTile.getObject();
		    		int x = previousTouchedTile.getCoordinates().x;
					int y = previousTouchedTile.getCoordinates().y;
					
					// A tile also counts as occupied when any dragging object stands on its grid
					// coordinates, even if the tile holds no object itself.
					boolean occupied = false;
					ArrayList<StaticUnit> list = game.getDraggingObjects();
					for(int i = 0, len = list.size(); i < len && !occupied; i++)
						if(list.get(i).getGridX() == x && list.get(i).getGridY() == y)
							occupied = true;

					if(!occupied && object == null) {
		    			if(game.getGrid().isWithinBounds(previousTouchedTile.getCoordX(), previousTouchedTile.getCoordY())) {
							// make track on the touched tile
							if(tracks == null)
								tracks = new ArrayList<Track>();
							
							// Thanks to setTrackType, one of the three branches always matches, so
							// track is non-null here.
							Track track = null;
							if(trackType.equals("road"))
								track = new Road(null);
							else if(trackType.equals("walkway"))
								track = new Walkway(null);
							else if(trackType.equals("river"))
								track = new River(null);
							
							track.snapToTile(previousTouchedTile);
							
							// build if buildable
							if(track.build()) {
								// A successful piece joins both the game and the pending list, and
								// the event is consumed.
								game.addUnit(track);
								tracks.add(track);
							} else {
								// A failed piece is removed from the game and its sprite dropped,
								// and the event is left unconsumed.
								game.removeUnit(track);
								track.setSprite(null);
								track.clear();
								return false;
							}
							return true;
		    			}
		    		}
		    	}
		    	
		    } else if(action == MotionEvent.ACTION_MOVE) {

		    	mIsFingerDown = true;
		    	
		    	// After a lift, moves from remaining fingers are ignored until a new down event.
		    	if(cancelDragging)
		    		return true;

		    	boolean result = false;
		    	
			    if(fingersDown == 1)
			    {	
			    	currentEventPosition = new Point(event.getX(), event.getY());
	
			    	// A move with no recorded start uses its own position, so its first delta is
			    	// zero.
			    	if(previousEventPosition == null)
			    		previousEventPosition = currentEventPosition.clone();

					int screenWidth = MetaData.getScreenWidthPixels(this);
					int screenHeight = MetaData.getScreenHeightPixels(this);
					
		            // Converts the screen-pixel delta into viewport units: with viewport width
		            // 1600, screen width 800 and a 10 pixel move, diff_x is 20.
		            float diff_x = (currentEventPosition.x-previousEventPosition.x)*Engine.viewport.getWidth()/screenWidth;
		            float diff_y = (currentEventPosition.y-previousEventPosition.y)*Engine.viewport.getHeight()/screenHeight;	
		            
		    		// Two moves of 12 pixels sum to 24, which passes the 20-pixel threshold, so
		    		// the gesture becomes a drag and the next up event reports it as consumed.
		    		lastDraggingDistance += Math.sqrt(Math.pow(Math.abs(currentEventPosition.x-previousEventPosition.x),2)+Math.pow(Math.abs(currentEventPosition.y-previousEventPosition.y),2));
	
		    		// dragging ?
		    		if(lastDraggingDistance > 20) {
		    			wasZoomingOrDragging = true;
		    			result = true;
		    		}
	
		            previousEventPosition = currentEventPosition.clone();
		            
		            // is there a dragging object ?
		            if(dragging != null && getMode() != Mode.BUILD_TRACK) {
		            	
		            	currentTouchedTile = game.getGrid().inside(Engine.viewport.getPoint(event));
		            	
		            	if(dragging != null && !dragging.isRoad())
			            	if(previousTouchedTile != null && currentTouchedTile != null) {

			            		// Clamps the tile delta to ±3 per axis, so a delta of 5 and -1
			            		// becomes 3 and -1 and a fast swipe moves the object at most three
			            		// tiles per event.
			            		int tile_x_diff = currentTouchedTile.getCoordX() - previousTouchedTile.getCoordX();
			            		int tile_y_diff = currentTouchedTile.getCoordY() - previousTouchedTile.getCoordY();
								tile_x_diff = Math.max(-3, tile_x_diff);
								tile_x_diff = Math.min(3, tile_x_diff);
								tile_y_diff = Math.max(-3, tile_y_diff);
								tile_y_diff = Math.min(3, tile_y_diff);
								
				            	if(dragging != null) {
				            		Tile tile = null;
				            		
				            		if(dragging.getGridX() != null && dragging.getGridY() != null) {
				            			// The object's tile before the snap; edge scrolling
				            			// happens only when this lookup succeeds.
				            			tile = game.getGrid().getTile(dragging.getGridX(), dragging.getGridY());
				            			
				            			dragging.snapToTile(
				            					game.getGrid().getTile(
					            					dragging.getGridX() + tile_x_diff, 
					            					dragging.getGridY() + tile_y_diff
					            				)
				            				);
				            		}
				            		

									// moving viewport if dragging object is at edge of screen
							    	int x = dragging.getX();
							    	int x2 = dragging.getX() + dragging.getWidth();
							    	int y = dragging.getY();
							    	int y2 = dragging.getY() + dragging.getHeight();
							    	// Negating the viewport offset gives the visible world
							    	// rectangle: viewport.x -200 with width 800 shows x from 200
							    	// to 1000.
							    	int offsetLeft = Engine.viewport.x * -1;
							    	int offsetRight = Engine.viewport.x * -1 + Engine.viewport.getWidth();
							    	int offsetTop = Engine.viewport.y * -1;
							    	int offsetBottom = Engine.viewport.y * -1 + Engine.viewport.getHeight();
							    	int move_x = 0;
							    	int move_y = 0;

							    	// An object past the left or right edge scrolls the view by
							    	// 100 and past the top or bottom by 50, with opposite signs
							    	// for the two sides.
							    	if(x < offsetLeft)
							    		move_x = +100;
							    	else if(x2 > offsetRight)
							    		move_x = -100;
							    	if(y < offsetTop)
							    		move_y = +50; // 50 is half of 100
							    	else if(y2 > offsetBottom)
							    		move_y = -50;

				            		// Each scroll axis is cancelled if the object's box, shifted
				            		// by the scroll, would leave the grid.
				            		if(tile != null && (move_x != 0 || move_y != 0)) {
								    	int grid_x = dragging.getX();
								    	int grid_y = dragging.getY();
								    	grid_x += move_x;
								    	grid_y += move_y;

								    	// if this position isn't inside the grid area: set to 0 (no movement)
								    	if(grid_x < 0 || grid_x + dragging.getWidth() > game.getGrid().getWidth())
								    		move_x = 0; 
								    	if(grid_y < 0 || grid_y + dragging.getHeight() > game.getGrid().getHeight())
								    		move_y = 0; 
								    	
				            			Engine.viewport.move(move_x, move_y);
				            		}

									// Replaces the drag-threshold result: the event counts as
									// consumed only when the object changed tile.
									result = (tile_x_diff != 0 || tile_y_diff != 0);
				            	}

			            	}
		            	
		            	// The next tile delta is measured from this event's tile.
		            	previousTouchedTile = currentTouchedTile;
		            	
		            } else { // move viewport
		    			// The view pans only after the drag threshold is passed, so small jitters
		    			// during a tap don't move it.
		    			if(result)
		    				Engine.viewport.move(diff_x, diff_y, false);
		    		}
		    		
				    return result;
		    		
			    }
			    else if(fingersDown == 2)
		    	{
		    		wasZoomingOrDragging = true;
	
		    		float moveDistance = getZoomDistance(event);
		    		
		    		// The first pinch sample returns 0 and leaves the zoom unchanged.
		    		if(moveDistance > 0)
		    			Engine.viewport.setZoom(
		    				Engine.viewport.getZoom() * moveDistance
		    			);
		    		
		    		return true;
		    		
		    	}
		    }
		    
		} catch (Exception e) {
			// Exceptions are logged and the event falls through as unconsumed.
			F.debug(e);
		}

		return false;

	}





}
