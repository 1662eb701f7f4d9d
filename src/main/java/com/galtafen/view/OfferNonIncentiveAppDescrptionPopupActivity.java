/*
 * Shows an offer as a popup card: a large image in the top half and, in the bottom half, a
 * gradient panel with a square logo, title, three-line description, star rating and an install
 * button, plus a close button. createViews makes the views kept in fields, buildLayout or
 * buildCompactLayout sizes and nests them from the display size, and bindOffer fills them from the
 * inherited offer and wires both buttons. The build and bind methods read the fields that
 * createViews sets, so createViews has to run first. The two build methods differ mainly in the
 * bottom panel: buildLayout puts details and button side by side, while buildCompactLayout stacks
 * the button under the details.
 */
package com.galtafen.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtafen.DisplayUtils;
import com.galtafen.Localisations;
import com.galtafen.GaltaFen;
import com.galtafen.TypeImages;
import com.galtafen.imaging.ImageLoader;

import java.text.DecimalFormat;

/**
 * Fields used here but not declared, such as installButton, closeButton, contentLayout,
 * popupLayout, rootLayout, offer, textSize and buttonTextSize, come from OfferPopupBaseActivity.
 */
public class OfferNonIncentiveAppDescrptionPopupActivity extends OfferPopupBaseActivity {
  private TextView titleText;
  /**
   * longImage is the top banner in every orientation; bindOffer decides whether it gets the long
   * or the wide image URL.
   */
  private ImageView longImage;
  private ImageView squareImage;
  private ImageView placeholderImage;
  private TextView descriptionText;

  /**
   * Builds one star view from the full or half star bitmap in TypeImages. Callers pass the same
   * params instance for every star, so all stars share one size and one right margin.
   */
  private ImageView createStarImage(LinearLayout.LayoutParams params, boolean isFull){
    ImageView img = new ImageView(getApplicationContext());
    Bitmap starBitmap;
    starBitmap = (isFull)? TypeImages.fullStar.getBitmap(): TypeImages.halfStar.getBitmap();
    img.setImageBitmap(starBitmap);
    img.setLayoutParams(params);
    return img;
  }

  /**
   * Turns the offer ranking into a row of stars: the integer part gives full stars and the
   * fractional part may add one more star. For 3.6, countStarsFull is 3 and rest is about 0.6,
   * giving three full stars and a half star; 4.8 gives five full stars; 2.1 gives only two. A
   * ranking from 0 up to 0.25 gives an empty row.
   */
  private RelativeLayout createRatingLayout(int starSize) {
    float rating = offer.getRanking();
    int countStarsFull = (int) rating;
    float rest = rating - countStarsFull;
    RelativeLayout ratingLayout = new RelativeLayout(getApplicationContext());
    LinearLayout stars = new LinearLayout(getApplicationContext());
    stars.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(starSize, starSize);
    // The gap after each star is a tenth of the star size; a 32-pixel star gets a 3-pixel gap.
    starParams.setMargins(0, 0, starSize / 10, 0);
    for (int i = 0; i < countStarsFull; ++i) {
      stars.addView(createStarImage(starParams, true));
    }
    // a remainder from a quarter up to three quarters shows a half star, a larger one a full star
    if (rest >= 0.25 && rest < 0.75) {
      stars.addView(createStarImage(starParams, false));
    } else if (rest >= 0.75) {
      stars.addView(createStarImage(starParams, true));
    }
    // The star row is wrapped in a RelativeLayout with no position rules; callers attach their own
    // layout params to the returned view.
    ratingLayout.addView(stars);
    return ratingLayout;
  }

  @Override
  final void createViews(Context context) {
    longImage = new ImageView(context);
    squareImage = new ImageView(context);
    placeholderImage = new ImageView(context);
    titleText = new TextView(context);
    descriptionText = new TextView(context);
    installButton = new Button(context);
  }

