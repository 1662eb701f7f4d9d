/*
 * Shows the player's received messages, each row with the sender's picture, the text, and reply
 * and delete buttons. Opening calls dcm.setMessagesRead() before showing the window. Building it
 * attaches the adapter and calls reloadItems(true), which reloads messages from dcm, rechecks the
 * HUD and refills the list on the UI thread. Deleting removes a message from dcm and the list.
 * Replying hides this window and opens the writer addressed to the sender. One static instance
 * lives from checkInstance until hide, and close goes back to NewSocialOptions.
 */
package gui;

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

import items.Message;

import managers.WindowManager;

public class NewSocialMessagesList extends Window
{
	private static NewSocialMessagesList instance;
	
	private View close;
	private ListView listView;
	private ArrayAdapter<Message> arrayAdapter;

	/**
	 * Class constructor.
	 */
	private NewSocialMessagesList()
	{
		// Shares the new_social_list layout with the gift list; rows differ only through their
		// item layout.
		super(GameActivity.getLayoutResourceID("new_social_list"), Window.AnimationStart.FROM_LEFT, Window.AnimationEnd.TO_RIGHT);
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
				GameActivity.dcm.setMessagesRead();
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
			instance = new NewSocialMessagesList();
			instance.inflate();
		}
	}
	
	/**
	 * Returns if the window is currently loaded and already inflated.
	 */
	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible(NewSocialMessagesList.class.getName());
	}
	
	/**
	 * Hides this list, then opens NewSocialReadMessage for the given message.
	 */
	protected void read(Message message)
	{
		hide();
		NewSocialReadMessage.open(message);
	}
	
	/**
	 * This list is hidden first, then the writer opens addressed to the sender id and name stored
	 * on the message.
	 */
	protected void reply(Message message)
	{
		hide();
		NewSocialWriteMessage.open(message.friend_id, message.friend_name);
	}
	
	/**
	 * The message is removed from dcm by id, then from the adapter.
	 */
	protected void delete(Message message)
	{
		GameActivity.dcm.removeFriendMessage(message.id);
		arrayAdapter.remove(message);
		
		if(arrayAdapter.getCount() == 0)
			GameActivity.instance.findViewByName(instance.getView(), "no_items_text").setVisibility(View.VISIBLE); // We delete the last message - add a text
	}
	
	@Override
	public void getElements()
	{
		View view = getView();
		listView = (ListView)GameActivity.instance.findViewByName(view, "items_list");
		close = GameActivity.instance.findViewByName(view, "close");
		
		arrayAdapter = new ArrayAdapter<Message>(GameActivity.instance, GameActivity.getLayoutResourceID("new_social_messages_item"))
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = convertView;
				
				// Only a missing row is inflated; recycled rows are refilled below, including new
				// listeners bound to the message at this position.
				if(view == null)
				{
					LayoutInflater inflater = LayoutInflater.from(getContext());
					view = inflater.inflate(GameActivity.getLayoutResourceID("new_social_messages_item"), parent, false);	
				} 
				
				final Message message = getItem(position);
                
                ImageView iview = (ImageView)GameActivity.instance.findViewByName(view, "profile_picture");
                F.setFacebookProfilePicture(iview, message.friend_id);
                
				TextView messageView = (TextView)GameActivity.instance.findViewByName(view, "message_text");
				messageView.setText(message.message);
				
				View replyButton = GameActivity.instance.findViewByName(view, "reply_button");
				replyButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						reply(message);
					}
				});
				
				View deleteButton = GameActivity.instance.findViewByName(view, "delete_button");
				deleteButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						delete(message);
					}
				});
				
				return view;
			}
		};
		listView.setAdapter(arrayAdapter);
		reloadItems(true);
	}
	
	/**
	 * The reload and HUD check always run; the list itself is refilled only when force is set or
	 * the window is open.
	 */
	public static void reloadItems(boolean force)
	{
		GameActivity.dcm.reloadMessages();
		GameActivity.hud.checkSocial();
		if(force || isOpen())
		{
			GameActivity.executeOnUiThread(new Runnable()
			{
				public void run()
				{
					// Closed before this ran: nothing to fill.
					if(instance == null) return;
					// The no-items text stays visible only if getFriendMessages() yields nothing;
					// with three messages all are added and the text is hidden.
					int vis = View.VISIBLE;
					instance.arrayAdapter.clear();
	
					for(Message message : GameActivity.dcm.getFriendMessages())
					{
						instance.arrayAdapter.add(message);
						vis = View.GONE;
					}
					
					GameActivity.instance.findViewByName(instance.getView(), "no_items_text").setVisibility(vis);
				}
			});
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
