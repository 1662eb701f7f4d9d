/*
 * Fills a single window from one RewardDefinition and shows it. open() inflates the window when
 * there is none, marks the reward shown, copies its image, description, optional text, progress,
 * values and next-level diamonds into the views, and shows or hides the reward's own button.
 * hide() drops the instance, so each opening after a close starts from a fresh layout.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import definitions.RewardDefinition;

import gui.component.Button;

import managers.WindowManager;

/**
 * Window with one reward's task, how far the player got, the diamonds of its next level and,
 * for rewards that have one, the reward's own button (share the island, watch a video, send a
 * plane).
 */
public class RewardProgress extends Window {

	private static RewardProgress instance = null;

	private ImageView image;
	private TextView title;
	private TextView text;
	private ProgressBar progress;
	private TextView progressValue;
	private TextView diamonds;
	private Button button;
	private View close;

	private RewardProgress() {
		super(R.layout.reward_progress);
	}

	public static void open(RewardDefinition reward) {
		// While a progress window is open, opening another reward is ignored.
		if (!isOpen()) {
			checkInstance();

			// Opening it counts as seen, which takes the quest's exclamation mark away.
			reward.setShown(true);

			instance.image.setImageBitmap(reward.getSmallBitmap());
			instance.title.setText(reward.getDescription());
			instance.text.setText(reward.getText());
			// Without text the field is gone and takes no space.
			instance.text.setVisibility(reward.getText() == null ? View.GONE : View.VISIBLE);

			// Progress is asked for on a scale of 100 to match the bar's maximum set on the next
			// line.
			int percentage = reward.getProgressRelative(100L);
			instance.progress.setMax(100);
			instance.progress.setProgress(percentage);
			// Example: a current value of 3 and a next value of 10 show as "3 / 10".
			instance.progressValue.setText(reward.getCurrentValue() + " / " + reward.getNextValue());
			instance.diamonds.setText(String.valueOf(reward.getNextLevelDiamonds()));

			String buttonText = reward.getButtonText();
			View.OnClickListener listener = reward.getButtonListener();
			// The button shows only when the reward gives both its text and its listener;
			// otherwise it is removed from the layout.
			if (buttonText != null && listener != null) {
				instance.button.setText(buttonText);
				instance.button.setOnClickListener(listener);
				instance.button.setVisibility(View.VISIBLE);
			} else {
				instance.button.setVisibility(View.GONE);
			}

			instance.show();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public void hide() {
		super.hide();
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new RewardProgress();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(RewardProgress.class.getName()));
	}

	public void getElements() {
		View view = getView();
		image = (ImageView) view.findViewById(R.id.reward_image);
		title = (TextView) view.findViewById(R.id.reward_title);
		text = (TextView) view.findViewById(R.id.reward_details);
		progress = (ProgressBar) view.findViewById(R.id.progressbar);
		progressValue = (TextView) view.findViewById(R.id.reward_progress_value);
		diamonds = (TextView) view.findViewById(R.id.reward_currency1_amount);
		button = (Button) view.findViewById(R.id.button);
		close = view.findViewById(R.id.reward_close);
	}

	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps are ignored while another window lies on top.
				if (hasFocus()) {
					hide();
				}
			}
		});
	}

}
