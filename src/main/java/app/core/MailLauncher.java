package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import dralalio.launcher.R;

/**
 * Opens the user's mail app on a new message with a subject and text.
 */
public final class MailLauncher {
    public static final MailLauncher companion = new MailLauncher();

    /**
     * Shows a toast instead when no app takes mailto: messages.
     */
    public void launch(Activity activity, String subject, String text, View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_mail_app_found, Toast.LENGTH_SHORT).show();
        }
    }
}
