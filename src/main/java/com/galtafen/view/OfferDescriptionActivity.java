/*
 * Shows a full-screen card that describes one offer and lets the user move on to it. onCreate
 * reads the parceled offer, an optional animation and a request code from the Intent extras, then
 * measures the screen and builds an OfferDescriptionView. It fills that view's artwork, title,
 * description, credits image and amount, type icon, price footer and action button from the offer.
 * openOffer closes this card and starts OfferActivity with the offer's URL and type ordinal; the
 * action button gets an OpenOfferListener and the dismiss view a DismissListener.
 */
package com.galtafen.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galtafen.DisplayUtils;
import com.galtafen.OfferText;
import com.galtafen.GaltaFen;
import com.galtafen.Localisations;
import com.galtafen.TypeImages;
import com.galtafen.imaging.ImageLoader;
import com.galtafen.model.GaltaFenAdType;
import com.galtafen.model.GaltaFenOffer;
import com.galtafen.view.animations.GaltaFenAnimation;
import com.galtafen.view.animations.GaltaFenScaleAnimation;

import java.text.DecimalFormat;

/**
 * 
 * <code>OfferDescriptionActivity</code> is the activity that shows a description
 * of the offer. The activity receives as extras the offer to call, the animation
 * received in the previous activity and the requestCode 
 */
public class OfferDescriptionActivity extends Activity {

	/**
	 * Arrives in the OFFER_EXTRA extra, and every widget filled in onCreate reads its content from
	 * it.
	 */
	GaltaFenOffer offer;
	private GaltaFenAnimation animation;
	private OfferDescriptionView contentView;
	/**
	 * Stays 0 when the extras lack REQUEST_CODE_EXTRA, since Bundle.getInt returns 0 for a missing
	 * key.
	 */
	int requestCode = 0;

	//closes this activity and opens the offer page
	void openOffer(GaltaFenOffer offer) {
		// The extras use the same keys that OfferActivity.onCreate reads, and the type travels as
		// its ordinal so that fromOrdinal can rebuild it there.
		Intent intent = new Intent(this, OfferActivity.class);
		Log.i("OfferDescriptionActivity", " openOffer");
		intent.putExtra(GaltaFenOffer.URL_KEY, offer.getUrl());
		intent.putExtra(GaltaFenOffer.AD_TYPE_KEY, offer.getType().ordinal());
		// finish runs before startActivity, so this card leaves the back stack and going back from
		// the offer page does not return to it.
		finish();
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//lets touches outside this window go to the windows behind it
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		// requestWindowFeature has to run before any content is set, which is why it comes before
		// setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);

		//Receiving parameters from intent
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle params = intent.getExtras();
			//offer is retrieved as has been set in caller activity
			offer = params.getParcelable("OFFER_EXTRA");
			//animation is retrieved as have been set in caller activity
			animation = params.getParcelable("ANIMATION_EXTRA");
			try {
				requestCode = params.getInt("REQUEST_CODE_EXTRA");
				if (GaltaFen.verbose){
				Log.i("OfferDescriptionActivity", " requestcode: " + requestCode);
				}
			} catch (Exception e) { 
				if (GaltaFen.verbose){
				Log.i("OfferDescriptionActivity", " missing requestcode");
				}
			}
		}
		
		DisplayUtils.measureScreen(this);
		DisplayUtils.computeScale(this);

		contentView = new OfferDescriptionView(this);
		setContentView(contentView);
		// Every widget is null-checked before use, so a layout that lacks one simply skips filling
		// that part.
		ImageView artworkImageView = contentView.getArtworkImageView();
		if (artworkImageView != null) {
			if (GaltaFen.verbose) {
				Log.i("OfferDescriptionActivity", "offer.getSquareImageUrl() " + offer.getSquareImageUrl());
			}
			ImageLoader.loadImage(artworkImageView, offer.getSquareImageUrl(), 0, null);
		}

