/*
 * Lets the player share their island on Facebook. The share button hides this window and puts the
 * game into a share mode, and shareScreen later posts the captured screen image. Without a
 * Facebook login, starting share mode opens FacebookStatus instead.
 */
package gui;

import android.view.View;

import com.soldarix.isoengine.R;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricGame;
import engine.MetaData;

import java.io.File;

import managers.FacebookManager;
import managers.WindowManager;

public class NewSocialShare extends Window {

	private static NewSocialShare instance = null;

	private View shareButton;
	private View close;

	private NewSocialShare() {
		super(GameActivity.getLayoutResourceID("new_social_share"), AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT);
	}

	public static void open() {
		if (!isOpen()) {
			if (!MetaData.isNetworkAvailable()) {
				ErrorMessage.show(GameActivity.string("no_internet_connection"));
			} else {
				checkInstance();
				instance.show();
			}
		}
	}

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
			instance = new NewSocialShare();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(NewSocialShare.class.getName());
	}

	@Override
	public void getElements() {
		View view = getView();

		close = GameActivity.instance.findViewByName(view, "close");
		shareButton = GameActivity.instance.findViewByName(view, "share_button");
	}

	@Override
	public void addListeners() {

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewSocialShare.close();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hide() is used rather than close(), so the options window is not reopened while
				// share mode runs.
				NewSocialShare.this.hide();
				startSharingMode();
			}
		});
	}

	// ////
	// Sharing functionality
	// ////
	public static void startSharingMode() {

		// Entering share mode clears HUD attention and dragged objects, switches IsometricGame to
		// SHARE, swaps the action icons for confirm icons and pins the share help text.
		if (!FacebookManager.isLoggedIn()) {
			// Not logged in
			FacebookStatus.open();
		} else {
			// Logged in with success
			GameActivity.hud.clearAttention();
			GameActivity.game.releaseDraggedObjects();
			IsometricGame.setMode(IsometricGame.Mode.SHARE);

			GameActivity.hud.hideActionIcons();
			GameActivity.hud.showConfirmIcons(false);
			GameActivity.hud.showHelpDescriptionForced(GameActivity.instance.getString(R.string.social_help_share));
		}

	}

	public static void shareScreen() {
		// Check if file exists
		File jpegFile = new File(Engine.getCaptureScreenPath());
		// If the image at Engine.getCaptureScreenPath() is missing or unreadable, nothing is
		// shared and no error is shown.
		if (jpegFile.exists() && jpegFile.canRead()) {
			FacebookManager.shareImage(jpegFile);
		}
	}

}