  @Override
  protected final void buildLayout(Context context) {
    Display display = getWindowManager().getDefaultDisplay();
    final int width = display.getWidth();
    final int height = display.getHeight();
    // container layout
    int paddingTop = (int) (height - height * 0.9);
    int paddingLeft = (int) (width - width * 0.9);
    int layoutWidth = width - paddingLeft;
    int layoutHeight = height - paddingTop;
    FrameLayout.LayoutParams groupLayoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
    groupLayoutParams.setMargins(paddingLeft / 2, paddingTop / 2, paddingLeft / 2, paddingTop / 2);
    // The constructor arguments are replaced just below by layoutWidth and layoutHeight, so
    // contentLayout is exactly as large as the popup.
    FrameLayout.LayoutParams containedLayoutParams = new FrameLayout.LayoutParams(-3, -3);

    // content layout and the top part with the offer image
    contentLayout.setBackgroundColor(Color.WHITE);
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    containedLayoutParams.width = layoutWidth;
    containedLayoutParams.height = layoutHeight;

    LinearLayout topLayout = new LinearLayout(context);
    // Top and bottom both get height 0 and weight 1, so the vertical contentLayout splits its
    // height evenly between the image and the panel.
    LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
    topParams.weight = 1;

    LinearLayout.LayoutParams longImageParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    longImageParams.gravity = Gravity.CENTER;
    // CENTER_CROP fills the whole top half and trims the image edges that do not fit, keeping the
    // aspect ratio.
    longImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    longImageParams.setMargins(2, 2, 2, 2);

    final int color1 = 0xFF295476;
    final int color2 = 0xFF608593;
    LinearLayout bottomLayout = new LinearLayout(context);
    LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
    bottomParams.weight = 1;
    bottomParams.setMargins(2, 2, 2, 2);
    int[] colors = new int[] { color1, color2 };
    bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
    // The panel background stacks two gradients between the same two colours running in opposite
    // directions.
    GradientDrawable g1 = new GradientDrawable(Orientation.LEFT_RIGHT, colors);
    g1.setSize(bottomLayout.getWidth() / 2, bottomLayout.getHeight() / 2);
    GradientDrawable g2 = new GradientDrawable(Orientation.RIGHT_LEFT, colors);
    g1.setSize(bottomLayout.getWidth() / 2, bottomLayout.getHeight() / 2);
    Drawable[] layers = new Drawable[] { g1, g2 };
    LayerDrawable layerDrawable = new LayerDrawable(layers);
    bottomLayout.setBackgroundDrawable(layerDrawable);

    RelativeLayout detailsLayout = new RelativeLayout(context);
    // detailsLayout and actionButtonContainer each start at half the popup width with weight 1,
    // so they share the bottom row side by side.
    LinearLayout.LayoutParams detailsParams = new LinearLayout.LayoutParams(groupLayoutParams.width / 2,
        LayoutParams.WRAP_CONTENT);
    detailsParams.weight = 1;
    detailsParams.gravity = Gravity.CENTER_VERTICAL;

    // The logo is 30 percent of the display height, 216 pixels on a 720-pixel-high display.
    int squareLogoSize = (int) (height * 0.3);
    // A 24th of the popup height is the left gap used for every details child; it is 27 pixels for
    // a 648-pixel-high popup.
    detailsParams.setMargins(groupLayoutParams.height / 24, 0, 0, 0);
    RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(squareLogoSize, squareLogoSize);
    squareImage.setLayoutParams(logoParams);
    // The ids 1, 2 and 5 on logo, title and description are the values the RIGHT_OF and BELOW
    // rules below name, so changing one id means changing every rule that uses it.
    squareImage.setId(1);

    titleText.setTextColor(Color.WHITE);
    titleText.setTypeface(TypeImages.typeface, Typeface.BOLD);
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    titleParams.addRule(RelativeLayout.RIGHT_OF, 1);
    titleParams.setMargins(groupLayoutParams.height / 24, 0, 0, 0);

    titleText.setTextSize(textSize);
    titleText.setId(2);
    // The title shows at most three lines and ends with an ellipsis when the text is longer.
    titleText.setMaxLines(3);
    titleText.setEllipsize(TextUtils.TruncateAt.END);

    descriptionText.setTextColor(Color.WHITE);
    descriptionText.setTypeface(TypeImages.typeface, Typeface.BOLD);
    RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    descriptionParams.addRule(RelativeLayout.BELOW, 2);
    descriptionParams.addRule(RelativeLayout.RIGHT_OF, 1);
    descriptionParams.setMargins(groupLayoutParams.height / 24, 0, 0, 0);

    descriptionText.setTextSize(textSize);
    descriptionText.setId(5);
    descriptionText.setMaxLines(3);
    // Min and max lines are both three, so the description always has the same height and the
    // rating placed below it stays in one spot for short and long texts.
    descriptionText.setMinLines(3);
    descriptionText.setEllipsize(TextUtils.TruncateAt.END);

    // Star size is 2.5 percent of the display width, 32 pixels on a 1280-pixel-wide display.
    int starSize = (int) (width * 0.025);
    RelativeLayout ratingLayout = createRatingLayout(starSize);
    RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    ratingParams.addRule(RelativeLayout.RIGHT_OF, 1);
    // The rating row sits under the description (id 5) and right of the logo (id 1); its top
    // margin of a 32nd of the popup height is 20 pixels for a 648-pixel-high popup.
    ratingParams.addRule(RelativeLayout.BELOW, 5);
    ratingParams.setMargins(groupLayoutParams.height / 24, groupLayoutParams.height / 32, 0, 0);
    ratingLayout.setLayoutParams(ratingParams);

    LinearLayout actionButtonGroup = new LinearLayout(context);
    RelativeLayout.LayoutParams actionButtonGroupParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    actionButtonGroupParams.setMargins(groupLayoutParams.height / 24, 0, 0, 0);
    actionButtonGroup.setOrientation(LinearLayout.HORIZONTAL);
    actionButtonGroupParams.addRule(RelativeLayout.RIGHT_OF, 1);
    actionButtonGroupParams.addRule(RelativeLayout.BELOW, 3);

    RelativeLayout actionButtonContainer = new RelativeLayout(context);
    LinearLayout.LayoutParams actionButtonContainerParams = new LinearLayout.LayoutParams(groupLayoutParams.width / 2,
        LayoutParams.WRAP_CONTENT);
    actionButtonContainerParams.setMargins(0, 0, groupLayoutParams.height / 24, 0);
    actionButtonContainerParams.weight = 1;
    actionButtonContainerParams.gravity = Gravity.CENTER_VERTICAL;

    installButton.setTypeface(TypeImages.typeface);
    RelativeLayout.LayoutParams installButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    installButton.setBackgroundDrawable(DisplayUtils.createButtonBackground(Color.TRANSPARENT, Color.TRANSPARENT, 0xFF00FFC6, 5));
    // Padding is a sixth of the popup width left and right and a 24th of its height above and
    // below, 192 and 27 pixels for a 1152x648 popup; this padding, not a fixed size, sets how
    // large the button is around its text.
    installButton.setPadding(groupLayoutParams.width / 6, groupLayoutParams.height / 24, groupLayoutParams.width / 6,
        groupLayoutParams.height / 24);
    installButton.setTextSize(buttonTextSize);
    installButton.setTextColor(Color.BLACK);
    installButtonParams.topMargin = groupLayoutParams.height / 24;
    // CENTER_IN_PARENT centres the button inside actionButtonContainer, the right half of the
    // bottom row.
    installButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

    rootLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    closeButton.setBackgroundColor(Color.TRANSPARENT);
    closeButton.setImageBitmap(TypeImages.closeIcon.getBitmap());
    closeButton.setScaleType(ScaleType.FIT_XY);

    // The close button is a square 15 percent of the display height, pinned to the top right of
    // its frame. Its margins are a quarter of the padding: 108 pixels wide, 18 from the top and 32
    // from the right on 1280x720.
    FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams((int) (height * 0.15), (int) (height * 0.15), Gravity.RIGHT
        | Gravity.TOP);
    closeParams.setMargins(0, paddingTop / 4, paddingLeft / 4, 0);
    closeButton.setLayoutParams(closeParams);

    installButton.setLayoutParams(installButtonParams);
    topLayout.setLayoutParams(topParams);
    longImage.setLayoutParams(longImageParams);
    bottomLayout.setLayoutParams(bottomParams);
    actionButtonContainer.setLayoutParams(actionButtonContainerParams);
    actionButtonGroup.setLayoutParams(actionButtonGroupParams);
    detailsLayout.setLayoutParams(detailsParams);
    titleText.setLayoutParams(titleParams);
    descriptionText.setLayoutParams(descriptionParams);
    contentLayout.setLayoutParams(containedLayoutParams);
    popupLayout.setLayoutParams(groupLayoutParams);

    // Assembles the tree: contentLayout holds topLayout with the long image and bottomLayout,
    // whose row holds the details panel and the button container; the details panel holds logo,
    // rating, title and description.
    topLayout.addView(longImage);
    bottomLayout.addView(detailsLayout);
    bottomLayout.addView(actionButtonContainer);
    detailsLayout.addView(squareImage);
    detailsLayout.addView(ratingLayout);
    detailsLayout.addView(titleText);
    detailsLayout.addView(descriptionText);
    actionButtonContainer.addView(installButton);
    contentLayout.addView(topLayout);
    contentLayout.addView(bottomLayout);

  }

