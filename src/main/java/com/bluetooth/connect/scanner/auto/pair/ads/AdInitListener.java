/*
 * Receives the Mobile Ads initialization result and ignores it: the status is never read and
 * completion triggers nothing.
 */
package com.bluetooth.connect.scanner.auto.pair.ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdInitListener implements OnInitializationCompleteListener {
   @Override
   public final void onInitializationComplete(InitializationStatus status) {
   }
}
