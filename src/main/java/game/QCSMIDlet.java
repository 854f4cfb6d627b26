/*
 * Entry point that first shows a sound prompt and, once started, replaces it with the game view
 * running on its own thread. Resume and update calls reach the view only after onStart has created
 * it; before that they do nothing.
 */
package game;

import chinaMobile.MIDlet;
import chinaMobile.SoundPrompt;
import com.engine.core.ui.Display;
import com.a.a.d.Screen;

public class QCSMIDlet extends MIDlet {

    private int promptX = -6;
    public GameView gameCanvas;
    private int promptY = -7;
    private SoundPrompt soundPrompt;

    public QCSMIDlet() {
        // The prompt asks whether to enable sound before the game starts. promptX and promptY are
        // the MIDP soft-key codes that answer yes (-6, left) and no (-7, right).
        soundPrompt = new SoundPrompt(this, promptX, promptY, new String[]{"是否开启声音?", "关闭声音可以提高游戏性能"});
    }

    public static boolean isSoundEnabled() {
        // Reads the shared static flag kept on SoundPrompt.
        return SoundPrompt.soundEnabled;
    }

    @Override
    public final void onResume() {
        if (gameCanvas != null) {
            gameCanvas.resume();
        }
    }

    @Override
    public final void onUpdate() {
        if (gameCanvas != null) {
            gameCanvas.update();
        }
    }

    @Override
    public final void setCurrent(Screen displayable) {
        Display.getDisplay(this).setCurrent(displayable);
    }

    @Override
    public final void onStart() {
        // The prompt is closed and released before the view is created, so onStart must run only
        // once; a second call would use the null prompt.
        soundPrompt.close();
        soundPrompt = null;
        gameCanvas = new GameView(this);
        GameView canvas = gameCanvas;
        // The view runs as a Runnable on a new thread, started before the view is made current.
        new Thread(canvas).start();
        setCurrent(gameCanvas);
    }

    @Override
    public final void onExit() {
        exitApp();
    }
}
