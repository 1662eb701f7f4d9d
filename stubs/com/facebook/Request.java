// Stand-in for the Facebook SDK 3.x requests: the player and friends come from the session's settings; a photo upload is saved on the device.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * executeAsync() answers on the main thread. Every request needs an open session.
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Runnable completion;

	private Request(Runnable completion) {
		this.completion = completion;
	}

	public static Request newMeRequest(final Session session, final GraphUserCallback callback) {
		return new Request(new Runnable() {
			@Override
			public void run() {
				FacebookException error = sessionError(session);
				callback.onCompleted(error == null ? session.getPlayer() : null, new Response(error));
			}
		});
	}

	public static Request newMyFriendsRequest(final Session session, final GraphUserListCallback callback) {
		return new Request(new Runnable() {
			@Override
			public void run() {
				FacebookException error = sessionError(session);
				callback.onCompleted(error == null ? session.getFriends() : null, new Response(error));
			}
		});
	}

	/**
	 * The photo is stored as a JPEG in the app's files, under facebook/.
	 */
	public static Request newUploadPhotoRequest(final Session session, final Bitmap image, final Callback callback) {
		return new Request(new Runnable() {
			@Override
			public void run() {
				FacebookException error = sessionError(session);
				if (error == null && image == null) error = new FacebookException("No image to upload");
				if (error == null) {
					try {
						File folder = new File(session.getContext().getFilesDir(), "facebook");
						folder.mkdirs();
						FileOutputStream out = new FileOutputStream(new File(folder, "photo_" + System.currentTimeMillis() + ".jpg"));
						image.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.close();
					} catch (IOException e) {
						error = new FacebookException("Upload failed: " + e.getMessage());
					}
				}
				callback.onCompleted(new Response(error));
			}
		});
	}

	/**
	 * In the SDK, executeAsync returns a RequestAsyncTask and runs the request off the main
	 * thread; this stub returns nothing and runs the whole completion, file writing included, on
	 * the main thread.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(completion);
	}

	private static FacebookException sessionError(Session session) {
		return (session == null || !session.isOpened()) ? new FacebookException("Session is not open") : null;
	}
}
