/*
 * Builds the parent's home screen: a welcome line with the stored user's full name, the
 * notification timeline fragment, and registration of this device's push token with the server.
 * The options menu routes each item to a screen. Log out calls the server first and clears the
 * local session only once an answer comes back.
 */
package com.cyvaren.app.parent;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.menu.items.student.profile.StudentProfileActivity;
import com.cyvaren.app.parent.timeline.tab.NotificationFragment;
import com.cyvaren.app.parent.menu.items.communication.CommunicationActivity;
import com.cyvaren.app.parent.menu.items.medical.MedicalMessagesActivity;
import com.cyvaren.app.parent.menu.items.report.StudentReportActivity;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The parent's home; its action-bar menu leads to the parent's screens. */
public class ParentHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The welcome text formats the full name from the user info stored at sign-in, so that
        // info must already be saved before this activity starts.
        setContentView(R.layout.activity_home);
        ((TextView) findViewById(R.id.welcome)).setText(getString(R.string.welcome,
                new SharedPreferenceManager(getApplicationContext()).getUserInfo().getData().getFullName()));
        // On recreation the fragment manager restores NotificationFragment by itself, and adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, new NotificationFragment()).commit();
        }
        // the school's server pushes to this device's token when a message comes for the user
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // A failed token fetch skips registration with no retry or message.
            if (task.isSuccessful()) {
                // The token goes out with the session headers; both callbacks are empty, so
                // neither success nor failure changes anything here.
                APIClient.getClient().create(ApiInterface.class).registerDevice(Constants.getHeaders(), task.getResult())
                        .enqueue(new Callback<BaseResponse>() {
                            @Override
                            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            }

                            @Override
                            public void onFailure(Call<BaseResponse> call, Throwable t) {
                            }
                        });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.parent_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_messages) {
            startActivity(new Intent(this, CommunicationActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_medical) {
            startActivity(new Intent(this, MedicalMessagesActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_report_card) {
            startActivity(new Intent(this, StudentReportActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_fees) {
            // Clearing the marker that FeeActivity.openForReport sets to "report" means fees
            // opened from the menu do not take the report route.
            new SharedPreferenceManager(getApplicationContext()).setFromwhere("");
            startActivity(new Intent(this, FeeActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_logout) {
            // the session ends on the server first (DELETE logout, as the teacher home's Log out), then on the phone
            APIClient.getClient().create(ApiInterface.class).logout(Constants.getHeaders()).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // onResponse runs for any HTTP answer, error statuses included, so the local
                    // logout also happens when the server rejects the request.
                    Tools.logout(ParentHomeActivity.this);
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // Only a network-level failure leaves the user signed in. Concatenating with
                    // "" turns a null message into the text "null" instead of passing null.
                    Toast.makeText(ParentHomeActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            // True is returned at once, before the logout call finishes.
            return true;
        }
        if (item.getItemId() == R.id.menu_student_profile) {
            startActivity(new Intent(this, StudentProfileActivity.class));
            return true;
        }
        // Items not handled above, such as the system's own, go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
