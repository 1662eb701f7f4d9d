/*
 * Shows the player's Facebook friends in a slide-in window where each row can send a gift, send a
 * message, block or unblock. One static instance is built and inflated by checkInstance, shown by
 * open, and cleared by hide, so isOpen turns false once the window is gone. Building the window
 * shows a progress overlay and asks FacebookManager for friends. setFriends later fills and sorts
 * the list, but only while the window is still open. Closing hands back to NewSocialOptions.
 */
package gui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarix.isoengine.R;

import common.F;

import engine.GameActivity;
import engine.MetaData;

import java.util.List;

import managers.FacebookManager;
import managers.FacebookManager.Friend;
import managers.WindowManager;

/**
 * The list of facebook friends of this player playing the application!
 *
 */
public class NewSocialFriendsList extends Window
{
	/**
	 * The live window, or null; hide() resets it, so the next open() builds and inflates a fresh
	 * one.
	 */
	private static NewSocialFriendsList instance;
	
	// Current elements
	private ListView listView;
	private ArrayAdapter<Friend> arrayAdapter;
	private View close;

	/**
	 * Class constructor.
	 */
	private NewSocialFriendsList()
	{
		super(GameActivity.getLayoutResourceID("new_social_friends"), Window.AnimationStart.FROM_LEFT, Window.AnimationEnd.TO_RIGHT);
	}
	
	/**
	 * Opens the associated pop up window.
	 * Creation of the instance is performed if it does not exist.
	 */
	public static void open()
	{
		// Repeated opens do nothing while the window is visible; without a network only an error
		// is shown and no instance is built.
		if(!isOpen())
		{
			if(!MetaData.isNetworkAvailable())
			{
				ErrorMessage.show(GameActivity.string("no_internet_connection"));
			}
			else
			{
				checkInstance();
				FacebookManager.hideNewFriendNotification();
				instance.show();	
			}
		}
	}
	
	/**
	 * Unconditionally hides the pop up window associated with the class.
	 * Void the instance.
	 */
	public static void close()
	{
		if(instance != null)
			instance.hide();
		// NewSocialOptions.open() is called even when no instance existed.
		NewSocialOptions.open();
	}
	
	/**
	 * Hides the associated pop up window.
	 * Void the instance after hiding.
	 */
	@Override
	public void hide()
	{
		super.hide();
		// With the reference cleared, isOpen is false, so a later setFriends call is logged and
		// dropped instead of touching a hidden view.
		instance = null;
	}
	
	/**
	 * Checks if the associated instance exists.
	 */
	public static void checkInstance()
	{
		if(instance == null)
		{
			instance = new NewSocialFriendsList();
			// instance is assigned before inflate(), which getElements needs because it reads
			// instance.getView() rather than its own view.
			instance.inflate();
		}
	}
	
	/**
	 * Returns if the window is currently loaded and already inflated.
	 */
	public static boolean isOpen()
	{
		// True only when an instance exists and WindowManager reports a window under this class
		// name as visible.
		return instance != null && WindowManager.isVisible(NewSocialFriendsList.class.getName());
	}
	
	/**
	 * The gift picker opens first, then this list hides and clears its instance; sendMessage
	 * follows the same order, passing the friend's id and name.
	 */
	protected void sendGift(Friend friend)
	{
		NewSocialSelectGift.open(friend);
		hide();
	}
	
	protected void sendMessage(Friend friend)
	{
		NewSocialWriteMessage.open(friend.id, friend.name);
		hide();
	}
	
	protected void blockFriend(Friend friend)
	{
		Log.i("NewSocial", String.format("Blocking %s", friend.name));
		FacebookManager.block(friend.id);
		// ArrayAdapter.sort notifies the list while notify-on-change is on (its default), so
		// getView runs again, re-reads isBlocked and swaps this row's buttons; the row may also
		// move.
		arrayAdapter.sort(FacebookManager.friendComparator);
	}
	
	protected void unBlockFriend(Friend friend)
	{
		Log.i("NewSocial", String.format("Unblocking %s", friend.name));
		FacebookManager.unBlock(friend.id);
		arrayAdapter.sort(FacebookManager.friendComparator);
	}
	
