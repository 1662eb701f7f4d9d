/*
 * Builds and fills a popup that shows one offer: a banner image on top, and below it a gradient
 * panel with a square icon, title, credits, info line, description and an install button.
 * createViews makes the shared views first. Then buildLayout puts the details and description side
 * by side, or buildCompactLayout stacks them; either one sizes everything from the display size
 * and creates the credits, currency and info views. bindOffer then reads the inherited offer into
 * those fields, picks a banner URL by screen orientation and attaches the install and close
 * listeners.
 */
package com.galtafen.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtafen.DisplayUtils;
import com.galtafen.OfferText;
import com.galtafen.GaltaFen;
import com.galtafen.Localisations;
import com.galtafen.TypeImages;
import com.galtafen.imaging.ImageLoader;

import java.text.DecimalFormat;

/**
 * Takes offer, installButton, closeButton, rootLayout, popupLayout, contentLayout, textSize,
 * buttonTextSize and getScreenOrientation from OfferPopupBaseActivity; this class only creates,
 * arranges and fills views.
 */
public class OfferIncentiveAppDescrptionPopupActivity extends OfferPopupBaseActivity {

    /**
     * Holds the banner; bindOffer loads either the long or the wide offer image into it, depending
     * on orientation.
     */
    private ImageView longImageView;
    /**
     * Gets id 1 in detailsLayout, and the title, credits and info rows sit RIGHT_OF it.
     */
    private ImageView squareImageView;

    private TextView titleView;

    /**
     * Created by the build methods rather than by createViews, and given the two-line
     * "amount\nname" text in bindOffer.
     */
    private TextView creditsView;
    private ImageView currencyIconView;
    private TextView infoView;
    /**
     * Gets id 1 inside descriptionLayout, where it is the anchor that places installButton below
     * it.
     */
    private TextView descriptionView;

    @Override
    protected final void bindOffer(){
        // Both banner URLs are read up front because each one serves as the other's fallback
        // below.
        String sqrImg = offer.getSquareImageUrl();
        String longURL = offer.getLongImageUrl();
        String wideURL = offer.getWideImageUrl();

        if (GaltaFen.verbose){
            Log.i("OfferIncentiveAppDescrptionPopupActivity", "sqrImgUrl "  + sqrImg);
        }
        // The square image is loaded in every orientation; the extra arguments are passed
        // unchanged to ImageLoader.
        ImageLoader.loadImage(squareImageView, sqrImg, 0, null);
        // Only when getScreenOrientation() returns ORIENTATION_LANDSCAPE is the long image
        // preferred. Every other value prefers the wide image.
        if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()){
            // An empty URL and the hard-coded upload URL ending in "null" both count as missing;
            // wideURL then replaces it and is used as is.
            if (TextUtils.isEmpty(longURL) || longURL.equals("http://static.galtafen.com/upload/null")){
                longURL = wideURL;
                if (GaltaFen.verbose){
                    Log.i("OfferIncentiveAppDescrptionPopupActivity", "long image url invalid, trying to use wide image url");
                }
            }
            ImageLoader.loadImage(longImageView, longURL, 0, null);
            if (GaltaFen.verbose){
                Log.i("OfferIncentiveAppDescrptionPopupActivity", "longImageUrl "  + longURL);
            }
        }else{
            String imgURL = wideURL;
            // This mirrors the landscape branch, with the two URLs swapping roles: an empty or
            // "null" upload URL here falls back to longURL.
            if (TextUtils.isEmpty(imgURL) || imgURL.equals("http://static.galtafen.com/upload/null")){
                if (GaltaFen.verbose){
                    Log.i("OfferIncentiveAppDescrptionPopupActivity", "wide image url invalid, trying to use long image url");
                }
                imgURL = longURL;
            }
            // Both branches load into longImageView, so the banner shows exactly one image
            // whichever URL was chosen.
            ImageLoader.loadImage(longImageView, imgURL, 0, null);
            if (GaltaFen.verbose){
                Log.i("OfferIncentiveAppDescrptionPopupActivity", "wideImageUrl "  + imgURL);
            }
        }

