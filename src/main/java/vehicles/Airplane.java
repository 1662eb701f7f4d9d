package vehicles;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;
import common.Point;

import definitions.ObjectDefinition;

import drawables.Image;

import engine.Engine;
import engine.GameActivity;
import engine.Viewport;

import game.GameState;

import java.util.ArrayList;

import managers.SoundManager;

import objects.Destination;
import objects.DestinationForPassengers;
import objects.Icon;
import objects.MoveModifier;
import objects.Runway;
import objects.SpriteHolder;

/**
 * A plane with its shadow and icon, moved by MoveModifiers between the sky and a runway. The sprite
 * is images/airplanes/<key>_i<imageIndex+1>[_f<frameIndex+1>].png: image 1 faces the landing, image
 * 2 the take-off. Subclasses decide what a click, a landing and the end of a move mean.
 */
public abstract class Airplane extends SpriteHolder {
	
	public enum State {IN_HANGAR, ON_RUNWAY_OUT, TAKING_OFF, IN_AIR, LANDING, ON_RUNWAY_IN}
	
	/** Seconds of boarding on the runway before a take-off */
	protected static final int LOADING_SECONDS = 5;
	
	protected String key;
	protected State state = State.IN_AIR;
	protected Runway runway;
	protected Destination destination;
	protected Icon icon;
	protected SpriteHolder shadowNorth;
	protected int imageIndex = 0, frameIndex = 0, frameCount = 1;
	protected Alert loadingTimer;
	
	public Airplane(String key) {
		this.key = key;
		this.icon = new Icon(this);
		this.shadowNorth = new SpriteHolder();
	}
	
	public abstract boolean click();
	
	/**
	 * Called periodically by the game loop: moves the state on when a move or a timer is done.
	 */
	public abstract void checkState();
	
	public String getKey() {
		return key;
	}
	
	public Runway getRunway() {
		return runway;
	}
	
	public boolean isOnRunway() {
		return state == State.ON_RUNWAY_OUT || state == State.ON_RUNWAY_IN;
	}
	
	public int getMinimumRunwayLevel() {
		return F.toInt(ObjectDefinition.getProperty(key, "minRunwayType"), 1);
	}
	
	public int getCargoCapacity() {
		return F.toInt(ObjectDefinition.getProperty(key, "cargo"), 0);
	}
	
	public int getExtraFuelNeedsPerFlight() {
		return F.toInt(ObjectDefinition.getProperty(key, "fuel"), 0);
	}
	
	public static boolean isCargoPlane(String key) {
		return F.toInt(ObjectDefinition.getProperty(key, "cargo"), 0) > 0;
	}
	
	/**
	 * The first destination of the biggest size this plane can carry, or null when it carries none.
	 */
	public DestinationForPassengers getFirstDestinationForPlanesWithThisSizeOrBigger() {
		DestinationForPassengers result = null;
		ArrayList<String> names = DestinationForPassengers.getListOfNames();
		for (String name : names) {
			DestinationForPassengers destination = new DestinationForPassengers(name);
			if (destination.airplaneIsBigEnough(this) && (result == null || destination.getPassengers() > result.getPassengers()))
				result = destination;
		}
		return result;
	}
	
	/**
	 * Takes the destination when the plane is big enough and the fuel is there.
	 */
	public boolean setDestination(Destination destination) {
		if (destination == null || !destination.airplaneIsBigEnough(this) || destination.getFuelCost(this) > GameState.getAmountFuel())
			return false;
		this.destination = destination;
		return true;
	}
	
	//----------------------------------------------------------------------------------------------
	// I M A G E S   A N D   L O C A T I O N
	//----------------------------------------------------------------------------------------------
	
