/*
 * Each holder keeps one current sprite plus its position, scale, mirror flag and z-order. A
 * running move modifier overrides the stored coordinates in every position query. setSprite is the
 * hub: it records each new sprite in spritesUsed for later buffer unloading, takes the sprite's
 * size, and on a first sprite adds the holder to the layer that Scene picks. Tinted versions are
 * filtered once from the current Image and cached, and restoreOriginal swaps back. ProfitLabels
 * draws a set of labels into one bitmap sprite in a private holder that floats up and clears
 * itself once its move is done.
 */
package objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.e3roid.drawable.texture.AssetTexture;

import common.F;
import common.Rectangle;

import drawables.BitmapSprite;
import drawables.Image;
import drawables.ProfitLabel;
import drawables.Sprite;

import engine.GameActivity;
import engine.Layer;
import engine.Scene;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

/**
 * Wraps a sprite with location, scale, mirroring, z-order and tinted variants. It joins the layer
 * chosen for its first sprite with an identifier (again after a null sprite).
 */
public class SpriteHolder {

	//----------------------------------------------------------------------------------------------
	// F I E L D S
	//----------------------------------------------------------------------------------------------
	
	private Layer layer;
	
	public boolean visible = true;
	
	public Sprite sprite;
	/**
	 * imageOriginal is the Image current at the first tint request; each variant is built on its
	 * first request and reused after.
	 */
	protected Image imageOriginal, imageRed, imageGray, imageGreen, imageSemiTrans;
	public MoveModifier moveModifier;
	
	private ProfitLabels profitLabels;
	
	private boolean isPreloadingRequired = false;
	private boolean paintWhenOutsideViewport = false;
	/**
	 * isWithinViewport caches the last test result; locationChanged marks it stale after
	 * setLocation moves the holder.
	 */
	private boolean isWithinViewport = true, locationChanged = true;
	private boolean mirror = false;
	private boolean hasMoved = false;
	private boolean enableGlTextureDelete = true;
	
	private float scaleX = 1, scaleY = 1;
	
	private int currentFrame = 0;
	
	private int x = -1000, y = -1000;
	
	private int width = 0, height = 0;
	
	private int zIndex = 0;
	private int zPriority = 0;
	
	/**
	 * Every distinct sprite this holder has shown, kept so unloadBuffers can release all their
	 * buffers.
	 */
	private ArrayList<Sprite> spritesUsed = new ArrayList<Sprite>();
	
	//----------------------------------------------------------------------------------------------
	// C C / F
	//----------------------------------------------------------------------------------------------

	@Override
	public void finalize() {
		
		// Throwables are swallowed, so nothing raised during this cleanup leaves the method.
		try {
			if(layer!=null)
				layer.remove(this);
			if(profitLabels!=null)
				profitLabels.clear();
			
			if(spritesUsed!=null)
				spritesUsed.clear();
			
			profitLabels = null;
			spritesUsed = null;
			moveModifier = null;
			imageRed = null;
			imageGray = null;
			imageGreen = null;
			imageSemiTrans = null;
			sprite = null;
			
			super.finalize();
		} catch (Throwable e) {

		}
	}
	
	//----------------------------------------------------------------------------------------------
	// P A I N T I N G
	//----------------------------------------------------------------------------------------------
	
	public boolean isPreloadingRequired() {
		return isPreloadingRequired;
	}
	
	public void setPreloadingRequired(boolean required) {
		this.isPreloadingRequired = required;
	}
	
	public void setPaintWhenOutsideViewport(boolean paintWhenOutsideViewport) {
		this.paintWhenOutsideViewport = paintWhenOutsideViewport;
	}
	
