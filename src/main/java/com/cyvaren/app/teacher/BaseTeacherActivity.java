/*
 * Sets up the teacher home in a fixed order: onCreate inflates the layout, writes the welcome line
 * from the stored user info and places the default home fragment, and onPostCreate then builds the
 * guide over views that now exist. The guide reaches the shown fragment only through the single
 * listener that fragment registers, so step events that come before registration are lost. The
 * options menu starts another activity, swaps the home fragment in place, or opens the report
 * activity with a screen name as an extra.
 */
package com.cyvaren.app.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.menu.items.communication.CommunicationActivity;
import com.cyvaren.app.teacher.menu.item.gallery.image.PhotoGalleryTeacherActivity;
import com.cyvaren.app.teacher.menu.item.medical.MedicalTeacherActivity;
import com.cyvaren.app.teacher.menu.item.report.TeacherReportActivity;
import com.cyvaren.app.teacher.menu.item.transfer.TransferLetterActivity;
import com.mobiona.showcaseview.TapTarget;
import com.mobiona.showcaseview.TapTargetSequence;

/**
 * The teacher's and staff's home. Its container shows the teacher home screen
 * (TeacherNotificationFragmentNormal: notifications, students' attendance, chat); the menu switches
 * it to the staff tabs (TeacherNotificationFragment: notifications, profile, transfer letter, chat)
 * and back, and leads to the other screens. A one-time guide over the home tells the fragment shown
 * when each of its targets is dismissed; the calendar one starts the fragment's own tour.
 */
public class BaseTeacherActivity extends AppCompatActivity {

    /** Told when each guide target of the home is dismissed. */
    public interface OnTaptargetDismissListner {
        void onCalendarTargetDismissed();

        void onMenuTargetDismissed();

        void onNotificationTargetDismissed();
    }

    /**
     * Holds at most one listener; a later registration replaces the earlier one, and while it is
     * null every guide step is dropped.
     */
    private OnTaptargetDismissListner onTaptargetDismissListner;

    /**
     * Registration must happen before a guide target is dismissed, or that dismissal is not
     * relayed.
     */
    public void registerOnTapTargetListner(OnTaptargetDismissListner listener) {
        onTaptargetDismissListner = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ((TextView) findViewById(R.id.welcome)).setText(getString(R.string.welcome,
                new SharedPreferenceManager(getApplicationContext()).getUserInfo().getData().getFullName()));
        // On recreation the fragment manager restores the fragment already shown, so a new home is
        // placed only on a fresh start; otherwise a chosen staff-tabs home would be swapped back
        // to the default.
        if (savedInstanceState == null) {
            showHome(new TeacherNotificationFragmentNormal());
        }
    }

    /**
     * commitNow runs the transaction at once instead of queuing it. Without addToBackStack, Back
     * leaves the activity rather than returning to the previous home.
     */
    private void showHome(androidx.fragment.app.Fragment home) {
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, home).commitNow();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after onCreate, so every view the targets point at is already inflated; it runs
        // again on each recreation, and each target is flagged one-time under its own key.
        showGuide();
    }

    /** The home's guide: notification, menu, then calendar; each dismissal is told to the home fragment. */
    private void showGuide() {
        // The targets are held as locals so onSequenceStep can tell which one was dismissed by
        // comparing references.
        TapTarget notification = guideTarget(R.id.welcome, "Read the notices of your school here.", "teacher_home_notification");
        TapTarget menu = guideTarget(androidx.appcompat.R.id.action_bar, "Open the menu for your other screens.", "teacher_home_menu");
        TapTarget calendar = guideTarget(R.id.home_container, "Your day at school: notices, attendance and chats.", "teacher_home_calendar");
        // The order given to targets() fixes the sequence: notification, then menu, then calendar.
        new TapTargetSequence(this).targets(notification, menu, calendar).listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                // Without a listener the step is dropped, not queued, so a listener registered
                // later hears only later steps.
                if (onTaptargetDismissListner == null) {
                    return;
                }
                // Compares by identity, relying on lastTarget being one of the three objects
                // passed to targets().
                if (lastTarget == notification) {
                    onTaptargetDismissListner.onNotificationTargetDismissed();
                } else if (lastTarget == menu) {
                    onTaptargetDismissListner.onMenuTargetDismissed();
                } else if (lastTarget == calendar) {
                    onTaptargetDismissListner.onCalendarTargetDismissed();
                }
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
            }
        }).start();
    }

    /**
     * findViewById must find the view, so this can only run after setContentView. All targets
     * share the same colours and radius and differ only in view, text and one-time key.
     */
    private TapTarget guideTarget(int viewId, String text, String key) {
        return TapTarget.forView(findViewById(viewId), text)
                .outerCircleColor(R.color.blue_light)
                .targetCircleColor(R.color.white)
                .textColor(R.color.white)
                .setOneTime(true, key)
                .cancelable(false)
                .transparentTarget(true)
                .targetRadius(60);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.teacher_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to mark the selection as consumed.
        if (item.getItemId() == R.id.menu_messages) {
            startActivity(new Intent(this, CommunicationActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_gallery) {
            startActivity(new Intent(this, PhotoGalleryTeacherActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_medical) {
            startActivity(new Intent(this, MedicalTeacherActivity.class));
            return true;
        }
        // These two swap the home in place instead of starting an activity; picking the one
        // already shown still builds and loads a fresh fragment.
        if (item.getItemId() == R.id.menu_attendance_home) {
            showHome(new TeacherNotificationFragmentNormal());
            return true;
        }
        if (item.getItemId() == R.id.menu_staff_tabs) {
            showHome(new TeacherNotificationFragment());
            return true;
        }
        if (item.getItemId() == R.id.menu_transfer_letter) {
            startActivity(new Intent(this, TransferLetterActivity.class));
            return true;
        }
        // The four report items share one activity and differ only in the SCREEN extra; for
        // example, menu_view_results yields "view", and any other id yields null.
        String reportScreen = item.getItemId() == R.id.menu_enter_results ? "enter"
                : item.getItemId() == R.id.menu_enter_results_subject ? "subject"
                : item.getItemId() == R.id.menu_view_results ? "view"
                : item.getItemId() == R.id.menu_principal_results ? "principal" : null;
        if (reportScreen != null) {
            startActivity(new Intent(this, TeacherReportActivity.class).putExtra(TeacherReportActivity.SCREEN, reportScreen));
            return true;
        }
        // Ids not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
