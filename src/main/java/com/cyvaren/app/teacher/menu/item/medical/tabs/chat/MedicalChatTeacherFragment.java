/*
 * Shows one medical chat room for a teacher: it pages older messages from the REST API, watches
 * the Firebase "messages" node for new ones in this room, and sends and deletes messages through
 * the API. onCreate reads the room from the host activity's intent and queues page one, while
 * onCreateView builds the adapter that the asynchronous response later fills. The paging callback
 * and the scroll listener share page, hasNext, loading and currentList, so the next page is asked
 * for only after the last one returned. A long press opens a copy/delete popup, then a confirm
 * popup, and only then calls the delete endpoint.
 */
package com.cyvaren.app.teacher.menu.item.medical.tabs.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyvaren.app.server.model.FirebaseChatEntity;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements RvClickListener so the adapter can report long presses on a message back to this
 * fragment.
 */
public class MedicalChatTeacherFragment extends Fragment implements RvClickListener {

    private RecyclerView recyclerView;
    private ChatMedicalTeacherAdapter adapter;
    private TextView sendText;
    private EditText enterText;
    /**
     * Room passed as the Serializable intent extra "room"; its id is sent with every fetch and
     * send and is matched against Firebase sender and receiver ids.
     */
    private GetMessagesRoomResponse room;
    private TextView userName;
    /**
     * Host activity, kept from onAttach so the keyboard check can convert dp to pixels.
     */
    private Activity activity;
    private int id;
    private SharedPreferenceManager spm;

