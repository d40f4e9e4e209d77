/*
 * A Runnable that, in mode 0, clears the shared InterstitialManager.isLoading flag whenever it is
 * run, so it can be posted to any handler or executor; every other mode only reads a static
 * receiver field and has no effect.
 */
package com.bluetooth.connect.scanner.auto.pair.ads;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class InterstitialResetTask implements Runnable {
   public final int mode;

   public InterstitialResetTask(int mode) {
      this.mode = mode;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            InterstitialManager.isLoading = false;
            return;
         default: {
            // Only touches the receiver's static field; the value is not used
            int ignored = AlarmManagerSchedulerBroadcastReceiver.a;
            return;
         }
      }
   }
}
