/*
 * Shows the user's medical chat rooms. A row tap opens that room's chat, and the adapter's delete
 * icon removes a room after the user confirms. Every onResume fetches the rooms with a dialog, and
 * every swipe refresh fetches them without one. A reply with rows is stored in responseList, and
 * that same list is handed to the adapter. The row-tap listener, the delete popup and
 * deleteMessage all index responseList by adapter position.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.parent.menu.items.communication.OnClickListner;
import com.cyvaren.app.parent.menu.items.medical.tabs.chat.MedicalChatActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesMedicalFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnClickListner {
    private RecyclerView recyclerView;
    private TextView noInfotext;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MessagesMedicalAdapter adapter;
    /**
     * Null until the first successful reply. After a reply that has rows, it is the same object
     * the adapter displays.
     */
    private List<GetMessagesRoomResponse> responseList;

    public MessagesMedicalFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_medical_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        noInfotext = view.findViewById(R.id.noinfotext);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        // Starting with an empty list keeps getItemCount at 0 until the first fetch returns.
        adapter = new MessagesMedicalAdapter(getActivity(), new ArrayList<>(), this);
        // Stable ids come from the adapter's getItemId, which returns the row index.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        // A tap anywhere on a row opens the chat, and the position that RecyclerItemClickListener
        // reports is used as an index into responseList.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(getActivity(), MedicalChatActivity.class);
                        // The room reaches the chat screen under the "room" extra, so
                        // GetMessagesRoomResponse needs to be Serializable.
                        intent.putExtra("room", responseList.get(position));
                        startActivity(intent);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );
        return view;
    }

    @Override
    public void onRefresh() {
        // The swipe layout shows its own indicator, so no dialog is requested here; both callbacks
        // switch that indicator off.
        getAllMedicalMessages(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on the first display and again on every return to the screen, such as coming
        // back from a chat, so the list is reloaded each time.
        getAllMedicalMessages(true);
    }

    private void getAllMedicalMessages(boolean show) {
        // The flag decides whether the dialog is requested. onResponse passes the same flag to
        // hide, while onFailure always passes true.
        new ShowDialog(getActivity()).show(show);
        APIClient.getClient().create(ApiInterface.class).getMedicalMessages(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                        new ShowDialog(getActivity()).hide(show);
                        // The reply can arrive after the fragment has detached, and with no
                        // activity the views and the Toast context are left alone.
                        if (getActivity() == null) return;
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        // A 2xx reply has three outcomes: isOk with rows shows the list, isOk with
                        // null or no rows shows the empty text, and isLogout signs the user out. A
                        // null body or any other status changes nothing.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    responseList = response.body().getData();
                                    if (responseList != null && !responseList.isEmpty()) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noInfotext.setVisibility(View.GONE);
                                        // The adapter keeps this reference, so later removals from
                                        // responseList also change the adapter's rows.
                                        adapter.setData(responseList);
                                    } else {
                                        // The adapter is not updated in this branch, so it keeps
                                        // its previous rows while the list is hidden.
                                        recyclerView.setVisibility(View.GONE);
                                        noInfotext.setVisibility(View.VISIBLE);
                                    }
                                } else if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                }
                            }
                        } else {
                            // A non-2xx reply is parsed as BaseResponse JSON, and its message (or
                            // the HTTP status, when the body is not JSON) is shown as a toast.
                            BaseResponse error = BaseResponse.error(response);
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable throwable) {
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() == null) return;
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onItemClick(int position) {
        // The adapter's delete icon calls this with the clicked position. The room's sender and
        // receiver ids are read at this point and carried into the popup.
        showPopup(responseList.get(position).senderId, responseList.get(position).receiverId,position);
    }

    private void showPopup(final int senderId, final int recieverId,int position) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_message_popup, null);
        // The popup fills the screen and is anchored to the fragment's root view. Cancel only
        // dismisses it, while Delete starts the request and dismisses the popup without waiting
        // for the reply.
        final PopupWindow deletePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView message = popupView.findViewById(R.id.textView129);
        message.setText("Are you sure you want to delete this Chat?");
        Button cancel = popupView.findViewById(R.id.cancel_message);
        Button delete = popupView.findViewById(R.id.delete_message);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePopup.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(senderId,recieverId,position);
                deletePopup.dismiss();
            }
        });
        deletePopup.showAsDropDown(getView(), 0, 0);
    }

    private void deleteMessage(int senderId, int recieverId, int position) {

        new ShowDialog(getActivity()).show(true);

        // Both ids are sent as strings, together with the shared headers from Constants.
        APIClient.getClient().create(ApiInterface.class).deleteChat(Constants.getHeaders(),String.valueOf(senderId), String.valueOf(recieverId))
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() == null) return;
                        if (response.isSuccessful()) {
                            // The row is removed by the position captured when the popup opened,
                            // and then the whole list is redrawn. Because responseList is the
                            // adapter's list, the row leaves the screen. Example: deleting row 2
                            // of 5 leaves 4 rows, and the rows that were at 3 and 4 move up to 2
                            // and 3.
                            responseList.remove(position);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getActivity().getApplicationContext(), "Message deleted successfully", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getActivity().getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() == null) return;
                        // Network or conversion failures show the exception message, and the list
                        // is left as it was.
                        Toast.makeText(getActivity().getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