        titleView.setText(offer.getTitle());
        // The string concatenation guarantees a String argument; a null description would appear
        // as the text "null".
        descriptionView.setText(offer.getDescription() + "");

        if (GaltaFen.verbose) {
            Log.i("OfferIncentiveAppDescrptionPopupActivity",
                    "offer.getCurrencyImageUrl() " + offer.getCurrencyImageUrl());
        }

        // A DecimalFormat built with no pattern uses the default locale's number pattern, so
        // grouping and the decimal symbol follow the device locale.
        DecimalFormat formatter = new DecimalFormat();
        // With the separator hidden, a whole amount shows no trailing symbol: in an English locale
        // 1500 formats as "1,500" and 2.5 as "2.5".
        formatter.setDecimalSeparatorAlwaysShown(false);

        if (GaltaFen.verbose) {
            Log.i("OfferIncentiveAppDescrptionPopupActivity", "credits text: "
                    + offer.getCredits() + "\n" + offer.getCreditsName());
        }

        // Formatted once so the log and creditsView show the same string.
        String credits = formatter.format(offer.getCredits());

        if (GaltaFen.verbose) {
            Log.i("OfferIncentiveAppDescrptionPopupActivity", credits + "\n" + offer.getCreditsName());
        }

        creditsView.setText(credits + "\n" + offer.getCreditsName());
        // The currency image URL logged above is not loaded here; the icon bitmap comes from
        // TypeImages, chosen by the offer's type.
        currencyIconView.setImageBitmap(TypeImages.getTypeBitmap(offer.getType()));

        infoView.setText(OfferText.getOfferInfo(offer));

        // Localisations.get receives the default text for the same key as its fallback value.
        installButton.setText(Localisations.get("INSTALL", Localisations.getDefault("INSTALL")));
        // Both listeners get this activity, so their handlers can act on the popup that created
        // them.
        installButton.setOnClickListener(new InstallClickListener(this));

        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    @Override
    protected final void buildLayout(Context ctx) {
        // Every size below is derived from these two display dimensions.
        Display display = getWindowManager().getDefaultDisplay();
        int windowW = display.getWidth();
        int windowH = display.getHeight();
        // The padding is about 10% of each dimension, truncated to int; a 1280x720 display gives
        // roughly padW 128 and padH 72.
        int padW = (int)(windowW - windowW * 0.9);
        int padH = (int)(windowH - windowH * 0.9);
        int layoutW = windowW - padW;
        // The layout is the display minus its padding, about 1152x648 in that example.
        int layoutH = windowH - padH;
        FrameLayout.LayoutParams containerProp = new FrameLayout.LayoutParams(layoutW, layoutH);
        // Putting half the padding on each side centres the popup; with an odd padding one pixel
        // is lost to integer division.
        containerProp.setMargins(padW / 2, padH / 2, padW / 2, padH / 2);
        // Both dimensions are replaced by layoutW and layoutH just below, so contentLayout is
        // given the same size as popupLayout.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(-3, -3);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        param.width = layoutW;
        param.height = layoutH;

        LinearLayout bannerLayout = new  LinearLayout(ctx);
        // The zero height with weight 1, used for both rows, splits contentLayout's height equally
        // between the banner and the details panel.
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                0);
        bannerParams.weight = 1f;
        LinearLayout.LayoutParams longImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        longImageParams.gravity = Gravity.CENTER;
        // CENTER_CROP fills the whole banner row and crops whichever image edges overflow, so any
        // image aspect ratio leaves no gaps.
        longImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        longImageParams.setMargins(2, 2, 2, 2);

        int colors[] = new int[2];
        colors[0] = 0xFF295476;
        colors[1] = 0xFF608593;

