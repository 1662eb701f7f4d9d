/*
 * Draws a currency readout with text, an optional image and a progress bar by building a fresh
 * child view through Game.instance.inflate on every onDraw call. The child is filled from the
 * fields, sized to this view's measured width and height, laid out, drawn onto the canvas and then
 * passed to Window.unbindDrawables. Each setter stores its value and calls invalidate, so the next
 * draw rebuilds the child with the new state. XML attributes read at construction supply the
 * starting text and alignment.
 */
package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import game.Game;

import gui.Window;

import managers.ResourceManager;

/**
 * GUI component to show a currency with an optional image and progress bar
 */
public class Currency extends View {

	private String 	text = "";
	private boolean showPlus = false;
	private int 	gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
	private int 	progress = 0;
	private int 	imageResourceId;
	private int 	textColor = Color.WHITE;
	
	public Currency(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	public Currency(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	/**
	 * Called in constructor
	 */
	private void initView(Context context, AttributeSet attrs) 
	{
		// Only "center", in any case, replaces the default right alignment.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Currency);
		// If the attribute is absent, text becomes whatever getString returns, replacing the
		// empty-string default.
		this.text = a.getString(R.styleable.Currency_text);
		if ("center".equalsIgnoreCase(a.getString(R.styleable.Currency_textAlign)))
			this.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		a.recycle();
		
		invalidate();
	}

	/**
	 * Set the color of the text
	 */
	public void setTextColor(int c) 
	{
		this.textColor = c;
		invalidate();
	}
	
	/**
	 * Set the text value, the value of the progress bar and the image
	 */
	public void setValue(String text, int progress, int imageResourceId) 
	{
		this.text = text;
		this.progress = progress;
		this.imageResourceId = imageResourceId;
		invalidate();
	}
	
	/**
	 * Show plus icon
	 */
	public void showPlus(boolean plus)
	{
		showPlus = plus;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();

		// The child view is inflated again on every draw, and showPlus picks which layout is used.
		View view = Game.instance.inflate(this.showPlus ? R.layout.currency_plus : R.layout.currency, null);
		
		// Image
		ImageView image = (ImageView)view.findViewById(R.id.currency_image);
		// Only ids above 1 set an image; the default 0 hides the image view entirely.
		if (this.imageResourceId > 1) 
			image.setImageResource(this.imageResourceId);
		else 
			image.setVisibility(View.GONE);
		// The image is kept square, using the view height for both sides.
		image.getLayoutParams().width = h;
		image.getLayoutParams().height = h;
		
		// Bar
		View bar = view.findViewById(R.id.currency_bar);

		// Value
		TextView value = (TextView)view.findViewById(R.id.currency_value);
		value.getLayoutParams().width = w;
		value.setGravity(this.gravity);
		value.setTextColor(this.textColor);
		value.setText(this.text);
		value.setTypeface(ResourceManager.getBoldFont());
		
		// Left and right of bar
		ImageView left  = (ImageView)view.findViewById(R.id.currency_left);
		ImageView right = (ImageView)view.findViewById(R.id.currency_right);
		ProgressBar pbar = ((ProgressBar)view.findViewById(R.id.currency_progress));
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)bar.getLayoutParams();
		// The bar fills the width left after its left margin and both end pieces; for example
		// w=200, margin 10 and ends 8 and 8 leaves 174.
		pbar.getLayoutParams().width = w - p.leftMargin - left.getLayoutParams().width - right.getLayoutParams().width;
		pbar.setProgress(this.progress);
		
		// Draw view
		view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
		// UNSPECIFIED lets the children take their own set sizes, and layout then uses the
		// measured result.
		view.measure
		(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
		);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(canvas);
		Window.unbindDrawables(view);
	}
	
}
