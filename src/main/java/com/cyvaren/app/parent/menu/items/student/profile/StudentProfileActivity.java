/*
 * Loads the student's profile while a progress dialog shows, then builds three tabs from it. A
 * successful OK answer calls showProfile, which fills a TimelinePagerAdapter with tabs in this
 * order: bio data, parents and school profile, and links the tab bar to the pager. A logout answer
 * ends the session, and error bodies and failures are shown as toasts.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The student's profile: loads it and shows bio data, parents and school profile as tabs. */
public class StudentProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_profile);
        new ShowDialog(this).show(true);
        APIClient.getClient().create(ApiInterface.class).getProfil(Constants.getHeaders()).enqueue(new Callback<BaseResponse<GetProfileResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetProfileResponse>> call, Response<BaseResponse<GetProfileResponse>> response) {
                // The dialog is hidden before the answer is checked, so it closes whatever the
                // result.
                new ShowDialog(StudentProfileActivity.this).hide(true);
                // When the body is OK but neither successful nor logout, nothing is shown and the
                // tabs stay empty.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isOk()) {
                        showProfile(response.body().getData());
                    } else if (response.body().isLogout()) {
                        Tools.logout(StudentProfileActivity.this);
                    }
                } else if (response.errorBody() != null) {
                    // The error body is parsed as a BaseResponse only to read its message.
                    BaseResponse error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetProfileResponse>> call, Throwable t) {
                new ShowDialog(StudentProfileActivity.this).hide(true);
                Toast.makeText(getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProfile(GetProfileResponse profile) {
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(BioDataFragment.newInstance(profile.getBioData()), getString(R.string.profile_tab_bio_data));
        // The parents are copied into a new ArrayList before being handed to the fragment.
        adapter.addFragment(ParentInfoFragment.newInstance(new ArrayList<>(profile.getParents())), getString(R.string.profile_tab_parents));
        // The school tab gets the bio data too, along with the school profile.
        adapter.addFragment(SchoolProfileFragment.newInstance(profile.getSchoolProfile(), profile.getBioData()), getString(R.string.profile_tab_school));
        ViewPager pager = findViewById(R.id.profile_pager);
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.profile_tabs)).setupWithViewPager(pager);
    }
}
