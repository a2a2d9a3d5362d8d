/*
 * Shows the signed-in student's report sessions in a list, under a header of name, avatar, class
 * and division taken from the stored login data. gerReport runs once in onCreate and again on each
 * swipe-to-refresh. Its callback stores the sessions, the two subscription flags and the
 * subscription type in fields, then gives the sessions to the adapter. Tapping a row opens
 * SelectReportActivity with that row's session and the stored flags, so every tap reads whatever
 * the latest successful fetch left in those fields.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentReportFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private StudentReportAdapter adapter;

    private TextView noInfoTextView, classField, divisionField;
    private ImageView userIcon;
    private TextView userName;
    /**
     * Set only by an OK response. Until then the list is null, the flags are false and the type is
     * null, and the click handler passes them on as they are.
     */
    private List<GetStudentReportNewResponse.SessionsItem> sessions;
    private boolean isEysActive, isSubscriptionActive;
    private String subscription_type;


    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public StudentReportFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gerReport();
    }

    /**
     * Sends one asynchronous report request with the shared headers. On Android, Retrofit delivers
     * both callbacks on the main thread, so they update views directly.
     */
    private void gerReport() {
        // Each show(true) here is matched by a hide(true) at the start of both callbacks, so the
        // dialog closes on success, error or failure.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<GetStudentReportNewResponse>> call = apiService.getReportNew(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<GetStudentReportNewResponse>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<GetStudentReportNewResponse>> call, @NonNull Response<BaseResponse<GetStudentReportNewResponse>> response) {
                new ShowDialog(getActivity()).hide(true);
                // The callback can arrive after the fragment has left its activity; every later
                // step needs the activity or its views.
                if (getActivity() == null) return;
                // Stops the pull-to-refresh spinner for every onResponse outcome, before branching
                // on the result.
                swipeRefreshLayout.setRefreshing(false);

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The body's own flags are checked in order: no connection, then OK, then
                        // logout. A body that matches none of them, or a null body, changes
                        // nothing on screen.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // The sessions, flags and type are stored together, so a later tap
                            // sends values from a single response.
                            sessions = response.body().getData().getSessions();
                            isEysActive = response.body().getData().isIsEysActive();
                            isSubscriptionActive= response.body().getData().isSubscriptionActive();
                            subscription_type=response.body().getData().getSubscriptionType();
                            // A null or empty list hides the recycler and shows the no-info text.
                            // The adapter is not cleared in that case and keeps the previous data
                            // behind the hidden list.
                            if (sessions != null && !sessions.isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noInfoTextView.setVisibility(View.GONE);
                                adapter.setData(sessions);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noInfoTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }
                        }
                    }
                } else {
                    // The error body is parsed as a raw BaseResponse only to read its message (the
                    // HTTP status when it is empty or not JSON). The data part is not typed by this
                    // parse.
                    BaseResponse<GetStudentReportNewResponse> errorResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<GetStudentReportNewResponse>> call, @NonNull Throwable t) {
                // Transport failures with no HTTP response arrive here. The null check covers a
                // failure that arrives before onCreateView has assigned the refresh layout, since
                // the first fetch starts in onCreate.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Concatenating with an empty string turns a null message into the text "null"
                // rather than passing null to makeText.
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.student_report_fragment, container, false);
        root.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        recyclerView = root.findViewById(R.id.recycler);
        userIcon=root.findViewById(R.id.user_image);
        noInfoTextView = root.findViewById(R.id.noinfotext);
        userName=root.findViewById(R.id.user_name_field);
        swipeRefreshLayout = root.findViewById(R.id.refreshLayout);
        classField=root.findViewById(R.id.class_field);
        divisionField=root.findViewById(R.id.division_field);

        // The header comes from the cached login data, not from the report response, so it always
        // describes the signed-in account.
        LoginResponse loginResponse = new SharedPreferenceManager(getActivity().getApplicationContext()).getUserInfo().getData();
        userName.setText(String.format("%s", loginResponse.getFullName()));
        Picasso.get().load(loginResponse.getAvatar()).placeholder(R.drawable.man)
                .transform(new CircleTransform())
                .into(userIcon);

        classField.setText(String.format("Class: %s",loginResponse.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s",loginResponse.getDivisionArm()));
        // The fall-down layout animation runs when the list first lays out its rows.
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
         recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list so the list can exist before the fetch returns.
        // setHasStableIds must come before setAdapter, because RecyclerView rejects that change
        // once the adapter has observers.
        adapter = new StudentReportAdapter(getActivity(), new ArrayList<>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);


        swipeRefreshLayout.setOnRefreshListener(this);



        // position indexes sessions directly, because setData was given that same list and the
        // rows line up with it.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The two flags and the subscription type come from the last OK response and go
                // with every row tap.
                Intent i = new Intent(getActivity(), SelectReportActivity.class);
                // The session item goes as a Serializable extra, which ReportTypeFragment reads
                // back from this intent.
                i.putExtra("session", sessions.get(position));
                i.putExtra("isEysActive", isEysActive);
                i.putExtra("isSubscriptionActive", isSubscriptionActive);
                i.putExtra("subscription_type", subscription_type);
                startActivity(i);
            }

            // Long presses are ignored.
            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        return root;
    }

    @Override
    public void onRefresh() {
        gerReport();
    }
}
