/*
 * Wraps the Facebook SDK session for the game through one static instance. init creates it only
 * after enable has been called, and it serves as both the session status callback and the dialog
 * listener. Profile fields, the friend level cache, the friend count, the new-friend flag, the
 * next login behavior and the block list are kept as game-state properties through
 * GameActivity.dcm and mirrored in instance fields. When the session opens with no stored id, a
 * profile request fills and saves them, and signOut clears them when it closes. requestFriends
 * splits friends into players and invitees, and shareImage uploads a screenshot, asking for
 * publish permission first and resuming from call once it is granted.
 */
package managers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.soldarix.isoengine.R;

import common.F;

import engine.Engine;
import engine.GameActivity;

import gui.ErrorMessage;
import gui.FacebookLoginPopup;
import gui.FacebookStatus;
import gui.NewSocialFriendsList;
import gui.NewSocialInviteList;
import gui.NewSocialOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FacebookManager implements Session.StatusCallback, WebDialog.OnCompleteListener {
  
  private static final String TAG = "FacebookManager";
  
  /**
   * Off by default, so init returns at once and instance stays null until enable has been called.
   */
  private static boolean ENABLED = false;
  
  public static void enable() {
    ENABLED = true;
  }
  
  public static boolean isEnabled() {
    return ENABLED;
  }
  
  /**
   * Keys of the game-state properties read and written through GameActivity.dcm.
   */
  private static final String PROPERTY_NEW_FRIENDS = "fb_newFriendAdded";
  private static final String PROPERTY_FACEBOOK_ID_KEY = "fb_myFacebookId";
  private static final String PROPERTY_FACEBOOK_NAME_KEY = "fb_myFacebookName";
  private static final String PROPERTY_FACEBOOK_EMAIL_KEY = "fb_myFacebookEmail";
  private static final String PROPERTY_LEVEL_MAP = "fb_levelMapCache";
  private static final String PROPERTY_FRIENDS_COUNT = "fb_numberOfFriends";
  private static final String PROPERTY_NEXT_LOGIN_BEHAVIOR = "fb_nextLoginBehavior";
  private static final String PROPERTY_BLOCK_LIST = "fb_myBlockList";
  
  /**
   * Assigned a fresh list only by a successful requestFriends, so it is null until then.
   */
  private static ArrayList<Friend> friends;
  
  public static FacebookManager instance;
  
  public UiLifecycleHelper helper;
  
  /**
   * Maps a Facebook user id to a level; requestFriends uses its keys to decide who is a playing
   * friend.
   */
  protected Map<String, Integer> levelMap = new HashMap<String, Integer>();
  /**
   * Null means not loaded yet; block, unBlock and isBlocked fill it lazily from the
   * comma-separated property.
   */
  protected Set<String> blocked = null;
  /**
   * Empty string means unknown; signOut sets these to null, and the getters then fall back to the
   * stored value.
   */
  protected String facebookId = "";
  protected String facebookName = "";
  protected String facebookEmail = "";
  
  public static ArrayList<Friend> getFriends() {
    return friends;
  }
  
  public static void init() {
    if (!ENABLED) return;
    
	  F.debug(TAG, "init()");
	  
	  F.debug(TAG, "App KeyHash: " + GameActivity.getKeyHash());
	  
	  // The stored id is set before openSession, so a status callback that sees an open session
	  // skips the profile request when an id is already cached.
	  instance = new FacebookManager();
	  instance.facebookId = GameActivity.dcm.getGameStateProperty(PROPERTY_FACEBOOK_ID_KEY, "");
	  instance.facebookName = GameActivity.dcm.getGameStateProperty(PROPERTY_FACEBOOK_NAME_KEY, "");
	  instance.facebookEmail = GameActivity.dcm.getGameStateProperty(PROPERTY_FACEBOOK_EMAIL_KEY, "");
	  instance.helper = new UiLifecycleHelper(GameActivity.instance, instance);
	  openSession();
	  
	  // Parses the "id=level,id=level" cache written by requestFriends, e.g. "123=5, 456=7" gives
	  // 123→5 and 456→7 after trimming; entries without exactly one '=' are logged and skipped,
	  // and a non-numeric level makes Integer.valueOf throw.
	  instance.levelMap = new HashMap<String, Integer>();
	  String levelMapCache = GameActivity.dcm.getGameStateProperty(PROPERTY_LEVEL_MAP, null);
	  if (levelMapCache != null && levelMapCache.length() > 0) {
	    String[] entries = levelMapCache.split(",");
	    for (String entry : entries) {
	      String[] idAndLevel = entry.split("=");
	      if (idAndLevel.length != 2) {
	        Log.w(TAG, "idAndLevel.length != 2, entry = " + entry);
	      } else {
	        instance.levelMap.put(idAndLevel[0].trim(), Integer.valueOf(idAndLevel[1].trim()));
	      }
	    }
	  }
	}
  
  public static boolean isLoggedIn() {
    Session session = Session.getActiveSession();
    if (session == null) {
      F.debug(TAG, String.format("session == null"));
    } else {
      F.debug(TAG, String.format("session = %s", session));
    }
    // True only when an active session exists and is opened; the branches above only log.
    return (session != null && session.isOpened()) ? true : false;
  }
  
  /**
   * instance is registered as the status callback, so init must have run first or the button gets
   * a null callback.
   */
  public static void setLoginButton(LoginButton loginButton) {
    loginButton.setReadPermissions(Arrays.asList("basic_info", "user_friends", "user_photos", "email"));
    loginButton.setLoginBehavior(getLoginBehavior());
    loginButton.setSessionStatusCallback(instance);
	}
  
  /**
   * Stores the behavior as its enum name; any other behavior leaves the earlier stored value
   * unchanged.
   */
  private static void setLoginBehaviorForNextLogin(SessionLoginBehavior behavior) {
    if (behavior == SessionLoginBehavior.SSO_ONLY) {
      GameActivity.dcm.setGameStateProperty(PROPERTY_NEXT_LOGIN_BEHAVIOR, "SSO_ONLY");
    } else if (behavior == SessionLoginBehavior.SSO_WITH_FALLBACK) {
      GameActivity.dcm.setGameStateProperty(PROPERTY_NEXT_LOGIN_BEHAVIOR, "SSO_WITH_FALLBACK");
    } else if (behavior == SessionLoginBehavior.SUPPRESS_SSO) {
      GameActivity.dcm.setGameStateProperty(PROPERTY_NEXT_LOGIN_BEHAVIOR, "SUPPRESS_SSO");
    }
  }
  
  /**
   * A missing or unknown stored value falls through to SSO_WITH_FALLBACK; after signOut the stored
   * value is SUPPRESS_SSO.
   */
  private static SessionLoginBehavior getLoginBehavior() {
    String behavior = GameActivity.dcm.getGameStateProperty(PROPERTY_NEXT_LOGIN_BEHAVIOR);
    return (behavior != null && behavior.equals("SSO_ONLY")) 
        ? SessionLoginBehavior.SSO_ONLY
        : (behavior != null && behavior.equals("SUPPRESS_SSO"))
        ? SessionLoginBehavior.SUPPRESS_SSO
        : SessionLoginBehavior.SSO_WITH_FALLBACK;
  }
  
  public static void openSession() {
    // The false argument keeps the SDK from showing login UI, so only an already cached session
    // can open here.
    Session session = Session.openActiveSession(GameActivity.instance, false, instance);
    if (session == null) {
      F.debug(TAG, "openActiveSession returned null");
    } else {
      F.debug(TAG, "openActiveSession() == SUCCESS");
    }
  }
  
  /**
   * Blocks overlapping shares and marks a share waiting for publish permission; cleared by the
   * upload callback, a file error, or call once permission arrives.
   */
  private boolean isSharing = false;
  
  /**
   * Runs on each session state change: an open session fetches the profile or resumes a pending
   * share, a closed one signs out, and in every case the login popup is closed and notification
   * icons refreshed.
   */
  @Override
  public void call(final Session session, SessionState state, Exception exception) {
    F.debug(TAG, String.format("call(%s, %s, %s)", session, state, exception));
    F.debug(TAG, String.format("%s %s", session.getAccessToken(), session.getExpirationDate()));
    if (state.isOpened()) {
      F.debug(TAG, "state.isOpened()");
      // The pending share is only resumed in the else branch, that is when an id is already known.
      if (facebookId == null || facebookId.length() == 0) {
        F.debug(TAG, "executeAsync()");
        Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
          @Override
          public void onCompleted(GraphUser user, Response response) {
            if (user != null) {
              F.debug(TAG, "user is " + user);
              // The old id is read before it is overwritten so the status window opens only on an
              // account change after loading, e.g. stored "" and new "123" opens it, the same id
              // again does not.
              String oldFacebookId = GameActivity.dcm.getGameStateProperty(PROPERTY_FACEBOOK_ID_KEY, "");
              if (oldFacebookId == null) oldFacebookId = "";
              
              instance.facebookId = user.getId();
              instance.facebookName = user.getName();
              // The email property can be absent, in which case null is stored.
              instance.facebookEmail = (String) user.getProperty("email");
              GameActivity.dcm.setGameStateProperty(PROPERTY_FACEBOOK_ID_KEY, instance.facebookId);
              GameActivity.dcm.setGameStateProperty(PROPERTY_FACEBOOK_NAME_KEY, instance.facebookName);
              GameActivity.dcm.setGameStateProperty(PROPERTY_FACEBOOK_EMAIL_KEY, instance.facebookEmail);
              
              String newFacebookId = instance.facebookId;
              if (newFacebookId == null) newFacebookId = "";
              if (!oldFacebookId.equals(newFacebookId) && GameActivity.isLoadingCompleted()) {
                FacebookStatus.open();
              }
              
              ApiManager.setFacebookId(GameActivity.instance, user.getId());
            }
          }          
        });
        meRequest.executeAsync();        
      } else {
        if (instance.isSharing && session.getPermissions().contains("publish_actions")) {
          F.debug(TAG, "instance.isSharing");
          // Cleared before calling shareImage because shareImage returns early while the flag is
          // set.
          instance.isSharing = false;
          FacebookManager.shareImage(new File(Engine.getCaptureScreenPath()));
        }
      }
    } else if (state.isClosed()) {
      F.debug(TAG, "!state.isOpened()");
      signOut();
    }
    if (FacebookLoginPopup.isOpen()) {
      FacebookLoginPopup.close();
    }
    if (NewSocialOptions.isOpen()) {
      NewSocialOptions.updateNotificationIcons();
    }
  }
  
  /**
   * Passes activity results to the active session, which the SDK needs to finish login and
   * permission flows; an active session must exist.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    Session.getActiveSession().onActivityResult(GameActivity.instance, requestCode, resultCode, data);
  }
  
  public static void requestFriends() {
    FacebookManager.requestFriends(null);
  }
  
  /**
   * Asynchronous: everything below runs in the response callback, and the runnable runs only after
   * a successful response.
   */
  public static void requestFriends(final Runnable runnable) {
    F.debug(TAG, "Requesting friends...");
    Request.GraphUserListCallback requestCallback = new Request.GraphUserListCallback() {
      @Override
      public void onCompleted(List<GraphUser> users, Response response) {
        if (response.getError() == null) {
          F.debug(TAG, String.format("Got %d friends...", users.size()));
          List<String> ids = new ArrayList<String>();
          for (GraphUser user : users) {
            ids.add(user.getId());
          }
          // The map returned by ApiManager replaces the cache entirely; users whose ids are keys
          // become friends, the rest go to the invite list.
          instance.levelMap = ApiManager.checkFriends(GameActivity.instance, instance.facebookId, ids);
          friends = new ArrayList<Friend>();
          ArrayList<Friend> invites = new ArrayList<Friend>();
          for (GraphUser user : users) {
            Friend friend = new Friend(user);
            if (instance.levelMap.containsKey(user.getId())) {
              friends.add(friend);
            } else {
              invites.add(friend);
            }
          }
          NewSocialFriendsList.setFriends(friends);
          
          int friendAmount = friends.size();
          // Only a rise over the stored count raises the notification, e.g. stored 3 and now 4
          // sets it; now 2 does not, but stores 2, so a later 3 notifies again.
          int oldFriendAmount = F.toInt(GameActivity.dcm.getGameStateProperty(PROPERTY_FRIENDS_COUNT), 0);
          if (friendAmount > oldFriendAmount) {
            addNewFriendNotification();
          }
          GameActivity.dcm.setGameStateProperty(PROPERTY_FRIENDS_COUNT, friendAmount);
          NewSocialInviteList.setFriends(invites);
          
          // Serializes the map in the format init parses, e.g. 123→5 and 456→7 become
          // "123=5,456=7"; an empty map stores "".
          String levelMapCache = "";
          for (Map.Entry<String, Integer> entry : instance.levelMap.entrySet()) {
            if (levelMapCache.length() > 0) {
              levelMapCache += ",";
            }
            levelMapCache += String.format("%s=%d", entry.getKey(), entry.getValue());
          }
          GameActivity.dcm.setGameStateProperty(PROPERTY_LEVEL_MAP, levelMapCache);
          
          if (runnable != null) {
            GameActivity.executeOnUiThread(runnable);
          }
        } else {
          // On error both lists are emptied, while friends, levelMap and the stored cache keep
          // their previous values.
          F.debug(TAG, "Facebook error " + response.getError());
          ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.social_code_error));
          NewSocialFriendsList.setFriends(new ArrayList<Friend>());
          NewSocialInviteList.setFriends(new ArrayList<Friend>());
        }              
      }
    };
    Request.newMyFriendsRequest(Session.getActiveSession(), requestCallback).executeAsync();
  }
  
  
  public static boolean isNewFriendNotificationActive() {
    // addNewFriendNotification stores 1 and hideNewFriendNotification stores 0; any value above 0
    // counts as active.
    return F.toInt(GameActivity.dcm.getGameStateProperty(PROPERTY_NEW_FRIENDS), 0) > 0;
  }
  
  public static void hideNewFriendNotification() {
    GameActivity.dcm.setGameStateProperty(PROPERTY_NEW_FRIENDS, 0);
  }
  
  public static void addNewFriendNotification() {
    GameActivity.dcm.setGameStateProperty(PROPERTY_NEW_FRIENDS, 1);
    GameActivity.hud.checkSocial();
    NewSocialOptions.updateNotificationIcons();
  }
  
  /**
   * Plain id and name pair used in both lists and ordered by friendComparator.
   */
  public static class Friend {
    public String name;
    public String id;
    public Friend(GraphUser user) {
      this.name = user.getName();
      this.id = user.getId();
    }
    public Friend(String id, String name) {
      this.name = name;
      this.id = id;
    }
  }
  
  /**
   * Two phases: without publish_actions it only requests the permission and leaves isSharing set,
   * so call re-enters here with the capture screen path once the permission is granted.
   */
  public static void shareImage(File jpegFile) {
    if (instance.isSharing) {
      Log.w(TAG, "Already sharing!");
      return;
    }
    instance.isSharing = true;
    Session session = Session.getActiveSession();
    
    F.debug(TAG, "Post button clicked. " + session.getPermissions());
    if (session.getPermissions().contains("publish_actions")) {
      
      // The whole image is decoded into memory and the stream closed before the upload request is
      // built.
      Bitmap image = null;
      try {
        InputStream input = new FileInputStream(jpegFile);
        image = BitmapFactory.decodeStream(input);
        input.close();
     
        Request request = Request.newUploadPhotoRequest(session, image, new Request.Callback() {
          @Override
          public void onCompleted(Response response) {
            if (response.getError() != null) {
              Log.w(TAG, String.format("Facebook error %s", response.getError()));
              ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.social_code_error));
            } else {
              ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.social_share_success));
              if (FacebookManager.isRewardForSharingIslandActive()) {
                FacebookManager.sharingIslandSuccess();
              }
            }
            // Cleared on both outcomes so a later share can start.
            instance.isSharing = false;
          }
        });

        String caption = GameActivity.string("FACEBOOK_SHARE_ISLAND_FOOTER");
        request.executeAsync();
      } catch (IOException e) {
        // A file failure also clears the flag so sharing is not left blocked.
        Log.w(TAG, "Cannot open file.", e);
        ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.social_code_error));
        instance.isSharing = false;
      }
    } else {
      //first ask for permissions
      Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(GameActivity.instance, "publish_actions");
      session.requestNewPublishPermissions(request);
    }
  }
  
  public static boolean isRewardForSharingIslandActive() {
    // Rewards at most once per F.getYYYYMMDD value: any difference from the value stored at the
    // last reward makes it available again.
    if (!ApiManager.isSocialBonusActive()) return false;
    
    long today = F.getYYYYMMDD();
    long lastReward = F.toLong(GameActivity.dcm.getGameStateProperty("lastRewardForSharingIsland"), 0);
    return (today != lastReward);
  }
  
  public static void sharingIslandSuccess() {
    // Today's value is stored first so isRewardForSharingIslandActive turns false; the HUD refresh
    // is posted 2000 ms later on the calling thread's Handler, which needs that thread to have a
    // Looper.
    GameActivity.dcm.setGameStateProperty("lastRewardForSharingIsland", F.getYYYYMMDD());
    GameActivity.game.islandSharedOnFacebook();
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        GameActivity.hud.update(true);
      }
    }, 2000);
  }
  
  /**
   * Opens a feed dialog addressed to the friend's id with the game title and download link; its
   * result reaches onComplete, which only logs it.
   */
  public static void invite(Friend friend) {
    Session session = Session.getActiveSession();
    
    Bundle params = new Bundle();
    params.putString("name", GameActivity.string("GAME_TITLE")); 
    params.putString("to", friend.id);
    params.putString("link", GameActivity.string("DOWNLOAD_URL"));
    WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(GameActivity.instance, session, params)).setOnCompleteListener(instance).build();
    feedDialog.show();

    GameActivity.trackSocialEvent("Invite a friend");
  }
  
  public static Integer getLevel(String id) {
    // Null when init has not run or the id has no cached level.
    return instance == null ? null : instance.levelMap.get(id);
  }

  /**
   * Replaces the set; a missing or blank property gives an empty set, and ids are trimmed with
   * blanks dropped, e.g. " 1, ,2" gives {1, 2}.
   */
  protected static void loadBlocked() {
    instance.blocked = new HashSet<String>();
    String blocked = GameActivity.dcm.getGameStateProperty(PROPERTY_BLOCK_LIST, null);
    if (blocked == null || blocked.trim().length() == 0) {
    } else {
      String[] parts = blocked.split(",");
      for (String id : parts) {
        id = id.trim();
        if (id.length() > 0) {
          instance.blocked.add(id);
        }
      }
    }
  }

  protected static void saveBlocked() {
    // blocked.toString() - "[x, y, z]"
    String s = instance.blocked.toString();
    // Strips the brackets and all whitespace so "[a, b]" is stored as "a,b" and an empty set as
    // "", matching what loadBlocked parses.
    int openBracket = s.indexOf('[');
    if (openBracket >= 0) {
      s = s.substring(openBracket + 1);
    }
    int closeBracket = s.lastIndexOf(']');
    if (closeBracket >= 0) {
      s = s.substring(0, closeBracket);
    }
    s = s.replaceAll("\\s+", "");    
    GameActivity.dcm.setGameStateProperty(PROPERTY_BLOCK_LIST, s);
  }

  public static void block(String id) {
    if (instance.blocked == null) {
      loadBlocked();
    }
    // Saving and tracking happen only when the set changed, so blocking an already blocked id does
    // nothing.
    if (instance.blocked.add(id)) { // changed collection
      saveBlocked();
      GameActivity.trackSocialEvent("Block friend");
    }
  }

  public static void unBlock(String id) {
    if (instance.blocked == null) {
      loadBlocked();
    }
    if (instance.blocked.remove(id)) { // changed collection
      saveBlocked();
      GameActivity.trackSocialEvent("Unblock friend");
    }
  }

  public static Boolean isBlocked(String id) {
    Boolean result;
    // Without an instance the raw property is split on commas and matched exactly, without
    // trimming; saveBlocked stores no whitespace, so both paths agree on saved data.
    if (instance == null)  {
      if (GameActivity.dcm == null) {
        F.debug("GameActivity.dcm == null");
      }
      String blocked = GameActivity.dcm.getGameStateProperty(PROPERTY_BLOCK_LIST, null);
      result = (blocked == null) ? false : Arrays.asList(blocked.split(",")).contains(id);
    } else {
      if (instance.blocked == null) {
        loadBlocked();
      }
      result = instance.blocked.contains(id);
    }
    return result;
  }

  @Override
  public void onComplete(Bundle values, FacebookException error) {
    if (error != null) {
      Log.w(TAG, "onComplete with problem", error);
    } else {
      F.debug(TAG, "onComplete no problem " + values);
    }
  }
  
  /**
   * Unblocked friends sort first, then by name, e.g. a blocked "Ann" comes after an unblocked
   * "Zoe"; each comparison calls isBlocked for both sides.
   */
  public static Comparator<Friend> friendComparator = new Comparator<Friend>() {
    public int compare(Friend lhs, Friend rhs) {
      int lscore = FacebookManager.isBlocked(lhs.id) ? 1 : 0;
      int rscore = FacebookManager.isBlocked(rhs.id) ? 1 : 0;
      if (lscore != rscore) return lscore - rscore;
      return lhs.name.compareTo(rhs.name);
    };
  };

  /**
   * Fields become null, so the getters fall back to the "" values stored here; the next login
   * suppresses SSO, and all windows close before the status window opens.
   */
  private void signOut() {
    facebookId = null;
    facebookName = null;
    facebookEmail = null;

    GameActivity.dcm.setGameStateProperty(PROPERTY_FACEBOOK_ID_KEY, "");
    GameActivity.dcm.setGameStateProperty(PROPERTY_FACEBOOK_NAME_KEY, "");
    GameActivity.dcm.setGameStateProperty(PROPERTY_FACEBOOK_EMAIL_KEY, "");
    setLoginBehaviorForNextLogin(SessionLoginBehavior.SUPPRESS_SSO);
    WindowManager.closeAll();
    FacebookStatus.open();
  }


  public static String getFacebookId() {
    // Prefers a non-blank in-memory value, otherwise the stored property, "" by default; the two
    // getters below follow the same rule.
    return ((instance != null) && (instance.facebookId != null) && (!instance.facebookId.trim().equals("")))
            ? instance.facebookId
            : GameActivity.dcm.getGameStateProperty(PROPERTY_FACEBOOK_ID_KEY, "");
  }

  public static String getFacebookName() {
    return ((instance != null) && (instance.facebookName != null) && (!instance.facebookName.trim().equals("")))
            ? instance.facebookName
            : GameActivity.dcm.getGameStateProperty(PROPERTY_FACEBOOK_NAME_KEY, "");
  }

  public static String getFacebookEmail() {
    return ((instance != null) && (instance.facebookEmail != null) && (!instance.facebookEmail.trim().equals("")))
            ? instance.facebookEmail
            : GameActivity.dcm.getGameStateProperty(PROPERTY_FACEBOOK_EMAIL_KEY, "");
  }

}
