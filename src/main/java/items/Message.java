/*
 * A plain holder of one message, its sender's id and name and an unread flag, which the static get
 * factory fills field by field.
 */
package items;

/**
 * A message from a Facebook friend.
 */
public class Message
{
	public Long id;
	public String friend_id;
	public String friend_name;
	public String message;
	public boolean unread;
	
	public static Message get(long id, String friendId, String friendName, String message, boolean unread)
	{
		Message result = new Message();
		// The primitive id is boxed into the Long field, so an id set through get is never null.
		result.id = id;
		result.friend_id = friendId;
		result.friend_name = friendName;
		result.message = message;
		result.unread = unread;
		return result;
	}
}