	protected void updateImage() {
		setSprite(Image.fromCache("images/airplanes/" + key + "_i" + (this.imageIndex+1) + ((frameCount > 1)?"_f" + (frameIndex+1) : "") + ".png"));
	}
	
	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
		updateImage();
		shadowNorth.setSprite(Image.fromCache("images/airplanes/shadow_i" + (imageIndex+1) + ".png"));
	}
	
	/**
	 * Puts plane and shadow on the point and stops their moves.
	 */
	public void setLocation(Point point) {
		setMoveModifier(null);
		shadowNorth.setMoveModifier(null);
		setLocation(point.x, point.y);
		shadowNorth.setLocation(point.x, point.y);
	}
	
	/**
	 * Above the runway it uses, the shadow just below the plane.
	 */
	public void setZindex() {
		int zIndex = (runway != null) ? runway.getZindex() + 2 : getY();
		setZindex(zIndex);
		shadowNorth.setZindex(zIndex - 1);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		shadowNorth.setVisible(visible);
	}
	
	/**
	 * Runways run from the lower left (start) to the upper right (end) of their image.
	 */
	public Point getLocationOnRunwayStart(Runway runway) {
		return new Point(runway.getX() + runway.getWidth() / 4 - getWidth() / 2, runway.getY() + runway.getHeight() * 3 / 4 - getHeight() / 2);
	}
	
	public Point getLocationOnRunwayEnd(Runway runway) {
		return new Point(runway.getX() + runway.getWidth() * 3 / 4 - getWidth() / 2, runway.getY() + runway.getHeight() / 4 - getHeight() / 2);
	}
	
	public void focus(boolean zoom) {
		Viewport viewPort = Engine.viewport;
		if (viewPort != null) {
			if (zoom) viewPort.setZoom(Viewport.DEFAULT_ZOOM);
			viewPort.setCenter(getX()+getWidth()/2, getY()+getHeight()/2);
		}
	}
	
	/**
	 * Drops the sprites of plane, shadow, icon and labels.
	 */
	public void clear() {
		clearProfitLabels();
		setSprite(null);
		shadowNorth.setSprite(null);
		icon.setImagePath("images/icon_transparent.png");
	}
	
	//----------------------------------------------------------------------------------------------
	// F L I G H T
	//----------------------------------------------------------------------------------------------
	
	/**
	 * Takes a free runway of the plane's minimum level (or the one it holds) and waits at its
	 * start for the take-off.
	 */
	public boolean setOnRunway() {
		if (runway == null) runway = Runway.getFree(this);
		if (runway == null) return false;
		
		this.state = State.ON_RUNWAY_OUT;
		setImageIndex(0);
		setLocation(getLocationOnRunwayStart(runway));
		setZindex();
		setVisible(true);
		return true;
	}
	
	public void startLoading() {
		loadingTimer = Alert.setRelativeExpirationSeconds(LOADING_SECONDS);
	}
	
	/**
	 * Comes in from the left edge of the background, touches down at the runway start and rolls to
	 * its end. Without a free runway nothing changes.
	 */
	public boolean startLanding() {
		if (runway == null) runway = Runway.getFree(this);
		if (runway == null) return false;
		
		setImageIndex(0);
		Point touchDown = getLocationOnRunwayStart(runway);
		Point stop = getLocationOnRunwayEnd(runway);
		// The shadow follows the runway's line back to the edge; the plane comes down to it
		// at half that slope, so it flies in level.
		Point airPoint = new Point(0, touchDown.y);
		Point shadowAirPoint = new Point(0, touchDown.y + touchDown.x / 2);
		setLocation(airPoint);
		setZindex();
		setVisible(true);
		
		setMoveModifier(new MoveModifier(airPoint.x, airPoint.y, touchDown.x, touchDown.y, Math.abs(touchDown.x - airPoint.x) * 10, new MoveModifier(touchDown.x, touchDown.y, stop.x, stop.y, Math.abs(stop.x - touchDown.x) * 10)));
		this.shadowNorth.setMoveModifier(new MoveModifier(shadowAirPoint.x, shadowAirPoint.y, touchDown.x, touchDown.y, Math.abs(touchDown.x - airPoint.x) * 10, new MoveModifier(touchDown.x, touchDown.y, stop.x, stop.y, Math.abs(stop.x - touchDown.x) * 10)));
		this.state = State.LANDING;
		return true;
	}
	
	/**
	 * Rolls from the runway start to its end and climbs to the right edge of the background.
	 */
	public void takeOff() {
		if (this.state == State.ON_RUNWAY_OUT) {
			if (runway == null) this.setOnRunway();
			if (runway != null) {
				Point seaRunwayPoint = getLocationOnRunwayStart(runway);
				Point seaPoint = getLocationOnRunwayEnd(runway);
				Point eastPoint = new Point(GameActivity.getBackgroundTotalWidth(),seaPoint.y - (GameActivity.getBackgroundTotalWidth() - seaPoint.x));
				Point eastShadowPoint = new Point(GameActivity.getBackgroundTotalWidth(),seaPoint.y - ((GameActivity.getBackgroundTotalWidth() - seaPoint.x) / 2));
				setImageIndex(1);
				setLocation(seaRunwayPoint);
				setZindex();
				
				setMoveModifier(new MoveModifier(seaRunwayPoint.x, seaRunwayPoint.y, seaPoint.x, seaPoint.y, Math.abs(seaPoint.x - seaRunwayPoint.x) * 10, new MoveModifier(seaPoint.x,seaPoint.y,eastPoint.x,eastPoint.y, Math.abs(eastPoint.x - seaPoint.x) * 10)));
				this.shadowNorth.setMoveModifier(new MoveModifier(seaRunwayPoint.x, seaRunwayPoint.y, seaPoint.x, seaPoint.y, Math.abs(seaPoint.x - seaRunwayPoint.x) * 10, new MoveModifier(seaPoint.x,seaPoint.y,eastShadowPoint.x,eastShadowPoint.y, Math.abs(eastPoint.x - seaPoint.x) * 10)));
				loadingTimer = null;
				this.state = State.TAKING_OFF;
				
				SoundManager.playSfx(getTakeOffSoundResourceId());
				
				icon.setImagePath("images/icon_transparent.png");
			}
		}
	}
	
	/**
	 * True once the move and the one chained after it are done (or there is none).
	 */
	protected boolean isMoveFinished() {
		return moveModifier == null || moveModifier.isFinished() &&
				(moveModifier.afterMoveModifier == null || moveModifier.afterMoveModifier.isFinished());
	}
	
	public int getTakeOffSoundResourceId() {
		int[] sounds = {R.raw.takeoff1, R.raw.takeoff2, R.raw.takeoff3, R.raw.takeoff4};
		return sounds[F.getRandom(0, sounds.length - 1)];
	}
}
