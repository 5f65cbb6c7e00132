/*
 * MIDlet lifecycle hooks: the constructor publishes itself in _instance, startApp creates C only
 * while C._instance is null and shows it, and destroyApp raises _bTerminated before notifying the
 * platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class M extends MIDlet {
   public static M _instance;
   public static boolean _bTerminated = false;

   public M() {
      M._instance = this;
   }

   protected void startApp() {
      if(C._instance == null) {
         new C();
      }

      Display.getDisplay(this).setCurrent(C._instance);
   }

   protected void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
      M._bTerminated = true;
      this.notifyDestroyed();
   }
}
