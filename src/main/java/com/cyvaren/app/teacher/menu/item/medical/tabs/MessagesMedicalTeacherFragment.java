/*
 * Lists the teacher's medical chat rooms fetched from the server, lets the user filter them by
 * name and opens a chat on tap. onCreateView wires the views to an adapter that starts empty.
 * onResume and pull-to-refresh both call getMessagesRooms, which stores the server's full list in
 * responseList and passes it to the adapter. The search button, the keyboard search action and
 * live typing all filter responseList through searchStudent without changing it, so clearing the
 * text brings the full list back. The network callbacks return early once the fragment has no
 * activity.
 */
package com.cyvaren.app.teacher.menu.item.medical.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.teacher.menu.item.medical.tabs.chat.MedicalChatTeacherActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Show messages list
 */
public class MessagesMedicalTeacherFragment extends Fragment implements MessagesMedicalTeacherAdapter.OnMedicalItemCliclListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private MessagesMedicalTeacherAdapter adapter;
    /**
     * Full, unfiltered room list from the last successful load, and null until then. Searches only
     * read it; the adapter receives the filtered copies.
     */
    private List<GetMessagesRoomResponse> responseList;
    private EditText searchEt;
    private SwipeRefreshLayout refreshLayout;
    private TextView noTextView;

    public MessagesMedicalTeacherFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_medical_teacher_fragment, container, false);
        searchEt = rootView.findViewById(R.id.search);
        recyclerView = rootView.findViewById(R.id.recycler);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        noTextView = rootView.findViewById(R.id.noinfotext);
        refreshLayout.setOnRefreshListener(this);
        ImageView searchBtn = rootView.findViewById(R.id.searchBtn);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts empty; rows arrive only when getMessagesRooms succeeds.
        adapter = new MessagesMedicalTeacherAdapter(getActivity(), new ArrayList<GetMessagesRoomResponse>());
        adapter.setListener(this);
        // Must stay before setAdapter, because RecyclerView will not change stable ids once the
        // adapter has registered observers, and setAdapter registers them.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phrase = searchEt.getText().toString();
                // A search from the button reports empty input and misses with a dialog (showError
                // true), unlike live typing.
                if (!TextUtils.isEmpty(phrase)) {
                    hideKeyboard();
                    searchStudent(phrase, true);
                } else {
                    showErrorDialog("Please input something to search.");
                }
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    String phrase = searchEt.getText().toString();
                    if (!TextUtils.isEmpty(phrase)) {
                        searchStudent(phrase, true);
                    } else {
                        showErrorDialog("Please input something to search.");
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Every keystroke filters without dialogs; for example, typing "an" after "a"
                // narrows the rows to names containing "an". An empty field shows responseList
                // again, which is how clearing the text after a dialog restores the list.
                if (!TextUtils.isEmpty(sequence.toString())) {
                    searchStudent(sequence.toString(), false);
                } else {
                    adapter.setData(responseList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    /**
     * Matches the phrase as a substring of each room's name, ignoring case because both sides are
     * lowercased, so "ANN" matches "Joanna". Matches replace the adapter's rows. No match shows an
     * empty list, plus a dialog when showError is true. With nothing loaded, the adapter is left
     * as it is and only the dialog can appear.
     */
    private void searchStudent(String phrase, boolean showError) {
        // search chat room by student name
        List<GetMessagesRoomResponse> filteredList = new ArrayList<>();
        if (responseList != null && !responseList.isEmpty()) {
            for (GetMessagesRoomResponse response : responseList) {
                if (response.name.toLowerCase().contains(phrase.toLowerCase())) {
                    filteredList.add(response);
                }
            }
            if (!filteredList.isEmpty()) {
                adapter.setData(filteredList);
            } else {
                if (showError) {
                    showErrorDialog("Sorry, no matches found for your query.");
                    adapter.setData(new ArrayList<GetMessagesRoomResponse>());
                } else {
                    adapter.setData(new ArrayList<GetMessagesRoomResponse>());
                }
            }
        } else {
            if (showError) {
                showErrorDialog("Sorry, no matches found for your query.");
            }
        }
    }

    /**
     * Pressing OK also clears the search field. This fires the TextWatcher with empty text and
     * puts the full list back in the adapter.
     */
    private void showErrorDialog(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Warning!");
        builder.setMessage(error);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                searchEt.setText("");
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onMedicalItemClicked(GetMessagesRoomResponse getMessagesRoomResponse) {
        // The tapped room goes to the chat screen as an extra under the key "room".
        Intent intent = new Intent(getActivity(), MedicalChatTeacherActivity.class);
        intent.putExtra("room", getMessagesRoomResponse);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        getMessagesRooms();
    }

    public void hideKeyboard() {
        // Needs both an attached activity and a created view; the listeners that call it run only
        // while the view exists.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Use the root view to grab a window token.
        View view = getView().getRootView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from a chat screen, so the room list is
        // fetched again after chatting.
        getMessagesRooms();
    }

    /**
     * Show the list of student with messages.
     */
    public void getMessagesRooms() {
        // Both callbacks hide this ShowDialog first, before the activity check, so it is hidden
        // even when the result is then dropped.
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getMessagesRooms(Constants.getHeaders(), "medical").enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                // The fragment may be detached by the time the reply arrives; its views and
                // context are then left alone.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().isOk()) {
                        // Replaces responseList even when the new list is empty or null, so later
                        // searches see the latest result.
                        responseList = response.body().getData();
                        if (responseList != null && !responseList.isEmpty()) {
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.setData(responseList);
                            noTextView.setVisibility(View.GONE);
                        } else {
                            // An empty result hides the list and shows the no-info text; the
                            // adapter keeps its previous rows behind the hidden list.
                            noTextView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        // Stops the pull-to-refresh spinner that a swipe started.
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    // The server's error message is read from the error body, which is parsed as a
                    // BaseResponse (or stands in as the HTTP status when it is not JSON).
                    BaseResponse<List<GetMessagesRoomResponse>> baseResponse = BaseResponse.error(response);
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity().getApplicationContext(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                refreshLayout.setRefreshing(false);
                // String concatenation turns a null exception message into the text "null" instead
                // of failing.
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
