/*
 * Lists gifts sent by friends, each row showing the sender's picture and level, an icon and
 * amount, and accept and reject buttons. A gift is a string whose first letter picks the currency
 * (C cash, G gold, D diamonds) and whose remainder is the amount. Accepting credits the amount
 * through MoneyReceived, then removes the gift from GameActivity.dcm and from the list; rejecting
 * only removes it. reloadItems reloads the stored gifts, rechecks the HUD and refills the list on
 * the UI thread. One static instance lives from checkInstance until hide, and close returns to
 * NewSocialOptions.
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

import items.Gift;

import managers.FacebookManager;
import managers.WindowManager;

public class NewSocialGiftsList extends Window
{
	private static NewSocialGiftsList instance;
	
	private View close;
	private ListView listView;
	private ArrayAdapter<Gift> arrayAdapter;

	/**
	 * Class constructor.
	 */
	private NewSocialGiftsList()
	{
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
			instance = new NewSocialGiftsList();
			instance.inflate();
		}
	}
	
	/**
	 * Returns if the window is currently loaded and already inflated.
	 */
	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible(NewSocialGiftsList.class.getName());
	}
	
	/**
	 * Returns the drawable representing the item.
	 */
	private static int getDrawable(String gift)
	{
		// Tests C, G, then D, and falls back to the generic icon for any other prefix; e.g. "D15"
		// gets the diamond drawable.
		return gift.startsWith("C") ? GameActivity.getDrawableResourceID("cash") : gift.startsWith("G") ? GameActivity.getDrawableResourceID("gold") : gift.startsWith("D") ? GameActivity.getDrawableResourceID("diamond") : GameActivity.getDrawableResourceID("icon");
	}
	
	/**
	 * Applies the gift -- gives the player the money
	 */
	private static void apply(String gift)
	{
		// Only the field matching the prefix is parsed: "G250" sets gold to 250 and leaves cash
		// and diamonds at 0. An unknown prefix logs a warning and credits nothing. A non-numeric
		// remainder makes Long.valueOf throw NumberFormatException.
		long cash = 0;
		long gold = 0;
		long diamonds = 0;
		
		if(gift.startsWith("C"))
			cash = Long.valueOf(gift.substring(1));
		else if(gift.startsWith("G"))
			gold = Long.valueOf(gift.substring(1));
		else if(gift.startsWith("D"))
			diamonds = Long.valueOf(gift.substring(1));
		else
		{
			Log.w("NewSocial", "Unknown gift " + gift);
		}
		
		// A zero amount such as "C0" shows no popup and credits nothing.
		if(cash + gold + diamonds > 0)
		{
			MoneyReceived.show(GameActivity.string(GameActivity.instance, "social_giftcode_accepted"), cash, gold, diamonds);
		}
	}
	
	/**
	 * Removes the gift from the stored friend gifts and from the list.
	 */
	private void remove(Gift gift)
	{
		// The stored copy is removed by id first, then the adapter entry, which redraws the list.
		GameActivity.dcm.removeFriendGift(gift.id);
		arrayAdapter.remove(gift);
	}
	
	protected void accept(Gift gift)
	{
		apply(gift.gift);
		remove(gift);
	}
	
	protected void reject(Gift gift)
	{
		remove(gift);
	}
	
	@Override
	public void getElements()
	{
		View view = getView();
		listView = (ListView)GameActivity.instance.findViewByName(view, "items_list");
		close = GameActivity.instance.findViewByName(view, "close");
		
		arrayAdapter = new ArrayAdapter<Gift>(GameActivity.instance, GameActivity.getLayoutResourceID("new_social_gifts_item"))
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = convertView;
				
				if(view == null)
				{
					LayoutInflater inflater = LayoutInflater.from(getContext());
					view = inflater.inflate(GameActivity.getLayoutResourceID("new_social_gifts_item"), parent, false);	
				} 
				
				final Gift gift = getItem(position);
                
                ImageView iview = (ImageView)GameActivity.instance.findViewByName(view, "profile_picture");
                F.setFacebookProfilePicture(iview, gift.friend_id);
                
				TextView nameView = (TextView)GameActivity.instance.findViewByName(view, "name_text");
				nameView.setText(String.format("%s (%s %s)", gift.friend_name, GameActivity.instance.getResources().getString(R.string.level), FacebookManager.getLevel(gift.friend_id)));
				
				ImageView giftImageView = (ImageView)GameActivity.instance.findViewByName(view, "gift_image");
				giftImageView.setBackgroundResource(getDrawable(gift.gift));
				
				TextView giftTextView = (TextView)GameActivity.instance.findViewByName(view, "gift_text");
				// The prefix letter is dropped, so "C500" shows as 500 next to the cash icon.
				giftTextView.setText(gift.gift.substring(1));
				
				View acceptButton = GameActivity.instance.findViewByName(view, "accept_button");
				// Both listeners are reset on every bind so a recycled row acts on the gift now at
				// its position.
				acceptButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						accept(gift);
					}
				});
				
				View rejectButton = GameActivity.instance.findViewByName(view, "reject_button");
				rejectButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						reject(gift);
					}
				});
				
				return view;
			}
		};
		listView.setAdapter(arrayAdapter);
		// force is true so the fill does not depend on isOpen, which needs WindowManager to report
		// the window visible.
		reloadItems(true);
	}
	
	public static void reloadItems(boolean force)
	{
		// The stored gifts and GameActivity.hud.checkSocial() are refreshed whether or not the
		// window is open; each step is skipped when its object is null.
		if(GameActivity.dcm != null)
			GameActivity.dcm.reloadGifts();
		if(GameActivity.hud != null)
			GameActivity.hud.checkSocial();
		if(force || isOpen())
		{
			// Adapter and view changes are posted to the UI thread, as Android requires for views.
			GameActivity.executeOnUiThread(new Runnable()
			{
				public void run()
				{
					// vis stays VISIBLE only when getFriendGifts() yields nothing; the first gift
					// added flips it to GONE and hides the no-items text.
					int vis = View.VISIBLE;
					instance.arrayAdapter.clear();
	
					for(Gift gift : GameActivity.dcm.getFriendGifts())
					{
						instance.arrayAdapter.add(gift);
						vis = View.GONE;
					}
					
					GameActivity.hud.checkSocial();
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
