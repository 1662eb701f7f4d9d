package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

/**
 * Button of the windows: a text on a coloured background that darkens while pressed. The colour
 * (black, blue, green or red) comes from the buttonColor attribute or setColor().
 */
public class Button extends TextView {

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Button);
		String color = a.getString(R.styleable.Button_buttonColor);
		a.recycle();

		setGravity(Gravity.CENTER);
		setClickable(true);
		if (color != null) setColor(color);
	}

	/**
	 * Uses the drawables button_<color>_inactive and button_<color>_pressed as background
	 */
	public void setColor(String color) {
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, getDrawable("button_" + color + "_pressed"));
		background.addState(new int[] {}, getDrawable("button_" + color + "_inactive"));
		setBackgroundDrawable(background);
	}

	private Drawable getDrawable(String name) {
		return getResources().getDrawable(getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
	}
}