        LinearLayout gradientLayout = new LinearLayout(ctx);
        LinearLayout.LayoutParams gradientParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                0);
        gradientParams.weight = 1f;
        gradientParams.setMargins(2, 2, 2, 2);
        // detailsLayout and descriptionLayout sit side by side.
        gradientLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The two gradients run in opposite directions over the same two colours.
        GradientDrawable back1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        back1.setSize(gradientLayout.getWidth() / 2, gradientLayout.getHeight() / 2);

        GradientDrawable back2 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        back1.setSize(gradientLayout.getWidth() / 2, gradientLayout.getHeight() / 2);

        Drawable[] layers = new Drawable[2];
        layers[0] = back1;
        layers[1] = back2;
        // LayerDrawable draws layers in array order, so back2 is painted over back1.
        gradientLayout.setBackgroundDrawable(new LayerDrawable(layers));

        RelativeLayout detailsLayout = new RelativeLayout(ctx);
        // descriptionParams also uses half the width with weight 1, so the two columns keep equal
        // widths however the leftover space is shared out.
        LinearLayout.LayoutParams detailsParams = new LinearLayout.LayoutParams(
                param.width /2,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        detailsParams.weight = 1.0F;
        detailsParams.gravity = Gravity.CENTER_VERTICAL;
        // The square icon is 30% of the display height, e.g. 216 px on a 720 px tall display.
        int squareImageSize = (int) (windowH * 0.3);
        // param.height / 24 is the common spacing unit in this method: 648 / 24 = 27 px in the
        // example, reused for the title, credits, info and install margins.
        detailsParams.setMargins(param.height / 24, 0, 0, 0);


        RelativeLayout.LayoutParams imageViewParams = new  RelativeLayout.LayoutParams(squareImageSize,squareImageSize);

        squareImageView.setLayoutParams(imageViewParams);
        // This id is what the RIGHT_OF rules on the title, credits and info rows resolve to.
        squareImageView.setId(1);

        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(TypeImages.typeface, Typeface.BOLD);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RIGHT_OF 1 refers to squareImageView's id set just above. Keep these ids in step with
        // the rules in creditsLayoutParams and infoLayoutPrm.
        titleParams.addRule(RelativeLayout.RIGHT_OF, 1);

        titleParams.setMargins(param.height / 24, 0, 0, 0);
        titleView.setTextSize(textSize);
        titleView.setId(2);
        // Long titles are cut to three lines with a trailing ellipsis, so the credits row below
        // keeps its place.
        titleView.setMaxLines(3);
        titleView.setEllipsize(TextUtils.TruncateAt.END);


        LinearLayout creditsLayout = new LinearLayout(ctx);
        RelativeLayout.LayoutParams creditsLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        creditsLayoutParams.setMargins(param.height / 24, 0, 0, 0);
        creditsLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        // BELOW 2 puts the credits row under the title, whose id is 2.
        creditsLayoutParams.addRule(RelativeLayout.BELOW, 2);

        creditsLayout.setId(3);
        creditsLayout.setOrientation(LinearLayout.HORIZONTAL);
        // creditsView and currencyIconView are assigned only here and in buildCompactLayout, so one
        // build method must run before bindOffer. Any currencyIconView made by createViews is
        // replaced here.
        creditsView = new TextView(ctx);
        creditsView.setTextColor(0xFFFFFFFF);
        // Exactly two lines fit the "amount\nname" text set in bindOffer.
        creditsView.setMinLines(2);
        creditsView.setMaxLines(2);
        creditsView.setEllipsize(TextUtils.TruncateAt.END);
        creditsView.setTypeface(TypeImages.typeface);
        creditsView.setTextSize(textSize);
        // The weight 17 is applied within creditsLayout, whose only child is creditsView.
        LinearLayout.LayoutParams creditPrm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F);

        LinearLayout infoLayout = new LinearLayout(ctx);
        RelativeLayout.LayoutParams infoLayoutPrm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoLayoutPrm.setMargins(param.height / 24, 0, 0, 0);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        infoLayoutPrm.addRule(RelativeLayout.RIGHT_OF, 1);
        // BELOW 3 refers to creditsLayout's id, so the info row sits under the credits row.
        infoLayoutPrm.addRule(RelativeLayout.BELOW, 3);

        currencyIconView = new ImageView(ctx);
        // The currency icon is a square of param.width / 24, e.g. 1152 / 24 = 48 px.
        LinearLayout.LayoutParams currencyParams = new LinearLayout.LayoutParams(
                param.width / 24,
                param.width / 24);
        currencyIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // This row height equals the icon side, so the text and icon line up in one strip.
        LinearLayout.LayoutParams infoPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                param.width / 24);

        infoPrm.leftMargin = param.height / 24;

        infoView = new TextView(ctx);
        infoView.setTextColor(0xFFFFFFFF);
        infoView.setTypeface(TypeImages.typeface);
        // A single ellipsized line keeps the info row at the icon height.
        infoView.setSingleLine(true);
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        infoView.setTextSize(textSize);
        // The row height equals the currency icon size, so the text sits at the icon's bottom edge.
        infoView.setGravity(Gravity.BOTTOM);

        RelativeLayout descriptionLayout = new RelativeLayout(ctx);
        // Half width and weight 1, matching detailsParams; its right margin mirrors the details
        // column's left margin.
        LinearLayout.LayoutParams descriptionLayoutParams = new LinearLayout.LayoutParams(
                param.width/2,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionLayoutParams.setMargins(0, 0, param.height / 24, 0);
        descriptionLayoutParams.weight = 1.0F;
        descriptionLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        descriptionView.setTextColor(0xFFFFFFFF);
        descriptionView.setTypeface(TypeImages.typeface);
        // Fixing the line count at three gives the description a constant height, so the install
        // button below it stays in the same place.
        descriptionView.setMinLines(3);
        descriptionView.setMaxLines(3);
        // The id 1 is shared with squareImageView, which works because RelativeLayout resolves ids
        // only among its own children: descriptionView lives in descriptionLayout and squareImageView
        // in detailsLayout. installButton's BELOW rule therefore refers to descriptionView.
        descriptionView.setId(1);
        // The additive term is in pixels, so each line sits 3 px closer to the next.
        descriptionView.setLineSpacing(-3.0F, 1.0F);
        RelativeLayout.LayoutParams descPrm = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The text hugs the right edge of the description column.
        descPrm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        installButton.setTypeface(TypeImages.typeface);
        RelativeLayout.LayoutParams installBtnPrm =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The arguments are passed to DisplayUtils as given; only its returned drawable is used.
        installButton.setBackgroundDrawable(
                DisplayUtils.createButtonBackground(
                        0,
                        0,
                        0xFF00FFC6,
                        5)
        );

        // Padding sets the button size: 1152 / 6 = 192 px on each side and 27 px above and below
        // in the example.
        installButton.setPadding(
                param.width / 6,
                param.height / 24,
                param.width / 6,
                param.height / 24
        );
        installButton.setTextSize(buttonTextSize);
        installButton.setTextColor(Color.BLACK);
        // 27 px of space between the description and the button in the example.
        installBtnPrm.topMargin = param.height / 24;
        installBtnPrm.addRule(RelativeLayout.BELOW, descriptionView.getId());
        installBtnPrm.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // rootLayout fills its parent; the popup's own size comes from containerProp.
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A zero colour is fully transparent, so only the close icon shows.
        closeButton.setBackgroundColor(0);
        closeButton.setImageBitmap(TypeImages.closeIcon.getBitmap());
        // FIT_XY stretches the icon to the square size set below.
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        // The close button is a square 15% of the display height, e.g. 108 px for 720, pinned to
        // the top-right corner.
        FrameLayout.LayoutParams closePrm =
                new FrameLayout.LayoutParams(
                        (int) (windowH * 0.15D),
                        (int) (windowH * 0.15D),
                        Gravity.RIGHT | Gravity.TOP);
        // Quarter-padding margins, e.g. 18 px from the top and 32 px from the right, are half the
        // popup's own margins.
        closePrm.setMargins(0, padH / 4, padW / 4, 0);
        // Layout params are set before addView so that each child keeps its own; each params class
        // matches its parent's type, LinearLayout params under LinearLayouts and RelativeLayout
        // params under RelativeLayouts.
        closeButton.setLayoutParams(closePrm);
        installButton.setLayoutParams(installBtnPrm);
        bannerLayout.setLayoutParams(bannerParams);
        longImageView.setLayoutParams(longImageParams);
        gradientLayout.setLayoutParams(gradientParams);
        detailsLayout.setLayoutParams(detailsParams);
        descriptionLayout.setLayoutParams(descriptionLayoutParams);
        creditsView.setLayoutParams(creditPrm);
        currencyIconView.setLayoutParams(currencyParams);
        infoView.setLayoutParams(infoPrm);
        creditsLayout.setLayoutParams(creditsLayoutParams);
        infoLayout.setLayoutParams(infoLayoutPrm);
        titleView.setLayoutParams(titleParams);
        descriptionView.setLayoutParams(descPrm);
        contentLayout.setLayoutParams(param);
        popupLayout.setLayoutParams(containerProp);
        bannerLayout.addView(longImageView);
        detailsLayout.addView(squareImageView);
        detailsLayout.addView(titleView);
        detailsLayout.addView(creditsLayout);
        detailsLayout.addView(infoLayout);
        // In the horizontal infoLayout the icon comes first, so the info text sits to its right.
        infoLayout.addView(currencyIconView);
        infoLayout.addView(infoView);
        descriptionLayout.addView(descriptionView);
        descriptionLayout.addView(installButton);
        // In the horizontal gradientLayout, add order sets position: details on the left,
        // description on the right.
        gradientLayout.addView(detailsLayout);
        gradientLayout.addView(descriptionLayout);
        creditsLayout.addView(creditsView);
        // Each addView gives a view its single parent, so only one of buildLayout and
        // buildCompactLayout may run for the views made by one createViews call.
        contentLayout.addView(bannerLayout);
        // Added after bannerLayout, so the gradient panel is the lower of the two rows.
        contentLayout.addView(gradientLayout);
    }

    @Override
    protected final void buildCompactLayout(Context ctx) {
        // The popup sizing matches buildLayout; a 720x1280 display gives a popup of about
        // 648x1152.
        Display display = getWindowManager().getDefaultDisplay();
        int windowW = display.getWidth();
        int windowH = display.getHeight();
        int padW = (int)(windowW - windowW * 0.9);
        int padH = (int)(windowH - windowH * 0.9);
        int layoutW = windowW - padW;
        int layoutH = windowH - padH;
        FrameLayout.LayoutParams containerProp = new FrameLayout.LayoutParams(layoutW, layoutH);
        containerProp.setMargins(padW / 2, padH / 2, padW / 2, padH / 2);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(-3, -3);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        param.width = layoutW;
        param.height = layoutH;

        LinearLayout bannerLayout = new  LinearLayout(ctx);
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                0);
        bannerParams.weight = 1f;
        LinearLayout.LayoutParams longImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        longImageParams.gravity = Gravity.CENTER;
        longImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        longImageParams.setMargins(2, 2, 2, 2);

        int colors[] = new int[2];
        colors[0] = 0xFF295476;
        colors[1] = 0xFF608593;

        // gradientLayout is a RelativeLayout here, so its children are placed by rules and stack
        // vertically instead of sharing a row.
        RelativeLayout gradientLayout = new  RelativeLayout(ctx);
        LinearLayout.LayoutParams gradientParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                0);
        gradientParams.setMargins(2, 2, 2, 2);
        gradientParams.weight = 1f;

        Drawable[] layers = new Drawable[2];
        GradientDrawable back1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        back1.setSize(gradientLayout.getWidth() / 2, gradientLayout.getHeight() / 2);

        GradientDrawable back2 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        back1.setSize(gradientLayout.getWidth() / 2, gradientLayout.getHeight() / 2);

        layers[0] = back1;
        layers[1] = back2;
        gradientLayout.setBackgroundDrawable(new LayerDrawable(layers));

        RelativeLayout detailsLayout = new RelativeLayout(ctx);
        // Id 4 lets descriptionLayoutParams place descriptionLayout BELOW this block.
        detailsLayout.setId(4);

        // The details block spans the full panel width and starts at its left edge.
        RelativeLayout.LayoutParams detailsParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        detailsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        // A smaller icon than in buildLayout: 15% of the display height, e.g. 192 px for 1280.
        int squareImageSize = (int)(windowH * 0.15D);
        // Spacing here uses param.width / 24, e.g. 648 / 24 = 27 px, on the left, top and right.
        detailsParams.setMargins(
                param.width / 24,
                param.width / 24,
                param.width / 24,
                0);

        RelativeLayout.LayoutParams imageViewParams;
        imageViewParams = new RelativeLayout.LayoutParams(squareImageSize, squareImageSize);

        // The icon is centred vertically against the title, credits and info rows beside it.
        imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        squareImageView.setLayoutParams(imageViewParams);
        squareImageView.setId(1);

        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(TypeImages.typeface, Typeface.BOLD);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleView.setTypeface(TypeImages.typeface);
        titleParams.addRule(RelativeLayout.RIGHT_OF, 1);

        // The title is placed RIGHT_OF the icon with the same 27 px gap as the credits and info
        // rows.
        titleParams.leftMargin = param.width / 24;
        titleView.setTextSize(textSize);
        titleView.setId(2);

        LinearLayout creditsLayout = new LinearLayout(ctx);
        RelativeLayout.LayoutParams creditsLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        creditsLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        creditsLayoutParams.addRule(RelativeLayout.BELOW, 2);

        creditsLayout.setId(3);
        creditsLayout.setOrientation(LinearLayout.HORIZONTAL);
        creditsLayoutParams.leftMargin = param.width / 24;
        creditsView = new TextView(ctx);
        creditsView.setTextColor(Color.WHITE);
        creditsView.setMinLines(2);
        creditsView.setMaxLines(2);
        creditsView.setEllipsize(TextUtils.TruncateAt.END);
        creditsView.setTypeface(TypeImages.typeface);
        creditsView.setTextSize(textSize);
        LinearLayout.LayoutParams creditPrm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F);

        LinearLayout infoLayout = new LinearLayout(ctx);
        RelativeLayout.LayoutParams infoLayoutPrm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        infoLayoutPrm.addRule(RelativeLayout.RIGHT_OF, 1);
        // The info row sits under the credits row (id 3), next to the icon.
        infoLayoutPrm.addRule(RelativeLayout.BELOW, 3);
        infoLayoutPrm.leftMargin = param.width / 24;

        currencyIconView = new ImageView(ctx);
        // The icon side is param.height / 24, e.g. 1152 / 24 = 48 px, and infoPrm uses the same
        // height so the row matches it.
        LinearLayout.LayoutParams currencyParams = new LinearLayout.LayoutParams(
                param.height / 24,
                param.height / 24);
        currencyIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        LinearLayout.LayoutParams infoPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                param.height / 24);

        infoPrm.leftMargin = param.width / 24;

        infoView = new TextView(ctx);
        infoView.setTextColor(Color.WHITE);
        infoView.setTypeface(TypeImages.typeface);
        infoView.setSingleLine(true);
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        infoView.setTextSize(textSize);
        infoView.setGravity(Gravity.BOTTOM);

        RelativeLayout descriptionLayout = new RelativeLayout(ctx);
        // The description block is full width, placed below detailsLayout through id 4.
        RelativeLayout.LayoutParams descriptionLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionLayoutParams.addRule(RelativeLayout.BELOW, detailsLayout.getId());
        descriptionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        descriptionView.setTextColor(Color.WHITE);
        descriptionView.setTypeface(TypeImages.typeface);
        descriptionView.setMinLines(3);
        descriptionView.setMaxLines(3);
        descriptionView.setId(1);
        descriptionView.setLineSpacing(-3.0F, 1.0F);
        RelativeLayout.LayoutParams descPrm =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        descPrm.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Side margins of 27 px in the example keep the centred text off the panel edges.
        descPrm.setMargins(param.width / 24, 0, param.width / 24, 0);

        installButton.setTypeface(TypeImages.typeface);
        RelativeLayout.LayoutParams installBtnPrm =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        installButton.setBackgroundDrawable(DisplayUtils.createButtonBackground(0, 0, 0xFF00FFC6, 5));

        // Horizontal padding is param.width / 4, 162 px for 648; vertical padding is 0 when
        // DisplayUtils.density is at most 1, otherwise param.width / 48, about 13 px.
        if(DisplayUtils.density <= 1.0f){
            installButton.setPadding(
                    param.width / 4, 0, param.width / 4, 0
            );
        }else {
            installButton.setPadding(
                    param.width / 4,
                    param.width / 48,
                    param.width / 4,
                    param.width / 48
            );
        }
        installButton.setTextSize(buttonTextSize);
        installButton.setTextColor(Color.BLACK);
        // Margins of 27 px in the example; the bottom margin keeps the button off the gradient
        // panel's lower edge.
        installBtnPrm.topMargin = param.width / 24;
        installBtnPrm.bottomMargin = param.width / 24;
        installBtnPrm.addRule(RelativeLayout.BELOW, descriptionView.getId());
        installBtnPrm.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        closeButton.setBackgroundColor(0);
        closeButton.setImageBitmap(TypeImages.closeIcon.getBitmap());
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        // Here the size is 15% of the screen width rather than the height.
        FrameLayout.LayoutParams closePrm =
                new FrameLayout.LayoutParams(
                        (int) (windowW * 0.15D), (int) (windowW * 0.15D), Gravity.RIGHT | Gravity.TOP);
        // Same quarter-padding margins as buildLayout, e.g. about 32 px from the top and 18 px
        // from the right for 720x1280.
        closePrm.setMargins(0, padH / 4, padW / 4, 0);

        // As in buildLayout, params are set before the views are added so that addView keeps them.
        closeButton.setLayoutParams(closePrm);
        installButton.setLayoutParams(installBtnPrm);
        bannerLayout.setLayoutParams(bannerParams);
        longImageView.setLayoutParams(longImageParams);
        gradientLayout.setLayoutParams(gradientParams);
        detailsLayout.setLayoutParams(detailsParams);
        descriptionLayout.setLayoutParams(descriptionLayoutParams);
        creditsView.setLayoutParams(creditPrm);
        currencyIconView.setLayoutParams(currencyParams);
        infoView.setLayoutParams(infoPrm);
        creditsLayout.setLayoutParams(creditsLayoutParams);
        infoLayout.setLayoutParams(infoLayoutPrm);
        titleView.setLayoutParams(titleParams);
        descriptionView.setLayoutParams(descPrm);
        contentLayout.setLayoutParams(param);
        popupLayout.setLayoutParams(containerProp);

        bannerLayout.addView(longImageView);
        detailsLayout.addView(squareImageView);
        detailsLayout.addView(titleView);
        detailsLayout.addView(creditsLayout);
        detailsLayout.addView(infoLayout);
        infoLayout.addView(currencyIconView);
        infoLayout.addView(infoView);
        descriptionLayout.addView(descriptionView);
        descriptionLayout.addView(installButton);
        // Add order does not matter here; the BELOW rule on descriptionLayout places it under
        // detailsLayout.
        gradientLayout.addView(detailsLayout);
        gradientLayout.addView(descriptionLayout);
        creditsLayout.addView(creditsView);
        // In the vertical contentLayout the banner is added first, so it stays above the gradient
        // panel.
        contentLayout.addView(bannerLayout);
        contentLayout.addView(gradientLayout);
    }

    @Override
    final void createViews(Context ctx) {
        // Both build methods use these views directly, so this must run before either one.
        longImageView = new ImageView(ctx);
        squareImageView = new ImageView(ctx);
        titleView = new TextView(ctx);
        descriptionView = new TextView(ctx);
        // The currencyIconView and infoView made here are replaced by whichever build method runs;
        // the later views are the ones that are shown and filled in bindOffer.
        currencyIconView = new  ImageView(ctx);
        infoView = new TextView(ctx);
        // installButton is an inherited field; creating it here lets the build methods style it
        // and bindOffer set its text and listener.
        installButton = new Button(ctx);
    }


}