	@Override
	public void getElements()
	{
		// Wires the close button and the list to an adapter that builds each friend row, then
		// shows the progress overlay and requests friends; the list stays empty until setFriends
		// fills it.
		View view = getView();
		close = GameActivity.instance.findViewByName(view, "close");
		listView = (ListView)GameActivity.instance.findViewByName(view, "friends_list");
		
		arrayAdapter = new ArrayAdapter<Friend>(GameActivity.instance, GameActivity.getLayoutResourceID("new_social_friends_item"))
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = convertView;
				
				if(view == null)
				{
					LayoutInflater inflater = LayoutInflater.from(getContext());
					view = inflater.inflate(GameActivity.getLayoutResourceID("new_social_friends_item"), parent, false);	
				} 
				
				final Friend friend = getItem(position);
                
                ImageView iview = (ImageView)GameActivity.instance.findViewByName(view, "profile_picture");
                F.setFacebookProfilePicture(iview, friend.id);
                
				TextView nameView = (TextView)GameActivity.instance.findViewByName(view, "name_text");
				// The name is followed by the localized level word and FacebookManager.getLevel
				// for that id, e.g. "Alex (Level 7)".
				nameView.setText(String.format("%s (%s %s)", friend.name, GameActivity.instance.getResources().getString(R.string.level), FacebookManager.getLevel(friend.id)));
				
				View giftButton = GameActivity.instance.findViewByName(view, "gift_button");
				// Listeners are reset on every bind, not only on inflate, because a recycled row
				// must act on the friend now at this position.
				giftButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						sendGift(friend);
					}
				});
				
				View messageButton = GameActivity.instance.findViewByName(view, "message_button");
				messageButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						sendMessage(friend);
					}
				});
				
				View blockButton = GameActivity.instance.findViewByName(view, "block_button");
				blockButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						blockFriend(friend);
					}
				});
				
				View unBlockButton = GameActivity.instance.findViewByName(view, "unblock_button");
				unBlockButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						unBlockFriend(friend);
					}
				});
				
				// All four visibilities are set in both branches because a recycled row keeps
				// whatever its previous friend left. Gift also depends on areGiftsEnabled().
				if(FacebookManager.isBlocked(friend.id))
				{
					giftButton.setVisibility(View.GONE);
					messageButton.setVisibility(View.GONE);
					blockButton.setVisibility(View.GONE);
					unBlockButton.setVisibility(View.VISIBLE);
				} else
				{
					giftButton.setVisibility(NewSocialOptions.areGiftsEnabled() ? View.VISIBLE : View.GONE);
					messageButton.setVisibility(View.VISIBLE);
					blockButton.setVisibility(View.VISIBLE);
					unBlockButton.setVisibility(View.GONE);
				}
				
				return view;
			}
		};
		listView.setAdapter(arrayAdapter);
		
		Log.i("NewSocial", "Need friends...");
		GameActivity.instance.findViewByName(instance.getView(), "progress_window").setVisibility(View.VISIBLE);
		FacebookManager.requestFriends();
		Log.i("NewSocial", "Request sent.");
	}
	
	public static void setFriends(List<Friend> friends)
	{	
		if(isOpen())
		{
			GameActivity.instance.findViewByName(instance.getView(), "progress_window").setVisibility(View.GONE);
			
			Log.i("NewSocial", "Setting new friends...");
			// The list is rebuilt from scratch: clear, add each friend, sort, then notify.
			instance.arrayAdapter.clear();

			for(Friend friend:friends)
				instance.arrayAdapter.add(friend);

			instance.arrayAdapter.sort(FacebookManager.friendComparator);
			instance.arrayAdapter.notifyDataSetChanged();
			Log.i("NewSocial", "Notified.");
			
			// An empty result shows the no-friends text and invite button, and a non-empty one
			// hides both again.
			if(friends.size() == 0)
			{
				GameActivity.instance.findViewByName(instance.getView(), "no_friends_text").setVisibility(View.VISIBLE);
				GameActivity.instance.findViewByName(instance.getView(), "no_friends_invite_button").setVisibility(View.VISIBLE);
			} else
			{
				GameActivity.instance.findViewByName(instance.getView(), "no_friends_text").setVisibility(View.GONE);
				GameActivity.instance.findViewByName(instance.getView(), "no_friends_invite_button").setVisibility(View.GONE);
			}
		} else
		{
			Log.i("NewSocial", "Not open!");
		}
	}
	
	@Override
	public void addListeners()
	{
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				close();
			}
		});
		// Goes straight to the invite list instead of returning through NewSocialOptions as close
		// does.
		GameActivity.instance.findViewByName(getView(), "no_friends_invite_button").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hide();
				NewSocialInviteList.open();
			}
		});
	}
}
