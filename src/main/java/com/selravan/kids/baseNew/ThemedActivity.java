/*
 * Activity base that applies a stored language locale and offers a loading dialog.
 * attachBaseContext builds a configuration context for the locale. getResources returns that
 * context's resources, or the default ones when no locale is stored.
 */
package com.selravan.kids.baseNew;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;

import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.view.dialog.LoadingDialog;

import java.util.Locale;

public class ThemedActivity extends AppCompatActivity {
    public static boolean hasShowAD;
    /**
     * Created on the first showProgress and reused afterwards; hidden in onDestroy.
     */
    private Dialog dialog;

    private Context configurationContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Locale languageLocale = new AppDefault().getLanguageLocale();
        if (languageLocale != null) {
            // Uses super so the override is bypassed while configurationContext is still being
            // built.
            Configuration currentConfiguration = super.getResources().getConfiguration();
            currentConfiguration.setLocale(languageLocale);
            configurationContext = createConfigurationContext(currentConfiguration);
        }
    }

    @Override
    public Resources getResources() {
        if (configurationContext != null) {
            return configurationContext.getResources();
        }
        return super.getResources();
    }


    public void showProgress() {
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.show();
    }

    public void hideProgress() {
        // Safe to call before showProgress or when already hidden; it then does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
    }

}
