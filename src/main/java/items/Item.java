package items;

import engine.GameActivity;

/**
 * An inventory item, stored by DataCollectionManager as key and parameters; the parameters are
 * "NAME=value" pairs joined by ";", e.g. "LENGTH_SECONDS=3600".
 */
public class Item
{
	private Integer id;
	private String key;
	private String parameters;
	
	public Item(Integer id, String key, String parameters)
	{
		this.id = id;
		this.key = key;
		this.parameters = parameters;
	}
	
	/**
	 * Builds the item of the kind the key names (its class name, e.g. "TimeWarp").
	 */
	public static Item get(Integer id, String key, String parameters)
	{
		if (TimeWarp.class.getSimpleName().equals(key))
			return new TimeWarp(id, parameters);
		return new Item(id, key, parameters);
	}
	
	public Integer getId()
	{
		return id;
	}
	
	public String getKey()
	{
		return key;
	}
	
	public String getParametersAsString()
	{
		return parameters;
	}
	
	/**
	 * The value of the parameter, or null if the item has none of that name.
	 */
	public String getParameter(String name)
	{
		if (parameters != null)
		{
			for (String pair : parameters.split(";"))
			{
				if (pair.startsWith(name + "="))
					return pair.substring(name.length() + 1);
			}
		}
		return null;
	}
	
	public void delete()
	{
		GameActivity.dcm.removeItem(this);
	}
}
