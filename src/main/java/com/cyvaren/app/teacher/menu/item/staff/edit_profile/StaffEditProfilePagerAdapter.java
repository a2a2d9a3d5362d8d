package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;

/** The three pages of the profile edit: 0 bio data, 1 school, 2 next of kin. */
public class StaffEditProfilePagerAdapter extends FragmentPagerAdapter {

    /** Told when a page's Previous or Next button is pressed; Next on the last page submits. */
    public interface OnPagerAdapterListener {
        void onBiodataNextClicked();

        void onSchoolPreviousClicked();

        void onSchoolNextClicked();

        void onKinPreviousClicked();

        void onKinNextClicked();
    }

    private OnPagerAdapterListener listener;

    public StaffEditProfilePagerAdapter(Context context, FragmentManager manager, GetTeacherProfileResponse profile) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setListener(OnPagerAdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        StaffEditProfilePageFragment page = StaffEditProfilePageFragment.newInstance(position);
        page.listener = listener;
        return page;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
