/*
 * Shows friends the player can invite, each row with a picture, a name and an invite button. It
 * uses the same single-instance lifecycle as the other social lists: open builds and shows the
 * window when a network is available, hide clears the static instance, and close goes back to
 * NewSocialOptions. Building the window shows a progress overlay and requests friends from
 * FacebookManager. setFriends fills the list in the order given, and only while the window is
 * open.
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

import common.F;

import engine.GameActivity;
import engine.MetaData;

import java.util.List;

import managers.FacebookManager;
import managers.FacebookManager.Friend;
import managers.WindowManager;

public class NewSocialInviteList extends Window
{
	private static NewSocialInviteList instance;
	
	// Current elements
	private ListView listView;
	private ArrayAdapter<Friend> arrayAdapter;
	private View close;

	/**
	 * Class constructor.
	 */
	private NewSocialInviteList()
	{
		// Only the layout is passed here, while the other social lists also pass slide-in and
		// slide-out animations.
		super(GameActivity.getLayoutResourceID("new_social_friends"));
	}
	
	/**
	 * Opens the associated pop up window.
	 * Creation of the instance is performed if it does not exist.
	 */
	public static void open()
	{
		if(!isOpen())
		{
			if(!MetaData.isNetworkAvailable())
			{
				ErrorMessage.show(GameActivity.string("no_internet_connection"));
			}
			else
			{
				checkInstance();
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
		instance = null;
	}
	
	/**
	 * Checks if the associated instance exists.
	 */
	public static void checkInstance()
	{
		if(instance == null)
		{
			instance = new NewSocialInviteList();
			instance.inflate();
		}
	}
	
	/**
	 * Returns if the window is currently loaded and already inflated.
	 */
	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible(NewSocialInviteList.class.getName());
	}
	
	/**
	 * The whole Friend is handed to FacebookManager.invite, not just its id.
	 */
	protected void invite(Friend friend)
	{
		Log.i("NewSocial", String.format("Invite %s", friend.name));
		FacebookManager.invite(friend);
	}
	
	@Override
	public void getElements()
	{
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
					// Rows come from the invite item layout and show the plain name, with no
					// level.
					view = inflater.inflate(GameActivity.getLayoutResourceID("new_social_invite_item"), parent, false);	
				} 
				
				final Friend friend = getItem(position);
                
                ImageView iview = (ImageView)GameActivity.instance.findViewByName(view, "profile_picture");
                F.setFacebookProfilePicture(iview, friend.id);
                
				TextView nameView = (TextView)GameActivity.instance.findViewByName(view, "name_text");
				nameView.setText(friend.name);
				
				View inviteButton = GameActivity.instance.findViewByName(view, "invite_button");
				inviteButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The list is hidden before the invite is sent, so it is gone by then and
						// must be reopened with open().
						hide();
						invite(friend);
					}
				});
				
				return view;
			}
		};
		listView.setAdapter(arrayAdapter);
		
		Log.i("NewSocial", "Need friends...");
		// instance is already set here because checkInstance assigns it before calling inflate().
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
			// Unlike the friends list, entries are not sorted and no empty-list text is shown; one
			// notify redraws after all are added.
			instance.arrayAdapter.clear();

			for(Friend friend:friends)
				instance.arrayAdapter.add(friend);

			instance.arrayAdapter.notifyDataSetChanged();
			Log.i("NewSocial", "Notified.");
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
	}
}