  @Override
  protected final void buildCompactLayout(Context context) {
    Display display = getWindowManager().getDefaultDisplay();
    final int width = display.getWidth();
    final int height = display.getHeight();
    // container layout
    int paddingTop = (int) (height - height * 0.9);
    int paddingLeft = (int) (width - width * 0.9);
    int layoutWidth = width - paddingLeft;
    int layoutHeight = height - paddingTop;
    FrameLayout.LayoutParams groupLayoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
    groupLayoutParams.setMargins(paddingLeft / 2, paddingTop / 2, paddingLeft / 2, paddingTop / 2);
    FrameLayout.LayoutParams containedLayoutParams = new FrameLayout.LayoutParams(-3, -3);

    // content layout and the top part with the offer image
    contentLayout.setBackgroundColor(Color.WHITE);
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    containedLayoutParams.width = layoutWidth;
    containedLayoutParams.height = layoutHeight;

    LinearLayout topLayout = new LinearLayout(context);
    LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
    topParams.weight = 1;

    LinearLayout.LayoutParams longImageParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    longImageParams.gravity = Gravity.CENTER;
    longImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    longImageParams.setMargins(2, 2, 2, 2);

    final int color1 = 0xFF295476;
    final int color2 = 0xFF608593;
    RelativeLayout bottomLayout = new RelativeLayout(context);
    LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
    bottomParams.setMargins(2, 2, 2, 2);
    bottomParams.weight = 1;
    int[] colors = new int[] { color1, color2 };
    GradientDrawable g1 = new GradientDrawable(Orientation.LEFT_RIGHT, colors);
    g1.setSize(bottomLayout.getWidth() / 2, bottomLayout.getHeight() / 2);
    GradientDrawable g2 = new GradientDrawable(Orientation.RIGHT_LEFT, colors);
    g1.setSize(bottomLayout.getWidth() / 2, bottomLayout.getHeight() / 2);
    Drawable[] layers = new Drawable[] { g1, g2 };
    LayerDrawable layerDrawable = new LayerDrawable(layers);
    bottomLayout.setBackgroundDrawable(layerDrawable);

    RelativeLayout detailsLayout = new RelativeLayout(context);
    // The BELOW rule of actionButtonGroup reads this id through getId(), so the id has to be set
    // before that rule is built.
    detailsLayout.setId(4);
    RelativeLayout.LayoutParams detailsParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    detailsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

    // The logo is 15 percent of the display height, about 192 pixels on a 1280-pixel-high display,
    // and is centred vertically in the details panel.
    int squareLogoSize = (int) (height * 0.15);
    // The details panel gets a 24th of the popup width as its left, top and right margin, 27
    // pixels for a 648-pixel-wide popup.
    detailsParams.setMargins(groupLayoutParams.width / 24, groupLayoutParams.width / 24, groupLayoutParams.width / 24, 0);
    RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(squareLogoSize, squareLogoSize);
    logoParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    squareImage.setLayoutParams(logoParams);
    squareImage.setId(1);

    titleText.setTextColor(Color.WHITE);
    titleText.setTypeface(TypeImages.typeface, Typeface.BOLD);
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // This second setTypeface call replaces the bold style set just above, so the title here uses
    // the plain style; no line limit is set on the title in this layout.
    titleText.setTypeface(TypeImages.typeface);
    titleParams.addRule(RelativeLayout.RIGHT_OF, 1);
    titleParams.setMargins(groupLayoutParams.width / 24, groupLayoutParams.height / 128, 0, 0);

    titleText.setTextSize(textSize);
    titleText.setId(2);

    descriptionText.setTextColor(Color.WHITE);
    descriptionText.setTypeface(TypeImages.typeface, Typeface.BOLD);
    RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    descriptionParams.addRule(RelativeLayout.BELOW, 2);
    descriptionParams.addRule(RelativeLayout.RIGHT_OF, 1);
    descriptionParams.setMargins(groupLayoutParams.width / 24, 0, 0, 0);

    descriptionText.setTextSize(textSize);
    descriptionText.setId(5);
    descriptionText.setMaxLines(3);
    descriptionText.setMinLines(3);
    descriptionText.setEllipsize(TextUtils.TruncateAt.END);

    int starSize = (int) (width * 0.025);
    RelativeLayout ratingLayout = createRatingLayout(starSize);
    RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    ratingParams.addRule(RelativeLayout.RIGHT_OF, 1);
    ratingParams.addRule(RelativeLayout.BELOW, 5);
    // The rating top margin is a 64th of the popup height, 18 pixels for a 1152-pixel-high popup.
    ratingParams.setMargins(groupLayoutParams.width / 24, groupLayoutParams.height / 64, 0, 0);
    ratingLayout.setLayoutParams(ratingParams);

    RelativeLayout actionButtonGroup = new RelativeLayout(context);
    RelativeLayout.LayoutParams actionButtonGroupParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT);
    // The group is placed below detailsLayout by its id 4 and centred horizontally, which puts the
    // install button under the details text.
    actionButtonGroupParams.addRule(RelativeLayout.BELOW, detailsLayout.getId());
    actionButtonGroupParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

