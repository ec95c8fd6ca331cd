/*
 * Builds the feedback screen from the theme_ask layout. It fills the option list through a
 * CheckListAdapter over the theme_feedback_options array, holds the don't-show-again checkbox, and
 * hands the activity to the submit and close listeners. The fields are package-private, so those
 * listeners in this package can reach the adapter, the checkbox and feedbackType.
 */
package com.daldato.lockscreen.theme;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;

import com.daldato.app.theme.dx_theme.themepack.R;

/**
 * Feedback screen: ticked options and a typed text are reported on submit (FeedbackSubmitListener);
 * close leaves without a report (CloseAskListener). Both keep the don't-show-again choice.
 */
public class AskActivity extends Activity {
    CheckListAdapter adapter;
    String feedbackType = "theme";
    CheckBox dontShowAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_ask);
        adapter = new CheckListAdapter(this, getResources().getStringArray(R.array.theme_feedback_options));
        ((ListView) findViewById(R.id.theme_ask_options)).setAdapter(adapter);
        dontShowAgain = (CheckBox) findViewById(R.id.theme_ask_dont_show);
        findViewById(R.id.theme_ask_submit).setOnClickListener(new FeedbackSubmitListener(this));
        findViewById(R.id.theme_ask_close).setOnClickListener(new CloseAskListener(this));
    }

    void saveDontShowAgain() {
        // Always stores true under ask_dont_show_again in preferences named after the package;
        // commit writes synchronously before it returns.
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("ask_dont_show_again", true).commit();
    }
}
