/*
 * Lists the player's Facebook friends who are not blocked and lets the player send a plane gift to
 * one of them. A successful send either registers the plane passed to open() or creates a
 * FriendAirplane on a runway. It also stores a per-friend timestamp, which enforces a two-hour
 * wait (one hour while the social bonus is active) before that friend can be chosen again. The
 * friend list loads asynchronously through FacebookManager.requestFriends while a progress view is
 * shown. A Handler task repeated every 500 ms redraws the visible rows so their wait timers count
 * down. The static clicked flag, reset each time the window opens, lets only the first send click
 * of an opening take effect.
 */
package gui;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.F;

import engine.GameActivity;
import engine.MetaData;

import game.Game;
import game.GameState;

import java.util.ArrayList;
import java.util.Comparator;

import managers.ApiManager;
import managers.FacebookManager;
import managers.RewardManager;
import managers.WindowManager;

import objects.Runway;

import vehicles.FriendAirplane;

public class PlaneToFriend extends Window {

    /**
     * Public and static so the asynchronous friends callback can reach the current window; it is
     * null after hide().
     */
    public static PlaneToFriend instance;

    private View close;
    private ListView listView;
    private ArrayAdapter<FacebookManager.Friend> arrayAdapter;
    /**
     * Null when opened through open() without a plane; in that case a new FriendAirplane is
     * created when a gift is sent.
     */
    private FriendAirplane plane;
    /**
     * Shared by every row's send button, so a click on any friend blocks the others until the
     * window is opened again.
     */
    private static boolean clicked = false;

    private PlaneToFriend() {
        super(R.layout.send_plane_to_fb_friend, AnimationStart.FROM_BOTTOM, AnimationEnd.TO_BOTTOM);
    }

    /**
     * The plane is attached only after open() succeeded; if there was no network, instance stays
     * null and the plane is not kept.
     */
    public static void open(FriendAirplane plane) {
        if (!isOpen()) {
            open();
            if (instance != null)
                instance.plane = plane;
        }
    }

    public static void open() {
        if (!isOpen()) {
            if (!MetaData.isNetworkAvailable()) {
                ErrorMessage.show(Game.instance.getString(R.string.no_internet_connection));
            } else {
                checkInstance();
                instance.show();
                // Reset only when the window is actually shown, so the next opening accepts a
                // click again.
                clicked = false;
            }
        }
    }

    public static void close() {
        if (instance != null)
            instance.hide();
    }