    installButton.setTypeface(TypeImages.typeface);
    RelativeLayout.LayoutParams installButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    installButton.setBackgroundDrawable(DisplayUtils.createButtonBackground(Color.TRANSPARENT, Color.TRANSPARENT, 0xFF00FFC6, 5));
    // At density 1 or lower the button gets no vertical padding; otherwise it gets a 48th of the
    // popup width above and below, 13 pixels for a 648-pixel-wide popup. Horizontal padding is a
    // quarter of the width, 162 pixels.
    if (DisplayUtils.density <= 1) {
      installButton.setPadding(groupLayoutParams.width / 4, 0, groupLayoutParams.width / 4, 0);
    } else {
      installButton.setPadding(groupLayoutParams.width / 4, groupLayoutParams.width / 48, groupLayoutParams.width / 4, groupLayoutParams.width / 48);
    }
    installButton.setTextSize(buttonTextSize);
    installButton.setTextColor(Color.BLACK);
    // Top and bottom margins of a 24th of the popup width, 27 pixels here, space the button from
    // the details above and the panel edge below.
    installButtonParams.topMargin = groupLayoutParams.width / 24;
    installButtonParams.bottomMargin = groupLayoutParams.width / 24;
    installButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

    rootLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    closeButton.setBackgroundColor(Color.TRANSPARENT);
    closeButton.setImageBitmap(TypeImages.closeIcon.getBitmap());
    closeButton.setScaleType(ScaleType.FIT_XY);

