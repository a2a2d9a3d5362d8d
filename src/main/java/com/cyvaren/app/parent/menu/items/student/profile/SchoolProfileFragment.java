/*
 * Shows the school side of a student's profile: admission number, school type, department, club
 * and sports team from a SchoolProfile, plus the class teacher's name and avatar from the BioData.
 * newInstance stores both objects as Serializable arguments under separate keys, onCreate reads
 * them back, and onCreateView copies them into the views.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

public class SchoolProfileFragment extends Fragment {

    private TextView departament, admissionNo, teacher, schoolType, schoolClub, schoolSportTeam;
    private GetProfileResponse.SchoolProfile schoolProfile;
    private ImageView teacherIcon;
    private GetProfileResponse.BioData bioData;

    public SchoolProfileFragment() {

    }

    /**
     * "item" and "itemBioData" must match the keys onCreate reads. Both objects must be non-null,
     * because onCreateView calls methods on each.
     */
    public static Fragment newInstance(GetProfileResponse.SchoolProfile item, GetProfileResponse.BioData bioData) {
        Fragment fragment = new SchoolProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putSerializable("itemBioData", bioData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schoolProfile = (GetProfileResponse.SchoolProfile) getArguments().getSerializable("item");
        bioData = (GetProfileResponse.BioData) getArguments().getSerializable("itemBioData");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.school_profile_fragment, container, false);
        admissionNo = root.findViewById(R.id.textView88);
        schoolType = root.findViewById(R.id.textView86);
        departament = root.findViewById(R.id.textView84);
        schoolClub = root.findViewById(R.id.textView80);
        schoolSportTeam = root.findViewById(R.id.textView82);
        teacherIcon = root.findViewById(R.id.imageView49);
        teacher = root.findViewById(R.id.textView79);

        // The teacher's name and avatar come from the bio data, not from the school profile.
        teacher.setText(bioData.getClassTeacher());

        admissionNo.setText(schoolProfile.getAdmissionNo());
        schoolType.setText(schoolProfile.getSchoolType());
        departament.setText(schoolProfile.getDepartment());
        schoolClub.setText(schoolProfile.getClub());
        schoolSportTeam.setText(schoolProfile.getTeam());
        // The avatar is loaded only when its URL is non-empty; otherwise the image view keeps the
        // layout's image. The placeholder is shown while Picasso loads.
        if (bioData.teacherAvatar != null && bioData.teacherAvatar.length() > 0) {
            Picasso.get().load(bioData.teacherAvatar).placeholder(R.drawable.man).transform(new CircleTransform())
                    .into(teacherIcon);
        }

        return root;
    }
}
