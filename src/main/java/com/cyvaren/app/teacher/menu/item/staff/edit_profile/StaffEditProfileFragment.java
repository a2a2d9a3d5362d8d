/*
 * Lets a staff member edit their profile across three pager pages (biodata, school, next of kin)
 * and send the result to the server. onCreateView reads the profile from the hosting activity's
 * intent and copies it into the static StaffEditProfileActivity.staffEditProfileModel through
 * parseModel. It then shows the header and wires the tabs. The pager adapter reports Next and
 * Previous clicks back through OnPagerAdapterListener, and each one becomes a goToPage call.
 * Tapping the camera area lets the user take or pick a photo, which onActivityResult keeps as a
 * base64 data URI in the base64 field. onKinNextClicked copies that URI into the model before
 * posting the model with updateProfile.
 */
package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.ClassSection;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;
import com.cyvaren.app.server.model.response.teacher.UpdatedTeacherProfileresponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.CustomViewPager;
import com.google.android.gms.common.util.IOUtils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the pager adapter's listener, so the pages' navigation buttons drive goToPage here and
 * the last page's Next triggers the upload.
 */
public class StaffEditProfileFragment extends Fragment implements StaffEditProfilePagerAdapter.OnPagerAdapterListener {
    private TextView biodataTab;
    private TextView schoolTab;
    private TextView kinTab;
    private CustomViewPager viewPager;
    private LinearLayout tabContainer;
    private ImageView camera;
    private ImageView userIcon;
    private TextView userName;
    private TextView userStaffType;
    private TextView userAddress;
    private RelativeLayout cameraContainer;