    /**
     * Clearing instance stops both the pending friends callback and the timer loop, because each
     * checks isOpen() first. Closing the guide and dropping the guest-flight cache happens every
     * time, whichever button closes the window.
     */
    public void hide() {
        CiaGuide.close();
        GridViewGuestFlights.dropCache();
        super.hide();
        instance = null;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new PlaneToFriend();
            instance.inflate();
        }
    }

    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(PlaneToFriend.class.getName());
    }

    public void getElements() {
        View view = getView();
        close = view.findViewById(R.id.close);
        listView = (ListView) view.findViewById(R.id.friends_list);
        arrayAdapter = new ArrayAdapter<FacebookManager.Friend>(GameActivity.instance, R.layout.send_plane_to_fb_friend_item) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Reuses convertView when given. reloadTimers depends on this, because it passes
                // the existing row back in to be refreshed in place.
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    view = inflater.inflate(R.layout.send_plane_to_fb_friend_item, parent, false);
                }

                final FacebookManager.Friend friend = getItem(position);

                ImageView iview = (ImageView) view.findViewById(R.id.profile_picture);
                F.setFacebookProfilePicture(iview, friend.id);

                final TextView nameView = (TextView) view.findViewById(R.id.name_text);
                final TextView waitTimer = (TextView) view.findViewById(R.id.wait_timer);
                final View sendButton = view.findViewById(R.id.send_button);
                final View wait = view.findViewById(R.id.wait);

                // Produces a label such as "Anna (Level 12)", with the level looked up by friend
                // id.
                nameView.setText(String.format("%s (%s %s)", friend.name, "Level", FacebookManager.getLevel(friend.id)));

                // Because rows are rebuilt every 500 ms, a row switches from the countdown to the
                // send button as soon as the wait ends.
                if (!maySendPlaneToFriend(friend)) {
                    sendButton.setVisibility(View.GONE);
                    wait.setVisibility(View.VISIBLE);
                    waitTimer.setText(timeLeftUntilIMaySendPlaneToFriend(friend));
                } else {
                    wait.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // clicked is set before any check, so even a click that ends in an
                            // error message uses up the single attempt of this opening.
                            if (!clicked) {
                                clicked = true;
                                if (!MetaData.isNetworkAvailable()) {
                                    ErrorMessage.show(Game.instance.getString(R.string.no_internet_connection));
                                }
                                else if (Runway.getFree(1) == null) {
                                    ErrorMessage.show(Game.instance.getString(R.string.no_runway_of_type_n_or_higher_available, 1));
                                }
                                else {
                                    // The gift request is made before any local plane changes, so
                                    // a failed request leaves the game state untouched.
                                    boolean success = ApiManager.sendGift(GameActivity.instance, friend.id, FacebookManager.getFacebookId(), FacebookManager.getFacebookName(), GIFT_PLANE);
                                    if (!success) {
                                        ErrorMessage.show(Game.instance.getString(R.string.oops_something_went_wrong));
                                    } else {
                                        // The window is hidden first; this closure still works on
                                        // this object's plane field even though instance is now
                                        // null.
                                        hide();
                                        // A new plane is added to the game state before being
                                        // placed. If setOnRunway() fails, the method returns
                                        // before planeSentToFriend, so no timestamp or reward is
                                        // recorded for this send.
                                        if (plane == null) {
                                            plane = new FriendAirplane();
                                            GameState.addAirplane(plane);
                                            if (!plane.setOnRunway()) {
                                                ErrorMessage.show(Game.instance.getResources().getString(R.string.oops_something_went_wrong));
                                                return;
                                            }
                                        } else {
                                            GameState.addAirplane(plane);
                                        }
                                        plane.setFriend(friend);
                                        plane.focus(false);
                                        // Records the send time that starts this friend's wait,
                                        // and triggers the reward.
                                        planeSentToFriend(friend);
                                    }
                                }
                            }
                        }
                    });
                }

                return view;
            }
        };
        listView.setAdapter(arrayAdapter);
        // The progress view stays visible until the friends callback hides it.
        getView().findViewById(R.id.progress_window).setVisibility(View.VISIBLE);
        reloadTimers();
        FacebookManager.requestFriends(new Runnable() {
            @Override
            public void run() {
                // The callback can arrive after the window was closed or replaced, so it gives up
                // unless the window is still open.
                if (!isOpen() || instance == null)
                    return;
                ArrayList<FacebookManager.Friend> friends = new ArrayList<FacebookManager.Friend>();
                for (FacebookManager.Friend friend : FacebookManager.getFriends()) {
                    if (!FacebookManager.isBlocked(friend.id))
                        friends.add(friend);
                }
                instance.getView().findViewById(R.id.progress_window).setVisibility(View.GONE);
                instance.arrayAdapter.clear();
                for (FacebookManager.Friend friend : friends) {
                    instance.arrayAdapter.add(friend);
                }
                // Sorts by String.compareTo on names, which is case-sensitive, so names starting
                // with an uppercase letter come before those starting with a lowercase one.
                instance.arrayAdapter.sort(new Comparator<FacebookManager.Friend>() {
                    @Override
                    public int compare(FacebookManager.Friend lhs, FacebookManager.Friend rhs) {
                        return lhs.name.compareTo(rhs.name);
                    }
                });
                instance.arrayAdapter.notifyDataSetChanged();
                // With no friends left after filtering, the invite prompt is shown in place of the
                // list.
                if (friends.size() == 0) {
                    instance.getView().findViewById(R.id.no_friends_text).setVisibility(View.VISIBLE);
                    instance.getView().findViewById(R.id.no_friends_invite_button).setVisibility(View.VISIBLE);
                } else {
                    instance.getView().findViewById(R.id.friends_list).setVisibility(View.VISIBLE);
                    instance.getView().findViewById(R.id.no_friends_text).setVisibility(View.GONE);
                    instance.getView().findViewById(R.id.no_friends_invite_button).setVisibility(View.GONE);
                }
            }
        });
    }

    public void addListeners() {
        instance.getView().findViewById(R.id.no_friends_invite_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                NewSocialInviteList.open();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Re-posts itself every 500 ms and stops once the window is closed or its views are missing.
     * Each visible row is redrawn with its existing child as convertView. Subtracting start turns
     * an adapter position into a child index: if positions 5 to 8 are visible, children 0 to 3 are
     * refreshed.
     */
    private void reloadTimers() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isOpen() || listView == null || arrayAdapter == null)
                    return;
                int start = listView.getFirstVisiblePosition();
                int j = listView.getLastVisiblePosition();
                for (int i = start; i <= j; i++) {
                    arrayAdapter.getView(i, listView.getChildAt(i - start), listView);
                }
                reloadTimers();
            }
        }, 500);
    }

    private static void planeSentToFriend(FacebookManager.Friend friend) {
        if (friend != null) {
            // The timestamp is stored under a key ending in the friend's id, giving each friend a
            // separate wait.
            GameActivity.dcm.setGameStateProperty("lastTimeStampOfPlaneSentTo:" + friend.id, F.getYYYYMMDDHHSS());
            RewardManager.airplaneSentToFacebookFriend();
        }
    }

    public static final String GIFT_PLANE = "plane";

    /**
     * A friend can be sent a plane only when no wait time remains; a null friend can never be sent
     * one.
     */
    private static boolean maySendPlaneToFriend(FacebookManager.Friend friend) {
        return friend != null ? timeLeftUntilIMaySendPlaneToFriend(friend) == null : false;
    }

    /**
     * Returns the remaining wait as formatted text, or null when sending is allowed. A missing
     * timestamp (0) also gives null. Example: a plane sent 1800 seconds ago leaves 7200 - 1800 =
     * 5400 seconds; with the social bonus, 3600 - 1800 = 1800.
     */
    private static String timeLeftUntilIMaySendPlaneToFriend(FacebookManager.Friend friend) {
        if (friend != null) {
            long timestamp = F.toLong(GameActivity.dcm.getGameStateProperty("lastTimeStampOfPlaneSentTo:" + friend.id), 0);
            if (timestamp != 0) {
                long secondsDifference = F.getSecondsDiff(timestamp, F.getYYYYMMDDHHSS());
                long secondsNeeded = 2 * 60 * 60;
                if (ApiManager.isSocialBonusActive())
                    secondsNeeded /= 2;
                if (secondsDifference < secondsNeeded) {
                    return F.timeFormat(secondsNeeded - secondsDifference);
                }
            }
        }
        return null;
    }
}
