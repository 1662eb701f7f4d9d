package objects;

import common.Timer;

import drawables.Image;

/**
 * The icon over a unit or a plane (profit, construction, upgrade, no road, guest flights). Its
 * image may hold several frames side by side, shown in turn; the icon keeps to its owner's icon
 * place.
 */
public class Icon extends SpriteHolder {
	private static final int fps = 10;

	private SpriteHolder owner;
	private String imagePath;
	private int frames = 1;
	private Timer timer = new Timer();

	public Icon(SpriteHolder owner) {
		this.owner = owner;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String path) {
		setImagePath(path, 1);
	}

	public void setImagePath(String path, int frames) {
		if (path.equals(imagePath)) {
			return;
		}

		imagePath = path;
		this.frames = frames;
		setFrame(0);
		setSprite(Image.fromCache(path, frames));
		followOwner();
	}

	/**
	 * Hidden with its owner
	 */
	@Override
	public boolean isVisible() {
		return super.isVisible() && owner.isVisible();
	}

	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();
		followOwner();

		if (frames > 1 && timer.getProgressMillis() >= 1000 / fps) {
			setFrame((getCurrentFrame() + 1) % frames);
			timer.start();
		}
	}

	private void followOwner() {
		scale(owner.getIconScale(), owner.getIconScale());
		setLocation(owner.getIconLocationX(getWidth()), owner.getIconLocationY(getHeight()));
	}
}