    private StaffEditProfilePagerAdapter myPagerAdapter;
    /**
     * Profile passed in by the launching activity; parseModel and the header both read it, so it
     * must be set before either runs.
     */
    private GetTeacherProfileResponse profileResponse;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_profile_teacher_fragment, container, false);

        // Each view creation replaces the shared model with a new one, which parseModel fills
        // next, so the two steps must stay in this order.
        StaffEditProfileActivity.staffEditProfileModel = new StaffEditProfileModel();
        ((TextView) view.findViewById(R.id.textView9)).setText("Edit Profile");
        view.findViewById(R.id.edit_profile).setVisibility(View.GONE);

        view.findViewById(R.id.back_btn).setOnClickListener((v) -> getActivity().onBackPressed());

        camera = view.findViewById(R.id.camera);
        userIcon = view.findViewById(R.id.imageView8);
        userName = view.findViewById(R.id.textView8);
        userStaffType = view.findViewById(R.id.class_field);
        userAddress = view.findViewById(R.id.textView31);

        viewPager = view.findViewById(R.id.view_pager);
        biodataTab = view.findViewById(R.id.timeline_tab);
        schoolTab = view.findViewById(R.id.notification_tab);
        kinTab = view.findViewById(R.id.assigment_tab);
        tabContainer = view.findViewById(R.id.tab_container);
        cameraContainer = view.findViewById(R.id.relative_camera);

        // The intent must carry a serializable GetTeacherProfileResponse under "teacher_profile";
        // nothing below checks it for null before dereferencing it.
        profileResponse = (GetTeacherProfileResponse) getActivity().getIntent().getSerializableExtra("teacher_profile");
        parseModel();

        // The adapter receives the same profile object and this fragment as listener before the
        // first page is selected.
        myPagerAdapter = new StaffEditProfilePagerAdapter(getActivity(), getChildFragmentManager(), profileResponse);
        myPagerAdapter.setListener(this);
        viewPager.setAdapter(myPagerAdapter);
        // Starts on the biodata page and applies the matching tab highlight.
        goToPage(0);
        viewPager.disableScroll(true);

        GetTeacherProfileResponse.BioData bioData = profileResponse.bioData;
        GetTeacherProfileResponse.School school = profileResponse.school;
        // Picasso loads the avatar URL asynchronously, so the image appears after onCreateView
        // returns.
        Picasso.get().load(bioData.avatar).transform(new CircleTransform()).into(userIcon);
        userName.setText(String.format("%s", bioData.getFullName()));
        userStaffType.setText(school.staffType);
        userAddress.setText(bioData.address);

        biodataTab.setOnClickListener((v) -> {
            goToPage(0);
        });

        schoolTab.setOnClickListener((v) -> {
            goToPage(1);
        });

        kinTab.setOnClickListener((v) -> {
            goToPage(2);
        });

        cameraContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfilePicSelectionDialog();
            }
        });


        return view;
    }

    /**
     * Copies the server profile into the shared edit model field by field, turning nested lists
     * into plain id lists. For-each loops over null lists throw NullPointerException, so
     * departments, classDivisions, their sections and subjects must be non-null.
     */
    private void parseModel() {
        StaffEditProfileActivity.staffEditProfileModel.email = profileResponse.bioData.email;
        StaffEditProfileActivity.staffEditProfileModel.phoneNo = profileResponse.bioData.phoneNo;
        StaffEditProfileActivity.staffEditProfileModel.firstName = profileResponse.bioData.firstName;
        StaffEditProfileActivity.staffEditProfileModel.middleName = profileResponse.bioData.middleName;
        StaffEditProfileActivity.staffEditProfileModel.lastName = profileResponse.bioData.lastName;
        StaffEditProfileActivity.staffEditProfileModel.gender = profileResponse.bioData.gender;
        StaffEditProfileActivity.staffEditProfileModel.nin = profileResponse.bioData.nin;
        StaffEditProfileActivity.staffEditProfileModel.dob = profileResponse.bioData.dob;
        // Integer.parseInt throws NumberFormatException on null or non-numeric text, so the
        // country, state and LGA ids must arrive as digit strings such as "12".
        StaffEditProfileActivity.staffEditProfileModel.countryId = Integer.parseInt(profileResponse.bioData.countryId);
        StaffEditProfileActivity.staffEditProfileModel.stateId = Integer.parseInt(profileResponse.bioData.stateId);
        StaffEditProfileActivity.staffEditProfileModel.lgaId = Integer.parseInt(profileResponse.bioData.lgaId);
        StaffEditProfileActivity.staffEditProfileModel.religion = profileResponse.bioData.religion;
        StaffEditProfileActivity.staffEditProfileModel.address = profileResponse.bioData.address;
        StaffEditProfileActivity.staffEditProfileModel.designation = profileResponse.school.designation;
        StaffEditProfileActivity.staffEditProfileModel.staffType = profileResponse.school.staffType;
        StaffEditProfileActivity.staffEditProfileModel.staffId = profileResponse.school.staffId;
        StaffEditProfileActivity.staffEditProfileModel.academicType = profileResponse.school.academicType;
        StaffEditProfileActivity.staffEditProfileModel.maritalStatus = profileResponse.bioData.maritalStatus;
        StaffEditProfileActivity.staffEditProfileModel.kinFirstName = profileResponse.nextOfKin.kinFirstName;
        StaffEditProfileActivity.staffEditProfileModel.kinMiddleName = profileResponse.nextOfKin.kinMiddleName;
        StaffEditProfileActivity.staffEditProfileModel.kinLastName = profileResponse.nextOfKin.kinLastName;
        StaffEditProfileActivity.staffEditProfileModel.kinEmail = profileResponse.nextOfKin.emailAddress;
        StaffEditProfileActivity.staffEditProfileModel.kinPhoneNo = profileResponse.nextOfKin.phone;
        StaffEditProfileActivity.staffEditProfileModel.kinAddress = profileResponse.nextOfKin.homeAddress;
        StaffEditProfileActivity.staffEditProfileModel.kinRelation = profileResponse.nextOfKin.relation;
        List<GetTeacherProfileResponse.Department> departments = profileResponse.school.departments;
        StringBuilder builder = new StringBuilder();
        List<Integer> departmentIds = new ArrayList<>();
        // Keeps only each department's id, in server order; for departments with ids 3 and 7 the
        // model gets [3, 7].
        for (GetTeacherProfileResponse.Department department: departments) {
            departmentIds.add(department.id);
        }
        StaffEditProfileActivity.staffEditProfileModel.departments = departmentIds;

        // sections_divisions
        List<ClassSection> classSections = new ArrayList<>();
        // Each class division becomes one ClassSection holding the class id and its section ids. A
        // division with id 5 and sections 11 and 12 gives class_id 5 with divisions [11, 12].
        for (GetTeacherProfileResponse.ClassDivision division : profileResponse.school.classDivisions) {
            ClassSection classSection = new ClassSection();
            classSection.divisions = new ArrayList<>();
            classSection.class_id = division.id;
            for (GetTeacherProfileResponse.Section section : division.sections) {
                classSection.divisions.add(section.id);
            }
            classSections.add(classSection);
        }

        StaffEditProfileActivity.staffEditProfileModel.classSections = classSections;
        List<GetTeacherProfileResponse.Subject> subjects = profileResponse.school.subjects;
        List<Integer> subjectIds = new ArrayList<>();
        // The model stores subjectId from each subject entry, not another id field.
        for (GetTeacherProfileResponse.Subject subject: subjects) {
            subjectIds.add(subject.subjectId);
        }
        StaffEditProfileActivity.staffEditProfileModel.subjects = subjectIds;
        StaffEditProfileActivity.staffEditProfileModel.employmentstatus = profileResponse.school.employmentstatus;

    }

    /**
     * Moves the pager and restyles all three tabs so that only the chosen one has the yellow
     * underline and white text. Only pages 0 to 2 are handled; any other value moves the pager but
     * leaves the tab styles as they were.
     */
    private void goToPage(int page) {
        viewPager.setCurrentItem(page);
        switch (page) {
            case 0:
                biodataTab.setBackgroundResource(R.drawable.bg_yellow_line);
                schoolTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                kinTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));

                biodataTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                schoolTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                kinTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));

                break;

            case 1:
                biodataTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                schoolTab.setBackgroundResource(R.drawable.bg_yellow_line);
                kinTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));

                biodataTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                schoolTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                kinTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));

                break;

            case 2:
                biodataTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                schoolTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                kinTab.setBackgroundResource(R.drawable.bg_yellow_line);

                biodataTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                schoolTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                kinTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));

                break;
        }
    }

    @Override
    public void onBiodataNextClicked() {
        goToPage(1);
    }

    @Override
    public void onSchoolPreviousClicked() {
        goToPage(0);
    }

    @Override
    public void onSchoolNextClicked() {
        goToPage(2);
    }

    @Override
    public void onKinPreviousClicked() {
        goToPage(1);
    }

    /**
     * Data URI of the chosen avatar. It stays null until a photo is taken or picked, and is
     * replaced on each later choice.
     */
    private String base64;

    @Override
    public void onKinNextClicked() {
        // The avatar is assigned only when the user chose an image, so with no new photo this
        // method leaves the model's avatar as it was.
        if (!TextUtils.isEmpty(base64)) StaffEditProfileActivity.staffEditProfileModel.avatar = base64;

        // A progress dialog is shown here, and both callbacks hide it before doing anything else.
        new ShowDialog(getActivity()).show(true);

        ApiInterface apiService =
                APIClient.getClient().create(ApiInterface.class);

        // Constants.getHeaders supplies the request headers, and the body is the static model
        // shared with the pages.
        Call<BaseResponse<UpdatedTeacherProfileresponse>> call = apiService.updateProfile(Constants.getHeaders(), StaffEditProfileActivity.staffEditProfileModel);
        call.enqueue(new Callback<BaseResponse<UpdatedTeacherProfileresponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<UpdatedTeacherProfileresponse>> call, Response<BaseResponse<UpdatedTeacherProfileresponse>> response) {
                new ShowDialog(getActivity()).hide(true);
                // Retrofit delivers the callback even if the fragment has been detached; returning
                // here avoids using a null activity for toasts and dialogs.
                if (getActivity() == null) return;
                // A 2xx reply with a null body falls through with no message. A non-2xx reply goes
                // to the else branch, which toasts the message that BaseResponse.error extracts.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // The success dialog cannot be cancelled, so the activity only closes
                            // through OK, which returns RESULT_OK to the caller.
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Information updated.")
                                    .setCancelable(false)
                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent = new Intent();
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();

                        } else if (response.body().isLogout()) {
                            // A body marked as logout signs the user out through Tools instead of
                            // showing an error.
                            Tools.logout(getActivity());
                        } else {
                            // Any other body status shows a generic failure dialog.
                            showErrorDialog();
                        }
                    }
                } else {
                    BaseResponse baseResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<UpdatedTeacherProfileresponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                // Appending "" turns a null throwable message into the text "null" instead of
                // passing null to makeText.
                Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a one-button error dialog; OK only dismisses it, so the user stays on the kin page and
     * can retry.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Error !").setMessage("Unable to update profile")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The three request codes are distinct so onRequestPermissionsResult and onActivityResult can
     * tell the camera permission, camera capture and gallery pick apart.
     */
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    private static final int CAMERA_REQUEST = 1888;
    private static final int PICK_PHOTO_FOR_AVATAR = 22;
    private Intent intent;

    /**
     * The dialog's click handler compares the tapped label text, so renaming an entry in items
     * also requires changing the matching equals check.
     */
    private void showProfilePicSelectionDialog() {
        final CharSequence[] items = {"Take a Photo", "Choose From Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Take a Photo")) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Uses the fragment's requestPermissions, so the answer arrives in this
                        // fragment's onRequestPermissionsResult, which then starts the camera.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
                    } else {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    }
                } else if (items[item].equals("Choose From Gallery")) {

                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_PHOTO_FOR_AVATAR);

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the superclass call above.
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            // an interrupted request delivers no results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "camera permission granted", Toast.LENGTH_LONG).show();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            } else {
                Toast.makeText(getActivity(), "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: it returns early without data; otherwise it previews the picked image
        // and keeps its encoding for the upload.
        if (requestCode == PICK_PHOTO_FOR_AVATAR && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            try {
                Uri uri = data.getData();
                // The content URI is read twice, once for raw bytes and once by getBitmap to
                // decode the preview.
                InputStream iStream = getActivity().getContentResolver().openInputStream(uri);
                byte[] inputData = IOUtils.toByteArray(iStream);
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, byteArrayOutputStream);
                userIcon.setImageBitmap(bitmap);
                // Encodes the file's bytes as read from the content resolver, not the decoded
                // bitmap. NO_PADDING drops trailing '=' characters, so 4 bytes give 6 characters
                // instead of 8. NO_WRAP is not set, so a newline is still inserted every 76
                // characters.
                String encoded = Base64.encodeToString(inputData, Base64.NO_PADDING);
                base64 = "data:image/png;base64," + encoded;

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // ACTION_IMAGE_CAPTURE without an output URI returns only a small thumbnail Bitmap in
            // the "data" extra, so this is the image that gets uploaded.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 70, byteArrayOutputStream);
            userIcon.setImageBitmap(photo);
            // The thumbnail is re-encoded as PNG, and those bytes become the data URI body.
            byte[] byteArray = encodeToPng(photo);
            String encoded = Base64.encodeToString(byteArray, Base64.NO_PADDING);
            base64 = "data:image/png;base64," + encoded;
        }
    }

    /**
     * Compresses a bitmap to PNG bytes in memory. PNG is lossless, so Android ignores the quality
     * value here.
     */
    public static byte[] encodeToPng(Bitmap image){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Returns the PNG bytes of a bitmap as base64 with DEFAULT flags, meaning with padding and
     * line breaks and without the data URI prefix.
     */
    private String encodeImageToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Decodes base64 text with flag 0 (DEFAULT) and builds a bitmap; BitmapFactory returns null
     * when the bytes are not a decodable image.
     */
    public Bitmap decodeFromBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
}
