/*
 * Shows a small window holding a Facebook login button and a close control. It keeps at most one
 * instance in a static field that hide clears. The layout and views are found by resource name,
 * and the login button is handed to FacebookManager once the view exists.
 */
package gui;

import android.view.View;

import com.facebook.widget.LoginButton;

import engine.GameActivity;

import managers.FacebookManager;
import managers.WindowManager;

public class FacebookLoginPopup extends Window {
    /**
     * Null whenever the popup is hidden; open and checkInstance create it on demand.
     */
    private static FacebookLoginPopup instance;
    private LoginButton loginButton;
    private View close;

    private FacebookLoginPopup() {
        // The layout ID is resolved by name at construction time.
        super(GameActivity.getLayoutResourceID("facebook_login_popup"));
    }

    public static void open() {
        if (!isOpen()) {
            checkInstance();
            instance.show();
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
            instance = new FacebookLoginPopup();
            instance.inflate();
        }
    }

    /**
     * True only while an instance exists and WindowManager also reports it visible.
     */
    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(FacebookLoginPopup.class.getName());
    }

    @Override
    public void getElements() {
        View view = getView();
        loginButton = (LoginButton)GameActivity.instance.findViewByName(view, "login_button");
        close = GameActivity.instance.findViewByName(view, "close");

        // FacebookManager receives this window's button each time a new popup is built.
        FacebookManager.setLoginButton(loginButton);
    }

    @Override
    public void addListeners() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless this window has focus.
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }
}
