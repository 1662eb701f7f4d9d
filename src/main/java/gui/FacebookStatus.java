/*
 * Shows the signed-in Facebook user's name and profile picture, along with a login button and a
 * link button. open posts all setup to the UI thread and refreshes the name and picture each time
 * the window appears. A single static instance is kept, built on demand and cleared by hide. The
 * link button closes this window and opens a web view at a URL taken from the app's strings.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.widget.LoginButton;

import common.F;

import engine.GameActivity;

import managers.FacebookManager;
import managers.WindowManager;

public class FacebookStatus extends Window {
    private static FacebookStatus instance;
    private LoginButton loginButton;
    private TextView name;
    private ImageView picture;
    private View close;
    private View facebookButton;

    private FacebookStatus() {
        super(GameActivity.getLayoutResourceID("facebook_status"));
    }

    /**
     * The isOpen check runs on the calling thread, but creation, filling and show run later in the
     * posted task.
     */
    public static void open() {
        if (!isOpen()) {
            GameActivity.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkInstance();
                    // Name and picture are set before show, so the window never appears with the
                    // previous user's data.
                    instance.name.setText(FacebookManager.getFacebookName());
                    F.setFacebookProfilePicture(instance.picture, FacebookManager.getFacebookId());
                    instance.show();
                }
            });
        }
    }

    public static void close() {
        if (instance != null)
            instance.hide();
    }

    @Override
    public void hide() {
        super.hide();
        instance = null;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new FacebookStatus();
            instance.inflate();
        }
    }

    /**
     * Needs both a live instance and WindowManager visibility.
     */
    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(FacebookStatus.class.getName());
    }

    @Override
    public void getElements() {
        View view = getView();
        name = (TextView)GameActivity.instance.findViewByName(view, "name_text");
        picture = (ImageView)GameActivity.instance.findViewByName(view, "profile_picture");
        loginButton = (LoginButton)GameActivity.instance.findViewByName(view, "login_button");
        facebookButton = GameActivity.instance.findViewByName(view, "button_facebook");
        close = GameActivity.instance.findViewByName(view, "close");

        // The login button is registered with FacebookManager on every fresh inflate.
        FacebookManager.setLoginButton(loginButton);
    }

    @Override
    public void addListeners() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static close is used here; it reaches the same hide and clears instance.
                if (hasFocus()) {
                    close();
                }
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    // Hides first so the web view is not stacked over this window.
                    hide();
                    WebView.open("Facebook", GameActivity.string("FACEBOOK_URL"));
                }
            }
        });
    }
}
