package com.cyvaren.app.parent.menu.items.communication;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.request.GroupRequest;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetGroupMemberResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.teacher.menu.item.communication.tabs.PickStudentAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the user's message groups with local search, swipe refresh, a popup to create or edit a
 * group from the staff list, and a popup to delete a chat. It reloads from the server on resume,
 * on every push broadcast and whenever the group popup closes.
 */
public class GroupMessagesCommunicationFragment extends Fragment implements MessagesCommunicationgroupAdapter.OnGroupClickListener, SwipeRefreshLayout.OnRefreshListener, OnClickListner {
    private RecyclerView recyclerView;
    private TextView noInfotextView;
    private OnGroupUnreadListener onGroupUnreadListener;
    private View mainContainer;
    private List<GetMessagesRoomResponse> responseList;
    private SwipeRefreshLayout refreshLayout;
    private EditText searchEt;
    private MessagesCommunicationgroupAdapter adapter;

    /**
     * Each broadcast reloads groups with the blocking progress dialog. It only fires while
     * registered, between onResume and onPause.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getGroups(true);
        }
    };

    public GroupMessagesCommunicationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_message_communication_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        noInfotextView = view.findViewById(R.id.noinfotext);
        refreshLayout.setOnRefreshListener(this);
        mainContainer = view.findViewById(R.id.main_container);
        searchEt = view.findViewById(R.id.search);
        ImageView searchButton = view.findViewById(R.id.searchBtn);
        view.findViewById(R.id.new_group).setOnClickListener(v -> showPopup(getString(R.string.messages_create_group), null, null, null));

        // Set animation on RecyclerView...
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(),
                R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animation);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        adapter = new MessagesCommunicationgroupAdapter(getActivity(), new ArrayList<>(), true, this);
        // setHasStableIds must be called before setAdapter. Once the RecyclerView observes the
        // adapter, changing it throws IllegalStateException.
        adapter.setHasStableIds(true);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String search = searchEt.getText().toString();

                // An empty query only warns. The warning's OK button clears the field, which
                // re-runs the text watcher and restores the full list.
                if (!TextUtils.isEmpty(search)) {
                    hideKeyboard();
                    searchUsertgroup(search, true);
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

                    String search = searchEt.getText().toString();

                    if (!TextUtils.isEmpty(search)) {
                        searchUsertgroup(search, true);
                    } else {
                        showErrorDialog("Please input something to search.");
                    }
                }

                // Returning false leaves the editor's default action handling in place, even after
                // a search has run.
                return false;
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing filters live with showErrorDialog false, so no dialog pops up per
                // keystroke. Clearing the field restores the last list fetched from the server.
                if (!TextUtils.isEmpty(s.toString())) {
                    searchUsertgroup(s.toString(), false);
                } else {
                    adapter.setData(responseList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must mirror the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls have to stay paired.
        getActivity().unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mMessageReceiver,
                new IntentFilter(Constants.push_receiver));
        // The list is fetched again every time the fragment resumes, not only on first creation.
        getGroups(true);
    }

    /**
     * group is the group being edited, or null when a new group is created. members are that
     * group's current members and may be null or empty.
     */
    private void showPopup(String title, String name, GetMessagesRoomResponse group, List<GetGroupMemberResponse.GroupMember> members) {
        PopupWindow window = new PopupWindow(getActivity());
        window.setAnimationStyle(R.style.MyAniam);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pick_student_popup, null, false);
        window.setContentView(view);
        window.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        window.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(false);
        window.setFocusable(true);
        window.update();
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        View close = view.findViewById(R.id.imageView47);
        EditText editTextName = view.findViewById(R.id.textView10);
        TextView textViewTitle = view.findViewById(R.id.textView142);

        textViewTitle.setText(title);

        if (!TextUtils.isEmpty(name)) {
            editTextName.setText(name);
        }

        RecyclerView recycler_view = view.findViewById(R.id.recycler_view);

