// Stand-in for the maker's feedback service (com.daldato.dxservice.core.FeedbackReporter), which no registry
// serves: each report (type and text) is kept in the app's own preferences "feedback_reports".
package com.daldato.dxservice.core;

import android.content.Context;
import android.content.SharedPreferences;

public class FeedbackReporter {
    public static void report(Context context, String type, String title, String text, String contact) {
        SharedPreferences sp = context.getSharedPreferences("feedback_reports", Context.MODE_PRIVATE);
        int count = sp.getInt("count", 0);
        sp.edit().putString("type_" + count, type).putString("text_" + count, text)
                .putInt("count", count + 1).commit();
    }
}
