package interfaces;

/**
 * The head-up display as the engine, the objects and the windows reach it (gui.HUD). Its
 * hide() is static there, so it is not part of this interface.
 */
public interface HUD 
{

	/**
	 * Shows the HUD if needed and refreshes its counters; forced redraws them all
	 */
	public void update(boolean forced);

	public void setEnableHardwareRendering(boolean enable);

	/**
	 * Forgets the view, so the next show inflates a new one
	 */
	public void drop();

	/**
	 * Inflates the view again, e.g. after a change of locale
	 */
	public void reload();

	public boolean isVisible();

	/**
	 * Asks the next update to count the social notifications again
	 */
	public void checkSocial();

	public void clearAttention();

	public void showActionIcons();

	public void hideActionIcons();

	public void showConfirmIcons(boolean withMirror);

	public void hideConfirmIcons();

	public void showHelpDescriptionForced(String text);
}
