/*
 * Holds one WAV player per sound index, built by prepare and realized and prefetched by load2,
 * which skips nulls, so prepare must run first. A player whose creation or loading fails stays
 * null and is ignored on play.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Snd {
   public static boolean _bEnabled = true;
   public static int iPendingSound = -1;
   // 0 main menu, 1 player 1 wins, 2 player 2 wins, 3 the shot, 4 a menu choice
   public static final int SND_COUNT = 5;
   private static Player[] players = new Player[SND_COUNT];

   public static void prepare() {
      for(int i = 0; i < SND_COUNT; ++i) {
         try {
            // Index i maps to the resource /s<i>.wav, so index 3 loads /s3.wav.
            players[i] = Manager.createPlayer(Utils.getFile("/s" + i + ".wav"), "audio/x-wav");
         } catch (Exception e) {
            players[i] = null;
         }
      }
   }

   public static void load2() {
      for(int i = 0; i < SND_COUNT; ++i) {
         try {
            if(players[i] != null) {
               players[i].realize();
               players[i].prefetch();
            }
         } catch (Exception e) {
            players[i] = null;
         }
      }
   }

   public static void sndPlay(int n) {
      if(_bEnabled) {
         iPendingSound = n;
         C.iTaskId = C.TASK_SOUND;
         // The index is parked in iPendingSound and a thread is started on C._instance.
         new Thread(C._instance).start();
      }
   }

   public static void sndPlayImmediate(int n) {
      // Out-of-range indexes and players nulled by a failed load are silently skipped.
      if(!_bEnabled || n < 0 || n >= SND_COUNT || players[n] == null) {
         return;
      }
      try {
         // Stopping and rewinding to zero makes a sound that is already playing restart from its
         // beginning.
         players[n].stop();
         players[n].setMediaTime(0L);
         players[n].start();
      } catch (Exception e) {
      }
   }
}
