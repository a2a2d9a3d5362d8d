/*
 * Shows notifications in a RecyclerView, fetching them with Retrofit in onCreate, again in each
 * onResume, and on swipe-to-refresh. Each response fills the adapter, switches to the no-info text
 * when the list is empty, shows a toast, or logs out when the server flags it. Attachment taps
 * come back from the adapter. Image types open in ViewImageFragment; other files are looked up
 * under SCCA/Attachments on external storage, downloaded there first when absent, and then opened
 * in another app through a FileProvider content URI.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.ViewImageFragment;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.tools.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends Fragment {

    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private TextView noInfoTextview;
    /**
     * Set only in onCreateView, which is why the callbacks null-check it before stopping the
     * refresh spinner.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    public NotificationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This fetch starts before onCreateView has set the views, and onResume then starts
        // another, so the first showing sends two requests.
        getNotifications();
    }



    public void getNotifications() {
        // Every call shows the progress dialog and both callbacks hide it; the hide runs before
        // the detached check.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<NotificationResponse>>> call = apiService.getNotification(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<List<NotificationResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<NotificationResponse>>> call, Response<BaseResponse<List<NotificationResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                // The fragment may be detached by the time the response arrives, and without an
                // activity there is nothing to update.
                if (getActivity() == null) return;
                if (swipeRefreshLayout !=null)   swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        // Outcomes of a 2xx body: no connection gives a toast; ok with a non-empty
                        // list shows the list; ok with null or empty data shows the no-info text;
                        // not ok logs out only when isLogout is set and otherwise changes nothing.
                        if (response.body().isNoConnection()) { // no internet
                            Toast.makeText(getActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {
                                if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // setData replaces the whole list, so a refresh does not
                                    // append to the previous results.
                                    adapter.setData(response.body().getData());
                                    noInfoTextview.setVisibility(View.GONE);
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    noInfoTextview.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                }
                            }
                        }
                    }


                } else {
                    // Non-2xx responses carry a BaseResponse in the error body, and its message is
                    // shown (the HTTP status when the body is empty or not JSON).
                    BaseResponse baseResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<NotificationResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (swipeRefreshLayout !=null)   swipeRefreshLayout.setRefreshing(false);
                // Concatenating with an empty string turns a null message into the text "null"
                // rather than passing null to makeText.
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.timeline_fragment, container, false);

        recyclerView = view.findViewById(R.id.recycler);
        noInfoTextview = view.findViewById(R.id.noinfotext);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        // Passing false for isStaff leaves row dividers with their layout colour. The list starts
        // empty until a fetch fills it.
        adapter = new NotificationAdapter(getActivity(), new ArrayList<>(), false);
        // Stable ids come from NotificationAdapter.getItemId, which returns the position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotifications();
            }
        });

        adapter.setAttachmentClickListner(this::onAttachmentClicked);
        return view;
    }

    /**
     * ext comes from MimeTypeMap. An attachment URL ending in /files/report.pdf therefore arrives
     * with ext pdf and takes the file path: it maps to SCCA/Attachments/report.pdf, which is
     * opened if already present and otherwise downloaded to that file first.
     */
    public void onAttachmentClicked(String attachmentUrl, String ext) {
        if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
            ViewImageFragment.getInstance(attachmentUrl).show(getChildFragmentManager(), "ViewImage");
        } else {
            File file = getFile(attachmentUrl, ext);
            if (file.exists()) {
                openDownloadFile(file);
            } else {
                // Both listener methods check getActivity, because the download can finish after
                // the fragment is detached.
                new DownloadManager().downloadFile(attachmentUrl, file, "Attachments", getActivity(), new DownloadManager.DownloadListener() {
                    @Override
                    public void onDownloadCompleted(File file) {
                        if (getActivity() == null) return;
                        openDownloadFile(file);
                    }

                    @Override
                    public void onError(Exception e) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity().getApplicationContext(), "Fail to download file", Toast.LENGTH_SHORT).show();
                    }
                }, null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every return to the fragment, so the list reflects the server each time it
        // becomes visible.
        getNotifications();
    }

    /**
     * The local copy is named by the URL's last path segment alone, so two attachments with the
     * same file name share one file, and the second is opened without being downloaded.
     */
    private File getFile(String attachmentUrl, String ext) {
        Uri uri = Uri.parse(attachmentUrl);
        ContextWrapper cw = new ContextWrapper(getActivity());
        File baseFolder = new File(Environment.getExternalStorageDirectory() + "/SCCA");

        // if there is no folder create it.
        if (!baseFolder.exists()) {
            baseFolder.mkdirs();
        }
        File appDir = new File(baseFolder, "Attachments");

        // if there is no folder create it.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return new File(appDir, uri.getLastPathSegment());
    }

    private void openDownloadFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String authority = "com.cyvaren.scca.provider";
        // getUriForFile needs this authority to match a FileProvider declared for the app, and
        // throws IllegalArgumentException if the file lies outside that provider's configured
        // paths.
        intent.setData(FileProvider.getUriForFile(getActivity(), authority, file));
        // No MIME type is set, so the viewer is chosen from the content URI; these flags grant it
        // read and write access to that one URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity().getApplicationContext(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

}
