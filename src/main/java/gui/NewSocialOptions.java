/*
 * Runs the social hub window, which shows the player's friend code, notification badges and
 * buttons that lead to the other social windows. A single static instance is inflated on demand
 * and filled with the friend code. Badge refresh reloads gifts and messages through
 * GameActivity.dcm, then posts a UI-thread task that reads the counts and Facebook state and
 * toggles each badge. Option buttons close this window before opening their target, and most
 * targets need a Facebook login first, falling back to FacebookLoginPopup. Hiding clears the
 * static instance, so the next open inflates a fresh view tree.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.soldarix.isoengine.R;

import engine.GameActivity;

import managers.FacebookManager;
import managers.WindowManager;

public class NewSocialOptions extends Window {

	/**
	 * Set by checkInstance and cleared by hide, so null means no window exists; badge updates skip
	 * their UI work in that case.
	 */
	private static NewSocialOptions instance = null;

	private View redeemButton;
	private View friendsButton;
	private View giftsButton;
	private View shareButton;
	private View inviteButton;
	private View messagesButton;

	private View close;

	private View friendsNotification;
	private View shareNotification;
	private View messagesNotification;
	private View giftsNotification;

	private TextView friendsNotificationText;
	private TextView shareNotificationText;
	private TextView messagesNotificationText;
	private TextView giftsNotificationText;

	private TextView friendcode;

	/**
	 * Off until enableGifts() is called; being private, it is changed only there, and only to
	 * true. While false, gifts are neither reloaded nor counted, and the gifts button does
	 * nothing.
	 */
	private static boolean enableGifts = false;

	public static void enableGifts() {
		enableGifts = true;
	}

	public static boolean areGiftsEnabled() {
		return enableGifts;
	}

	private NewSocialOptions() {
		super(GameActivity.getLayoutResourceID("new_social"), AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT);
	}

	/**
	 * Does nothing if the window is already visible. The instance must exist before
	 * updateNotificationIcons runs, because that method posts its badge task only when instance is
	 * non-null. The friend code line is the localized label, a space, then the user key.
	 */
	public static void open() {
		if (!isOpen()) {
			checkInstance();

			// Update notification icons
			NewSocialOptions.updateNotificationIcons();

			// Set friendcode
			instance.friendcode.setText(GameActivity.instance.getResources().getString(R.string.social_your_friendcode) + " " + GameActivity.game.getUserKey());

			// Display window
			instance.show();
		}
	}

	/**
	 * Reloads are requested on the calling thread, and the badge work runs later on the UI thread.
	 * With no window, only the reloads happen and the HUD check is skipped too.
	 */
	public static void updateNotificationIcons() {
		if (enableGifts) {
			GameActivity.dcm.reloadGifts();
		}
		GameActivity.dcm.reloadMessages();

		if (instance != null) {
			GameActivity.executeOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Count
					long gifts = 0;
					long unreadmessages = 0;


					// Without Facebook enabled and logged in, both counts stay 0, so the gifts and
					// messages badges are hidden whatever the stored data holds.
					if (FacebookManager.isEnabled() && FacebookManager.isLoggedIn()) {
						if (enableGifts) {
							gifts = GameActivity.dcm.countGifts();
						}
						unreadmessages = GameActivity.dcm.countUnreadMessages();
					}

					// HUD
					GameActivity.hud.checkSocial();

					// Closed before this ran: no badges of the window to update.
					if (instance == null) return;

					/* Friends */
					if (instance.friendsNotificationText != null && instance.friendsNotification != null) {
						// A badge is touched only when both its container and its text view were
						// found in the layout. A shown badge always reads "!" rather than a count.
						if (FacebookManager.isNewFriendNotificationActive()) {
							instance.friendsNotificationText.setText("!");
							instance.friendsNotification.setVisibility(View.VISIBLE);
						} else
							instance.friendsNotification.setVisibility(View.GONE);
					}

					/* Share */
					if (instance.shareNotificationText != null && instance.shareNotification != null) {
						if (FacebookManager.isRewardForSharingIslandActive()) {
							instance.shareNotificationText.setText("!");
							instance.shareNotification.setVisibility(View.VISIBLE);
						} else
							instance.shareNotification.setVisibility(View.GONE);
					}

					/* Gifts */
					if (instance.giftsNotificationText != null && instance.giftsNotification != null) {
						// For example, 3 pending gifts show the badge, while 0 gifts, gifts
						// disabled or no login all set it to GONE.
						if (gifts > 0) {
							instance.giftsNotificationText.setText("!");
							instance.giftsNotification.setVisibility(View.VISIBLE);
						} else
							instance.giftsNotification.setVisibility(View.GONE);
					}

					/* Messages */
					if (instance.messagesNotificationText != null && instance.messagesNotification != null) {
						// Only unread messages count here, so read messages alone leave the badge
						// hidden.
						if (unreadmessages > 0) {
							instance.messagesNotificationText.setText("!");
							instance.messagesNotification.setVisibility(View.VISIBLE);
						} else
							instance.messagesNotification.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	/**
	 * Clearing the static reference here means every hide path leaves isOpen() false and forces a
	 * fresh inflate on the next open().
	 */
	@Override
	public void hide() {
		super.hide();
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new NewSocialOptions();
			instance.inflate();
		}
	}

	/**
	 * True only when an instance exists and WindowManager reports a visible window under this
	 * class name; open() acts whenever this is false.
	 */
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(NewSocialOptions.class.getName());
	}

	/**
	 * The text-view lookups are cast directly, so the layout must give those names TextView
	 * widgets.
	 */
	@Override
	public void getElements() {
		View view = getView();

		redeemButton = GameActivity.instance.findViewByName(view, "option_redeem");
		friendsButton = GameActivity.instance.findViewByName(view, "option_friends");
		giftsButton = GameActivity.instance.findViewByName(view, "option_gifts");
		shareButton = GameActivity.instance.findViewByName(view, "option_share");
		inviteButton = GameActivity.instance.findViewByName(view, "option_invite");
		messagesButton = GameActivity.instance.findViewByName(view, "option_messages");
		close = GameActivity.instance.findViewByName(view, "close");

		friendsNotification = GameActivity.instance.findViewByName(view, "friends_notification");
		shareNotification = GameActivity.instance.findViewByName(view, "share_notification");
		messagesNotification = GameActivity.instance.findViewByName(view, "messages_notification");
		giftsNotification = GameActivity.instance.findViewByName(view, "gifts_notification");

		friendsNotificationText = (TextView) GameActivity.instance.findViewByName(view, "friends_notification_text");
		shareNotificationText = (TextView) GameActivity.instance.findViewByName(view, "share_notification_text");
		messagesNotificationText = (TextView) GameActivity.instance.findViewByName(view, "messages_notification_text");
		giftsNotificationText = (TextView) GameActivity.instance.findViewByName(view, "gifts_notification_text");

		friendcode = (TextView) GameActivity.instance.findViewByName(view, "friendcode");
	}

	@Override
	public void addListeners() {

		// Close window
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewSocialOptions.close();
			}
		});

		// Open redeem window
		redeemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewSocialOptions.close();
				NewSocialRedeem.open();
			}
		});

		// Open friends list
		friendsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Friends, share, invite and messages all send a logged-out player to
				// FacebookLoginPopup and leave this window open.
				if (!FacebookManager.isLoggedIn()) {
					FacebookLoginPopup.open();
					return;
				}

				NewSocialOptions.close();
				NewSocialFriendsList.open();
			}
		});

		// Open share island window
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FacebookManager.isLoggedIn()) {
					FacebookLoginPopup.open();
					return;
				}

				NewSocialOptions.close();
				NewSocialShare.open();
			}
		});

		// Open invite list window
		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FacebookManager.isLoggedIn()) {
					FacebookLoginPopup.open();
					return;
				}

				NewSocialOptions.close();
				NewSocialInviteList.open();
			}
		});

		// Open messages list window
		messagesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FacebookManager.isLoggedIn()) {
					FacebookLoginPopup.open();
					return;
				}

				// Uses the total message count, not the unread one, so a player whose messages are
				// all read can still open the list. With none at all, an error is shown and this
				// window stays.
				long messages = GameActivity.dcm.countAllMessages();
				if (messages <= 0) {
					ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.social_you_have_no_messages));
				} else {
					NewSocialOptions.close();
					NewSocialMessagesList.open();
				}
			}
		});

		// Open gifts list
		giftsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The disabled check comes before the login check, so a logged-out player sees no
				// login popup while gifts are off.
				if (!enableGifts) {
					return;
				}
				if (!FacebookManager.isLoggedIn()) {
					FacebookLoginPopup.open();
					return;
				}

				long gifts = GameActivity.dcm.countGifts();
				// With zero gifts the tap is ignored silently, unlike the messages button, which
				// shows an error.
				if (gifts > 0) {
					NewSocialOptions.close();
					NewSocialGiftsList.open();
				}
			}
		});

	}
}
