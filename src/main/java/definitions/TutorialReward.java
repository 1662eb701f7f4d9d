package definitions;

import gui.Tutorial;

/**
 * A task of the tutorial: done once its value is reached. The tasks come one after the other;
 * finishing one counts towards the completion reward, which pays when all are done.
 */
public class TutorialReward extends RewardDefinition {
	
	static final String COMPLETION = "TUTORIAL_COMPLETE";
	
	TutorialReward(String key, int descriptionResId, String imageFileName, long[][] values) {
		super(key, descriptionResId, false, null, imageFileName, values);
	}
	
	public static TutorialReward getTutorialCompletionReward() {
		return (TutorialReward) get(COMPLETION);
	}
	
	public boolean isFinished() {
		return getCurrentValue() >= getValue(0);
	}
	
	/** Only the first unfinished task, while the tutorial runs */
	public boolean isAvailable() {
		if (isFinished() || Tutorial.isFinished()) return false;
		for (RewardDefinition reward : getRegistry()) {
			if (reward == this) return true;
			if (reward instanceof TutorialReward && !((TutorialReward) reward).isFinished()) return false;
		}
		return false;
	}
	
	public int getPriority() {
		return 3;
	}
	
	public void setCurrentValue(long newValue) {
		boolean finished = isFinished();
		super.setCurrentValue(newValue);
		if (!finished && isFinished() && !COMPLETION.equals(getKey()))
			getTutorialCompletionReward().plusOne();
	}
}
