/*
 * A guest flight offered through a friend's gift, with fixed costs of 2 tourist points and 1 fuel,
 * no XP, the friend's airplane and no expiry. It stays valid while the friend is not blocked. The
 * implicit super() call still runs GuestFlight's random setup, but the overridden getters hide
 * those values.
 */
package objects;

import android.graphics.Bitmap;
import android.widget.ImageView;

import common.F;

import engine.GameActivity;

import items.Gift;

import managers.FacebookManager;
import managers.ResourceManager;

import vehicles.FriendAirplane;

public class GuestFlightFromFacebookFriend extends GuestFlight {
	
	private Gift gift;

	public GuestFlightFromFacebookFriend(Gift gift) {
		this.gift = gift;
	}
	
	public void collected() {
		// Removes the gift first and then lifts the block on further flights from the same friend.
		GameActivity.dcm.removeFriendGift(this.gift.id);
		TrafficTower.unblockFlightsFromFriend(this.gift.friend_id);
	}
	
	
	@Override
	public void setFacebookPicture(ImageView imageView) {
		F.setFacebookProfilePicture(imageView, this.gift.friend_id);
	}


	@Override
	public boolean isValid() {
		return !FacebookManager.isBlocked(this.gift.friend_id);
	}

	@Override
	public boolean isExpired() {
		return false;
	}

	@Override
	public Bitmap getBitmap() {
		return (ResourceManager.getBitmapUnscaled("images/transparent.png"));
	}

	@Override
	public String getName() {
		return this.gift.friend_name;
	}

	@Override
	public String getAirplaneKey() {
		return FriendAirplane.KEY;
	}

	@Override
	public int getTouristPointsCost() {
		return 2;
	}

	@Override
	public int getFuelCost() {
		return 1;
	}

	@Override
	public int getProfitXP() {
		return 0;
	}

	@Override
	public int getMinimumRunwayLevel() {
		return FriendAirplane.MINIMUM_RUNWAY_LEVEL;
	}

	@Override
	public boolean isRunwayFree() {
		return Runway.getFree(FriendAirplane.MINIMUM_RUNWAY_LEVEL) != null;
	}

	@Override
	public String toString() {
		// Writes the friend name where the destination key goes, "1" as the plane key and 0 as the
		// expiration, as it never expires.
		return (getName()+";1;"+getTouristPointsCost()+";"+getFuelCost()+";"+getProfitXP()+";0");
	}

}
