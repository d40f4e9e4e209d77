/*
 * Runs one of two deferred actions chosen by mode, casting the three untyped fields differently in
 * each case. Mode 0 shows an interstitial ad on an activity, and if show throws, it reports false
 * to the listener held in extra. Any other mode passes a string key and a config container to a
 * BiConsumer held in target.
 */
package com.bluetooth.connect.scanner.auto.pair.ads;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.common.util.BiConsumer;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler;

import java.util.regex.Pattern;

public final class AdTask implements Runnable {
   public final int mode;
   public final Object target;
   public final Object argument;
   public final Object extra;

   /**
    * Nothing is checked at construction, so objects that do not match the mode fail only later,
    * with ClassCastException inside run.
    */
   public AdTask(Object target, Object argument, Object extra, int mode) {
      this.mode = mode;
      this.target = target;
      this.argument = argument;
      this.extra = extra;
   }

   @Override
   public final void run() {
      Object target = this.target;
      Object extra = this.extra;
      Object argument = this.argument;
      switch (this.mode) {
         case 0: {
            InterstitialAd ad = (InterstitialAd) target;
            AppCompatActivity activity = (AppCompatActivity) argument;
            try {
               ad.show(activity);
            } catch (Exception e) {
               ((InterstitialControllerListener) extra).onAdResult(false);
            }
            return;
         }
         default: {
            // Only touches the handler's static pattern; the value is not used
            Pattern ignored = ConfigGetParameterHandler.e;
            String key = (String) argument;
            ConfigContainer container = (ConfigContainer) extra;
            ((BiConsumer) target).accept(key, container);
            return;
         }
      }
   }
}
