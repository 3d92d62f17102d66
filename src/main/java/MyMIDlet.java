import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MyMIDlet extends MIDlet {

    static MyMIDlet     instance;
    static PlantGameCanvas gameCanvas;

    public MyMIDlet() {
        init();
    }

    public void init() {
        instance   = this;
        gameCanvas = new PlantGameCanvas();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        PlantGameCanvas.clearDisplay();
        notifyDestroyed();
    }

    public void pauseApp() {
        gameCanvas.pauseGame();
    }

    /**
     * instance and gameCanvas, which pauseApp also uses, are assigned by init, which the
     * constructor runs; the host calls this again after each pause.
     */
    public void startApp() throws MIDletStateChangeException {
        Display.getDisplay(instance).setCurrent(gameCanvas);
        gameCanvas.showNotify();
    }
}
