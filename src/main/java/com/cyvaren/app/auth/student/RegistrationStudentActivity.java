package com.cyvaren.app.auth.student;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.auth.student.register_fragment.BioDataFragmentUpdate;

/** A new student's registration, one step at a time: the entry, the review, the fee payment. */
public class RegistrationStudentActivity extends AppCompatActivity {

    /** The registration being filled, read by every step. */
    public static RegistrationStudentModel registrationStudentModel;
    /** Whether the registration is running here (its review then goes on to the fee). */
    public static boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        if (savedInstanceState == null) {
            registrationStudentModel = new RegistrationStudentModel();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BioDataFragmentUpdate()).commit();
        }
    }

    /** Shows a step in place of the current one; back returns to the step before as it was left. */
    public void getFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().hide(manager.findFragmentById(android.R.id.content))
                .add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    @Override
    protected void onDestroy() {
        active = false;
        super.onDestroy();
    }
}
