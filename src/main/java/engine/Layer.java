/*
 * Holds the sprite holders of one drawing layer, chosen by a substring of their sprite identifier,
 * and keeps them in draw order. add and remove only queue changes. update applies removals first,
 * unloading their GL buffers through Scene.gl, then additions. It re-sorts only when something was
 * added or sortOnNextDraw was called, since removing from a sorted list keeps its order.
 */
package engine;

import drawables.Sprite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import objects.SpriteHolder;

public class Layer {
	
	/**
	 * Orders holders by z-index, then z-priority, then sprite identifier. For example, equal
	 * z-index 2 with priorities 1 and 3 puts the first holder ahead; identical keys return 0.
	 */
	private static Comparator<SpriteHolder> comparator = new Comparator<SpriteHolder>() {
		public int compare(SpriteHolder o1, SpriteHolder o2) {
			
			/* 
			 * Determine Z-order by zindex
			 */
			if(o1.getZindex() <  o2.getZindex())
				return -1;
			else if(o1.getZindex() > o2.getZindex())
				return 1;
			
			/*
			 * If Z-order is equal (same Z-index) then compare by sprite priority
			 */
			if(o1.getZpriority() < o2.getZpriority())
				return -1;
			else if(o1.getZpriority() > o2.getZpriority())
				return 1;

			// if Z-index and Z-priority are equal, then Z-order is determined by name
			if(o1.sprite.getIdentifier().compareTo(o2.sprite.getIdentifier()) < 0)
				return -1;
			else if(o1.sprite.getIdentifier().compareTo(o2.sprite.getIdentifier()) > 0)
				return 1;
			else
				return 0;
			
		}
	};
	
	/**
	 * Matched with String.contains as a plain substring.
	 */
	private String assetRegExp;
	private ArrayList<SpriteHolder> holders;
	private ArrayList<SpriteHolder> remove = new ArrayList<SpriteHolder>();
	private ArrayList<SpriteHolder> add = new ArrayList<SpriteHolder>();
	private boolean changed = true;
	private boolean visible = true;
	private float moveSpeed = 1.0f;
	
	public Layer(float movementSpeed, String regexp) {
		assetRegExp = regexp;
		moveSpeed = movementSpeed;
		holders = new ArrayList<SpriteHolder>();
	}
	public Layer(String regexp) {
		this(1.0f, regexp);
	}
	
	public String getAssetRegExp() {
		return assetRegExp;
	}

	public ArrayList<SpriteHolder> getHolders() {
		return holders;
	}

	public void setVisible(boolean aVisible) {
		visible = aVisible;
	}
	public boolean isVisible() {
		return visible;
	}
	
	public float getMoveSpeed() {
		return moveSpeed;
	}

	/**
	 * A null or empty pattern marks the default layer.
	 */
	public boolean isDefault() {
		return (assetRegExp == null || assetRegExp.equals(""));
	}
	
	public void clear() {
		if(holders != null) {
			holders.clear();
		}
	}

	public boolean test(SpriteHolder holder) {
		return test(holder.sprite);
	}
	/**
	 * A holder without a sprite never belongs to any layer.
	 */
	public boolean test(Sprite sprite) {
		if(sprite == null)
			return false;
		
		String id = sprite.getIdentifier();
		return id.contains(assetRegExp);
	}
	
	public void sortOnNextDraw() {
		changed = true;
	}
	
	public void add(SpriteHolder holder) {
		if(holder != null)
			add.add(holder);
	}
	/**
	 * Also drops the holder from pending additions, so one added and removed before update never
	 * enters the list.
	 */
	public void remove(SpriteHolder holder) {
		if(holder != null) {
			remove.add(holder);
			add.remove(holder);
		}
	}
	
	public void update() {

		int len = remove.size();
		for(int i = 0; i < len; i++) {
			SpriteHolder holder = remove.get(i);
			holders.remove(holder);
			holder.unloadBuffers(Scene.gl);
		}
		remove.clear();

		len = add.size();
		for(int i = 0; i < len; i++) {
			SpriteHolder holder = add.get(i);
			holders.add(holder);
			changed = true;
		}
		add.clear();
		
		if(changed) {
			Collections.sort(holders, comparator);
			changed = false;
		}
	}

}
