/*
 * Checks CustomAlert's dialogs through the latest AlertDialog that Robolectric saw shown. It
 * covers which buttons the presets show and their labels, what result a click or a cancel leaves,
 * and that each dialog is dismissed exactly once. Each test gets a new MainActivity to host the
 * dialogs, and dismissals are collected in a list so they can be counted.
 */
package pl.melterel.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertTest {
    private Activity activity;
    private final List<DialogInterface> dismissed = new ArrayList<DialogInterface>();

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the label of a button on the latest dialog, or null when that button is hidden,
     * which marks a button that was never set.
     */
    private static String text(int which) {
        View button = ShadowAlertDialog.getLatestAlertDialog().getButton(which);
        return button.getVisibility() == View.VISIBLE ? ((android.widget.Button) button).getText().toString() : null;
    }

    @Test
    public void presetsShowTheirButtons() {
        CustomAlert.showError(activity, "Failed");
        // showError ends the message with a period: "Failed" shows as "Failed.", with only OK.
        assertEquals("Failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("OK", text(AlertDialog.BUTTON_POSITIVE));
        assertEquals(null, text(AlertDialog.BUTTON_NEGATIVE));
        CustomAlert.showInfo(activity, "Saved!");
        assertEquals("Saved!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("OK", text(AlertDialog.BUTTON_POSITIVE));
        CustomAlert.showConfirm(activity, "Sure?");
        assertEquals("Sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // showConfirm gives Yes and No, with no neutral button.
        assertEquals("Yes", text(AlertDialog.BUTTON_POSITIVE));
        assertEquals("No", text(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(null, text(AlertDialog.BUTTON_NEUTRAL));
    }

    @Test
    public void clickSetsTheResultAndDismisses() {
        // The labels after the message fill the positive, negative and neutral buttons in that
        // order, so "C" lands on neutral.
        CustomAlert alert = CustomAlert.showCustom(activity, "Pick", "A", "B", "C");
        alert.setOnDismissListener(dismissed::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("C", text(AlertDialog.BUTTON_NEUTRAL));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the dismissal posted to the main looper, so the listener has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_POSITIVE, alert.getResult());
        // The list holds exactly one dismissal, and it came from this alert.
        assertEquals(List.of(alert), dismissed);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelKeepsTheLastButtonAddedAsResult() {
        CustomAlert two = CustomAlert.showCustom(activity, "Pick", "A", "B");
        two.setOnDismissListener(dismissed::add);
        two.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // With labels A and B, a cancel reports BUTTON_NEGATIVE, the button for B, the last one
        // added.
        assertEquals(DialogInterface.BUTTON_NEGATIVE, two.getResult());
        assertEquals(List.of(two), dismissed);

        // Empty labels add no button, so A's positive button is the last added and is what a
        // cancel reports.
        CustomAlert empty = CustomAlert.showCustom(activity, "Pick", "A", "", "");
        assertEquals(null, text(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(null, text(AlertDialog.BUTTON_NEUTRAL));
        empty.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_POSITIVE, empty.getResult());
    }
}
