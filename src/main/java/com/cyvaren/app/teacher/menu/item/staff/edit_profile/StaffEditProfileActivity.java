package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Host of StaffEditProfileFragment; started for a result with the profile under
 * "teacher_profile". The model being edited is shared by the fragment and its pages.
 */
public class StaffEditProfileActivity extends AppCompatActivity {

    public static StaffEditProfileModel staffEditProfileModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new StaffEditProfileFragment()).commitNow();
        }
    }
}