        // Set animation on RecyclerView...
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(),
                R.anim.layout_animation_fall_down);
        recycler_view.setLayoutAnimation(animation);

        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        PickStudentAdapter adapterPickStudent = new PickStudentAdapter(getActivity(), new ArrayList<>());
        // This must also come before setAdapter, for the same reason as the main list.
        adapterPickStudent.setHasStableIds(true);
        recycler_view.setAdapter(adapterPickStudent);

        // Current member ids are handed to the staff adapter together with the fetched staff list.
        List<Integer> staffIds = new ArrayList<>();

        if (members != null && !members.isEmpty()) {

            for (GetGroupMemberResponse.GroupMember member : members) {
                staffIds.add(member.id);
            }
        }

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);

        // The staff list loads asynchronously after the popup is built, so the picker list starts
        // empty.
        Call<BaseResponse<List<GetMessagesRoomResponse>>> call = apiInterface.getAllStaff(Constants.getHeaders());

        call.enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            if (response == null) {
                                if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                    for (GetMessagesRoomResponse room : response.body().getData()) {
                                        staffIds.add(room.id);
                                    }
                                }

                                Collections.sort(response.body().getData());
                                adapterPickStudent.setData(response.body().getData(), staffIds);
                            } else {
                                adapterPickStudent.setData(response.body().getData(), staffIds);
                            }
                        }
                    }
                } else {
                    BaseResponse res = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), res.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // The title view doubles as the submit button. Submitting needs a non-empty name and at
        // least one picked id, otherwise a toast is shown and nothing is sent.
        textViewTitle.setOnClickListener(v -> {

            if (editTextName.getText().length() > 0) {
                if (adapterPickStudent.getIntegerIds().size() > 0) {
                    GroupRequest groupRequest = new GroupRequest();
                    groupRequest.name = editTextName.getText().toString();
                    groupRequest.members = adapterPickStudent.getIntegerIds();

                    // Here group is the room passed to showPopup. When it is present, its id is
                    // sent as groupId so the request targets that existing group.
                    if (group != null) {
                        groupRequest.groupId = String.valueOf(group.id);
                    }

                    new ShowDialog(getActivity()).show(true);

                    ApiInterface groupApi = APIClient.getClient().create(ApiInterface.class);

                    groupApi.createGroup(Constants.getHeaders(), "messages/group?staff=true", groupRequest).enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            new ShowDialog(getActivity()).hide(true);
                            if (getActivity() == null) return;
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    // The popup closes only when the server accepted the group.
                                    // Its dismiss listener then reloads the group list.
                                    if (response.body().isOk()) {
                                        window.dismiss();
                                    } else {
                                        Toast.makeText(getActivity().getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                BaseResponse res = BaseResponse.error(response);
                                Toast.makeText(getActivity().getApplicationContext(), res.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            new ShowDialog(getActivity()).hide(true);
                            if (getActivity() == null) return;
                            Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Pick Staff!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Enter name of the group!", Toast.LENGTH_SHORT).show();
            }
        });

        close.setOnClickListener(v -> window.dismiss());
        // Every way of closing the popup, whether the close icon or a successful save, triggers a
        // reload with the progress dialog.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getGroups(true);
            }
        });
        // BadTokenException is thrown when the activity's window is no longer valid, for example
        // while it is finishing. It is caught so that case does not crash.
        try {
            window.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The root view's window token is used, so the keyboard is hidden whichever field has
        // focus.
        View view = getView().getRootView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * isLoad true shows the blocking progress dialog and is used on resume and after broadcasts.
     * false is used by swipe refresh, which has its own spinner. Apart from that dialog, both
     * branches do the same work.
     */
    private void getGroups(boolean isLoad) {
        if (isLoad) {
            new ShowDialog(getActivity()).show(true);

            ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);

            Call<BaseResponse<List<GetMessagesRoomResponse>>> call = apiInterface.getGroups(Constants.getHeaders());

            call.enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
                @Override
                public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                    new ShowDialog(getActivity()).hide(true);
                    if (getActivity() == null) return;
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isOk()) {
                                // responseList is replaced by each successful fetch. It is the
                                // source that search reads from.
                                responseList = response.body().getData();

                                // An empty or null result only swaps which view is visible. The
                                // adapter keeps its previous rows, and the stored unread total is
                                // not rewritten.
                                if (responseList != null && !responseList.isEmpty()) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noInfotextView.setVisibility(View.GONE);
                                    adapter.setData(responseList);
                                    updateUnreadCount(responseList);
                                } else {
                                    noInfotextView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }
                        }
                    } else {
                        // A non-2xx reply's error body message is shown, or its HTTP status
                        // when the body is not BaseResponse-shaped.
                        BaseResponse res = BaseResponse.error(response);
                        Toast.makeText(getActivity().getApplicationContext(), res.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {
                    new ShowDialog(getActivity()).hide(true);
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);

            Call<BaseResponse<List<GetMessagesRoomResponse>>> call = apiInterface.getGroups(Constants.getHeaders());

            call.enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
                @Override
                public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                    if (getActivity() == null) return;
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isOk()) {
                                responseList = response.body().getData();

                                if (responseList != null && !responseList.isEmpty()) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noInfotextView.setVisibility(View.GONE);
                                    adapter.setData(responseList);
                                    updateUnreadCount(responseList);
                                } else {
                                    noInfotextView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }
                        }
                    } else {
                        BaseResponse res = BaseResponse.error(response);
                        Toast.makeText(getActivity().getApplicationContext(), res.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {
                    if (getActivity() == null) return;
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Adds up only positive unRead values. For example, rooms with 3, 0 and 2 unread give 5, and a
     * negative value would be skipped. The total is stored before the listener is called, so the
     * listener can read the new value from preferences.
     */
    private void updateUnreadCount(List<GetMessagesRoomResponse> responseList) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        int count = 0;

        if (responseList != null && !responseList.isEmpty()) {
            for (GetMessagesRoomResponse response : responseList) {
                if (response.unRead > 0) {
                    count = count + response.unRead;
                }
            }
        }

        sharedPreferenceManager.setTotalGroupUnreadCount(count);

        if (onGroupUnreadListener != null) {
            onGroupUnreadListener.updateGroupUnreadCount();
        }
    }

    @Override
    public void onItemClicked(int position, GetMessagesRoomResponse response) {
        Intent intent = new Intent(getActivity(), GroupChatActivity.class);
        intent.putExtra("room", response);
        startActivity(intent);
    }


    /**
     * This is a plain notice dialog with one OK button that only dismisses it.
     */
    public void showDialogForDelete(String title, String body) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(title).setMessage(body)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }



    /**
     * This is a case-insensitive substring match on the group name, using the default locale. For
     * example, "Math" matches "Grade 5 math". The filter always runs against responseList, never
     * against what the adapter currently shows. If responseList is null or empty, the adapter is
     * left untouched.
     */
    private void searchUsertgroup(String text, boolean showErrorDialog) {
        List<GetMessagesRoomResponse> responses = new ArrayList<>();

        if (responseList != null && !responseList.isEmpty()) {
            for (GetMessagesRoomResponse response : responseList) {
                if (response.name.toLowerCase().contains(text.toLowerCase())) {
                    responses.add(response);
                }
            }

            // When nothing matches, the adapter is emptied either way. Only an explicit search
            // (button or IME action) also shows the "no matches" dialog.
            if (!responses.isEmpty()) {
                adapter.setData(responses);
            } else {
                if (showErrorDialog) {
                    showErrorDialog("Sorry, no matches found for your query.");
                    adapter.setData(new ArrayList<>());
                } else {
                    adapter.setData(new ArrayList<>());
                }
            }
        } else {
            if (showErrorDialog) {
                showErrorDialog("Sorry, no matches found for your query.");
            }
        }
    }

    /**
     * Every error dialog from this fragment also clears the search box when acknowledged.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Warning!");
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Clearing the text triggers onTextChanged with an empty string, so the adapter
                // goes back to responseList.
                searchEt.setText("");
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onRefresh() {
        getGroups(false);
    }

    public void setOnGroupUnreadListener(OnGroupUnreadListener onGroupUnreadListener) {
        this.onGroupUnreadListener = onGroupUnreadListener;
    }

    public interface OnGroupUnreadListener {
        void updateGroupUnreadCount();
    }

    @Override
    public void onItemClick(int position) {
        int senderId = adapter.getData().get(position).senderId;
        int recieverId = adapter.getData().get(position).receiverId;
        showPopupdelete(senderId, recieverId, position);

    }

    /**
     * position is carried through so that the same index can be removed from the shown list once the
     * delete succeeds.
     */
    private void showPopupdelete(int senderId, int recieverId,int position) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_message_popup, null);

        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView title = popupView.findViewById(R.id.textView129);
        title.setText("Are you sure you want to delete this Chat?");
        Button btnCancel = popupView.findViewById(R.id.cancel_message);
        Button btnDelete = popupView.findViewById(R.id.delete_message);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm popup closes right away. The result of the request is reported later
                // through a toast.
                deleteMessage(senderId,recieverId,position);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(mainContainer, 0, 0);
    }

    /**
     * The local list changes only after the server accepts the delete. On failure, the list stays
     * as it was.
     */
    private void deleteMessage(int senderId, int recieverId,int position) {
        new ShowDialog(getActivity()).show(true);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);

        Call<BaseResponse> call = apiInterface.deleteChat(Constants.getHeaders(), String.valueOf(senderId), String.valueOf(recieverId));

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    // The row goes from the shown list, which may be a search's, and from
                    // responseList (often the same list).
                    responseList.remove(adapter.getData().remove(position));
                    // A full notifyDataSetChanged is used instead of a positional remove
                    // notification.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity().getApplicationContext(), "Message deleted successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }



}
