package com.galtafen.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

/**
 * A FrameLayout inside a border of the given colour and width.
 */
public class PanelLayout extends FrameLayout {

	public PanelLayout(Context context, int borderColor, int borderWidth) {
		super(context);
		GradientDrawable border = new GradientDrawable();
		border.setStroke(borderWidth, borderColor);
		setBackground(border);
		setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
	}
}
