package com.galtafen.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

/**
 * A LinearLayout inside a border of the given colour and width.
 */
public class PanelLinearLayout extends LinearLayout {

	public PanelLinearLayout(Context context, int borderColor, int borderWidth) {
		super(context);
		GradientDrawable border = new GradientDrawable();
		border.setStroke(borderWidth, borderColor);
		setBackground(border);
		setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
	}
}
