/*
 * Shows one teacher chat room, whose room object comes from the hosting activity's intent, as a
 * paged message list. It sends new messages over the REST API and also picks up live messages from
 * a Firebase "messages" node. getDailyMessages fetches one page at a time and appends it to
 * currentList, then (re)attaches the Firebase child listener, whose onChildAdded inserts matching
 * messages at position 0 and deletes the handled node. A successful send resets page and
 * currentList and reloads from the first page. A long press opens a copy/delete popup, and
 * deleting confirms first and then calls the API before dropping the row locally.
 */
package com.cyvaren.app.teacher.menu.item.communication.tabs.chat;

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
import com.cyvaren.app.server.model.FirebaseChatEntity;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own pull-to-refresh listener and as the adapter's long-click callback. All network
 * callbacks run on the main thread through Retrofit's enqueue, so the fields below are read and
 * written from one thread.
 */
public class CommunicationChatTeacherFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener, RvClickListener {
    private RecyclerView recyclerView;
    private TextView sendText;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Set once in onCreate from the "room" intent extra; its id is used both as the chat partner
     * for sending and as the room for fetching.
     */
    private GetMessagesRoomResponse room;
    private int id;
    private SharedPreferenceManager spm;
    private ChatCommunicationTeacherAdapter adapter;
    private String nextString;
    /**
     * Next page number to request; it starts at 1 and only advances when a reply carries a
     * non-null next.
     */
    private int page = 1;
    /**
     * Page size sent with every fetch; with 10, page 3 covers messages 21 to 30.
     */
    private int limit = 10;
    /**
     * True while the last reply reported another page; the scroll listener only fetches more while
     * this holds.
     */
    private boolean hasNext;
    /**
     * Set before each fetch and cleared in both callbacks, so a scroll during a request does not
     * start a second one.
     */
    private boolean loading;
    /**
     * Accumulates every loaded page; it is null until the first successful load and is replaced by
     * a new empty list after each successful send.
     */
    private List<GetMessagesResponse> currentList;
    /**
     * Kept from onAttach so the keyboard check can convert dp with an Activity context; the cast
     * fails if the host is not an Activity.
     */
    private Activity activity;
    private TextView userName;
    private EditText enterText;
    /**
     * The single Firebase listener currently registered on "messages", kept so it can be removed
     * before a new one is added and in onDestroy.
     */
    private ChildEventListener messagesListener;

    /**
     * Stores the host as an Activity; it is called before onCreate, so activity is set before any
     * view code uses it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must put a GetMessagesRoomResponse under "room"; without it room.id
        // throws here.
        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
        id = room.id;
        spm = new SharedPreferenceManager(getActivity().getApplicationContext());
        // The first page is requested before the view exists, which is why the callback checks
        // refreshLayout for null.
        getDailyMessages();
    }

    /**
     * Linear scan comparing ids with equals, so boxed Integer values compare by value and not by
     * reference; an empty list yields false.
     */
    private boolean listContainId(List<GetMessagesResponse> list, final Integer id){
        for (GetMessagesResponse gmr: list){
            if(gmr.id.equals(id))
                return true;
        }
        return false;
    }