	/**
	 * Tests a box grown by a quarter of the size on each side, e.g. width 40 at x 100 spans 90 to
	 * 150. The result is cached until force is set or the location changes, and not while a move
	 * modifier moves the holder. A holder with zero size is never inside, and
	 * paintWhenOutsideViewport is always inside.
	 */
	public boolean isWithinViewport(boolean force, int vp_x, int vp_y, int vp_w, int vp_h) {
		
		if( width == 0 || height == 0 )
			return false;
		
		if ( this.paintWhenOutsideViewport == true )
			return true;
		
		if( !force && !locationChanged && moveModifier == null )
			return isWithinViewport;
		
		int x1, y1;
		int left, right, top, bottom;
		
		// While a modifier is set, the moving position is used and the test is redone on each
		// call.
		if(moveModifier!=null)
			x1 = moveModifier.getX();
		else
			x1 = this.getX();
		
		if(moveModifier!=null)
			y1 = moveModifier.getY();
		else
			y1 = this.getY();
		
		//horizontaal
		int h_x1 = x1 - ( width / 4 );
		int h_x2 = h_x1 + ( width * 3 / 2 );
		//verticaal
		int h_y1 = y1 - ( height / 4 );
		int h_y2 = h_y1 + ( height * 3 / 2 );
		
		// Viewport offsets are taken as absolute values: vp_x -300 gives left 300, and with vp_w
		// 480 right is 780.
		if ( vp_x > 0 ) {
			left = vp_x;
		} else {
			left = 0 - vp_x;
		}
		if ( left + vp_w > 0 ) {
			right = left + vp_w;
		} else {
			right = 0 - (left + vp_w);
		}
		
		if ( vp_y > 0 ) {
			top = vp_y;
		} else {
			top = 0 - vp_y;
		}
		if ( top + vp_h > 0 ) {
			bottom = top + vp_h;
		} else {
			bottom = 0 - (top + vp_h);
		}
		
		// Each axis overlaps if either edge lies inside or the box spans the whole viewport; a box
		// from 90 to 150 against 300 to 780 fails on x.
		isWithinViewport = 
			( //x1 wordt meegenomen
				( h_x1 >= left && h_x1 <= right ) 
				//x2 wordt meegenomen
				|| ( h_x2 >= left && h_x2 <= right )
				//x1 en x2 vallen links en rechts buiten de viewport
				|| h_x1 <= left && h_x2 >= right
			) && ( //y1 wordt meegenomen
				( h_y1 >= top && h_y1 <= bottom )
				//y2 wordt meegenomen
				|| ( h_y2 >= top && h_y2 <= bottom )
				//y1 en y2 vallen boven en onder buiten de viewport
				|| h_y1 <= top && h_y2 >= bottom
		);
			
		// Clearing the flag lets later calls without force reuse the cached result until the
		// holder moves.
		locationChanged = false;
		
		return isWithinViewport;
	}
	
	//----------------------------------------------------------------------------------------------
	// S C A L I N G
	//----------------------------------------------------------------------------------------------

	public MoveModifier getMoveModifier() {
		return moveModifier;
	}
	
	public boolean isScaled() {
		return scaleX != 1 || scaleY != 1;
	}

	public float getScaleX() {
		return scaleX;
	}
	
	public float getScaleY() {
		return scaleY;
	}
	
	public float getIconScale() {
		return 1;	
	}
	
	public int getIconLocationX(int iconWidth) {
		// Centres the icon horizontally and puts its top at half the height: x 100, width 64 and
		// icon 32 give 116.
		return this.getX() + ( (this.getWidth() - iconWidth) / 2 );
	}
	
	public int getIconLocationY(int iconHeight) {
		return this.getY() + (this.getHeight() / 2);
	}
	
	//----------------------------------------------------------------------------------------------
	// G E T T E R S
	//----------------------------------------------------------------------------------------------

	public void setEnableGlTextureDelete(boolean enable) {
		this.enableGlTextureDelete = enable;
	}
	
	public boolean enableGlTextureDelete() {
		return enableGlTextureDelete;
	}
	
	public void unloadBuffers(GL11 gl) {
		
		// Does nothing when texture deletion is off; otherwise every recorded sprite is unloaded,
		// not only the one shown now.
		if (enableGlTextureDelete && spritesUsed != null && spritesUsed.size() > 0) {
			for(Sprite s : spritesUsed)
				s.unloadBuffer(gl);
		}
	}

