/*
 * Runs an eight-step tutorial whose current step is kept in game state under "tutorialStep",
 * defaulting to 1. check() is polled, and once no window is visible, the tutorial is unfinished
 * and the static alert has expired, it posts the current step's content to the UI thread. Steps 1,
 * 6 and 7 use this window through showAsWindow(), which records the step as shown and advances it
 * at once. The other steps go through CiaGuide, and they advance only when a later poll finds
 * their text already dismissed. Closing this window arms a short pause before the next step.
 */
package gui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import common.Alert;
import common.F;

import definitions.TutorialReward;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.ResourceManager;
import managers.WindowManager;

public class Tutorial extends Window {
    
    /**
     * Assigned before inflate() runs, so addListeners() sees it as non-null while the window is
     * being built.
     */
    public static Tutorial instance = null;
    
    private static final String TUTORIAL_STEP = "tutorialStep";
    
    /**
     * Starts at -1, so the first poll in a process always differs from the current step.
     */
    private static int previousStep = -1;
    /**
     * Set by every poll that passes the gate, true from step 7 onwards, and read through
     * showRewards().
     */
    private static boolean showRewards = false;
    
    /**
     * Static, so the pause armed by hide() outlives the closed window.
     */
    private static Alert alert;
    /**
     * The pause hide() arms before the next step may appear; it defaults to 500 ms, and
     * showAsWindow overwrites it (400 in every call here).
     */
    private int millisToNextMessage = 500;
    
    /**
     * Caches a positive result of isFinished() so later polls skip the game-state lookup.
     */
    private static boolean isFinished = false;
    
    private ImageView character;
    private TextView title;
    private TextView text;
    private TextView buttonText;
    private Button forward;
    
