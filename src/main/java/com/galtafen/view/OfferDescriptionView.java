/*
 * Builds its whole view tree in code in the constructor: first a full-size translucent backdrop,
 * then a fixed-width card centred over it. Every size is a multiple of one unit derived from
 * DisplayUtils.scale, so the card grows and shrinks with that factor. The class only builds and
 * exposes the widgets. Callers use the getters to set texts, images, the rating and listeners, and
 * they put the dismiss handler on the backdrop.
 */
package com.galtafen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galtafen.DisplayUtils;
import com.galtafen.TypeImages;

/**
 * The offer description card over a dimmed screen: artwork, title, description and rating on
 * top, then the credits and the offer type's icon, the price and the action button. A tap on the
 * dimmed part dismisses it.
 */
public class OfferDescriptionView extends FrameLayout {
	/**
	 * Added first, so it lies under the card; it draws the dim backdrop and is where the dismiss
	 * listener goes.
	 */
	private View dismissView;
	private ImageView artworkImageView;
	private TextView titleTextView;
	private TextView descriptionTextView;
	private RatingBar ratingBar;
	private ImageView creditsImageView;
	private TextView creditsTextView;
	private ImageView bigIconImageView;
	private TextView footerTextView;
	private Button actionButton;

	public OfferDescriptionView(Context context) {
		super(context);
		// Base spacing: with scale 1 a unit is 8 px, so the artwork is 80 px square and the card
		// 288 px wide. The int cast truncates, so scale 1.3 gives 10 rather than 10.4.
		int unit = (int) (8 * DisplayUtils.scale);
		dismissView = new View(context);
		dismissView.setBackgroundColor(0xAA000000);
		addView(dismissView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setBackgroundColor(Color.WHITE);
		card.setPadding(2 * unit, 2 * unit, 2 * unit, 2 * unit);
		// taps on the card do not reach the dismiss view
		card.setClickable(true);

		LinearLayout top = new LinearLayout(context);
		artworkImageView = new ImageView(context);
		// A fixed square of 10 units on the left, with the text column beside it.
		top.addView(artworkImageView, new LinearLayout.LayoutParams(10 * unit, 10 * unit));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(unit, 0, 0, 0);
		titleTextView = new TextView(context);
		titleTextView.setTextColor(Color.BLACK);
		titleTextView.setTypeface(TypeImages.typeface, Typeface.BOLD);
		descriptionTextView = new TextView(context);
		descriptionTextView.setTextColor(Color.DKGRAY);
		// Long descriptions stop at three lines, which keeps the card's height bounded.
		descriptionTextView.setMaxLines(3);
		ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
		texts.addView(titleTextView);
		texts.addView(descriptionTextView);
		texts.addView(ratingBar);
		top.addView(texts);

		LinearLayout credits = new LinearLayout(context);
		credits.setGravity(Gravity.CENTER_VERTICAL);
		credits.setPadding(0, unit, 0, unit);
		creditsImageView = new ImageView(context);
		creditsTextView = new TextView(context);
		creditsTextView.setTextColor(Color.BLACK);
		creditsTextView.setPadding(unit, 0, unit, 0);
		bigIconImageView = new ImageView(context);
		credits.addView(creditsImageView, new LinearLayout.LayoutParams(5 * unit, 5 * unit));
		// A width of 0 with weight 1 gives the credits text all the room left between the 5-unit
		// credits icon and the 8-unit type icon.
		credits.addView(creditsTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		credits.addView(bigIconImageView, new LinearLayout.LayoutParams(8 * unit, 8 * unit));

		footerTextView = new TextView(context);
		footerTextView.setTextColor(Color.DKGRAY);
		actionButton = new Button(context);
		actionButton.setTextColor(Color.BLACK);
		actionButton.setBackground(DisplayUtils.createButtonBackground(0, 0, 0xFF00FFC6, 5));

		card.addView(top);
		card.addView(credits);
		card.addView(footerTextView);
		card.addView(actionButton);
		// The width is fixed at 36 units whatever the screen size; the height wraps the content,
		// and Gravity.CENTER places the card in the middle of the backdrop.
		addView(card, new LayoutParams(36 * unit, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * Callers attach the dismiss listener here; this view fills the frame behind the card.
	 */
	public View getDismissView() {
		return dismissView;
	}

	public ImageView getArtworkImageView() {
		return artworkImageView;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	public TextView getDescriptionTextView() {
		return descriptionTextView;
	}

	public RatingBar getRatingBar() {
		return ratingBar;
	}

	public ImageView getCreditsImageView() {
		return creditsImageView;
	}

	public TextView getCreditsTextView() {
		return creditsTextView;
	}

	public ImageView getBigIconImageView() {
		return bigIconImageView;
	}

	public TextView getFooterTextView() {
		return footerTextView;
	}

	public Button getActionButton() {
		return actionButton;
	}
}