	public Rectangle getNonScaledBounds() {
		return new Rectangle(this.getX(), this.getY(), this.getWidth(), this.getHeight());
	}
	
	public int getX() {
		return moveModifier!=null?moveModifier.getX():x;
	}

	public int getY() {
		return moveModifier!=null?moveModifier.getY():y;
	}

	public int getCurrentFrame() {
		return currentFrame;
	}

	public int getWidth() {
		// Scaled size is truncated to int: width 64 at scale 1.5 gives 96.
		return width==0?0:(int)(width*scaleX);
	}

	public int getHeight() {
		return width==0?0:(int)(height*scaleY);
	}

	public boolean isMirrored() {
		return mirror;
	}

	public boolean isVisible() {
		return visible;
	}
	
	public void setMirrored(boolean mirrored) {
		this.mirror = mirrored;
	}
	
	public void mirror() {
		mirror = !mirror;
	}

	public Sprite getSprite() {
		return sprite;
	}

	public int getZindex() {
		return zIndex;
	}
	
	public int getZpriority() {
		return zPriority;
	}
	
	//----------------------------------------------------------------------------------------------
	// S E T T E R S
	//----------------------------------------------------------------------------------------------
	
	public void setMoveModifier(MoveModifier moveModifier) {
		// A non-null modifier starts at once; null clears the modifier without starting anything.
		this.setMoveModifier(moveModifier, moveModifier!=null);
	}
	
	/**
	 * With start true the modifier must not be null.
	 */
	public void setMoveModifier(MoveModifier moveModifier, boolean start) {
		
		this.moveModifier = moveModifier;
		if(start)
			this.moveModifier.start();
	}

	public void scale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
	
	public void setFrame(int frame) {
		currentFrame = frame;
	}
	
	public void setZindex(int zIndex) {
		this.setZindex(zIndex, true);
	}
	
	public void setZindex(int zIndex, boolean sortOnNextDraw) {
		
		int previous = this.zIndex;
		
		this.zIndex = zIndex;
		
		// A layer re-sort is requested only when the value changes and the holder belongs to a
		// layer.
		if(sortOnNextDraw && zIndex != previous && layer!=null)
			layer.sortOnNextDraw();
	}

	public void setZpriority(int zPriority) {
		int previous = this.zPriority;

		this.zPriority = zPriority;

		if (zPriority != previous && layer != null)
			layer.sortOnNextDraw();
	}

