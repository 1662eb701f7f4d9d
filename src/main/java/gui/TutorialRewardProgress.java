package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import definitions.TutorialReward;

import managers.WindowManager;

/**
 * Window with the current task of the tutorial and how far the tutorial got. While it shows,
 * the HUD's build, road and relocate buttons still work, so the player can start the task.
 */
public class TutorialRewardProgress extends Window {

	private static TutorialRewardProgress instance = null;

	private ImageView image;
	private TextView content;
	private ProgressBar progress;
	private TextView diamonds;
	private View close;

	private TutorialRewardProgress() {
		super(R.layout.tutorial_reward_progress);
	}

	public static void open(TutorialReward reward) {
		if (!isOpen()) {
			checkInstance();

			reward.setShown(true);

			// The bar shows the whole tutorial: the tasks done out of all of them.
			TutorialReward completion = TutorialReward.getTutorialCompletionReward();

			instance.image.setImageBitmap(reward.getSmallBitmap());
			instance.content.setText(reward.getDescription());
			instance.progress.setMax(100);
			instance.progress.setProgress(completion.getProgressRelative(100L));
			instance.diamonds.setText(String.valueOf(completion.getNextLevelDiamonds()));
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
			instance = new TutorialRewardProgress();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(TutorialRewardProgress.class.getName()));
	}

	public void getElements() {
		View view = getView();
		image = (ImageView) view.findViewById(R.id.tutorial_image);
		content = (TextView) view.findViewById(R.id.tutorial_content);
		progress = (ProgressBar) view.findViewById(R.id.progressbar);
		diamonds = (TextView) view.findViewById(R.id.reward_currency1_amount);
		close = view.findViewById(R.id.reward_close);
	}

	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					hide();
				}
			}
		});
	}

}
