/*
 * Entry MIDlet. On the first startApp it builds a GameScreen, shows it and runs it on its own
 * thread. The null check stops later startApp calls, such as after a pause, from creating a second
 * screen or thread.
 */
package com.tt.j2me.main;

import com.tt.j2me.helper.framework.TTMIDlet;

import javax.microedition.lcdui.Display;

import unnamed.GameScreen;

/**
 * MAIN appmidlet
 * 
 */
public class TTAppMIDlet extends TTMIDlet {

    private GameScreen gameScreen;
    private Display gameDisplay;

    public void startApp() {
        if (gameScreen == null) {
            gameDisplay = Display.getDisplay(this);
            gameScreen = new GameScreen(this);
            gameDisplay.setCurrent(gameScreen);
            new Thread(gameScreen).start();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Replaces the base quit: it passes false instead of true and has no exception guard.
     */
    public void quit() {
        this.destroyApp(false);
        this.notifyDestroyed();
    }

    public void init() {};
}
