package com.cyvaren.app.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.teacher.menu.item.transfer.TransferLetterActivity;
import com.mobiona.showcaseview.TapTarget;
import com.mobiona.showcaseview.TapTargetSequence;

/**
 * The teacher's and staff's home: the tabbed staff home (TeacherNotificationFragment) in its
 * container, a one-time guide over the home whose steps tell the shown fragment, and an action-bar
 * menu leading to their screens.
 */
public class BaseTeacherActivity extends AppCompatActivity {

    /** Told when each guide target of the home is dismissed. */
    public interface OnTaptargetDismissListner {
        void onCalendarTargetDismissed();

        void onMenuTargetDismissed();

        void onNotificationTargetDismissed();
    }

    private OnTaptargetDismissListner onTaptargetDismissListner;

    public void registerOnTapTargetListner(OnTaptargetDismissListner listener) {
        onTaptargetDismissListner = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ((TextView) findViewById(R.id.welcome)).setText(getString(R.string.welcome,
                new SharedPreferenceManager(getApplicationContext()).getUserInfo().getData().getFullName()));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, new TeacherNotificationFragment()).commitNow();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showGuide();
    }

    /** The home's guide: notification, menu, then calendar; each dismissal is told to the home fragment. */
    private void showGuide() {
        TapTarget notification = guideTarget(R.id.welcome, "Read the notices of your school here.", "teacher_home_notification");
        TapTarget menu = guideTarget(androidx.appcompat.R.id.action_bar, "Open the menu for your other screens.", "teacher_home_menu");
        TapTarget calendar = guideTarget(R.id.home_container, "Your day at school: notices, profile, letters and chats.", "teacher_home_calendar");
        new TapTargetSequence(this).targets(notification, menu, calendar).listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                if (onTaptargetDismissListner == null) {
                    return;
                }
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
        if (item.getItemId() == R.id.menu_transfer_letter) {
            startActivity(new Intent(this, TransferLetterActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_logout) {
            Tools.logout(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
