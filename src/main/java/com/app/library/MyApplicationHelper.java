package com.app.library;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.library.data.Utils;

/**
 * App-wide settings of the library: the text font and the base URL of the endpoints.
 */
public class MyApplicationHelper {

    /**
     * One typeface for all activities; null until setFontPath runs.
     */
    private static Typeface typeface;

    /**
     * The font asset at this path becomes the text font of every screen the app shows.
     */
    public static void setFontPath(String fontPath) {
        // Registered on the Application, so only activities created after this call get the font.
        // Each call registers another set of callbacks.
        Application application = (Application) Utils.getContext().getApplicationContext();
        typeface = Typeface.createFromAsset(application.getAssets(), fontPath);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                final View decor = activity.getWindow().getDecorView();
                // Runs on every layout pass and is never removed, so views added later get the
                // font too.
                decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> applyFont(decor));
            }

            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    private static void applyFont(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            // && binds before ||: a null face is always replaced; otherwise only a plain (NORMAL)
            // face that isn't already this one. Bold or italic faces are kept.
            if (current == null || current.getStyle() == Typeface.NORMAL && current != typeface)
                textView.setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                applyFont(group.getChildAt(i));
        }
    }

    /**
     * The endpoints are absolute URLs, so nothing is put in front of them.
     */
    public static String getBaseUrl() {
        return "";
    }
}
