/*
 * A guest airplane starts either in the air, heading to the destination in its flight data with a
 * payout to collect, or on the runway outbound with nothing to collect. click, checkState and
 * takeOff move it between those stages. click takes off an outbound plane, or on a landed plane
 * charges the fuel and tourist-point cost and pays out XP. takeOff builds a two-leg climb for the
 * plane and its shadow, and checkState advances state as moves finish. The plane is removed once
 * it is airborne with no pending move.
 */
package vehicles;

import common.Point;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;

import game.GameState;
import game.Sfx;

import gui.Exchange;
import gui.PlaneToFriend;

import java.util.ArrayList;

import managers.FacebookManager;
import managers.RewardManager;
import managers.SoundManager;

import objects.Destination;
import objects.GuestFlightFromFacebookFriend;
import objects.MoveModifier;

public class FriendAirplane extends Airplane{
	public static final String KEY = "friendplane";
	public static final int MINIMUM_RUNWAY_LEVEL = 1;
	private FacebookManager.Friend friend;
	private boolean profitCollected = false;
	private int xpToCollect = 0;
	private GuestFlightFromFacebookFriend flightData;

	/**
	 * Default constructor
	 */
	public FriendAirplane(){
		super(KEY);
		// Marked as collected so that checkState never parks this plane as inbound and click never
		// charges for it.
		profitCollected = true;
		this.state = State.ON_RUNWAY_OUT;
	}
	
	/**
	 * Constructor for friend airplane
	 */
	public FriendAirplane(GuestFlightFromFacebookFriend flightData){
		super(KEY);
		
		this.flightData = flightData;
		this.profitCollected = false;
		this.setDestination(flightData.getDestination());
		this.state = State.IN_AIR;
		this.updateImage();
	}

	@Override
	public boolean setOnRunway(){
		if(super.setOnRunway()){
			Sfx.readyForTakeoff();
			return true;
		}
		return false;
	}
	
	public void setFriend(FacebookManager.Friend friend){
		this.friend = friend;
	}
	
	@Override
	protected void updateImage(){
		// With imageIndex 0 and frameCount 1 this loads images/airplanes/friendplane_i1.png, and
		// with frameCount 3 and frameIndex 1 it loads friendplane_i1_f2.png.
		setSprite(Image.fromCache("images/airplanes/" + KEY + "_i" + (this.imageIndex+1) + ((frameCount > 1)?"_f" + (frameIndex+1) : "") + ".png"));
	}
	
	/**
	 * On click airplane takes off, or collects the guest flight profit when landed
	 */
	@Override
	public boolean click(){
		if(this.state == State.ON_RUNWAY_OUT){
			this.takeOff();
			// Takeoff has already started when the friend picker opens for a plane without a
			// friend.
			if(this.friend == null){
				PlaneToFriend.open(this);
			}
		}else if(this.state == State.ON_RUNWAY_IN){
			if(!profitCollected){
				int fuelRequired = flightData.getFuelCost();
				int touristPointsRequired = flightData.getTouristPointsCost();
				
				// Fuel is checked before tourist points, and the exchange asks only for the
				// shortfall: needing 50 fuel with 30 held asks for 20. Nothing is charged until
				// both costs are covered.
				if(fuelRequired > GameState.getAmountFuel()){
					Exchange.show(Exchange.Currency.FUEL, fuelRequired - GameState.getAmountFuel());
				}else if(touristPointsRequired > GameState.getAmountTouristPoints()){
					Exchange.show(Exchange.Currency.TOURISTPOINTS, touristPointsRequired - GameState.getAmountTouristPoints());
				}else{ 
					// The state switches before the payout, so a repeat click takes the takeoff
					// branch instead of charging twice.
					this.profitCollected = true;
					this.state = State.ON_RUNWAY_OUT;
					ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
					
					if(flightData.getProfitXP() > 0){
						xpToCollect = flightData.getProfitXP();
						labels.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), flightData.getProfitXP()));
					}
					
					// xpToCollect is set only for a positive XP profit, so otherwise this adds 0.
					GameState.addXP(xpToCollect);
					xpToCollect = 0;
					GameState.substractFuel(fuelRequired);
					GameState.substractTouristPoints(touristPointsRequired);
					
					this.startLoading();
					
					if(labels.size() > 0){
						createLabels(labels);
						animateProfitLabels();
					}
					
					Sfx.collect();
					flightData.collected();
					RewardManager.airplaneReceivedFromFacebookFriend();
				}
			}
		}else{ //Not in right state...
			return false;
		}
		return true;
	}
	
	@Override
	public boolean startLanding(){
		if(super.startLanding()){
			Sfx.prepareForLanding();
			return true;
		}
		return false;
	}
	
	/**
	 * Set destination without any checks
	 */
	@Override
	public boolean setDestination(Destination destination){
		this.destination = destination;
		return true;
	}
	
	/**
	 * Prepare airplane for take off
	 */
	@Override
	public void takeOff(){
		if(this.state == State.ON_RUNWAY_OUT){
			// If no runway can be obtained, nothing happens and the plane stays ON_RUNWAY_OUT.
			if(runway == null) this.setOnRunway();
			if(runway != null){
				Point seaRunwayPoint = getLocationOnRunwayStart(runway);
				Point seaPoint = getLocationOnRunwayEnd(runway);
				// The exit climbs at 45 degrees to the right edge. With width 2000 and seaPoint
				// (1200, 800), eastPoint is (2000, 0) and the shadow's point is (2000, 400),
				// rising half as much.
				Point eastPoint = new Point(GameActivity.getBackgroundTotalWidth(),seaPoint.y - (GameActivity.getBackgroundTotalWidth() - seaPoint.x));
				Point eastShadowPoint = new Point(GameActivity.getBackgroundTotalWidth(),seaPoint.y - ((GameActivity.getBackgroundTotalWidth() - seaPoint.x) / 2));
				setImageIndex(1);
				setLocation(seaRunwayPoint);
				setZindex();
				
				// Each leg lasts ten units per pixel of horizontal travel. The shadow's second leg
				// reuses the plane's duration, so both arrive together.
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
	 * Update state according to the finished movement
	 */
	@Override
	public void checkState(){
		// Takeoff counts as finished only when both legs are done. The next check then finds
		// IN_AIR with a finished move and removes the plane.
		if(this.state == State.TAKING_OFF && 
				moveModifier != null && 
				moveModifier.isFinished() &&
				(moveModifier.afterMoveModifier == null || moveModifier.afterMoveModifier.isFinished())){
			this.state = State.IN_AIR;			
		}else if(moveModifier == null || moveModifier.isFinished() &&
				(moveModifier.afterMoveModifier == null || moveModifier.afterMoveModifier.isFinished())){
			if(state == State.IN_AIR){
				GameState.removeAirplane(this);
			}else{
				// A landed plane waits inbound until its profit is collected, then sits outbound
				// unless it is already taking off.
				if(!this.profitCollected){
					if(this.state != State.ON_RUNWAY_IN){
						this.state = State.ON_RUNWAY_IN;
					}
				}else{
					if(this.state != State.TAKING_OFF){
						this.state = State.ON_RUNWAY_OUT;
					}
				}
			}
		}
	}
}
