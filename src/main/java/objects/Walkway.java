/*
 * Track subclass built from an id alone, passing KEY as both string arguments.
 */
package objects;

public class Walkway extends Track {

	public static final String KEY = "walkway";

	public Walkway(Integer id) {
		super(id, KEY, KEY);
	}
}
