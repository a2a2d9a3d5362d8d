/*
 * Loads the staff profile when its view is created, fills four text fields from it and only then
 * enables the edit button. Editing opens StaffEditProfileActivity with the loaded profile as an
 * extra; a RESULT_OK reply under the matching request code triggers a fresh load, so the tab shows
 * the saved values. Errors appear as toasts, and a reply flagged as logout signs the user out.
 */
package com.cyvaren.app.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;
import com.cyvaren.app.teacher.menu.item.staff.edit_profile.StaffEditProfileActivity;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The "Profile" tab of the staff home: the staff member's profile, and the way to edit it. */
public class GoToStaffProfile extends Fragment {

    /**
     * Request code for the edit screen; onActivityResult reloads only for results under this code.
     */
    private static final int EDIT_PROFILE = 7;

    /**
     * Null until the first successful load; the edit button stays disabled until then, so the
     * extra is never null.
     */
    private GetTeacherProfileResponse profile;
    private TextView name, staffType, phone, address;
    private View editButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.staff_profile_tab, container, false);
        name = view.findViewById(R.id.staff_name);
        staffType = view.findViewById(R.id.staff_type);
        phone = view.findViewById(R.id.staff_phone);
        address = view.findViewById(R.id.staff_address);
        editButton = view.findViewById(R.id.edit_profile_btn);
        editButton.setEnabled(false);
        editButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), StaffEditProfileActivity.class);
            // The whole profile travels as a Serializable extra, which is why
            // GetTeacherProfileResponse and its parts implement Serializable.
            intent.putExtra("teacher_profile", profile);
            // Started for a result so that onActivityResult can reload after a save.
            startActivityForResult(intent, EDIT_PROFILE);
        });
        getProfile();
        return view;
    }

    private void getProfile() {
        APIClient.getClient().create(ApiInterface.class).getProfile(Constants.getHeaders()).enqueue(new Callback<BaseResponse<GetTeacherProfileResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetTeacherProfileResponse>> call, Response<BaseResponse<GetTeacherProfileResponse>> response) {
                // A detached fragment has no activity for toasts or logout, so the reply is
                // ignored.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    // A body that is neither ok with data nor flagged as logout changes nothing,
                    // and the fields keep their previous text.
                    if (response.body().isOk() && response.body().getData() != null) {
                        profile = response.body().getData();
                        // getFullName leaves out the middle name.
                        name.setText(profile.bioData.getFullName());
                        staffType.setText(profile.school.staffType);
                        phone.setText(profile.bioData.phoneNo);
                        address.setText(profile.bioData.address);
                        editButton.setEnabled(true);
                    } else if (response.body().isLogout()) {
                        Tools.logout(getActivity());
                    }
                } else if (!response.isSuccessful()) {
                    // The error body is parsed as a BaseResponse only to read the server's message
                    // for the toast.
                    BaseResponse error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetTeacherProfileResponse>> call, Throwable t) {
                if (getActivity() != null) {
                    // Prefixing "" turns a null message into the text "null" instead of passing
                    // null to makeText.
                    Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit leaves the shown profile as it is; only RESULT_OK reloads.
        if (requestCode == EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            getProfile();
        }
    }
}
