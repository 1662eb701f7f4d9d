// Stand-in for the Facebook SDK 3.x login button: signs in locally as the configured player, or out.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

	private List<String> readPermissions = new ArrayList<String>();
	private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
	private Session.StatusCallback sessionStatusCallback;

	/**
	 * Keeps the text in step with the session.
	 */
	private final Session.StatusCallback textCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			updateText();
		}
	};

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateText();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					session.addCallback(textCallback);
					session.closeAndClearTokenInformation();
				} else {
					// Signs in at once with no login screen, unlike the SDK's button.
					Session.open(getContext(), readPermissions, sessionStatusCallback).addCallback(textCallback);
				}
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = new ArrayList<String>(permissions);
	}

	/**
	 * Ignored here, whereas the SDK's button opens its session with this behaviour.
	 */
	public void setLoginBehavior(SessionLoginBehavior behavior) {
		loginBehavior = behavior;
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		sessionStatusCallback = callback;
	}

	private void updateText() {
		Session session = Session.getActiveSession();
		setText((session != null && session.isOpened()) ? "Log out" : "Log in with Facebook");
	}
}