    private Tutorial() {
        super(R.layout.tutorial);
    }
    
    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }
    
    @Override
    public void hide() {
        // The next poll cannot show a step until this alert expires, which keeps steps from
        // following each other instantly.
        alert = Alert.setRelativeExpirationMillis(millisToNextMessage);
        
        super.hide();
        instance = null;
    }
    
    public static void checkInstance() {
        if (instance == null) {
            instance = new Tutorial();
            instance.inflate();
            
            // A freshly built window arms a 100 ms pause; hide() later replaces it with
            // millisToNextMessage.
            alert = Alert.setRelativeExpirationMillis(100);
        }
    }
    
    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(Tutorial.class.getName()));
    }
    
    @Override
    public void getElements() {
        View view = getView();
        
        character = (ImageView) view.findViewById(R.id.tutorial_character);
        title = (TextView) view.findViewById(R.id.tutorial_title);
        text = (TextView) view.findViewById(R.id.tutorial_text);
        buttonText = (TextView) view.findViewById(R.id.button_continue_text);
        forward = (Button) view.findViewById(R.id.button_continue);
    }
    
    @Override
    public void addListeners() {
        // Ok
        if (instance != null &&
            forward != null) {
            
            // Closes on every tap, without the hasFocus() test the other windows use.
            forward.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    hide();
                }
            });
        }
    }
    
    public static boolean check() {
        // The static flag skips the stored-state lookup once finished. alert is set by
        // checkInstance() or hide(), and stays null until a first window was made.
        if (!isFinished &&
                !WindowManager.isAnyWindowVisible() &&
                !isFinished() &&
                (alert == null || alert.isExpired())) {
            
            // Read on the polling thread, then captured as a final for the UI-thread runnable.
            final int step = getCurrentStep();
            showRewards = (step >= 7);
            
            // Steps 9 and above show nothing. A step re-runs while it is not yet recorded as
            // shown. For example, step 3 goes to CiaGuide without being marked shown, so the next
            // poll runs it again. Once its text has been dismissed, showAsCiaGuide advances to
            // step 4.
            if (step < 9 &&
                    (step != previousStep ||
                    !isShown(step))) {
                
                Game.executeOnUiThread(new Runnable() {
                    public void run() {
                        checkInstance();
                        
                        if (step == 1) {
                            showAsWindow(Game.Character.SARAH,
                                    GameActivity.instance.getResources().getString(R.string.tutorial_step_1_title),
                                    GameActivity.instance.getResources().getString(R.string.tutorial_step_1),
                                    400);
                        }
                        else if (step == 2) {
                            showAsCiaGuide(Game.Character.SARAH,
                                    GameActivity.instance.getResources().getString(R.string.tutorial_step_2),
                                    false);
                        }
                        else if (step == 3) {
                            showAsCiaGuide(Game.Character.SARAH,
                                    GameActivity.instance.getResources().getString(R.string.tutorial_step_3),
                                    false);
                        }
                        else if (step == 4) {
                            showAsCiaGuide(Game.Character.SARAH,
                                    GameActivity.instance.getResources().getString(R.string.tutorial_step_4),
                                    false);
                        }
                        else if (step == 5) {
                            showAsCiaGuide(Game.Character.SARAH,
                                    GameActivity.instance.getResources().getString(R.string.tutorial_step_5),
                                    false);
                        }
                        else if (step == 6) {
                            showAsWindow(Game.Character.TOM,
                                    GameActivity.instance.getResources().getString(R.string.tutorial_step_6_title),
                                    GameActivity.instance.getResources().getString(R.string.tutorial_step_6),
                                    400);
                        }
                        else if (step == 7) {
                            showAsWindow(Game.Character.ALEX,
                                    GameActivity.instance.getResources().getString(R.string.tutorial_step_7_title),
                                    GameActivity.instance.getResources().getString(R.string.tutorial_step_7),
                                    400);
                        }
                        else if (step == 8) {
                            showAsCiaGuide(Game.Character.SARAH,
                                    GameActivity.instance.getResources().getString(R.string.tutorial_step_8),
                                    false);
                        }
                        
                        // Updated inside the runnable, so a poll made before the UI thread runs it
                        // still sees the old value.
                        previousStep = step;
                    }
                });
                
                // Steps 0 or below still post the runnable but match no branch, so nothing is
                // shown and false is returned.
                return (step >= 1 && step <= 8);
            }
        }
        return false;
    }
    
    public static boolean showRewards() {
        return showRewards;
    }
    
    private static void showAsCiaGuide(Game.Character character, String text, boolean isFocusable) {
        showAsCiaGuide(character, null, text, isFocusable);
    }
    
    /**
     * If the guide text was already dismissed, it skips the guide, advances the step and arms a
     * 400 ms pause. Otherwise it shows the guide and leaves the step alone, so the next poll
     * checks again.
     */
    private static void showAsCiaGuide(Game.Character character, Integer imgResourceId, String text, boolean isFocusable) {
        if (CiaGuide.amountDismissed(text) > 0) {
            alert = Alert.setRelativeExpirationMillis(400);
            
            int step = getCurrentStep();
            
            setStepShown(step);
            setStep(step + 1);
        }
        else {
            CiaGuide.show(character, imgResourceId, text, isFocusable, false);
        }
    }
    
    /**
     * Only SARAH, TOM and ALEX set the portrait; any other character keeps the previous image. The
     * step advances as soon as the window is shown, not when it is closed. For example, step 1
     * stores shown=1 and step=2.
     */
    public static void showAsWindow(Game.Character _character, String _title, String _text, int millis) {
        checkInstance();

        if (_character == Game.Character.SARAH) {
            instance.character.setImageResource(R.drawable.character_sarah_tall);
        }
        if (_character == Game.Character.TOM) {
            instance.character.setImageResource(R.drawable.character_tom_tall);
        }
        if (_character == Game.Character.ALEX) {
            instance.character.setImageResource(R.drawable.character_alex_tall);
        }
        instance.title.setText(_title);
        instance.text.setText(_text);

        instance.buttonText.setText(GameActivity.instance.getResources().getString(R.string.continue_message_simple));

        instance.text.setLineSpacing(0, 1.4f);

        instance.title.setTypeface(ResourceManager.getSerifBoldFont());
        instance.text.setTypeface(ResourceManager.getSerifBoldFont());

        instance.millisToNextMessage = millis;
        instance.show();
        
        int step = getCurrentStep();
        
        setStepShown(step);
        setStep(step + 1);
    }
    
    /**
     * Uses the same layout and fonts as showAsWindow but leaves the stored step and
     * millisToNextMessage unchanged.
     */
    public static void showSimple(Game.Character _character, String _title, String _text) {
        checkInstance();

        if (_character == Game.Character.SARAH) {
            instance.character.setImageResource(R.drawable.character_sarah_tall);
        }
        if (_character == Game.Character.TOM) {
            instance.character.setImageResource(R.drawable.character_tom_tall);
        }
        if (_character == Game.Character.ALEX) {
            instance.character.setImageResource(R.drawable.character_alex_tall);
        }
        instance.title.setText(_title);
        instance.text.setText(_text);

        instance.buttonText.setText(GameActivity.instance.getResources().getString(R.string.continue_message_simple));

        instance.text.setLineSpacing(0, 1.4f);

        instance.title.setTypeface(ResourceManager.getSerifBoldFont());
        instance.text.setTypeface(ResourceManager.getSerifBoldFont());

        instance.show();
    }
    
    private static int getCurrentStep() {
        // F.toInt gets 1 as its fallback, so a new game starts at step 1.
        return F.toInt(
                GameActivity.dcm.getGameStateProperty(TUTORIAL_STEP),
                1
        );
    }
    
    private static void setStep(int step) {
        GameActivity.dcm.setGameStateProperty(TUTORIAL_STEP, step);
    }
    
    private static void setStepShown(int step) {
        GameActivity.dcm.setGameStateProperty(TUTORIAL_STEP + "_shown", step);
    }
    
    private static boolean isShown(int step) {
        int shown = F.toInt(
                GameActivity.dcm.getGameStateProperty(TUTORIAL_STEP + "_shown"),
                0
        );
        
        // Reads "tutorialStep_shown" with a fallback of 0, so before any step is shown only steps
        // of 0 or below count as shown.
        return (shown >= step);
    }
    
    /**
     * At level 5 or above it returns true without setting the cached flag. Below that, it checks
     * the stored "tutorialIsFinished" marker, then the completion reward, and stores the marker as
     * 1 once the reward reports it is finished.
     */
    public static boolean isFinished() {
        if (!isFinished &&
                GameState.getLevel() < 5) {
        
            isFinished = F.toInt(
                    GameActivity.dcm.getGameStateProperty("tutorialIsFinished"),
                    0
            ) == 1;
            
            if (!isFinished) {
                TutorialReward reward = TutorialReward.getTutorialCompletionReward();
                isFinished = (reward != null && reward.isFinished());
                
                if (isFinished) {
                    GameActivity.dcm.setGameStateProperty("tutorialIsFinished", 1);
                }
            }
        }
        else {
            return true;
        }
        
        return isFinished;
    }
}
