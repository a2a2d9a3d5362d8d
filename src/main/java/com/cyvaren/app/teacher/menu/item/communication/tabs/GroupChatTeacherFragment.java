/*
 * Shows a teacher's group chat room. The room comes from the host activity's intent, and its
 * messages load over Retrofit in onCreate. Each successful load replaces the adapter's data and
 * subscribes again to the Firebase "messages" node for live additions. Sending posts the typed
 * text and, when the server answers ok, reloads the full list, and pulling the refresh layout also
 * reloads. A long press opens a copy/delete popup, and delete goes through a confirmation popup
 * before the server call. currentList holds the last loaded list that long-press and delete
 * positions index into, and messagesListener is the one live subscription, removed in onDestroy.
 */
package com.cyvaren.app.teacher.menu.item.communication.tabs;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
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
import com.cyvaren.app.teacher.menu.item.communication.tabs.chat.ChatCommunicationTeacherAdapter;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the refresh layout's listener and is handed to the adapter as its RvClickListener,
 * which is how onItemLongClick is reached.
 */
public class GroupChatTeacherFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener, RvClickListener {

    private RecyclerView recyclerView;
    private ChatCommunicationTeacherAdapter adapter;
    private TextView sendText;
    private EditText enterText;
    private SharedPreferenceManager spm;
    /**
     * Last list loaded from the server, already reversed; it is null until the first successful
     * load, and long-press and delete positions index into it.
     */
    private List<GetMessagesResponse> currentList;
    private TextView userName;
    private Activity activity;
    SwipyRefreshLayout refreshLayout;
    /**
     * Room id taken from the intent extra; it is sent as a string with the load and send requests
     * and compared with Firebase sender and receiver ids.
     */
    private int id;
    private GetMessagesRoomResponse room;
    private ChildEventListener messagesListener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for Tools.dpToPx in the keyboard layout listener; the cast throws
        // ClassCastException if the host is not an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The room is read from the host activity's intent extra "room", not from fragment
        // arguments; onCreateView reads room.name, so this has to run first, which the lifecycle
        // order ensures.
        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
        id = room.id;
        spm = new SharedPreferenceManager(getActivity().getApplicationContext());
        // The first load starts before onCreateView has built any views, which is why its
        // callbacks check refreshLayout for null.
        getGroupMessages();
    }
    /**
     * Linear scan comparing ids with Integer.equals, so values are compared, not references; an
     * empty list gives false.
     */
    private boolean listContainId(List<GetMessagesResponse> list, Integer messageId){
        for (GetMessagesResponse response : list)
            if (response.id.equals(messageId))return true;
        return false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.communication_chat_teacher_fragment, container, false);
        root.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        recyclerView = root.findViewById(R.id.recycler);
        refreshLayout = root.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        sendText = root.findViewById(R.id.send_text);
        enterText = root.findViewById(R.id.enter_text);
        userName = root.findViewById(R.id.textView9);
        userName.setText(room.name);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // Stacking from the end fills the list from the bottom, so the last element of the
        // adapter's data sits just above the input box.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        adapter = new ChatCommunicationTeacherAdapter(getActivity(),new ArrayList<>(),room,GroupChatTeacherFragment.this);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // When the soft keyboard is open, keep the last message in view
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The root view's height minus the fragment's height grows when the keyboard shrinks
            // the window; for example, 2000 px minus 1300 px is 700 px, above 200 dp (400 px at
            // density 2), so the list jumps to its last item.
            int heightDiff = root.getRootView().getHeight() - root.getHeight();
            if (heightDiff > Tools.dpToPx(activity, 200.0F)) {
                manager.scrollToPosition(adapter.getItemCount() - 1);
                recyclerView.setLayoutManager(manager);
            }
        });
        enterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field rather than charSequence and trims it, so text made only of
                // spaces, such as "   ", keeps the send button disabled.
                if (GroupChatTeacherFragment.this.enterText.getText().toString().trim().isEmpty())
                    GroupChatTeacherFragment.this.sendText.setEnabled(false);
                else
                    GroupChatTeacherFragment.this.sendText.setEnabled(true);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while the request is in flight to stop double sends; it is enabled
                // again only when a successful response has a body.
                GroupChatTeacherFragment.this.sendText.setEnabled(false);
                // Sends the room id, the untrimmed text exactly as typed, and an empty string as
                // the third argument.
                APIClient.getClient().create(ApiInterface.class).sendGroupMessage(Constants.getHeaders(),String.valueOf(id),
                        GroupChatTeacherFragment.this.enterText.getText().toString(),"").enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        // The fragment may be detached by the time the answer arrives; without an
                        // activity the toasts and views below are left alone.
                        if (getActivity() == null) return;
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    GroupChatTeacherFragment.this.enterText.setText("");
                                    // On an ok body the input is cleared and the whole list
                                    // reloaded instead of appended locally; if Firebase also
                                    // delivers the same message, the id check in onChildAdded
                                    // keeps it from being added twice.
                                    GroupChatTeacherFragment.this.getGroupMessages();
                                }
                                GroupChatTeacherFragment.this.sendText.setEnabled(true);
                            }
                        } else {
                            // An error body is read as a BaseResponse (or stands in as the HTTP
                            // status when it is not JSON) so the server's message can be shown.
                            BaseResponse baseResponse = BaseResponse.error(response);
                            Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() == null) return;
                        // Appending "" turns a null exception message into the text "null" rather
                        // than passing null to Toast.
                        Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
                    }

                });
            }
        });

        return root;
    }

    private void getGroupMessages(){
        APIClient.getClient().create(ApiInterface.class).getGroupMessage(Constants.getHeaders(),String.valueOf(id))
                .enqueue(new Callback<BaseResponse<List<GetMessagesResponse>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetMessagesResponse>>> call, Response<BaseResponse<List<GetMessagesResponse>>> response) {
                        if (getActivity() == null) return;
                        // refreshLayout is still null if this answer arrives before onCreateView,
                        // because the first load starts in onCreate.
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                        if (response.isSuccessful()){
                            if (response.body() != null){
                                // The no-connection case is tested before isOk; when it holds, the
                                // current list and the existing listener are left as they are.
                                if (response.body().isNoConnection()) {
                                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                } else if (response.body().isOk()) {
                                    currentList = response.body().getData();

                                    // Reversed in place before it reaches the adapter: a server
                                    // list with ids [9, 8, 7] becomes [7, 8, 9], so with
                                    // stackFromEnd the message with id 9 is drawn at the bottom.
                                    Collections.reverse(currentList);
                                    adapter.setData(currentList);
                                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                                    // Listens to the whole "messages" node and filters entries on
                                    // the client. onChildAdded fires once for every existing child
                                    // and then for each new one. Each load's listener replaces the
                                    // one before it, and the last one goes in onDestroy.
                                    if (messagesListener != null)
                                        database.getReference("messages").removeEventListener(messagesListener);
                                    messagesListener = database.getReference("messages").addChildEventListener(new ChildEventListener() {
                                        @Override
                                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                            FirebaseChatEntity chatEntity = new FirebaseChatEntity(dataSnapshot.getChildren());
                                            Log.i("devoloTest", "Grou[ Chat : type" + chatEntity.type);
                                            Log.i("devoloTest", "Grou[ Chat : sender" + chatEntity.sender_id);
                                            Log.i("devoloTest", "Grou[ Chat : name" + chatEntity.sender_name);
                                            Log.i("devoloTest", "Grou[ Chat : message" + chatEntity.message);
                                            if (chatEntity.type.equals("group")) {
                                                // Any group message sent by the signed-in user
                                                // clears the input box, even one that the room
                                                // filter below then rejects.
                                                if (spm.getUserInfo().getData().getId().equals(chatEntity.sender_id))
                                                    enterText.setText("");
                                                // receiver_id is converted to Integer first, because
                                                // equals between different boxed number types is
                                                // always false. A message passes if this room's id
                                                // is its sender or receiver: a group message goes
                                                // to the group, whoever of its members sent it.
                                                if ((Integer.valueOf(chatEntity.receiver_id.intValue()).equals(id)
                                                        || chatEntity.sender_id.equals(id))) {
                                                    Log.i("devoloTest", "dataSnapshot: " + dataSnapshot.getValue());
                                                    // In both branches the Firebase node is removed once
                                                    // this client has matched it, so it is not delivered
                                                    // again; that removal fires onChildRemoved, which
                                                    // does nothing here.
                                                    if (!listContainId(currentList, chatEntity.message_id)) {
                                                        GetMessagesResponse response = new GetMessagesResponse(chatEntity);
                                                        adapter.addItem(response);
                                                        // Scrolls to the new last position, which is the
                                                        // message just added.
                                                        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                                                        database.getReference("messages").child(dataSnapshot.getKey()).removeValue();
                                                    } else
                                                        database.getReference("messages").child(dataSnapshot.getKey()).removeValue();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                                        }

                                        @Override
                                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                                        }

                                        @Override
                                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                }
                            }
                        }else {
                            BaseResponse baseResponse = BaseResponse.error(response);
                            Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetMessagesResponse>>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() == null) return;
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), t.getMessage()+"", Toast.LENGTH_SHORT).show();
                    }

                });
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Every pull direction reloads the whole list; the direction argument is not used.
        getGroupMessages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the live subscription so that Firebase callbacks no longer reach this fragment's
        // views after it is destroyed.
        if (messagesListener != null)
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(messagesListener);
    }

    @Override
    public void onItemLongClick(int position, String message, int type) {
        // The position is looked up in currentList to get the message's server id, so the right
        // message is named only while currentList and the adapter are in the same order.
        showPopupClip(currentList.get(position).id, position, message, type);
    }

    /**
     * Full-screen popup offering copy and delete. When type is 1 (a partner's message), the delete button is hidden.
     */
    private void showPopupClip(int id, int position, String message, int type) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.clipboard_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button copyToClip = popupView.findViewById(R.id.copy_to_clip);
        Button deleteMessage = popupView.findViewById(R.id.delete_message);
        ImageView cancel_popup = popupView.findViewById(R.id.cancel_popup);

        if (type == 1) {
            deleteMessage.setVisibility(View.GONE);
        }

        cancel_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        copyToClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below HONEYCOMB only android.text.ClipboardManager is available; from HONEYCOMB
                // on, the text goes in as a plain-text ClipData labelled "Copied Text".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(message);
                    Toast.makeText(getActivity().getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", message);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity().getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();
            }
        });
        deleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete does not call the server directly; it opens a second, confirming popup
                // and closes this one.
                showPopup(id, position);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(popupView, 0, 0);
    }

    /**
     * Confirmation popup for deletion: cancel only dismisses it, while delete starts the server
     * call and dismisses it without waiting for the answer.
     */
    private void showPopup(int id, int position) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_message_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button cancelMessageButton = popupView.findViewById(R.id.cancel_message);
        Button deleteMessageButton = popupView.findViewById(R.id.delete_message);
        cancelMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        deleteMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(id, position);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(popupView, 0, 0);
    }

    /**
     * Shows a progress dialog and sends the delete by message id. On success it removes the entry
     * at the given position from currentList and redraws the whole adapter. Unlike the other
     * calls, an HTTP error shows response.message(), the status reason text, instead of parsing
     * the body with BaseResponse.error.
     */
    private void deleteMessage(int id, int position) {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).deleteMessage(Constants.getHeaders(), String.valueOf(id)).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    // position is the one captured at long press and indexes currentList, so it
                    // names the intended message only if the list has not shifted since then.
                    currentList.remove(position);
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