		//Title
		TextView titleText = contentView.getTitleTextView();
		if (titleText != null) {
			titleText.setText(offer.getTitle());
		}
		//Description
		TextView descriptionText = contentView.getDescriptionTextView();
		if (descriptionText != null) {
			// Appending an empty string turns a null description into the text "null" instead of
			// passing null to setText.
			descriptionText.setText(offer.getDescription() + "");
		}

		//Rating
		RatingBar rating = contentView.getRatingBar();
		if (rating != null) {
			rating.setVisibility(View.INVISIBLE);
		}
		
		
		if (GaltaFenAdType.APP_INSTALL == offer.getType() && rating != null){
			offer.getRanking();
			rating.setRating(0.0f);	
			}		
	
		//Credits image
		ImageView creditsImage = contentView.getCreditsImageView();
		if (creditsImage != null) {
			// Accumulation offers show a built-in accumulation bitmap, while all other offers load
			// the currency image from its URL.
			if (offer.getIsOfferForAccumulation() == true) {
				if (GaltaFen.verbose) {
					Log.i("OfferDescriptionActivity", "offer showing accumulation image");
				}
				creditsImage.setImageBitmap(TypeImages.AccumulationImageProvider.getBitmap());
				
			} else {
				if (GaltaFen.verbose) {
			Log.i("OfferDescriptionActivity", "offer.getCurrencyImageUrl() " + offer.getCurrencyImageUrl());
				}
			ImageLoader.loadImage(creditsImage, offer.getCurrencyImageUrl(), 0, null);
			}
		}
		
		
		//The following section displays the amount of tokens
		//Credits text
		TextView creditsText = contentView.getCreditsTextView();
		if (creditsText != null) {
			// Accumulation offers show their points instead of their credits, widened from float
			// to double.
			double amount; //credits text: or points
			
			if (offer.getIsOfferForAccumulation()) {
				amount = offer.getAccumulationOfferPoints();
			} else {
				amount = offer.getCredits();
			}
			//formats the displayed number to take out the floating point portion if zero and show otherwise 
			DecimalFormat noDecimalsFormat = new DecimalFormat();
			noDecimalsFormat.setDecimalSeparatorAlwaysShown(false);
			if (GaltaFen.verbose) {
				Log.i("OfferDescriptionActivity", "credits text: " + amount
						+ "\n" + offer.getCreditsName());
			}
			String amountText = noDecimalsFormat.format(amount);
			creditsText.setText(amountText  + "\n" + offer.getCreditsName());
		}
		
		
		//Big Icon
		ImageView bigIcon = contentView.getBigIconImageView();
		if (bigIcon != null) {
			// The large icon is chosen from the ad type through TypeImages.
			bigIcon.setImageBitmap(TypeImages.getTypeBitmap(offer.getType()));
		}
		//Footer text
		TextView priceText = contentView.getFooterTextView();
		if (priceText != null) {
			priceText.setText(OfferText.getPriceText(offer));
		}
		//Caption button
		Button actionButton = contentView.getActionButton();
		if (actionButton != null) {
			if (offer.getType() == GaltaFenAdType.APP_INSTALL){
				// App-install offers get the INSTALL caption and all others EARN, with
				// Localisations.getDefault passed in as the fallback text for each key.
				actionButton.setText(Localisations.get("INSTALL",Localisations.getDefault("INSTALL")));
			} else {
			actionButton.setText(Localisations.get("EARN",Localisations.getDefault("EARN")));
			}
			actionButton.setOnClickListener(new OpenOfferListener(this));
		}
		

		contentView.getDismissView().setOnClickListener(new DismissListener(this));

		// Only a scale animation is applied: its screen coordinates feed
		// GaltaFenScaleAnimation.scaleAnimation, and the result runs as a layout animation with
		// zero delay between children. Any other animation type is ignored.
		if (animation != null) {
			if (animation instanceof GaltaFenScaleAnimation) {
				LayoutAnimationController controller = new LayoutAnimationController(GaltaFenScaleAnimation.scaleAnimation(((GaltaFenScaleAnimation) animation).getScreenChoords()), 0.0f);
				contentView.setLayoutAnimation(controller);
			}
		}
	}
	@Override
	public void onResume() {
		
		super.onResume();

	}

}
