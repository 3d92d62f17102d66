import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MyMIDlet extends MIDlet {

    static MyMIDlet     instance;
    static PlantGameCanvas gameCanvas;

    public void old_init() {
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
     * Relies on old_init having run first: instance and gameCanvas, which pauseApp also uses, are
     * assigned only there.
     */
    public void startApp() throws MIDletStateChangeException {
        Display.getDisplay(instance).setCurrent(gameCanvas);
        gameCanvas.showNotify();
    }
}
