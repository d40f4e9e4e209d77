/*
 * A single adapter implements many framework callbacks, and the integer mode fixed at construction
 * chooses the behaviour inside apply, e and f. apply maps a value by mode: a map's key iterator, a
 * quoted string, a multiset from a collection, or a crash report as UTF-8 bytes. e reports a
 * context property such as target or min SDK, device type or installer. f pads a view by window
 * insets. Several other methods ignore mode: component lookup, corner size clamping, consent error
 * logging, text length counting and settings failure logging.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.Editable;
import android.util.Log;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.ClampedCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.net.MediaType;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * One instance serves whichever callback interface the caller registers it as. Only apply, e and f
 * read mode, so a mode chosen for one of those has no effect on the other methods.
 */
public final class MixedCallbackAdapter implements OnApplyWindowInsetsListener, ConsentInformation.OnConsentInfoUpdateFailureListener, TransportScheduleCallback, ShapeAppearanceModel.CornerSizeUnaryOperator, TextInputLayout.LengthCounter, Function, LibraryVersionComponent.VersionExtractor, ComponentRegistrarProcessor, Deferred.DeferredHandler, OnFailureListener, Transformer {
    /**
     * The explicit cases are 0 to 14 for f, 19 to 21 for apply, and 22 to 24 for e. Any value
     * outside a method's listed cases falls into that method's default branch.
     */
    public final int mode;

    public MixedCallbackAdapter(int i) {
        this.mode = i;
    }

    /**
     * Returns the registrar's component list as given, with no filtering.
     */
    @Override
    public List a(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();
    }

    @Override
    public Object apply(Object obj) {
        // Only modes 19, 20 and 21 are explicit. Any other mode, including those meant for e or f,
        // treats the input as a CrashlyticsReport, and a different input type throws
        // ClassCastException.
        switch (this.mode) {
            case 19:
                return ((Map) obj).keySet().iterator();
            case 20:
                String str = (String) obj;
                MediaType mediaType = MediaType.g;
                // The string is returned unchanged only when MediaType.g.n accepts it and it is
                // not empty. An empty string is always quoted, giving just two quote characters.
                if (!mediaType.n(str) || str.isEmpty()) {
                    // The initial capacity is the length plus 16, which leaves room for the two
                    // quotes and a few escapes. The builder grows if more escapes are needed.
                    StringBuilder sb = new StringBuilder(str.length() + 16);
                    sb.append('\"');
                    for (int i = 0; i < str.length(); i++) {
                        char charAt = str.charAt(i);
                        // A carriage return, backslash or double quote gets a backslash in front
                        // of it. For example, ab"c comes out as "ab\"c" with the outer quotes
                        // added.
                        if (charAt == 13 || charAt == '\\' || charAt == '\"') {
                            sb.append('\\');
                        }
                        sb.append(charAt);
                    }
                    sb.append('\"');
                    str = sb.toString();
                }
                return str;
            case 21:
                // Builds the result by passing the collection to ImmutableMultiset.i.
                return ImmutableMultiset.i((Collection) obj);
            default:
                CrashlyticsReport crashlyticsReport = (CrashlyticsReport) obj;
                DataTransportCrashlyticsReportSender.b.getClass();
                // CrashlyticsReportJsonTransform.a.b turns the report into a string, which is then
                // encoded as UTF-8 bytes for the transport.
                return CrashlyticsReportJsonTransform.a.b(crashlyticsReport).getBytes(Charset.forName("UTF-8"));
        }
    }

    @Override
    public CornerSize b(CornerSize cornerSize) {
        int i = MaskableFrameLayout.d;
        // Only absolute corner sizes are wrapped; relative or other corner sizes pass through
        // untouched. For example, an absolute size of 24 becomes a ClampedCornerSize built from
        // 24.
        if (!(cornerSize instanceof AbsoluteCornerSize)) {
            return cornerSize;
        }
        float f = ((AbsoluteCornerSize) cornerSize).a;
        return new ClampedCornerSize(f);
    }

