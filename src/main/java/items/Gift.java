package items;

/**
 * A gift from a Facebook friend; gift is "C<n>" (cash), "G<n>" (gold), "D<n>" (diamonds) or
 * "plane".
 */
public class Gift
{
	public Long id;
	public String friend_id;
	public String friend_name;
	public String gift;
	
	public static Gift get(long id, String friendId, String friendName, String gift)
	{
		Gift result = new Gift();
		result.id = id;
		result.friend_id = friendId;
		result.friend_name = friendName;
		result.gift = gift;
		return result;
	}
}
