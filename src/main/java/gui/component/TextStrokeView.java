package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

/**
 * Text view whose text can have an outline (attributes textStroke, textStrokeWidth and
 * textStrokeColor) and can be struck through.
 */
public class TextStrokeView extends TextView {

	private boolean stroke;
	private float strokeWidth;
	private int strokeColor;

	public TextStrokeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextStrokeView);
		stroke = a.getBoolean(R.styleable.TextStrokeView_textStroke, false);
		strokeWidth = a.getDimension(R.styleable.TextStrokeView_textStrokeWidth, 2);
		strokeColor = a.getColor(R.styleable.TextStrokeView_textStrokeColor, Color.BLACK);
		a.recycle();
	}

	public void setStrikeThrough(boolean strikeThrough) {
		if (strikeThrough) setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		else setPaintFlags(getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (stroke) {
			// The outline is drawn first, in the stroke colour through a filter: setting the text
			// colour here would redraw the view again and again.
			TextPaint paint = getPaint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(strokeWidth);
			paint.setColorFilter(new PorterDuffColorFilter(strokeColor, PorterDuff.Mode.SRC_IN));
			super.onDraw(canvas);
			paint.setStyle(Paint.Style.FILL);
			paint.setColorFilter(null);
		}
		super.onDraw(canvas);
	}
}