    // Here the close button is sized from the display width rather than its height: 108 pixels on
    // a 720-pixel-wide display.
    FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams((int) (width * 0.15), (int) (width * 0.15), Gravity.RIGHT
        | Gravity.TOP);
    closeParams.setMargins(0, paddingTop / 4, paddingLeft / 4, 0);
    closeButton.setLayoutParams(closeParams);

    installButton.setLayoutParams(installButtonParams);
    topLayout.setLayoutParams(topParams);
    longImage.setLayoutParams(longImageParams);
    bottomLayout.setLayoutParams(bottomParams);
    detailsLayout.setLayoutParams(detailsParams);
    actionButtonGroup.setLayoutParams(actionButtonGroupParams);
    titleText.setLayoutParams(titleParams);
    descriptionText.setLayoutParams(descriptionParams);
    contentLayout.setLayoutParams(containedLayoutParams);
    popupLayout.setLayoutParams(groupLayoutParams);

    // Assembles the stacked tree: bottomLayout holds detailsLayout and actionButtonGroup, and the
    // install button sits in actionButtonGroup.
    topLayout.addView(longImage);
    bottomLayout.addView(detailsLayout);
    bottomLayout.addView(actionButtonGroup);
    detailsLayout.addView(squareImage);
    detailsLayout.addView(titleText);
    detailsLayout.addView(descriptionText);
    detailsLayout.addView(ratingLayout);
    actionButtonGroup.addView(installButton);
    contentLayout.addView(topLayout);
    contentLayout.addView(bottomLayout);

  }

  

  @Override
  protected final void bindOffer() {

    String squareImUrl = offer.getSquareImageUrl();
    String longImUrl = offer.getLongImageUrl();
    String wideImUrl = offer.getWideImageUrl();
    // Every log call in this method runs only when GaltaFen.verbose is set.
    if(GaltaFen.verbose) Log.i(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "sqrImgUrl "+ squareImUrl);
    // The square logo is loaded the same way in every orientation.
    ImageLoader.loadImage(squareImage, squareImUrl, 0, null);
    if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()) {
      // Landscape keeps the long URL unless it is empty or equals the invalid URL, and in that
      // case falls back to the wide URL.
      if(TextUtils.isEmpty(longImUrl) || longImUrl.equals("http://static.offers.example/upload/null")){
        if(GaltaFen.verbose) Log.i(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "long image url invalid, trying to use wide image url");
        longImUrl = wideImUrl;
      }
      ImageLoader.loadImage(longImage, longImUrl, 0, null);
      if(GaltaFen.verbose) Log.i(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "longImageUrl "+ longImUrl);
    } else {
      // In other orientations the wide URL is used only when it is non-empty and not the invalid
      // URL; otherwise longImUrl keeps the long URL read above.
      if(TextUtils.isEmpty(wideImUrl) || wideImUrl.equals("http://static.offers.example/upload/null")){
         if(GaltaFen.verbose) Log.i(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "wide image url invalid, trying to use long image url");
      } else longImUrl = wideImUrl;
      ImageLoader.loadImage(longImage, longImUrl, 0, null);
      if(GaltaFen.verbose) Log.i(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "wideImageUrl "+ longImUrl);
    }

    // Title and description come straight from the offer; the text views set up in the build
    // methods handle line limits and ellipsis.
    titleText.setText(offer.getTitle());
    descriptionText.setText(offer.getDescription());
    if(GaltaFen.verbose) Log.i(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "offer.getDescription() "+ offer.getDescription());

    if(GaltaFen.verbose) Log.i(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "offer.getCurrencyImageUrl() "+ offer.getCurrencyImageUrl());
    DecimalFormat format = new DecimalFormat();
    format.setDecimalSeparatorAlwaysShown(false);
    // The button text comes from Localisations under the "INSTALL" key, with the default text as a
    // fallback.
    installButton.setText(Localisations.get("INSTALL", Localisations.getDefault("INSTALL")));
    // Install calls the inherited launch with the application context, then finishes this activity
    // so the popup closes once the offer is launched.
    installButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if(GaltaFen.verbose) Log.d(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "Install clicked " + offer);
        launch(getApplicationContext());
        OfferNonIncentiveAppDescrptionPopupActivity.this.finish();
      }
    });

    // Close only finishes the activity, without calling launch.
    closeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if(GaltaFen.verbose) Log.v(OfferNonIncentiveAppDescrptionPopupActivity.class.getSimpleName(), "OnClickListener > close button");
        OfferNonIncentiveAppDescrptionPopupActivity.this.finish();
      }
    });
  }
}
