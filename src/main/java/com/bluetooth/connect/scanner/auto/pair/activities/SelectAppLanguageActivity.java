/*
 * Lets the user choose an app language from a fixed list of twelve and applies it by restarting
 * the app at MainActivity. onCreate builds languages and copies them into the adapter, and the
 * adapter reports a tapped row through selectItem, which stores the entry at that same index.
 * Pressing apply shows a full-screen loading dialog that cannot be cancelled. After 1.2 seconds,
 * applyLanguage saves the code, switches the default locale and the resource configuration, starts
 * MainActivity and closes every activity in the task.
 */
package com.bluetooth.connect.scanner.auto.pair.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper;
import com.bluetooth.connect.scanner.auto.pair.extensions.EventLogger;
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.BaseActivity;
import com.bluetooth.connect.scanner.auto.pair.adapters.LanguageListAdapter;
import com.bluetooth.connect.scanner.auto.pair.models.LanguageModel;

import com.bluetooth.connect.scanner.auto.pair.ui.actvities.MainActivity;
import com.bluetooth.connect.scanner.auto.pair.R;

import java.util.ArrayList;
import java.util.Locale;

public class SelectAppLanguageActivity extends BaseActivity implements View.OnClickListener, LanguageListAdapter.LanguageSelectListener {
    public RecyclerView languageList;
    public PrefHelper prefs;
    /**
     * Filled once in onCreate. selectItem indexes it with adapter positions, so it must keep the
     * same order as adapter.items.
     */
    public ArrayList<LanguageModel> languages = new ArrayList<>();
    /**
     * Stays null until a row is tapped, and the apply button does nothing while it is null.
     */
    public LanguageModel selectedLanguage;

    /**
     * The inflated loading layout is kept and reused across apply clicks, while a new Dialog is
     * created for each click.
     */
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
        EventLogger.applyTheme(this, prefs.getAppliedTheme());
        setContentView(R.layout.activity_select_app_language);
        EventLogger.logEvent(this, "blt_app_language");
        languageList = findViewById(R.id.rv_app_language_id);

        findViewById(R.id.back_press).setOnClickListener(this);
        findViewById(R.id.btn_apply_language_id).setOnClickListener(this);

        // The adapter gets the stored language code to mark the current choice.
        LanguageListAdapter adapter = new LanguageListAdapter(this,prefs.getLanguage());
        languageList.setAdapter(adapter);

        // Entries are added in display order, which fixes the positions selectItem receives. Only
        // the Japanese entry passes true as the third argument.
        LanguageListBuilder.addLanguage("Arabic", "ar", false, " (العربية)", languages);
        LanguageListBuilder.addLanguage("English", "en", false, "(English)", languages);
        LanguageListBuilder.addLanguage("French", "fr", false, " (Français)", languages);
        LanguageListBuilder.addLanguage("German", "de", false, " (Deutsch)", languages);
        LanguageListBuilder.addLanguage("Hindi", "hi", false, " (हिन्दी)", languages);
        LanguageListBuilder.addLanguage("Indonesian", "in", false, "(Bahasa Indonesia)", languages);
        LanguageListBuilder.addLanguage("Italian", "it", false, "(Italiano)", languages);
        LanguageListBuilder.addLanguage("Japanese", "ja",true, " (日本語)", languages);
        LanguageListBuilder.addLanguage("Korean", "ko", false, " (한국어)", languages);
        LanguageListBuilder.addLanguage("Portuguese", "pt", false, " (Português)", languages);
        LanguageListBuilder.addLanguage("Russian", "ru", false, " (Русский)", languages);
        LanguageListBuilder.addLanguage("Turkish", "tr", false, " (Türkçe)", languages);
        // The adapter's items are replaced with the same entries, so an adapter position maps to
        // the same index in languages.
        adapter.items.clear();
        adapter.items.addAll(languages);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_press) {
            onBackPressed();
        }if (id == R.id.btn_apply_language_id) {
            // Applying is skipped when no row was picked, or when the pick matches the stored
            // code. For example, choosing English while the stored code is "en" returns here with
            // no dialog.
            if (selectedLanguage == null || prefs.getLanguage().equals(selectedLanguage.getLangCode())) {
                return;
            }

            try {
                loadingDialog = new Dialog(this);
                if (loadingView == null) {
                    loadingView = LayoutInflater.from(this).inflate(R.layout.ad_load_dialog, null);
                }
                // A view can have only one parent, so a reused loadingView is removed from the
                // previous dialog's container before setContentView attaches it again.
                if (loadingView.getParent() != null) {
                    ((ViewGroup) loadingView.getParent()).removeAllViews();
                }
                TextView progressTxt = loadingView.findViewById(R.id.please_wait);
                progressTxt.setText(R.string.applying_theme_please_wait);
                try {
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                } catch (Exception ignored) {
                }

                // requestWindowFeature has to run before setContentView, or the window rejects the
                // request.
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.setContentView(loadingView);
                // The dialog window fills the screen, and with both cancel flags off, taps cannot
                // dismiss it during the delay.
                loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            } catch (Exception ignored) {
            }

            // The Handler is bound to the main thread's looper, and the language is applied 1200
            // ms later while the dialog is showing. If the first call throws, it is made once
            // more, and a second failure is not caught.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        applyLanguage(SelectAppLanguageActivity.this);
                    } catch (Exception ignored) {
                        applyLanguage(SelectAppLanguageActivity.this);
                    }
                }
            }, 1200);
        }
    }

    /**
     * position is the adapter row and maps directly to languages because both lists were filled in
     * the same order.
     */
    @Override
    public void selectItem(int position) {
        selectedLanguage = languages.get(position);
    }

    /**
     * Order matters. The code is saved first with an asynchronous apply under
     * "setAppLanguageCode", then the default locale and the resource configuration are switched.
     * MainActivity is started before finishAffinity closes this activity and the ones below it in
     * the task, so the app restarts on a fresh MainActivity.
     */
    public static void applyLanguage(SelectAppLanguageActivity activity) {
        EventLogger.logEvent(activity, "language_changed_" + activity.selectedLanguage.getLangCode());
        activity.prefs.getPrefs().edit().putString("setAppLanguageCode", activity.selectedLanguage.getLangCode()).apply();
        String localeCode = activity.selectedLanguage.getLangCode();
        Configuration configuration = activity.getResources().getConfiguration();
        Locale localeName = new Locale(localeCode);
        Locale.setDefault(localeName);
        configuration.setLocale(localeName);
        activity.createConfigurationContext(configuration);
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        activity.onConfigurationChanged(configuration);
        Intent refresh = new Intent(activity, MainActivity.class);
        activity.startActivity(refresh);
        // The dialog is dismissed while the activity is still alive, before finishAffinity ends
        // it.
        activity.loadingDialog.dismiss();
        activity.finishAffinity();
    }

}
