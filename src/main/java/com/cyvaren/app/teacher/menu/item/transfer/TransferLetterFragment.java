/*
 * Shows the signed-in staff member's profile header and their transfer letter details from the
 * server, and lets them download the letter PDF to external storage and open it in another app.
 * onViewCreated binds the views, fills the profile from stored login data and then starts the
 * request. A reply that carries data is kept in a field that updateUi, the download button and the
 * download callbacks all read. getFile maps the letter link to one fixed local path, so the check
 * in updateUi, the download target and the later open all refer to the same file.
 */
package com.cyvaren.app.teacher.menu.item.transfer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.DownloadManager;
import com.squareup.picasso.Picasso;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferLetterFragment extends Fragment {
    /**
     * Null until a reply with data arrives; the download click handler checks for null before
     * reading pdfLink, and updateUi and the download callbacks run only after it is set.
     */
    private GetTransferLetterResponse getTransferLetterResponse;
    private TextView transferTOO, userName, classField, divisionField, transferSchool, transferDate, downLoad,noLetterAddedView;
    private Button downLoadIcon;
    private ProgressBar progressBar;
    private View transferletterView;
    private ImageView userIcon;

    public TransferLetterFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.activity_transfer_letter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userIcon = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name_field);
        classField = view.findViewById(R.id.class_field);
        divisionField = view.findViewById(R.id.division_field);
        // The profile header comes from the login data stored on the device, not from the transfer
        // reply: the class label shows the staff type and the division label shows the user type.
        LoginResponse loginResponse = new SharedPreferenceManager(getActivity().getApplicationContext()).getUserInfo().getData();
        userName.setText(String.format("%s", loginResponse.getFullName()));
        // A user without a picture has an empty avatar, which Picasso rejects; null shows none.
        Picasso.get().load(TextUtils.isEmpty(loginResponse.getAvatar()) ? null : loginResponse.getAvatar()).transform(new CircleTransform()).into(userIcon);
        classField.setText(loginResponse.getStaffType());
        divisionField.setText(loginResponse.getUserType());

        view.findViewById(R.id.back_btn).setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        noLetterAddedView=view.findViewById(R.id.noLetterAdded);
        transferletterView=view.findViewById(R.id.transferLayout);
        transferSchool=view.findViewById(R.id.transferSchool);
        transferTOO=view.findViewById(R.id.transferTOO);
        transferDate =view.findViewById(R.id.transferDate);
        downLoad=view.findViewById(R.id.downloadText);
        downLoadIcon=view.findViewById(R.id.downloadIcon);
        progressBar = view.findViewById(R.id.progressBar);
        // The progress bar is shown on every tap, including taps made before the letter data has
        // loaded, when no download starts.
        downLoadIcon.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            if (getTransferLetterResponse != null && !TextUtils.isEmpty(getTransferLetterResponse.pdfLink))
            {
                downloadFile(getTransferLetterResponse.pdfLink, progressBar, downLoad);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        // The request is started only after every view is bound, because the callback writes
        // straight into those views.
        getTransferLetter();
    }

    private void getTransferLetter(){
        ApiInterface apiInterface= APIClient.getClient().create(ApiInterface.class);
        apiInterface.getTransferLetter(Constants.getHeaders()).enqueue(new Callback<BaseResponse<GetTransferLetterResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetTransferLetterResponse>> call, Response<BaseResponse<GetTransferLetterResponse>> response) {
                // A null activity means the fragment has been detached, so the callback returns
                // before it touches any view or context.
                if (getActivity() == null) return;
                if (response.isSuccessful()){
                    if (response.body() != null){
                        // When the reply is not OK and flags a logout, the user is signed out; any
                        // other reply that is not OK leaves the screen as it is.
                        if (response.body().isOk()){
                            if (response.body().getData() != null){
                                getTransferLetterResponse= response.body().getData();
                                updateUi();
                            }else {
                                noLetterAddedView.setVisibility(View.VISIBLE);
                            }
                        }else {
                            if (response.body().isLogout())
                                Tools.logout(getActivity());
                        }
                    }
                }else{
                    // For a non-2xx status, the error body is parsed into a BaseResponse so that
                    // its message can be shown in the toast.
                    BaseResponse transferLetterResponseError=BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(),transferLetterResponseError.getMessage(), Toast.LENGTH_SHORT).show();
                    noLetterAddedView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetTransferLetterResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateUi(){
        transferletterView.setVisibility(View.VISIBLE);
        // A file left by an earlier download makes the text label open it directly, without
        // downloading again.
        if(getFile(getTransferLetterResponse.pdfLink).exists()) {
            downLoad.setOnClickListener(v -> openDownloadFile(getFile(getTransferLetterResponse.pdfLink)));
            downLoad.setText("View Letter");
        }
        LoginResponse loginResponse = new SharedPreferenceManager(getActivity().getApplicationContext()).getUserInfo().getData();
        transferDate.setText(getTransferLetterResponse.createdAt);
        transferSchool.setText(getTransferLetterResponse.old_school);
        transferTOO.setText(getTransferLetterResponse.transferredTo);
    }

    /**
     * Builds <external storage>/SCCA/Transfer/<last path segment>.pdf. For example, a link ending
     * in /letters/42 maps to Transfer/42.pdf, and one ending in letter.pdf maps to letter.pdf.pdf.
     * The folders are created as a side effect, so even the existence check in updateUi creates
     * them.
     */
    private File getFile(String pdfPath) {
        Uri uri = Uri.parse(pdfPath);
        File root = new File(Environment.getExternalStorageDirectory() + "/SCCA");
        if (!root.exists()) {
            root.mkdirs();
        }
        File transferDir = new File(root, "Transfer");
        if (!transferDir.exists()) {
            transferDir.mkdirs();
        }
        return new File(transferDir, uri.getLastPathSegment() + ".pdf");
    }

    private void openDownloadFile(File pdfFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile throws IllegalArgumentException if the file is outside the paths
        // configured for this provider authority.
        Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.cyvaren.scca.provider", pdfFile);
        intent.setData(contentUri);
        // The grant flags let the viewer app open the content URI, which it could not read
        // otherwise.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The download button stays disabled for the whole transfer and is re-enabled in both
     * callbacks, so repeated taps cannot start a second download.
     */
    private void downloadFile(String url, ProgressBar progressBar, View view) {
        downLoadIcon.setEnabled(false);
        // The same path that updateUi checks, so a finished download is found again the next time
        // the view is created.
        File pdfFileLocal = getFile(url);
        DownloadManager downloadManager = new DownloadManager();

        downloadManager.downloadFile(url, pdfFileLocal, "Transfer", getActivity(),
                new DownloadManager.DownloadListener() {
                    @Override
                    public void onDownloadCompleted(File outputFile) {
                        if (getActivity() == null) return;
                        downLoadIcon.setEnabled(true);
                        progressBar.setVisibility(View.GONE);

                        // From now on, tapping the label opens the saved file instead of doing
                        // nothing.
                        downLoad.setOnClickListener(v -> openDownloadFile(getFile(getTransferLetterResponse.pdfLink)));
                        downLoad.setText("View Letter");
                        openDownloadFile(outputFile);
                    }

                    @Override
                    public void onError(Exception e) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Fail to download File", Toast.LENGTH_LONG).show();
                        // The partial file is removed so that updateUi does not treat it as a
                        // finished download next time.
                        if (pdfFileLocal.exists()) {
                            pdfFileLocal.delete();
                        }
                        downLoadIcon.setEnabled(true);
                    }
                },progressBar);
    }
}
