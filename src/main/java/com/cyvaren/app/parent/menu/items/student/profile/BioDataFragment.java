/*
 * Shows one student's bio data, passed in as a Serializable argument, and lets the parent download
 * a profile PDF. newInstance packs the BioData, onCreate reads it back, and onCreateView fills the
 * text fields and shows or hides the state and LGA rows by country. It also wires the download
 * button. A download builds a file name from the stored user's first name, last name and session
 * id under SCCA/profile on external storage, hands it to DownloadManager, and opens the result
 * through a FileProvider URI. A small progress bar added in code is visible only while a download
 * runs.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.NetworkConnectionsUtil;

import java.io.File;

public class BioDataFragment extends Fragment {

    private TextView stateOfOrigin, bith, nin,textView_bg, homeAddress, religion, download_profile,ageValue,lgaField,countyField;
    private GetProfileResponse.BioData bioData;
    /**
     * Created in code rather than in the layout and appended to the profile_page container.
     */
    ProgressBar progressBar;
    SharedPreferenceManager sharedPreferenceManager;

    private LinearLayout lgafieldlin,statefieldlin;

    public BioDataFragment() {

    }

    /**
     * The key "item" must match the one onCreate reads. A fragment built without this method has
     * no arguments for onCreate to read.
     */
    public static Fragment newInstance(GetProfileResponse.BioData bioData) {
        Fragment fragment = new BioDataFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", bioData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the arguments set by newInstance, and reads the same BioData again if the
        // fragment is recreated.
        bioData = (GetProfileResponse.BioData) getArguments().getSerializable("item");
        sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bio_data_fragment, container, false);
        stateOfOrigin = root.findViewById(R.id.textView71);
        bith = root.findViewById(R.id.textView73);
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleSmall);
        ((ViewGroup) root.findViewById(R.id.profile_page)).addView(progressBar);
        nin=root.findViewById(R.id.nin_value);
        textView_bg=root.findViewById(R.id.textView_bg);
        homeAddress = root.findViewById(R.id.textView75);
        religion = root.findViewById(R.id.textView77);
        download_profile=root.findViewById(R.id.download_profile);
        ageValue=root.findViewById(R.id.age_value);
        lgafieldlin=root.findViewById(R.id.lga_field_one);
        statefieldlin=root.findViewById(R.id.state_field_one);
        lgaField=root.findViewById(R.id.lga_field);
        countyField=root.findViewById(R.id.county_field);
        // Runs after the row containers are bound, because it toggles their visibility.
        showhidedata();
        stateOfOrigin.setText(bioData.getStateOfOrigin());
        bith.setText(bioData.getDob());
        homeAddress.setText(bioData.getAddress());
        religion.setText(bioData.getReligion());
        // These fields are read directly rather than through getters, and their values go to the
        // views unchanged.
        lgaField.setText(bioData.lga);
        ageValue.setText(bioData.age);
        countyField.setText(bioData.country);
        nin.setText(bioData.nin);
        textView_bg.setText(bioData.blood_group);
        // Hidden right after it is added, so it first appears when the download button is pressed.
        progressBar.setVisibility(View.GONE);
        download_profile.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);

            // The same path that getFile later builds: external storage, then SCCA/profile/, then
            // first name, last name and session id joined by spaces, then ".pdf".
            File profilePdf = new File(Environment.getExternalStorageDirectory() + "/SCCA/profile/" +
                    sharedPreferenceManager.getUserInfo()
                            .getData().getFirstName() + " "

                    + sharedPreferenceManager.getUserInfo()
                    .getData().getLastName() + " " +

                    sharedPreferenceManager.getUserInfo()
                            .getData().getSession_id()
                    + ".pdf");


            // When online, an older copy at that path is deleted before the download starts, so it
            // is not left behind. When offline, nothing is deleted and only a toast appears.
            if (NetworkConnectionsUtil.isConnected(CyvaRenApp.get())) {
                if (profilePdf.exists()) {
                    profilePdf.delete();
                }

                downloadFile(bioData.profile_link,progressBar);

            } else {
                Toast.makeText(CyvaRenApp.get(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }


        });

        return root;
    }

    /**
     * Creates SCCA and then SCCA/moduleName under external storage if they are missing, and
     * returns a File for fileName inside them. The file itself is not created here.
     */
    private File getFile(String downloadUrl, String moduleName, String fileName) {

        Uri downloadUri = Uri.parse(downloadUrl);

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/SCCA");
        // Create a storage directory if it does not exist


        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        File nMediaStorageDir = new File(mediaStorageDir, moduleName);

        // Create a storage directory if it does not exist
        if (!nMediaStorageDir.exists()) {
            nMediaStorageDir.mkdirs();
        }

        return new File(nMediaStorageDir,fileName);
    }

    /**
     * The progress bar is handed to DownloadManager and is also captured by both callbacks, which
     * hide it when the download ends.
     */
    private void downloadFile(String downloadUrl, ProgressBar progressBar) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/SCCA");
        // Create a storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        File destinationFile = getFile(downloadUrl,"profile", sharedPreferenceManager.getUserInfo()
                .getData().getFirstName() + " "
                + sharedPreferenceManager.getUserInfo()
                .getData().getLastName() + " " +
                sharedPreferenceManager.getUserInfo()
                        .getData().getSession_id()
                + ".pdf");

        // On success the file opens at once and its path is shown. On error, any partial file at
        // the destination is deleted, so a retry starts from an empty path.
        new DownloadManager().downloadFile(downloadUrl, destinationFile, "profile", getActivity(), new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File file) {
                progressBar.setVisibility(View.GONE);
                openDownloadFile(file);

                Toast.makeText(CyvaRenApp.get(), "Path to file - " + file.getPath(), Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(CyvaRenApp.get(), "Fail to download File", Toast.LENGTH_LONG)
                        .show();
                if (destinationFile.exists()) {
                    destinationFile.delete();
                }
                progressBar.setVisibility(View.GONE);
            }
        }, progressBar);

    }


    /**
     * Starts the viewer from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set.
     * The grant flags give the viewer access to the content URI. getUriForFile resolves the file
     * against the FileProvider registered under the given authority.
     */
    private void openDownloadFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(FileProvider.getUriForFile(CyvaRenApp.get(), "com.cyvaren.scca.provider", file));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            CyvaRenApp.get().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can handle the file's content URI.
            Toast.makeText(CyvaRenApp.get(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exact, case-sensitive match on "Non Nigerian": only that value hides the LGA and state rows,
     * and any other value shows both. country must be non-null, because equals is called on it.
     */
    private void showhidedata(){
        if(bioData.country.equals("Non Nigerian")){
            lgafieldlin.setVisibility(View.GONE);
            statefieldlin.setVisibility(View.GONE);
        }else {
            lgafieldlin.setVisibility(View.VISIBLE);
            statefieldlin.setVisibility(View.VISIBLE);
        }
    }

}
