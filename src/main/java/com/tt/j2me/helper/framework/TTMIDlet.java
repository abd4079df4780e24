/*
 * Base MIDlet that fetches its Display once at construction and keeps a vibration flag that starts
 * off. vibrate pulses the display for 200 ms only while the flag is on. quit calls
 * destroyApp(true) then notifyDestroyed and ignores any exception.
 */
package com.tt.j2me.helper.framework;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class TTMIDlet extends MIDlet {

    private Display display;
    private boolean vibrationEnabled;

    public TTMIDlet() {
        this.display = Display.getDisplay(this);
        // init is called from this constructor, so a subclass's init runs before that subclass's
        // own field initializers and constructor body.
        init();
    }
    
    public abstract void init(); 
    
    public void quit() {
        try {
            this.destroyApp(true);
            this.notifyDestroyed();
        } catch (Exception e) {
        }
    }

    public void toggleVibration() {
        vibrationEnabled = !vibrationEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void vibrate() {
        if (vibrationEnabled) {
            display.vibrate(200);
        }
    }
}
