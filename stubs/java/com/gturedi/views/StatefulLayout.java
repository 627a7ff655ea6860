/*
 * Stand-in for the StatefulLayout library (com.gturedi.views), which no registry here serves: a
 * vertical layout that shows its content, or an empty, error or offline message with a retry.
 */
package com.gturedi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StatefulLayout extends LinearLayout {

    private View content;
    private final TextView message;
    private final Button retry;

    public StatefulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setPadding(32, 64, 32, 16);
        retry = new Button(context);
        retry.setText("إعادة المحاولة");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        showContent();
    }

    public void showContent() {
        show(null, null);
    }

    public void showEmpty() {
        show("لا توجد بيانات", null);
    }

    public void showError(OnClickListener onRetry) {
        show("حدث خطأ، حاول مرة أخرى", onRetry);
    }

    public void showOffline(OnClickListener onRetry) {
        show("لا يوجد اتصال بالإنترنت", onRetry);
    }

    /**
     * Switches visibility at once, with no fade, and offers no loading state, unlike the library,
     * which can animate between states and has showLoading.
     */
    private void show(String text, OnClickListener onRetry) {
        if (content != null)
            content.setVisibility(text == null ? VISIBLE : GONE);
        message.setText(text);
        message.setVisibility(text == null ? GONE : VISIBLE);
        retry.setOnClickListener(onRetry);
        retry.setVisibility(onRetry == null ? GONE : VISIBLE);
    }
}
