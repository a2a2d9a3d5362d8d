/*
 * Shows the files of one photo gallery in a three-column grid, ten at a time, and opens a pager on
 * a tapped photo. The gallery id comes from the hosting activity's intent. onCreate fetches page 1
 * and replaces the list, and each Load more click fetches the next page and appends it.
 * getGalleryFiles is the one network path: its callback moves currentPage, shows or hides the
 * button from the server's next value, and feeds the shared list to the adapter, which the tap
 * handler also reads.
 */
package com.cyvaren.app.teacher.menu.item.gallery.image;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;
import com.cyvaren.app.tools.NetworkConnectionsUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoGalleryDetailsTeacherFragment extends Fragment  {
    private RecyclerView recyclerView;
    private Button loadMore;
    private PhotoGalleryDetailsTeacherAdapter adapter;
    /**
     * Holds every loaded page in server order. It is null until the first page arrives, and later
     * pages are appended to the same object, so its positions match the grid.
     */
    private List<GetGalleryFilesResponse> list;
    private int id;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The last page that came back ok. It starts at 1 because onCreate asks for page 1.
     */
    private int currentPage = 1;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // The id is read under the key "id", the same key the gallery list fragment puts on the
        // intent it starts. It is 0 when the extra is absent, and that 0 is sent to the server as
        // is.
        id = intent.getIntExtra("id", 0);
        // Asks for the first page of ten and replaces rather than appends, since nothing is loaded
        // yet.
        getGalleryFiles(1, 10, true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_gallery_details_teacher_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());

        loadMore = view.findViewById(R.id.loadMore);
        recyclerView = view.findViewById(R.id.recycler);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new PhotoGalleryDetailsTeacherAdapter(getActivity(), new ArrayList<>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(getActivity(), PhotoTeacherPagerActivity.class);
                        // The pager gets every page loaded so far plus the tapped index, so it can
                        // swipe on through the rest. The index matches because the grid shows list
                        // in the same order.
                        intent.putExtra("list", (ArrayList<GetGalleryFilesResponse>) list);
                        intent.putExtra("pos", position);
                        startActivity(intent);

                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );

        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkConnectionsUtil.isConnected(getContext())){
                    // The button is hidden before the request, so one click sends one request. It
                    // reappears after a response with a non-empty next, or when the request failed.
                    loadMore.setVisibility(View.GONE);
                    // The next page is asked for, and currentPage moves on once it has arrived.
                    // After the first page (1), the first click asks for page 2 with 10 per page.
                    getGalleryFiles(currentPage + 1, 10, false);
                } else {
                    // Offline, no request is sent and the button stays visible for a retry.
                    Toast.makeText(getContext().getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

   /**
    * replaceList true replaces list with the response data. False appends to it and requires list
    * to already hold an earlier page.
    */
   private void getGalleryFiles(int page, int per_page, boolean replaceList){
       new ShowDialog(getActivity()).hide(true);
       ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
       // Page numbers go out as strings, so page 2 and per_page 10 become "2" and "10".
       Call<BaseResponse<List<GetGalleryFilesResponse>>> listCall = apiService.getGalleryFiles(Constants.getHeaders(), id, page+"", per_page+"");
       listCall.enqueue(new Callback<BaseResponse<List<GetGalleryFilesResponse>>>() {
           @Override
           public void onResponse(@NonNull Call<BaseResponse<List<GetGalleryFilesResponse>>> call, @NonNull Response<BaseResponse<List<GetGalleryFilesResponse>>> response) {
               new ShowDialog(getActivity()).hide(true);
               // The callback can land after the fragment has left its activity. Returning here
               // keeps it from touching views or showing toasts without one.
               if (getActivity() == null) return;
               // A further page that did not arrive can be asked for again.
               if (!replaceList) {
                   loadMore.setVisibility(View.VISIBLE);
               }
               if (response.isSuccessful()) {
                   if (response.body() != null) {
                       // A no-connection body leaves list and currentPage unchanged, so the next
                       // click asks for the same page again.
                       if(response.body().isNoConnection()){
                           Toast.makeText(getActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                       } else if (response.body().isOk()) {
                           currentPage = page;
                           // An empty or null next means there is no further page.
                           // TextUtils.isEmpty covers both cases and hides the button after the
                           // first page too.
                           if(TextUtils.isEmpty(response.body().next)){
                               loadMore.setVisibility(View.GONE);
                           } else {
                               loadMore.setVisibility(View.VISIBLE);
                           }
                           if(replaceList){
                               list = response.body().getData();
                               adapter.setData(list);
                           } else {
                               // Appended items reach the grid only through notifyDataSetChanged,
                               // which needs the adapter to read from the list object it was given
                               // in setData.
                               list.addAll(response.body().getData());
                               adapter.notifyDataSetChanged();
                           }
                       }
                       else {
                           // A non-ok body with the logout flag and a school name gets a popup
                           // built from that body. Any other non-ok body logs the user out.
                           if (response.body().isLogout() && response.body().getSchool_name() != null) {
                               Tools.showPopupSuccess(response.body(), getActivity());
                           } else {
                               Tools.logout(getActivity());
                           }
                       }
                   }
               } else {
                   // BaseResponse.error turns a non-2xx reply into a BaseResponse, and only its
                   // message is shown. list and currentPage stay as they were.
                   BaseResponse base  = BaseResponse.error(response);
                   Toast.makeText(getActivity().getApplicationContext(), base.getMessage(), Toast.LENGTH_SHORT).show();
               }
           }

           @Override
           public void onFailure(Call<BaseResponse<List<GetGalleryFilesResponse>>> call, Throwable t) {
               new ShowDialog(getActivity()).hide(true);
               if (getActivity() == null) return;
               if (!replaceList) {
                   loadMore.setVisibility(View.VISIBLE);
               }
               // Appending "" turns a null message into the text "null", so the toast always gets
               // a string.
               Toast.makeText(getActivity().getApplicationContext(), t.getMessage()+"", Toast.LENGTH_SHORT).show();
           }
       });

    }

}