	public void setLocation(int x, int y) {

		// The OR keeps a pending change flagged across several moves until the next viewport test
		// clears it.
		this.locationChanged |= this.x != x || this.y != y;

		this.x = x;
		this.y = y;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	//----------------------------------------------------------------------------------------------
	// S P R I T E S
	//----------------------------------------------------------------------------------------------
	
	public ArrayList<Sprite> getSpritesUsed() {
		// Recreated on demand because finalize sets the list to null.
		if(spritesUsed==null)
			spritesUsed = new ArrayList<Sprite>();
		return spritesUsed;
	}
	
	/**
	 * A null sprite zeroes the size, which makes the viewport test fail, and removes the holder
	 * from its layer; the next sprite joins a layer again.
	 */
	public void setSprite(Sprite sprite) {

		if(sprite==null) {
			width = 0;
			height = 0;
			if(layer!=null)
				layer.remove(this);
			layer = null;
			this.sprite = null;
		} else {
		
			// A sprite with the same identifier as the current one leaves size, spritesUsed and
			// layer alone, but still replaces the reference below.
			if(this.sprite==null || !sprite.getIdentifier().equals(this.sprite.getIdentifier())) {

				if(spritesUsed==null)
					spritesUsed = new ArrayList<Sprite>();

				if(sprite != null && !spritesUsed.contains(sprite))
					spritesUsed.add(sprite);

				width = sprite.getWidth();
				height = sprite.getHeight();
				
				// The layer is picked only while none is set. Later sprites stay in that layer
				// until a null sprite.
				if(sprite != null && sprite.getIdentifier()!=null && layer == null) {
					
					// If Scene returns no layer, layer stays null and the next sprite tries again.
					Layer l = Scene.getDestinationLayer(sprite);
					
					if(l!=null && (layer == null || l != layer))
						l.add(this);
					
					layer = l;
				}
			}
			
			this.sprite = sprite;
		}
	}
	
	public void createSprite(String location) {
		setSprite(Image.fromCache(location));
	}

	public void createSprite(String location, int frame) {
		setSprite(Image.fromCache(location, frame));
	}

	public void restoreOriginal() {
		
		// Only swaps back when the current sprite is an Image and a tint has stored an original.
		if(sprite instanceof Image && imageOriginal != null && getSprite() != imageOriginal)
			setSprite(imageOriginal);
	}
	
	public void makeRed() {
		
		// Sprites that are not an Image are left as they are.
		if(sprite instanceof Image) {
		
			Image image = (Image)sprite;

			// Only the first tint request of any colour stores the original; later red requests
			// reuse the cached red image even if another sprite was set meanwhile.
			if(imageOriginal == null)
				imageOriginal = image;
			if(imageRed == null)
				imageRed = image.applyFilter(AssetTexture.Filter.RED);

			if(getSprite() != imageRed)
				setSprite(imageRed);
		}
	}
	
	public void makeGray() {
		
		// Same pattern as makeRed with the gray filter; the original recorded by any earlier tint
		// is kept.
		if(sprite instanceof Image) {
		
			Image image = (Image)sprite;

			if(imageOriginal == null)
				imageOriginal = image;
			if(imageGray == null)
				imageGray = image.applyFilter(AssetTexture.Filter.GRAY);

			if(getSprite() != imageGray)
				setSprite(imageGray);
		}
	}
	
	public void makeGreen() {
		
		// Same pattern as makeRed with the green filter.
		if(sprite instanceof Image) {
		
			Image image = (Image)sprite;

			if(imageOriginal == null)
				imageOriginal = image;
			if(imageGreen == null)
				imageGreen = image.applyFilter(AssetTexture.Filter.GREEN);

			if(getSprite() != imageGreen)
				setSprite(imageGreen);
		}
	}
	
	public void makeSemiTransparent() {
		
		// Same pattern as makeRed with the semi-transparent filter.
		if(sprite instanceof Image) {
		
			Image image = (Image)sprite;

			if(imageOriginal == null)
				imageOriginal = image;
			if(imageSemiTrans == null)
				imageSemiTrans = image.applyFilter(AssetTexture.Filter.SEMI_TRANSPARENT);

			if(getSprite() != imageSemiTrans)
				setSprite(imageSemiTrans);
		}
	}
	
	//----------------------------------------------------------------------------------------------
	// E V E N T S
	//----------------------------------------------------------------------------------------------

	public boolean hasMoved() {
		return hasMoved;
	}
	
	/**
	 * hasMoved latches true on the first update with a modifier set and is never reset; a finished
	 * modifier with a follow-up is replaced by it, and the one-argument setter starts it.
	 */
	public void onSceneUpdate() {
		
		if(!hasMoved) {
			if(moveModifier!=null)
				hasMoved = true;
		}
		
		if(moveModifier!=null && moveModifier.isFinished() && moveModifier.afterMoveModifier!=null)
			this.setMoveModifier(moveModifier.afterMoveModifier);
	}
	
	public void onRemoveFromScene() {
		// Leaving the scene drops any pending labels.
		this.clearProfitLabels();
	}
	
	public void onPaintOnScene() {
	
	}
	
	//----------------------------------------------------------------------------------------------
	// P R O F I T   L A B E L S
	//----------------------------------------------------------------------------------------------

	public class ProfitLabels {
		
		private ArrayList<ProfitLabel> labels;
		private BitmapSprite sprite;
		private SpriteHolder holder;
		private SpriteHolder unit;
		
		public ProfitLabels(ArrayList<ProfitLabel> labels, SpriteHolder unit) {
			this.unit = unit;
			this.labels = labels;
			
			createSprites();
		}
		
		@Override
		public void finalize() {
			
			clear();

			try {
				super.finalize();
			} catch (Throwable e) {
			}
		}
		
		public void createSprites() {
			
			// An empty list creates nothing, and labels without a bitmap are skipped.
			if(labels.size()>0) {
				
				LinearLayout view = new LinearLayout(GameActivity.instance);
				view.setOrientation(LinearLayout.VERTICAL);
				
				ImageView iv;
				int c=0;
				String ts = "";
				
				for(ProfitLabel label : labels) {
					
					if(label.getBitmap()!=null) {
					
						// Identifiers joined with '#' form the sprite identifier, so the same
						// label set yields the same identifier.
						ts+="#"+label.getIdentifier();
						iv = new ImageView(GameActivity.instance);
						iv.setImageBitmap(label.getBitmap());
						view.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						c++;
					}
				}
				
				if(c>0) {
				
					view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					// UNSPECIFIED lets the vertical stack take its natural size; a zero
					// measurement creates no sprite.
					view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					
					if(view.getMeasuredWidth()>0 && view.getMeasuredHeight()>0) {
					
						Bitmap bitmap = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());
						// Layout must run before draw so the child views have positions on the
						// canvas.
						view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
							
						if(bitmap!=null) {
							
							try {
							
								if(!bitmap.isRecycled()) {
								
									Canvas canvas = new Canvas(bitmap);
									view.draw(canvas);
									
									sprite = new BitmapSprite(bitmap, "/label_" + ts, false);
									
									final ProfitLabels owner = this;
									// The holder clears its owner only after it has moved and its
									// modifier has finished, so an idle, unstarted label stays.
									holder = new SpriteHolder() {

										@Override
										public void onSceneUpdate() {
											
											super.onSceneUpdate();
											
											if(holder != null && holder.hasMoved() && holder.getMoveModifier() != null && holder.getMoveModifier().isFinished())
												owner.clear();
										}
									};
									// Hidden until animate shows it.
									holder.setVisible(false);
									holder.setSprite(sprite);
									
									// Centred horizontally over the unit, with its middle at a
									// fifth of the unit height: y 200, height 100 and label height
									// 30 give 205.
									int m_x = unit.getX() + ( (unit.getWidth() - holder.getWidth() )/2 );
									int m_y = unit.getY() + ( unit.getHeight() / 5 ) - holder.getHeight()/2;
									holder.setLocation(m_x, m_y);
									
									// Moves 50 up over 2000 but is not started here; animate
									// starts it.
									holder.setMoveModifier(new MoveModifier(m_x, m_y, m_x, m_y - 50, 2000), false);
								}
							
							} catch (Exception e) {
								F.debug(e);
							}
						}
					}
				}
			}
		}
	
		public void animate() {
			
			// Does nothing when no sprite could be created.
			if(holder!=null && holder.getMoveModifier()!=null) {
				holder.setVisible(true);
				holder.getMoveModifier().start();
			}
		}
		
		/**
		 * Releases each label, empties the list and takes the holder off its layer; a second call
		 * finds both null and does nothing more.
		 */
		public void clear() {
			
			if(labels!=null) {
			
				for(ProfitLabel label : labels)
					label.clear();
			
				labels.clear();
			}
			if(holder!=null)
				holder.setSprite(null);
			
			labels = null;
			holder = null;
		}
	}
	
	public void createLabels(ArrayList<ProfitLabel> labels) {
		
		// The previous set is cleared first, so only one set of labels exists per holder.
		if(profitLabels!=null)
			profitLabels.clear();
		
		profitLabels = new ProfitLabels(labels, this);		
	}
	
	public void clearProfitLabels() {
		
		if(profitLabels!=null)
			profitLabels.clear();
		profitLabels = null;
	}
	
	public void animateProfitLabels() {
		
		if(profitLabels!=null)
			profitLabels.animate();
	}
}
