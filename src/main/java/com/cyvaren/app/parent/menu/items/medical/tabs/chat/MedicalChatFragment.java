/*
 * Shows the medical chat for one room, read from the activity's "room" intent extra. History is
 * fetched page by page over Retrofit, live messages arrive through a Firebase child listener, and
 * sending goes through ServerApi.Common. onCreate starts both the status check and the first page
 * request, and their callbacks use inputRow, disabled_text and adapter, which onCreateView sets.
 * After the first page, currentList is the same list object the adapter holds, so appending a
 * page, adding a live message through the adapter and removing on delete all change one list. A
 * long press on a message opens a copy/delete popup, and a confirmed delete calls the server and
 * drops the row at its position.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.RvClickListener;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.FirebaseChatEntity;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.TwoWayCommunicationResponse;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MedicalChatFragment extends Fragment implements RvClickListener {

    private SharedPreferenceManager spm;

    private TextView userName;


    private EditText enterText;
    private TextView sendText;
    private RecyclerView recyclerView;

    /**
     * Set from each page's next field; the scroll listener clears it before asking for another
     * page, so only one page request runs at a time.
     */
    private boolean hasNext;

    /**
     * After the first page this is the very list the adapter holds, so its indexes match adapter
     * positions.
     */
    private List<GetMessagesResponse> currentList;

    private GetMessagesRoomResponse room;
    private ChatMedicalAdapter adapter;
    private Activity activity;
    private String nextString;
    /**
     * page is the next page number to request: it starts at 1 and goes up by one whenever a
     * response carries a next link. limit is the page size sent with every request.
     */
    private int page = 1, limit = 10;
    private View inputRow;
    private TextView disabled_text;
    /** The live listener on the "messages" node, replaced per page and removed in onDestroy. */
    private ChildEventListener messagesListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the dp-to-px conversion in the keyboard layout listener.
        this.activity = (Activity) context;
    }

    /**
     * Room id taken from the intent extra; used to request pages and to send messages.
     */
    private int id;

    /**
     * Empty until getStatus gets a 200 status_code, then holds the server's data value.
     */
    private String checkStatus = "";

    /**
     * Shows the input row when two-way communication is "active", or when the room's
     * staff_or_admin is "admin". Otherwise it shows disabled_text. A status_code other than 200
     * leaves visibility unchanged.
     */
    public void getStatus() {
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        api.twoWayCommunication(Constants.getHeaders()).enqueue(new Callback<TwoWayCommunicationResponse>() {
            @Override
            public void onResponse(Call<TwoWayCommunicationResponse> call, Response<TwoWayCommunicationResponse> response) {
                // The fragment may have been detached while the call ran, and the view updates
                // below need it attached.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().status_code==200){
                            checkStatus = response.body().data;

                            if (checkStatus.equals("active")) {
                                inputRow.setVisibility(View.VISIBLE);
                                disabled_text.setVisibility(View.GONE);
                            } else {
                                if (room != null && room.staff_or_admin.equals("admin")) {
                                    inputRow.setVisibility(View.VISIBLE);
                                    disabled_text.setVisibility(View.GONE);
                                } else {
                                    inputRow.setVisibility(View.GONE);
                                    disabled_text.setVisibility(View.VISIBLE);

                                }
                            }
                        }
                    }
                } else {
                    // The message of a non-2xx response's error body is shown, or the HTTP status
                    // when the body is not BaseResponse-shaped.
                    BaseResponse baseResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TwoWayCommunicationResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads page `page` of `limit` messages for room id and appends them to currentList. Every OK
     * response also registers a child listener on the Firebase "messages" node, in place of the
     * previous one.
     */
    public void getMedicalMessagesById(String id) {
        // A loading dialog covers the request, and both callbacks hide it first.
        new ShowDialog(getActivity()).show(true);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        api.getMedicalMessagesById(Constants.getHeaders(), id, String.valueOf(page), String.valueOf(limit)).enqueue(new Callback<BaseResponse<List<GetMessagesResponse>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<List<GetMessagesResponse>>> call, @NonNull Response<BaseResponse<List<GetMessagesResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The body's flags are checked in order: no connection, OK, then logout; a
                        // body matching none of them changes nothing.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // A non-null next advances page for the following call. For example,
                            // when page 1 comes back with next set, page becomes 2 and hasNext
                            // lets the scroll listener fetch it.
                            if (response.body().next != null) {
                                nextString = response.body().next;
                                hasNext = true;
                                page++;
                            } else {
                                hasNext = false;
                            }
                            // Only a missing or empty list is replaced; otherwise the new page is
                            // appended after the pages already loaded, and the reversed layout
                            // shows higher indexes higher on screen.
                            if (currentList == null || currentList.isEmpty()) {
                                currentList = new ArrayList<>();
                            }
                            currentList.addAll(response.body().getData());


                            // Giving the adapter currentList makes the two share one list, so
                            // later addItem calls also grow currentList.
                            adapter.setData(currentList);

                            FirebaseDatabase database = FirebaseDatabase.getInstance();
                            // Without removing the old listener, each loaded page would add
                            // another one, and each live message would be handled once per page.
                            if (messagesListener != null)
                                database.getReference("messages").removeEventListener(messagesListener);
                            // Firebase calls onChildAdded for every child already under "messages"
                            // and then for each new one, so entries left on the node are handled
                            // as soon as the listener is added.
                            messagesListener = database.getReference("messages").addChildEventListener(new ChildEventListener() {
                                @Override
                                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                                    FirebaseChatEntity firebaseChatEntity = new FirebaseChatEntity(dataSnapshot.getChildren());

                                    // Only medical messages between the current user and this room
                                    if(firebaseChatEntity.type != null && (firebaseChatEntity.type.equals("Medical Communication") || firebaseChatEntity.type.equals("medical"))){
                                        // Integer.valueOf parses receiver_id and the id parameter
                                        // (the room id as a string), and throws on a null or
                                        // non-numeric value. The first pair of tests requires the
                                        // current user at one end of the message, and the second
                                        // requires the room id at one end.
                                        if ((Integer.valueOf(firebaseChatEntity.receiver_id).equals(spm.getUserInfo().getData().getId()) || firebaseChatEntity.sender_id.equals(spm.getUserInfo().getData().getId())) &&
                                                (Integer.valueOf(firebaseChatEntity.receiver_id).equals(Integer.valueOf(id)) || firebaseChatEntity.sender_id.equals(Integer.valueOf(id)))) {
                                            Log.i("devoloTest", "dataSnapshot: " + dataSnapshot.getValue());
                                            // A message whose id is already in the list, for
                                            // example one that also came with a page, is not added
                                            // twice. The node is removed from Firebase in both
                                            // branches, so each live entry is handled once.
                                            if (!listContainId(currentList,firebaseChatEntity.message_id)) {
                                                GetMessagesResponse response = new GetMessagesResponse(firebaseChatEntity);
                                                adapter.addItem(response);
                                                // The new item went first, at index 0, the
                                                // bottom of the reversed list.
                                                recyclerView.smoothScrollToPosition(0);
                                                database.getReference("messages").child(dataSnapshot.getKey()).removeValue();
                                            }else {
                                                database.getReference("messages").child(dataSnapshot.getKey()).removeValue();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                }

                                @Override
                                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                                }

                                @Override
                                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        } else if (response.body().isLogout()) {
                            // A logout status ends the session through Tools.logout.
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    BaseResponse baseResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity must pass a Serializable "room" extra; if it is missing, room is null and
        // reading room.id throws.
        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
        id = room.id;

        spm = new SharedPreferenceManager(getActivity().getApplicationContext());
        // Both requests start here. Their callbacks use inputRow, disabled_text and adapter, which
        // onCreateView sets.
        getStatus();
        getMedicalMessagesById(String.valueOf(id));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener from the last loaded page is removed, so it no longer adds messages or
        // deletes Firebase nodes after the fragment is gone.
        if (messagesListener != null)
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(messagesListener);
    }

    /**
     * Linear scan comparing each entry's id with message_id; an empty list gives false.
     */
    private boolean listContainId(List<GetMessagesResponse> currentList, Integer message_id) {
        for (GetMessagesResponse response: currentList){
            if (response.id.equals(message_id)){
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medical_chat_fragment, container, false);

        view.findViewById(R.id.back_btn).setOnClickListener((v) -> getActivity().onBackPressed());

        recyclerView = view.findViewById(R.id.recycler);
        sendText = view.findViewById(R.id.send_text);
        enterText = view.findViewById(R.id.enter_text);
        userName = view.findViewById(R.id.textView9);
        userName.setText(room.name);
        inputRow = view.findViewById(R.id.container_3);
        disabled_text = view.findViewById(R.id.disabled_text);

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animation);


        // reverseLayout true puts index 0 at the bottom, so the newest message sits just above the
        // input and older pages extend upward.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, true);
        linearLayoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with an empty list, which the first page replaces through setData.
        adapter = new ChatMedicalAdapter(getActivity(), new ArrayList<>(), room, this);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // In the reversed layout, reaching the end of the adapter means the oldest loaded
                // message is on screen. For example, with 10 items, first visible position 4 and 6
                // children, 4 + 6 = 10 >= 10, so the next page is requested if hasNext is set. The
                // check runs only when the scroll state changes.
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                if ((pastVisiblesItems + visibleItemCount) >= totalItemCount) {
                    if (hasNext) {
                        // One request per page: the answer sets hasNext again.
                        hasNext = false;
                        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
                        id = room.id;

                        getMedicalMessagesById(
                                String.valueOf(id));
                    }
                }
            }
        });

        // Keyboard shown: keep the latest message in view
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The gap between the root and fragment view heights is treated as the keyboard, and
            // more than 200 dp counts as open. For example, a 2000 px root over a 1200 px view
            // gives 800 px. This listener runs on every layout pass while the gap stays large.
            int heightDiff = view.getRootView().getHeight() - view.getHeight();
            if (heightDiff > Tools.dpToPx(activity, 200)) {
                linearLayoutManager.scrollToPosition(0);
                recyclerView.setLayoutManager(linearLayoutManager);
            }
        });

        enterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Whitespace-only text disables send; until the first edit, the button keeps the
                // enabled state set in the layout.
                if (enterText.getText().toString().trim().isEmpty()) {
                    sendText.setEnabled(false);
                } else {
                    sendText.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the untrimmed text with an empty type and clears the field only on an OK
                // answer. The sent message is not added to the list here, because new messages are
                // inserted by the Firebase listener.
                ServerApi.Common.sendMedicalMessagesById(
                        getActivity(),
                        String.valueOf(id),
                        enterText.getText().toString(), "", response -> {
                            if (response.isOk()) {
                                enterText.setText("");
                            }
                        });
            }
        });
        return view;
    }

    /**
     * Direct Retrofit way to send: shows the loading dialog, posts the text with the given type
     * and clears the input when the body is OK, using the same status handling as the page
     * request.
     */
    public void sendMedicalMessagesById(String id, String message, String type) {
        new ShowDialog(getActivity()).show(true);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        api.sendMedicalMessagesById(Constants.getHeaders(), id, message, type).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            enterText.setText("");
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    BaseResponse baseResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemLongClick(int position, String message, int type) {
        // position is read from the adapter when the press happens and indexes currentList, the
        // list shared with the adapter, to find the server id used for delete.
        showPopupClip(currentList.get(position).id, position, message, type);
    }

    private void showPopupClip(int messageId, int position, String message, int type) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.clipboard_popup, null);
        PopupWindow popupWindow = new PopupWindow(dialogView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Button copy_to_clip = dialogView.findViewById(R.id.copy_to_clip);
        Button delete_message = dialogView.findViewById(R.id.delete_message);
        ImageView cancel_popup = dialogView.findViewById(R.id.cancel_popup);

        // Partner messages (type 1) can only be copied; the delete button stays only for the
        // user's own messages.
        if (type == 1) {
            delete_message.setVisibility(View.GONE);
        }
        cancel_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        copy_to_clip.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                // Below Honeycomb the older text ClipboardManager is used; otherwise the message
                // is set as a plain-text ClipData labelled "Copied Text".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(message);
                    Toast.makeText(getActivity().getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                } else {
                    android.content.ClipboardManager clipboardManager =
                            (android.content.ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);

                    android.content.ClipData clipData = ClipData.newPlainText("Copied Text", message);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(getActivity().getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();
            }
        });
        delete_message.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                // Delete needs a second confirmation popup, and this one closes as soon as that
                // popup is shown.
                showPopup(messageId, position);
                popupWindow.dismiss();
            }
        });


        // Both popups fill the screen and are anchored to the fragment's root view.
        popupWindow.showAsDropDown(getView(), 0, 0);
    }

    private void showPopup(int messageId, int position) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_message_popup, null);
        PopupWindow popupWindow = new PopupWindow(dialogView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Button cancel_message = dialogView.findViewById(R.id.cancel_message);
        Button delete_message = dialogView.findViewById(R.id.delete_message);


        cancel_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        delete_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteMessage(messageId, position);
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(getView(), 0, 0);
    }

    private void deleteMessage(int messageId, int position) {
        new ShowDialog(getActivity()).show(true);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        api.deleteMessage(Constants.getHeaders(), String.valueOf(messageId)).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    // The row removed is the one at the position taken at long-press time, and the
                    // response body is not read.
                    currentList.remove(position);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity().getApplicationContext(), "Message deleted successfully", Toast.LENGTH_SHORT).show();
                } else {
                    // response.message() is the HTTP reason phrase, not a message from the body.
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