    /**
     * Builds the chat screen: a reversed vertical list, a scroll listener for paging, a keyboard
     * check, and a send button that is enabled only when there is text.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.communication_chat_teacher_fragment,container,false);
        View backBtn = view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(v -> getActivity().onBackPressed());
        recyclerView = view.findViewById(R.id.recycler);
        sendText = view.findViewById(R.id.send_text);
        enterText = view.findViewById(R.id.enter_text);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(CommunicationChatTeacherFragment.this);
        userName = view.findViewById(R.id.textView9);
        userName.setText(room.name);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animationController);
        // Passing true for reverseLayout puts adapter position 0 at the bottom, and stackFromEnd
        // keeps a short list pinned there too.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        llm.setStackFromEnd(true);

        recyclerView.setLayoutManager(llm);
        adapter = new ChatCommunicationTeacherAdapter(getActivity(),new ArrayList<>(),room,this);
        // With stable ids, RecyclerView matches rows across notifyDataSetChanged calls by the ids
        // the adapter supplies.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // In the reversed layout the last adapter position sits at the top, so scrolling up to the
        // oldest loaded message asks for the next page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int visibleItemCount = llm.getChildCount();
                int totalItemCount = llm.getItemCount();
                int pastVisibleItems = llm.findFirstVisibleItemPosition();
                // This is true once the last adapter position is on screen. Example: first visible
                // 5, 5 children, 10 items gives 10 >= 10, so the next page is fetched. It is
                // checked on every scroll-state change, so a page still loading is not asked for
                // again.
                if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                    // Both flags must agree: hasNext false stops paging after the last page, and
                    // loading true skips a duplicate request.
                    if (hasNext && !loading) {
                        getDailyMessages();
                    }
                }
            }
        });
        // Runs on every layout pass and compares the root height with this view's height. Example:
        // if the root is 2000 px and the view 1200 px, the 800 px gap exceeds the 200 dp threshold
        // from Tools.dpToPx, and the list scrolls to its last adapter position.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (view.getRootView().getHeight() - view.getHeight() > Tools.dpToPx(activity, 200.0F)) { // if more than 200 dp, it's probably a keyboard...
                llm.scrollToPosition(adapter.getItemCount() - 1);
                recyclerView.setLayoutManager(llm);
            }
        });

        enterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means text made only of spaces leaves the button disabled, while "hi "
                // enables it.
                if(enterText.getText().toString().trim().isEmpty()) {
                    sendText.setEnabled(false);
                }else{
                    sendText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled right away so a second tap cannot send twice; the success path of the
                // callback turns it back on. The text goes out untrimmed with an empty file URL.
                sendText.setEnabled(false);
                sendNormalDailyMessagesById(id,enterText.getText().toString(),"");
            }
        });

        return view;
    }

    /**
     * Sends through the daily-message endpoint with an otp, a payload and a file URL, and handles
     * the reply the same way as sendNormalDailyMessagesById.
     */
    public void sendDailyMessagesById(String otp,String sendObject,String fileUrl){
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = apiInterface.sendDailyMessagesById(Constants.getHeaders(),sendObject,otp,fileUrl);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // The fragment may have been detached while the request was in flight, so nothing
                // touches views or contexts after that.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()){
                            Toast.makeText(getActivity().getApplicationContext(), "No internet", Toast.LENGTH_SHORT).show();
                        }else {
                            // Only an ok body clears the input and reloads. Resetting page to 1
                            // and replacing currentList makes getDailyMessages rebuild the list
                            // from the first page, so after three loaded pages only the newest 10
                            // remain.
                            if (response.body().isOk()) {
                                enterText.setText("");
                                page = 1;
                                currentList = new ArrayList<>();
                                getDailyMessages();
                            }
                            // Re-enabled for any body that is not a no-connection reply, even when
                            // it is not ok, so the user can retry.
                            sendText.setEnabled(true);
                        }
                    }
                }else {
                    // On a non-2xx reply, the error body is read as a BaseResponse (or stands in as
                    // the HTTP status when it is not JSON) so the server's message can be shown.
                    BaseResponse errorResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the typed text to receiverId, the room id. On an ok reply it clears the box and
     * reloads from page 1; on a no-connection body or a non-2xx reply it only shows a toast.
     */
    public void sendNormalDailyMessagesById(int receiverId,String message,String fileUrl){
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = apiInterface.sendNormalDailyMessagesById(Constants.getHeaders(),receiverId,message,fileUrl);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()){
                            Toast.makeText(getActivity().getApplicationContext(), "No internet", Toast.LENGTH_SHORT).show();
                        }else {
                            if (response.body().isOk()) {
                                enterText.setText("");
                                page = 1;
                                currentList = new ArrayList<>();
                                getDailyMessages();
                            }
                            sendText.setEnabled(true);
                        }
                    }
                }else {
                    BaseResponse errorResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches one page for the room using page and limit, appends it to currentList and hands the
     * list to the adapter. It then re-registers the Firebase listener so live messages are merged
     * in.
     */
    public void getDailyMessages(){
        new ShowDialog(getActivity()).show(true);
        // Set before the request is queued; both onResponse and onFailure clear it before any
        // early return, so paging cannot stay blocked.
        loading = true;
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetMessagesResponse>>> call = apiInterface.getDailyMessagesById(Constants.getHeaders(),String.valueOf(id),String.valueOf(page),String.valueOf(limit));

        call.enqueue(new Callback<BaseResponse<List<GetMessagesResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesResponse>>> call, Response<BaseResponse<List<GetMessagesResponse>>> response) {
                // The progress dialog is hidden before the detach check, matching the show call
                // made when the request started.
                new ShowDialog(getActivity()).hide(true);
                loading = false;
                if (getActivity() == null) return;
                // refreshLayout is only assigned in onCreateView, and this callback may come from
                // the load begun in onCreate.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()){
                            Toast.makeText(getActivity().getApplicationContext(), "No internet", Toast.LENGTH_SHORT).show();
                        }else if (response.body().isOk()) {
                            // A non-null next means more pages exist. Example: requesting page 1
                            // with next present sets page to 2; a later reply without next leaves
                            // page unchanged and hasNext false.
                            if (response.body().next != null) {
                                nextString = response.body().next;
                                hasNext = true;
                                page++;
                            } else {
                                hasNext = false;
                            }
                            // A null or empty list is replaced by a new list, so the first page
                            // starts fresh and after a send the reload starts from an empty list.
                            if (currentList == null || currentList.isEmpty()) {
                                currentList = new ArrayList<>();
                            }
                            // The new page is appended after the rows already held, so older
                            // messages end up at higher positions, which the reversed layout draws
                            // further up.
                            currentList.addAll(response.body().getData());
                            adapter.setData(currentList);
                            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                            // A listener is attached on each successful page load, in place of the
                            // one before it; the last one goes in onDestroy. onChildAdded is
                            // delivered once for every child already under "messages", and then
                            // for each child added later.
                            if (messagesListener != null) {
                                firebaseDatabase.getReference("messages").removeEventListener(messagesListener);
                            }
                            // Each child under "messages" is a message record; the filters below
                            // keep only daily messages between the current user and this room's
                            // partner.
                            messagesListener = firebaseDatabase.getReference("messages").addChildEventListener(new ChildEventListener() {
                                @Override
                                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                                    // FirebaseChatEntity is built from the child's own children,
                                    // so each field comes from one sub-key of that node.
                                    FirebaseChatEntity fbe = new FirebaseChatEntity(dataSnapshot.getChildren());
                                    // A null type ends processing, so such nodes are neither shown
                                    // nor deleted.
                                    if(fbe.type != null) {
                                        if (fbe.type.equals("daily")) {
                                            // The current user sending a message clears the input,
                                            // even when the message is for another room.
                                            if (fbe.sender_id.equals(spm.getUserInfo().getData().getId())) {
                                                enterText.setText("");
                                            }
                                            // receiver_id is narrowed to int and boxed so equals
                                            // compares Integer with Integer. The user must be the
                                            // sender or the receiver.
                                            if (Integer.valueOf(fbe.receiver_id.intValue()).equals(spm.getUserInfo().getData().getId())||fbe.sender_id.equals(spm.getUserInfo().getData().getId())) {
                                                // The other party must be this room's id. Example:
                                                // with user 7 and room 12, sender 12 and receiver 7
                                                // pass both checks, while sender 9 and receiver 7
                                                // pass only the first and are skipped.
                                                if (Integer.valueOf(fbe.receiver_id.intValue()).equals(id)||fbe.sender_id.equals(id)) {
                                                    Log.i("devoloTest", "dataSnapshot: " + dataSnapshot.getValue());
                                                    // A message already loaded through the API is not
                                                    // added twice, and message_id is the key compared
                                                    // against GetMessagesResponse.id.
                                                    if(!listContainId(currentList,fbe.message_id)) {
                                                        GetMessagesResponse gmr = new GetMessagesResponse(fbe);
                                                        // newest first: position 0 is drawn at the bottom
                                                        adapter.getData().add(0, gmr);
                                                        adapter.notifyDataSetChanged();
                                                        recyclerView.smoothScrollToPosition(0);
                                                        // Once shown, the node is deleted from "messages",
                                                        // so it is not delivered again when a listener is
                                                        // attached next time.
                                                        firebaseDatabase.getReference("messages").child(dataSnapshot.getKey()).removeValue();
                                                    }else{
                                                        // Duplicates are deleted as well, so in both
                                                        // branches a matching node is consumed.
                                                        firebaseDatabase.getReference("messages").child(dataSnapshot.getKey()).removeValue();
                                                    }
                                                }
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

                                // A cancelled listener only logs the error and receives no further
                                // events.
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Log.d("devoloTest", "onCancelled: "+databaseError.getMessage());
                                }
                            });
                        }
                    }
                } else {
                    BaseResponse errorResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                loading = false;
                if (getActivity() == null) return;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                Toast.makeText(getActivity().getApplicationContext(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Any swipe direction requests the page currently held in page and appends it, the same way
     * scrolling does.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        getDailyMessages();
    }

    /**
     * Removes the last registered listener so Firebase stops calling into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messagesListener != null) {
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(messagesListener);
        }
    }

    /**
     * pos is an adapter position, and it is used to look up the message id in currentList.
     */
    @Override
    public void onItemLongClick(int pos, String message,int type) {
        showPopupClip(currentList.get(pos).id,pos,message,type);
    }

    /**
     * Shows a full-screen popup with copy, delete and cancel; the delete option leads to a second
     * confirmation popup.
     */
    private void showPopupClip(int id,int position,String message,int type) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.clipboard_popup, null);

        // Sized to fill the window, so the popup covers the whole screen until it is dismissed.
        final PopupWindow popupWindow = new PopupWindow(popupView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

        Button copyToClip = popupView.findViewById(R.id.copy_to_clip);
        Button deleteMessage = popupView.findViewById(R.id.delete_message);
        ImageView cancelPopup = popupView.findViewById(R.id.cancel_popup);
        // type 1 (a partner's message) hides the delete option, leaving only copy and cancel.
        if(type ==1) {
            deleteMessage.setVisibility(View.GONE);
        }

        cancelPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        copyToClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 11 only the legacy text ClipboardManager exists, and from API 11 on
                // the content ClipboardManager with a plain-text ClipData is used.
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

        // Opens the confirmation popup first and then closes this one, so the two are not shown at
        // the same time.
        deleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(id,position);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(popupView, 0, 0);
    }

    /**
     * Confirmation step: cancel only dismisses, while delete calls deleteMessage with the message
     * id and list position and then dismisses.
     */
    private void showPopup(int id,int position) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_message_popup, null);

        final PopupWindow popupWindow = new PopupWindow(popupView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

        Button cancel = popupView.findViewById(R.id.cancel_message);
        Button delete = popupView.findViewById(R.id.delete_message);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(id,position);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(popupView, 0, 0);
    }

    /**
     * Calls the delete endpoint with the message id, then removes the row at position from
     * currentList and refreshes the adapter.
     */
    private void deleteMessage(int id, int position){
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = apiInterface.deleteMessage(Constants.getHeaders(),String.valueOf(id));

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                // Success is judged by the HTTP status alone and the body is not read; the
                // position captured at long-press time is the one removed.
                if (response.isSuccessful()) {
                    currentList.remove(position);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity().getApplicationContext(),"Message deleted successfully", Toast.LENGTH_SHORT).show();
                } else {
                    // response.message() is the HTTP reason phrase of the reply, not a message
                    // parsed from the body.
                    Toast.makeText(getActivity().getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(),t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

}
