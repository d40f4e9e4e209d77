/*
 * Lets the user pick one of four themes and applies it after an interstitial ad attempt. onCreate
 * shows the native ad and fills both themes and the adapter in the same order, so selectItem can
 * map a tapped row to an entry. Pressing apply shows a full-screen loading dialog that cannot be
 * cancelled and sets the user action counter to 3. After 1.2 seconds it asks InterstitialManager
 * to show an ad, and the result callback resets the counter to 0 when the status is true. In
 * either case applyTheme then stores the key, starts MainActivity and closes every activity in the
 * task.
 */
package com.bluetooth.connect.scanner.auto.pair.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper;
import com.bluetooth.connect.scanner.auto.pair.extensions.EventLogger;
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.BaseActivity;
import com.bluetooth.connect.scanner.auto.pair.adapters.ThemeListAdapter;
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialControllerListener;
import com.bluetooth.connect.scanner.auto.pair.ads.InterstitialManager;
import com.bluetooth.connect.scanner.auto.pair.extensions.AdsCallKt;
import com.bluetooth.connect.scanner.auto.pair.models.ThemeItem;

import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivity;
import com.bluetooth.connect.scanner.auto.pair.R;

import java.util.ArrayList;

public class SelectThemesActivity extends BaseActivity implements View.OnClickListener, ThemeListAdapter.ThemeSelectListener {
    public RecyclerView themeList;
    public PrefHelper prefs;
    /**
     * Filled once in onCreate in the same order as adapter.items, because selectItem indexes it by
     * adapter position.
     */
    public ArrayList<ThemeItem> themes = new ArrayList<>();
    /**
     * Stays null until a row is tapped, and the apply button ignores clicks while it is null.
     */
    public ThemeItem selectedTheme;
    public FrameLayout nativeAdContainer;
    public View loadingView;
    public Dialog loadingDialog;

    /**
     * A system back press adds to the user action counter only when that preference is enabled.
     */
    @Override
    public void onBackPressed() {
        if (prefs.isBackPressCountEnabled()) {
            prefs.setUserActionCounter(prefs.getUserActionCounter() + 1);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PrefHelper.Companion.getInstance(this);
        // The stored theme is applied before setContentView so the inflated views pick it up.
        EventLogger.applyTheme(this, prefs.getAppliedTheme());
        setContentView(R.layout.activity_select_themes);
        EventLogger.logEvent(this, "select_themes_act");
        themeList = findViewById(R.id.rv_app_language_id);
        nativeAdContainer = findViewById(R.id.native_frame_id);
        findViewById(R.id.back_press).setOnClickListener(this);
        findViewById(R.id.btn_apply_language_id).setOnClickListener(this);

        // The container is hidden only when native ads are off and the hidden flag is set.
        if (prefs.isNativeAdEnabled()) {
            AdsCallKt.showNativeAd(this, nativeAdContainer, true, false, false);
        } else  if (prefs.isNativeAdHidden()) {
            nativeAdContainer.setVisibility(View.GONE);
        }

        // The adapter receives the current theme key, and each ThemeItem carries a display name, a
        // key and an icon. The key is what gets compared with the stored theme and saved.
        ThemeListAdapter adapter = new ThemeListAdapter(this,prefs.getAppliedTheme());
        themeList.setAdapter(adapter);
        themes.add(new ThemeItem("Theme 1", "theme1", R.drawable.icon_theme1));
        themes.add(new ThemeItem("Theme 2", "theme2", R.drawable.icon_theme2));
        themes.add(new ThemeItem("Theme 3", "theme3", R.drawable.icon_theme3));
        themes.add(new ThemeItem("Theme 4", "theme4", R.drawable.icon_theme4));
        adapter.items.clear();
        adapter.items.addAll(themes);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_press) {
            // The toolbar back button goes through onBackPressed, so it is counted like a system
            // back press.
            onBackPressed();
        }if (id == R.id.btn_apply_language_id) {
            // Choosing the theme already stored, or choosing nothing, returns with no dialog and
            // no ad.
            if (selectedTheme == null || prefs.getAppliedTheme().equals(selectedTheme.key)) {
                return;
            }

            try {
                // A new Dialog is created for each click, while the inflated layout is reused. It
                // is detached from its old parent first because a view can belong to only one
                // parent.
                loadingDialog = new Dialog(this);
                if (loadingView == null) {
                    loadingView = LayoutInflater.from(this).inflate(R.layout.ad_load_dialog, null);
                }
                if (loadingView.getParent() != null) {
                    ((ViewGroup) loadingView.getParent()).removeAllViews();
                }
                TextView progressTxt = loadingView.findViewById(R.id.please_wait);
                progressTxt.setText("Applying theme, please wait...");
                try {
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                } catch (Exception ignored) {
                }

                // The no-title request must come before setContentView. The window then fills the
                // screen and cannot be dismissed while waiting.
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.setContentView(loadingView);
                loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            } catch (Exception ignored) {
            }

            // The counter is set to 3 before the ad request. If the ad result is false, it stays
            // at 3; if true, it is reset to 0.
            prefs.setUserActionCounter(3);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // applyTheme runs from the ad callback for both status values, so the
                        // theme is applied only once InterstitialManager reports a result. If the
                        // first request throws, it is made once more with an identical listener.
                        InterstitialManager.INSTANCE.showInterstitial(SelectThemesActivity.this, new InterstitialControllerListener() {
                            @Override
                            public void onAdResult(boolean status) {
                                if(status) {
                                    prefs.setUserActionCounter(0);
                                }
                                applyTheme(SelectThemesActivity.this);
                            }
                        });
                    } catch (Exception ignored) {
                        InterstitialManager.INSTANCE.showInterstitial(SelectThemesActivity.this, new InterstitialControllerListener() {
                            @Override
                            public void onAdResult(boolean status) {
                                if(status) {
                                    prefs.setUserActionCounter(0);
                                }
                                applyTheme(SelectThemesActivity.this);
                            }
                        });
                    }
                }
            }, 1200);
        }
    }

    /**
     * position is the adapter row and maps straight to themes.
     */
    @Override
    public void selectItem(int position) {
        selectedTheme = themes.get(position);
    }

    /**
     * The key is saved with an asynchronous apply under "setAppliedThemeHint". MainActivity is
     * then started before finishAffinity closes this activity and those below it, so screens
     * rebuild from onCreate, where they apply the stored theme.
     */
    public static void applyTheme(SelectThemesActivity activity) {
        EventLogger.logEvent(activity, "change_theme_done" + activity.selectedTheme.key);
        activity.prefs.getPrefs().edit().putString("setAppliedThemeHint", activity.selectedTheme.key).apply();
        Intent refresh = new Intent(activity, MainActivity.class);
        activity.startActivity(refresh);
        // The dialog is dismissed while the activity is still alive, before finishAffinity ends
        // it.
        activity.loadingDialog.dismiss();
        activity.finishAffinity();
    }
}
