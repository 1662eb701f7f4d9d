/*
 * Shows a window with a header, two text fields, an image and an OK button, sliding in from the
 * left and out to the right. open() shows it unless it is already open, close() hides it if built,
 * and OK hides it while the window has focus. hide() clears the static instance, so the next
 * open() inflates a fresh one.
 */
package gui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.ciabasis.R;

import gui.component.Button;

import managers.WindowManager;

public class SpecialNotification extends Window {
    
    private static SpecialNotification instance = null;
    private static boolean check = true;
    
    private TextView title;
    private TextView text1;
    private TextView text2;
    private ImageView image;
    private Button ok;
    
    private SpecialNotification() {
        super(R.layout.special_notification, Window.AnimationStart.FROM_LEFT,
                Window.AnimationEnd.TO_RIGHT);
    }
    
    public static void open() {
        if (!isOpen()) {
            checkInstance();
            
            instance.show();
        }
    }
    
    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }
    
    @Override
    public void hide() {
        super.hide();
        instance = null;
    }
    
    public static void checkInstance() {
        if (instance == null) {
            instance = new SpecialNotification();
            instance.inflate();
        }
    }
    
    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(SpecialNotification.class.getName()));
    }
    
    @Override
    public void getElements() {
        View view = getView();
        
        title = (TextView) view.findViewById(R.id.header);
        text1 = (TextView) view.findViewById(R.id.text1);
        text2 = (TextView) view.findViewById(R.id.text2);
        image = (ImageView) view.findViewById(R.id.image);
        ok = (Button) view.findViewById(R.id.button_ok);
    }
    
    @Override
    public void addListeners() {
        // OK
        ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }
    
    /**
     * Always returns false, so this window never opens by itself and appears only through open().
     */
    public static boolean check() {
        return false;
    }
}