    /**
     * Page number sent to the API, starting at 1; it moves forward only when a response reports a
     * next page.
     */
    private int page = 1;
    /**
     * Page size sent with each request, so each response holds at most this many items if the
     * server keeps to it.
     */
    private int limit = 10;
    /**
     * True while the last response had a non-null next; it gates loading more on scroll.
     */
    private boolean hasNext;
    /**
     * Set when a page request is queued and cleared on response or failure, so the scroll listener
     * never starts a second one meanwhile.
     */
    private boolean loading;
    /**
     * All loaded pages in order; the same list is handed to the adapter, and long-press positions
     * index into it.
     */
    private List<GetMessagesResponse> currentList;
    private ChildEventListener messagesListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws if the host context is not an Activity.
        activity = (Activity) context;
    }

    public MedicalChatTeacherFragment() {
    }

    /**
     * Fetches the current page for the given room id, appends it to currentList, then replaces the
     * Firebase listener so new messages for this room are taken in live.
     */
    public void getMedicalMessagesById(String id) {
        new ShowDialog(getActivity()).show(true);
        // Set before queuing so a scroll event during the request cannot ask for the same page
        // again.
        loading = true;
        Call<BaseResponse<List<GetMessagesResponse>>> call =
                APIClient
                        .getClient()
                        .create(ApiInterface.class)
                        .getMedicalMessagesById(Constants.getHeaders(), id,
                                String.valueOf(page), String.valueOf(limit));
        call.enqueue(new Callback<BaseResponse<List<GetMessagesResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesResponse>>> call,
                                   Response<BaseResponse<List<GetMessagesResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                loading = false;
                // The dialog is hidden and loading cleared first, so even a detached fragment does
                // not leave paging blocked.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() == null) return;
                    if (response.body().isNoConnection()) return;
                    if (response.body().isOk()) {

                        // Example: page 1 comes back with next set, so hasNext becomes true and
                        // page becomes 2; a last page leaves page unchanged and stops scroll
                        // loading.
                        if (response.body().next != null) {
                            hasNext = true;
                            page = page + 1;
                        } else {
                            hasNext = false;
                        }

                        // The list is rebuilt only when null or empty; from then on pages are
                        // appended to the same instance.
                        if (currentList == null ||
                                currentList.isEmpty())
                            currentList = new ArrayList<>();
                        currentList.addAll(response.body().getData());
                        // The adapter gets the same list reference each time, now holding every
                        // page loaded so far.
                        adapter.setData(currentList);

                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        // one listener: each page's replaces the one before, the last goes in onDestroy
                        if (messagesListener != null) {
                            database.getReference("messages").removeEventListener(messagesListener);
                        }
                        // Firebase calls onChildAdded once for each child already under "messages"
                        // and then for each new one, so each re-registration replays whatever
                        // nodes are still stored.
                        messagesListener = database.getReference("messages").addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                                FirebaseChatEntity chatEntity = new FirebaseChatEntity(snapshot.getChildren());
                                // only medical messages between the current user and this room
                                if (chatEntity.type != null && chatEntity.type.equals("medical"
                                )) {
                                    // First filter: the current user, read from shared
                                    // preferences, must be the receiver or the sender.
                                    if (Integer.valueOf(chatEntity.receiver_id.intValue())
                                            .equals(spm.getUserInfo().getData().getId()) ||
                                            chatEntity.sender_id.equals(spm.getUserInfo().getData().getId())) {
                                        // Second filter: the other side must match this room's id,
                                        // so messages of other rooms are left untouched in
                                        // Firebase.
                                        if (Integer.valueOf(chatEntity.receiver_id.intValue()).equals(Integer.valueOf(id)) ||
                                                chatEntity.sender_id.equals(Integer.valueOf(id))
                                        ) {
                                            Log.i("devoloTest", "dataSnapshot: " + snapshot.getValue());
                                            // Messages whose message_id already sits in
                                            // currentList are not shown again, but the node is
                                            // removed in both branches, so each matching node is
                                            // handled once and then removed.
                                            if (!listContainId(currentList, chatEntity.message_id)) {
                                                GetMessagesResponse getMessagesResponse = new GetMessagesResponse(chatEntity);
                                                adapter.addItem(getMessagesResponse);
                                                // With the reversed layout, position 0 is the newest
                                                // message at the bottom.
                                                recyclerView.smoothScrollToPosition(0);
                                                database.getReference("messages")
                                                        .child(snapshot.getKey()).removeValue();
                                            } else {
                                                database.getReference("messages")
                                                        .child(snapshot.getKey()).removeValue();
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                            }

                            @Override
                            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                            }

                            @Override
                            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });

                    } else if (response.body().isLogout()) {
                        Tools.logout(getActivity());
                    }
                } else {
                    // A non-2xx reply is turned into a BaseResponse by BaseResponse.error so its
                    // message can be shown.
                    BaseResponse errorResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(),
                            errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                loading = false;
                if (getActivity() == null) return;
                // Prefixing with an empty string keeps a null throwable message from failing the
                // concatenation.
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a "room" extra; there is no null check, and room.id is read
        // straight away.
        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
        id = room.id;
        spm = new SharedPreferenceManager(getActivity().getApplicationContext());
        // Starts loading page one before any view exists; the adapter is used only inside the
        // asynchronous callback.
        getMedicalMessagesById(String.valueOf(id));
    }

    /**
     * Linear scan comparing each message id with equals, so a null id on a listed message would
     * throw; the list must not be null.
     */
    private boolean listContainId(List<GetMessagesResponse> list, Integer messageId) {
        for (GetMessagesResponse chatMessage : list) {
            if (chatMessage.id.equals(messageId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medical_chat_teacher_fragment, container, false);
        View back_btn = view.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        recyclerView = view.findViewById(R.id.recycler);
        sendText = view.findViewById(R.id.send_text);
        enterText = view.findViewById(R.id.enter_text);
        userName = view.findViewById(R.id.textView9);
        userName.setText(room.name);

        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animationController);
        // Reverse layout plus stack-from-end puts item 0 at the bottom, so the newest message sits
        // at the bottom of the screen.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts empty and is filled by setData when the first page arrives.
        adapter = new ChatMedicalTeacherAdapter(getActivity(), new ArrayList<>(), room, this);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: first visible position 5, 5 children shown and 10 items means 5 + 5 >=
                // 10, so the last item is in view; with the reversed layout that is the oldest end
                // at the top.
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                if ((linearLayoutManager.findFirstVisibleItemPosition() + visibleItemCount >= totalItemCount)) {
                    if (hasNext && !loading) {
                        // one request per page: no other while one is loading
                        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
                        id = room.id;
                        getMedicalMessagesById(String.valueOf(id));
                    }
                }
            }
        });

        // keyboard is treated as open when the view is more than 200dp shorter than its root
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The root view minus this view's height approximates how much space the soft keyboard
            // takes.
            int heightDiff = view.getRootView().getHeight() - view.getHeight();
            if (heightDiff > Tools.dpToPx(activity, 200.0F)) {
                // Jumps to the newest message so it stays visible above the keyboard.
                linearLayoutManager.scrollToPosition(0);
                recyclerView.setLayoutManager(linearLayoutManager);
            }
        });

        enterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The send button is enabled only when the text holds something other than
                // whitespace, so blank messages cannot be sent.
                if (enterText.getText().toString().trim().isEmpty()) {
                    sendText.setEnabled(false);
                } else {
                    sendText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the untrimmed text with an empty file argument for this room's id.
                sendMedicalMessagesById
                        (String.valueOf(id), enterText.getText().toString(), "");
            }
        });
        return view;
    }

    /**
     * Posts a message for the room; on success it clears the input and scrolls but does not add
     * the message to currentList itself.
     */
    public void sendMedicalMessagesById(String id, String message, String file) {
        new ShowDialog(getActivity()).show(true);
        Call<BaseResponse> call =
                APIClient
                        .getClient()
                        .create(ApiInterface.class)
                        .sendMedicalMessagesById(Constants.getHeaders(), id, message, file);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() == null) return;
                    if (response.body().isNoConnection()) return;
                    if (response.body().isOk()) {
                        // The input is cleared only on an OK reply, so a failed send keeps the
                        // typed text.
                        enterText.setText("");
                        // Scrolling is skipped when nothing has loaded yet.
                        if (currentList != null && currentList.size() > 0) {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    } else if (response.body().isLogout()) {
                        Tools.logout(getActivity());
                    }
                } else {
                    BaseResponse errorResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(),
                            errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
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
    public void onDestroy() {
        // Removes the single listener left by the last page load so Firebase stops calling into
        // this fragment.
        super.onDestroy();
        if (messagesListener != null) {
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(messagesListener);
        }
    }

    @Override
    public void onItemLongClick(int position, String message, int type) {
        // The adapter position maps to currentList, giving the server id of the pressed message.
        showPopupClip(currentList.get(position).id, position, message, type);
    }

    /**
     * Opens a full-screen popup with copy and delete actions for one message; delete leads on to a
     * confirm popup.
     */
    private void showPopupClip(int messageId, int position, String message, int type) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View popupView = inflater.inflate(R.layout.clipboard_popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Button copyCLip = popupView.findViewById(R.id.copy_to_clip);
        Button deleteMessage = popupView.findViewById(R.id.delete_message);
        ImageView cancel = popupView.findViewById(R.id.cancel_popup);

        // For type 1 the delete button is hidden, so only copying is offered.
        if (type == 1) {
            deleteMessage.setVisibility(View.GONE);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        copyCLip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below Honeycomb only the older text clipboard exists; from Honeycomb on the text
                // goes in as a plain-text ClipData.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(message);
                    Toast.makeText(getActivity().getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().CLIPBOARD_SERVICE);

                    android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", message);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity().getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();
            }
        });

        deleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm popup opens before this one is dismissed, carrying the message id
                // and its list position.
                showPopup(messageId, position);
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(popupView, 0, 0);
    }

    /**
     * Confirm popup: cancel just closes it, and delete calls the endpoint with the id and position
     * taken at long press.
     */
    private void showPopup(int id, int position) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View popupView = inflater.inflate(R.layout.delete_message_popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Button cancel = popupView.findViewById(R.id.cancel_message);
        Button delete = popupView.findViewById(R.id.delete_message);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteMessage(id, position);
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(popupView, 0, 0);
    }

    /**
     * Deletes the message on the server and, on any 2xx reply, removes it locally by the captured
     * position without checking the body's status.
     */
    private void deleteMessage(int id, int position) {
        new ShowDialog(getActivity()).show(true);
        Call<BaseResponse> call =
                APIClient
                        .getClient()
                        .create(ApiInterface.class)
                        .deleteMessage(Constants.getHeaders(), String.valueOf(id));
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    // The int argument picks remove(int index), so the item at that position is
                    // removed, not one equal to it.
                    currentList.remove(position);
                    // A full refresh is used, so all rows are rebound after the removal.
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