    @Override
    public void c(FormError formError) {
        int i = SplashActivity.INITIAL_VALUE;
        // Joins the error's a and b fields as "a: b"; for example, 3 and "timeout" give "3:
        // timeout". The text is logged at warning level under the SplashTAG tag, and nothing is
        // rethrown.
        String format = String.format("%s: %s", Arrays.copyOf(new Object[]{Integer.valueOf(formError.a), formError.b}, 2));
        Log.w("SplashTAG", format);
    }

    @Override
    public int d(final Editable editable) {
        int[][] stateArrays = TextInputLayout.C0;
        // A null editable counts as length 0 instead of throwing.
        if (editable != null) {
            return editable.length();
        }
        return 0;
    }

    @Override
    public String e(Context context) {
        // Only modes 22, 23 and 24 are explicit; every other mode returns the installer-based
        // value.
        switch (this.mode) {
            case 22:
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                // When no ApplicationInfo is available the result is an empty string rather than
                // an error.
                if (applicationInfo != null) {
                    return String.valueOf(applicationInfo.targetSdkVersion);
                }
                return "";
            case 23:
                ApplicationInfo applicationInfo2 = context.getApplicationInfo();
                if (applicationInfo2 != null) {
                    return String.valueOf(applicationInfo2.minSdkVersion);
                }
                return "";
            case 24:
                int i = Build.VERSION.SDK_INT;
                // The feature checks run in a fixed order: television, watch, automotive, then
                // embedded. A device reporting several of these features gets the first one that
                // matches.
                if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                    return "tv";
                }
                if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                    return "watch";
                }
                if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                    return "auto";
                }
                // The embedded check needs API 26 or higher. Below that level, or when none of the
                // four features is present, the result is an empty string.
                if (i < 26 || !context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                    return "";
                }
                return "embedded";
            default:
                // Asks the package manager which package installed this app. A null answer gives
                // an empty string; otherwise the name is passed through FirebaseCommonRegistrar.a.
                String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                if (installerPackageName != null) {
                    return FirebaseCommonRegistrar.a(installerPackageName);
                }
                return "";
        }
    }

    // Pads each screen's root view by the window insets so content stays clear of the system areas
    @Override
    public WindowInsetsCompat f(View view, WindowInsetsCompat windowInsetsCompat) {
        // Mode 12 has no case of its own and joins the default branch, as do modes above 14. Every
        // branch requests insets with the same mask 519 and passes the Insets fields a, b, c and d
        // to setPadding in its left, top, right, bottom order.
        switch (this.mode) {
            case 0:
                int addWidgetValue = AddWidgetActivity.DEFAULT_POSITION;
                Insets addWidgetInsets = windowInsetsCompat.d(519);
                view.setPadding(addWidgetInsets.a, addWidgetInsets.b, addWidgetInsets.c, addWidgetInsets.d);
                // The insets are returned exactly as received, so the padding is applied without
                // altering them.
                return windowInsetsCompat;
            case 1:
                int findDeviceValue = FindBluetoothDeviceActivity.INITIAL_VALUE;
                Insets findDeviceInsets = windowInsetsCompat.d(519);
                view.setPadding(findDeviceInsets.a, findDeviceInsets.b, findDeviceInsets.c, findDeviceInsets.d);
                return windowInsetsCompat;
            case 2:
                int helpCentreValue = HelpCentre.INITIAL_VALUE;
                Insets helpCentreInsets = windowInsetsCompat.d(519);
                view.setPadding(helpCentreInsets.a, helpCentreInsets.b, helpCentreInsets.c, helpCentreInsets.d);
                return windowInsetsCompat;
            case 3:
                int howToUseValue = HowToUseActivity.INITIAL_VALUE;
                Insets howToUseInsets = windowInsetsCompat.d(519);
                view.setPadding(howToUseInsets.a, howToUseInsets.b, howToUseInsets.c, howToUseInsets.d);
                return windowInsetsCompat;
            case 4:
                int mainValue = MainActivity.INITIAL_VALUE;
                Insets mainInsets = windowInsetsCompat.d(519);
                view.setPadding(mainInsets.a, mainInsets.b, mainInsets.c, mainInsets.d);
                return windowInsetsCompat;
            case 5:
                int newTabsValue = MainActivityNewTabs.HOME_TAB;
                Insets newTabsInsets = windowInsetsCompat.d(519);
                view.setPadding(newTabsInsets.a, newTabsInsets.b, newTabsInsets.c, newTabsInsets.d);
                return windowInsetsCompat;
            case 6:
                int manualSearchValue = ManualSearchActivity.INITIAL_VALUE;
                Insets manualSearchInsets = windowInsetsCompat.d(519);
                view.setPadding(manualSearchInsets.a, manualSearchInsets.b, manualSearchInsets.c, manualSearchInsets.d);
                return windowInsetsCompat;
            case 7:
                int equalizerValue = MusicEqualizerActivity.DEFAULT_INT;
                Insets equalizerInsets = windowInsetsCompat.d(519);
                view.setPadding(equalizerInsets.a, equalizerInsets.b, equalizerInsets.c, equalizerInsets.d);
                return windowInsetsCompat;
            case 8:
                int scanAndPairValue = ScanAndPairActivity.INITIAL_VALUE;
                Insets scanAndPairInsets = windowInsetsCompat.d(519);
                view.setPadding(scanAndPairInsets.a, scanAndPairInsets.b, scanAndPairInsets.c, scanAndPairInsets.d);
                return windowInsetsCompat;
            case 9:
                int selectLanguageValue = SelectLanguageActivity.INITIAL_VALUE;
                Insets selectLanguageInsets = windowInsetsCompat.d(519);
                view.setPadding(selectLanguageInsets.a, selectLanguageInsets.b, selectLanguageInsets.c, selectLanguageInsets.d);
                return windowInsetsCompat;
            case 10:
                int settingsValue = SettingsActivity.INITIAL_VALUE;
                Insets settingsInsets = windowInsetsCompat.d(519);
                view.setPadding(settingsInsets.a, settingsInsets.b, settingsInsets.c, settingsInsets.d);
                return windowInsetsCompat;
            case 11:
                int splashValue = SplashActivity.INITIAL_VALUE;
                Insets splashInsets = windowInsetsCompat.d(519);
                view.setPadding(splashInsets.a, splashInsets.b, splashInsets.c, splashInsets.d);
                return windowInsetsCompat;
            case 13:
                int tetheringValue = TetheringAndInfoActivity.defaultCode;
                Insets tetheringInsets = windowInsetsCompat.d(519);
                view.setPadding(tetheringInsets.a, tetheringInsets.b, tetheringInsets.c, tetheringInsets.d);
                return windowInsetsCompat;
            case 14:
                int welcomeGuideValue = WelcomeGuideActivity.defaultCode;
                Insets welcomeGuideInsets = windowInsetsCompat.d(519);
                view.setPadding(welcomeGuideInsets.a, welcomeGuideInsets.b, welcomeGuideInsets.c, welcomeGuideInsets.d);
                return windowInsetsCompat;
            default:
                int wifiWorkValue = WifiWorkActivity.INITIAL_VALUE;
                Insets wifiWorkInsets = windowInsetsCompat.d(519);
                view.setPadding(wifiWorkInsets.a, wifiWorkInsets.b, wifiWorkInsets.c, wifiWorkInsets.d);
                return windowInsetsCompat;
        }
    }

    @Override
    public void g(Provider provider) {
    }

    @Override
    public void h(Exception exc) {
    }

    @Override
    public void onFailure(Exception exc) {
        // Passes the fixed message and the exception to Logger.a.c; the failure is not rethrown.
        Logger.a.c("Error fetching settings.", exc);
    }
}
