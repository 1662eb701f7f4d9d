/*
 * Shows a window for writing a text message to one friend and sending it through ApiManager.
 * open() stores the friend's id and name on a lazily created singleton, loads the friend's profile
 * picture into it and shows it. hide() drops the singleton, so each opening inflates a fresh
 * layout with an empty text field. The send button closes the window only when sending succeeds,
 * and close() always returns to NewSocialOptions.
 */
package gui;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.soldarix.isoengine.R;

import common.F;

import engine.GameActivity;
import engine.MetaData;

import managers.ApiManager;
import managers.FacebookManager;
import managers.WindowManager;

public class NewSocialWriteMessage extends Window {

	private static NewSocialWriteMessage instance;

	private String friend_id;
	private String friend_name;

	private View close;
	private View sendButton;
	private EditText messageText;
	private ImageView profilePicture;

	private NewSocialWriteMessage() {
		super(GameActivity.getLayoutResourceID("new_social_write_message"), AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT);
	}

	/**
	 * Does nothing while already visible; without a network connection only an error is shown and
	 * no instance is created. checkInstance() must run before the fields are set because it may be
	 * what creates the instance.
	 */
	public static void open(String id, String name) {
		if (!isOpen()) {
			if (!MetaData.isNetworkAvailable()) {
				ErrorMessage.show(GameActivity.string("no_internet_connection"));
			}
			else {
				checkInstance();
				instance.friend_id = id;
				instance.friend_name = name;
				F.setFacebookProfilePicture(instance.profilePicture, id);
				instance.show();
			}
		}
	}

	/**
	 * NewSocialOptions is opened even when no instance exists, so this always leads back to the
	 * options screen.
	 */
	public static void close() {
		if (instance != null)
			instance.hide();
		NewSocialOptions.open();
	}

	@Override
	public void hide() {
		super.hide();
		// Clearing the static reference makes isOpen() false and makes the next open() build new
		// views instead of reusing this one.
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new NewSocialWriteMessage();
			instance.inflate();
		}
	}

	/**
	 * Both checks are needed: an instance can exist while WindowManager does not report the window
	 * as visible.
	 */
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(NewSocialWriteMessage.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();
		close = GameActivity.instance.findViewByName(view, "close");
		sendButton = GameActivity.instance.findViewByName(view, "send_button");
		messageText = (EditText) GameActivity.instance.findViewByName(view, "message_text");
		profilePicture = (ImageView) GameActivity.instance.findViewByName(view, "profile_picture");
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("NewSocial", String.format("Sending message %s to %s (%s)", messageText.getText().toString(), friend_id, friend_name));
				// The sender's id and name come from FacebookManager; on failure the window stays
				// open with the typed text kept, so the player can press send again.
				boolean success = ApiManager.sendMessage(GameActivity.instance, friend_id, FacebookManager.getFacebookId(), FacebookManager.getFacebookName(), messageText.getText().toString());
				if (success) {
					close();
				}
				else {
					ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.social_code_error));
				}
			}
		});
	}
}
