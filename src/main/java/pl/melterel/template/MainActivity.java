/*
 * Shows a message the app was launched with: when the intent carries notification_text, it cancels
 * the notification whose id is in notification_id (0 if absent) and shows the text with
 * CustomAlert.showInfo. A launch without that extra shows nothing.
 */
package pl.melterel.template;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's start. CustomApplication.restart starts it with a notification to cancel and show.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String text = intent.getStringExtra("notification_text");
        if (text != null) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(intent.getIntExtra("notification_id", 0));
            CustomAlert.showInfo(this, text);
        }
    }
}
