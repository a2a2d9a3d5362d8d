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
import com.cyvaren.app.teacher.menu.item.gallery.image.PhotoGalleryTeacherActivity;
import com.cyvaren.app.teacher.menu.item.medical.MedicalTeacherActivity;

/** The teacher's and staff's home; its action-bar menu leads to their screens. */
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.teacher_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_gallery) {
            startActivity(new Intent(this, PhotoGalleryTeacherActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_medical) {
            startActivity(new Intent(this, MedicalTeacherActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_logout) {
            Tools.logout(this);
            return true;
        }
        String reportScreen = item.getItemId() == R.id.menu_enter_results ? "enter"
                : item.getItemId() == R.id.menu_enter_results_subject ? "subject"
                : item.getItemId() == R.id.menu_view_results ? "view"
                : item.getItemId() == R.id.menu_principal_results ? "principal" : null;
        if (reportScreen != null) {
            startActivity(new android.content.Intent(this, com.cyvaren.app.teacher.menu.item.report.TeacherReportActivity.class)
                    .putExtra(com.cyvaren.app.teacher.menu.item.report.TeacherReportActivity.SCREEN, reportScreen));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
