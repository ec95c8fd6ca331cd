/*
 * Click handler that submits feedback from AskActivity. It reports each checked preset option by
 * its name, then the typed text if there is any. It then shows a thank-you toast, saves the
 * don't-show-again choice when that box is checked, and finishes the activity.
 */
package com.daldato.lockscreen.theme;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.daldato.app.theme.dx_theme.A0JiltTzUtZwbEN.R;
import com.daldato.dxservice.core.FeedbackReporter;

class FeedbackSubmitListener implements View.OnClickListener {
    final AskActivity activity;

    FeedbackSubmitListener(AskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EditText input = (EditText) activity.findViewById(R.id.input_editor);
        final String content = input.getText().toString();

        // A failure in any report skips the reports after it but is only logged, so the toast, the
        // preference save and finish still run and the user sees the same outcome.
        try {
            int count = activity.adapter.getCount();
            for (int i = 0; i < count; i++) {
                // Each item is a Boolean whose index matches adapter.names.
                boolean checked = (Boolean) (activity.adapter.getItem(i));
                if (checked) {
                    FeedbackReporter.report(activity, activity.feedbackType, null, activity.adapter.names[i], null);
                }
            }
            // Empty text is skipped, so a submission with only checked options sends no blank
            // report.
            if (content != null && !content.equals("")) { // has input content
                // send the typed feedback
                FeedbackReporter.report(activity, activity.feedbackType, null, content, null);

            }
        } catch (Exception e) {
            Log.e("AskActivity", "Failed to send the feedback.", e);
        }

        // finish
        Toast.makeText(activity, activity.getResources().getString(R.string.thank_you), Toast.LENGTH_SHORT)
                .show();
        if (activity.dontShowAgain.isChecked()) { // not show again
            activity.saveDontShowAgain();
        }
        activity.finish();
    }

}
