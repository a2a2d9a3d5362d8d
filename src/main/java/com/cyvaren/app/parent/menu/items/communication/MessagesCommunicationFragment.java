package com.cyvaren.app.parent.menu.items.communication;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.CommunicationChatActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesCommunicationFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, OnClickListner {


    private RecyclerView recyclerView;
    private MessagesCommunicationAdapter adapter;
    private EditText searchEt;


    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private TextView noInfoText;

    private SwipeRefreshLayout swipeRefreshLayout;

    private List<GetMessagesRoomResponse> responseList;
    private OnPersonalUnreadListener listener;

    public MessagesCommunicationFragment() {
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getallDailyCommunication();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void getallDailyCommunication() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface service = APIClient.getClient().create(ApiInterface.class);
        service.getDailyCommunication(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            responseList = response.body().getData();

                            if (responseList != null && !responseList.isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noInfoText.setVisibility(View.GONE);
                                adapter.setData(responseList);

                                updateUnreadCount(responseList);

                                Collections.sort(responseList);

                            } else {
                                noInfoText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }
                        }
                    }
                } else {
                    BaseResponse error = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    private void updateUnreadCount(List<GetMessagesRoomResponse> list) {

        SharedPreferenceManager manager = new SharedPreferenceManager(
                getActivity().getApplicationContext()
        );

        int unreadCount = 0;
        if (list != null && !list.isEmpty()) {
            for (GetMessagesRoomResponse item : list) {
                if (item.unRead > 0)
                    unreadCount += item.unRead;
            }
        }

        manager.setTotalPersonalUnreadCount(unreadCount);

        if (listener != null) {
            listener.onPersonalUnreadUpdate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_communication_fragment, container, false);

        recyclerView = view.findViewById(R.id.recycler);
        noInfoText = view.findViewById(R.id.noinfotext);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);

        searchEt = view.findViewById(R.id.search);
        ImageView searchBtn = view.findViewById(R.id.searchBtn);

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animation);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new MessagesCommunicationAdapter(getActivity(), new ArrayList<>(),this);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), CommunicationChatActivity.class);

                // The adapter may show a filtered list, so take the room from what is displayed
                intent.putExtra("room", adapter.getData().get(position));

                startActivity(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        searchBtn.setOnClickListener(v -> {
            String query = searchEt.getText().toString();
            if (!TextUtils.isEmpty(query)) {
                hideKeyboard();
                searchUser(query, true);
            } else {
                showErrorDialog("Please input something to search.");
            }
        });

        searchEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();
                String query = searchEt.getText().toString();
                if (!TextUtils.isEmpty(query)) {
                    searchUser(query, true);
                } else {
                    showErrorDialog("Please input something to search.");
                }
            }
            return false;
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    searchUser(s.toString(), false);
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
    public void onRefresh() {
        getallDailyCommunication();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mMessageReceiver, new IntentFilter(Constants.push_receiver));
        getallDailyCommunication();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Use the root view's window token to close the keyboard
        View view = getView().getRootView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void searchUser(String query, boolean show) {
        List<GetMessagesRoomResponse> matches = new ArrayList<>();
        if (responseList != null && !responseList.isEmpty()) {
            for (GetMessagesRoomResponse contact : responseList) {
                if (contact.name.toLowerCase().contains(query.toLowerCase())) {
                    matches.add(contact);
                }
            }
            if (!matches.isEmpty()) {
                adapter.setData(matches);
            } else {
                if (show) {
                    showErrorDialog("Sorry, no matches found for your query.");
                    adapter.setData(new ArrayList<>());
                } else {
                    adapter.setData(new ArrayList<>());
                }
            }
        } else {
            if (show) {
                showErrorDialog("Sorry, no matches found for your query.");
            }
        }
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Warning!");
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton("OK", (dialog, which) -> {
            dialog.dismiss();
            searchEt.setText("");
        });
        alertDialog.create();
        alertDialog.show();
    }


    public void setOnPersonalUnreadListener(OnPersonalUnreadListener listener) {
        this.listener = listener;

    }

    @Override
    public void onItemClick(int position) {

        showPopup(adapter.getData().get(position).senderId,adapter.getData().get(position).receiverId,position);

    }

    private void showPopup(int senderId, int recieverId,int position) {
        final View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_message_popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView title = popupView.findViewById(R.id.textView129);
        title.setText("Are you sure you want to delete this Chat?");
        Button cancelBtn = popupView.findViewById(R.id.cancel_message);
        Button deleteBtn = popupView.findViewById(R.id.delete_message);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(senderId,recieverId,position);
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(getView(), 0, 0);

    }

    private void deleteMessage(int senderId, int recieverId,int position) {

        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.deleteChat(Constants.getHeaders(), String.valueOf(senderId), String.valueOf(recieverId)).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()){

                    // The row goes from the shown list, which may be a search's, and from
                    // responseList (often the same list).
                    responseList.remove(adapter.getData().remove(position));
                    adapter.notifyDataSetChanged();

                    Toast.makeText(getActivity().getApplicationContext(), "Message deleted successfully", Toast.LENGTH_SHORT).show();

                }else {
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

    public interface OnPersonalUnreadListener {
        void onPersonalUnreadUpdate();
    }
}
