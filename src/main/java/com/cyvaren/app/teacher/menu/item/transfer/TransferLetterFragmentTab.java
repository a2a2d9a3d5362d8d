/*
 * A tab version of the transfer letter screen: it fetches the letter from the server and shows the
 * user's name and the destination, using one button that downloads the PDF and later opens it.
 * onViewCreated binds the views and starts the request. A reply that carries data is stored in a
 * field that updateUi and the download callbacks read. Once the PDF exists at the path getFile
 * returns, the button's listener is replaced so that taps open the file instead of downloading it.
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
import com.cyvaren.app.tools.DownloadManager;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferLetterFragmentTab extends Fragment {
    /**
     * Stays null until a reply with data arrives; the click handler checks it before downloading.
     */
    private GetTransferLetterResponse getTransferLetterResponse;
    private TextView transferLetterTo, transferSchool, noLetterAddedView;
    private Button downLoad;
    private ProgressBar progressBar;
    private View transferletterView;

    public TransferLetterFragmentTab() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.frag_transfer_letter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoginResponse loginResponse = new SharedPreferenceManager(getActivity().getApplicationContext()).getUserInfo().getData();



        noLetterAddedView = view.findViewById(R.id.noLetterAdded);
        transferletterView = view.findViewById(R.id.transferLayout);
        transferSchool = view.findViewById(R.id.transferSchool);
        transferLetterTo = view.findViewById(R.id.transferLetterTo);
        downLoad=view.findViewById(R.id.downloadLetter);
        progressBar = view.findViewById(R.id.progressBar);
        // The first listener downloads; updateUi or the download completion later replace it with
        // one that opens the saved file.
        downLoad.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            if (getTransferLetterResponse != null && !TextUtils.isEmpty(getTransferLetterResponse.pdfLink))
            {
                downloadFile(getTransferLetterResponse.pdfLink, progressBar, downLoad);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        getTransferLetter();
    }

    private void getTransferLetter(){
        ApiInterface apiIterface= APIClient.getClient().create(ApiInterface.class);
        apiIterface.getTransferLetter(Constants.getHeaders()).enqueue(new Callback<BaseResponse<GetTransferLetterResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetTransferLetterResponse>> call, Response<BaseResponse<GetTransferLetterResponse>> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()){
                    if (response.body() != null){
                        if (response.body().isOk()){
                            if (response.body().getData() != null){
                                getTransferLetterResponse= response.body().getData();
                                // The empty message is hidden because it may have been made
                                // visible earlier.
                                noLetterAddedView.setVisibility(View.GONE);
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
                    // On a non-2xx status only the empty message is shown; the parsed error body
                    // is not displayed.
                    BaseResponse transferLetterResponseError=BaseResponse.error(response);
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

    /**
     * This runs only after a reply with non-null data, so getTransferLetterResponse is set here.
     */
    private void updateUi(){
        transferletterView.setVisibility(View.VISIBLE);
        if(getFile(getTransferLetterResponse.pdfLink).exists())
        {
            downLoad.setOnClickListener(v -> openDownloadFile(getFile(getTransferLetterResponse.pdfLink)));
            downLoad.setText("View Letter");
        }
        LoginResponse loginResponse = new SharedPreferenceManager(getActivity().getApplicationContext()).getUserInfo().getData();
        // append keeps the label text from the layout as a prefix and adds the value after it.
        transferLetterTo.append(loginResponse.getFullName());
        transferSchool.append(getTransferLetterResponse.transferredTo);
    }

    /**
     * Maps the link's last path segment to <external storage>/SCCA/Transfer/<segment>.pdf and
     * creates the folders if needed; for example, a link ending in /files/7 gives Transfer/7.pdf.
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
        // The file must be inside a path that this provider authority exposes, or getUriForFile
        // throws IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.cyvaren.scca.provider", pdfFile);
        intent.setData(contentUri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadFile(String url, ProgressBar progressBar, View view) {
        // Disabling the button blocks repeated taps; both callbacks enable it again.
        downLoad.setEnabled(false);
        File pdfFileLocal = getFile(url);
        DownloadManager downloadManager = new DownloadManager();
        downloadManager.downloadFile(url, pdfFileLocal, "Transfer", getActivity(),
                new DownloadManager.DownloadListener() {
                    @Override
                    public void onDownloadCompleted(File outputFile) {
                        // Download callbacks may arrive after the fragment is detached, so they
                        // return early when there is no activity.
                        if (getActivity() == null) return;
                        downLoad.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        // Rebinding the button means later taps open the stored file instead of
                        // downloading it again.
                        downLoad.setOnClickListener(v -> openDownloadFile(getFile(getTransferLetterResponse.pdfLink)));
                        downLoad.setText("View Letter");
                        openDownloadFile(outputFile);
                    }

                    @Override
                    public void onError(Exception e) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Fail to download File", Toast.LENGTH_LONG).show();
                        // Removing the partial file stops updateUi from treating a failed download
                        // as a saved letter.
                        if (pdfFileLocal.exists()) {
                            pdfFileLocal.delete();
                        }
                        downLoad.setEnabled(true);
                    }
                },progressBar);
    }
}
