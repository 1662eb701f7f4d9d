/*
 * Shows one message in its own window. open() fills the sender name, text and Facebook profile
 * picture from the given Message, marks it read through GameActivity.dcm and shows the window. It
 * refuses with an error when the network is unavailable.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;
import engine.MetaData;

import items.Message;

import managers.WindowManager;

public class NewSocialReadMessage extends Window {
	
	private static NewSocialReadMessage instance = null;

	private ImageView profilePicture;
	private TextView sender;
	private TextView message;
	
	private NewSocialReadMessage() {
		super(GameActivity.getLayoutResourceID("new_social_read_message"), AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT);
	}
	
	/**
	 * Nothing happens if the window is already visible, and the message is marked read only when
	 * it is actually displayed.
	 */
	public static void open(Message message) {
		if (!isOpen()) {
			if (!MetaData.isNetworkAvailable()) {
				ErrorMessage.show(GameActivity.string("no_internet_connection"));
			} else {
				checkInstance();
				
				// Set profile picture
				F.setFacebookProfilePicture(instance.profilePicture, message.friend_id);
				
				// Set message text
				instance.sender.setText(message.friend_name);
				instance.message.setText(message.message);
				
				// Mark message as read
				GameActivity.dcm.setMessageRead(message.id);
				
				// Show window
				instance.show();
			}
		}
	}
	
	/**
	 * Always reopens the social options window, even when no read window existed; hide() alone
	 * does not return there.
	 */
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
		
		// Go back to options
		NewSocialOptions.open();
	}
	
	@Override
	public void hide() {
		super.hide();
		instance = null;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new NewSocialReadMessage();
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(NewSocialReadMessage.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();
		
		sender = (TextView) GameActivity.instance.findViewByName(view, "sender_text");
		message = (TextView) GameActivity.instance.findViewByName(view, "message_text");
		profilePicture = (ImageView) GameActivity.instance.findViewByName(view, "profile_picture");
	}

}
