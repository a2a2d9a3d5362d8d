/*
 * Loads every image gallery in one request, shows them in a two-column grid, and opens the details
 * screen for a tapped gallery by its id. getImageGalleries runs once in onCreate and again on each
 * pull-to-refresh. Its callback replaces the list field, fills the adapter and switches between
 * the grid and a no-info text. The tap handler reads gallery ids from that same list, so it relies
 * on the latest response having been given to the adapter.
 */
package com.cyvaren.app.teacher.menu.item.gallery.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;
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
import com.cyvaren.app.server.model.response.GetImageGalleriesResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment registers itself as the swipe layout's refresh listener, so a pull calls onRefresh.
 */
public class PhotoGalleryTeacherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {
    private RecyclerView recyclerView;
    private PhotoGalleryTeacherAdapter adapter;
    /**
     * Each ok response replaces this list whole. It is null until the first response, and the tap
     * handler reads it to find the tapped gallery's id.
     */
    private List<GetImageGalleriesResponse> list;
    private SwipeRefreshLayout refreshLayout;
    private TextView noinfoTextview;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts here, ahead of onCreateView, so the data is on its way while the
        // layout is built.
        getImageGalleries();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_gallery_teacher_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());

        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        noinfoTextview = view.findViewById(R.id.noinfotext);
        refreshLayout.setOnRefreshListener(this);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new PhotoGalleryTeacherAdapter(getActivity(), new ArrayList<>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(getActivity(), PhotoGalleryTeacherDetailsActivity.class);
                        // Passes the gallery's id under the key "id". The details screen reads the
                        // same key and falls back to 0 without it.
                        intent.putExtra("id", list.get(position).id);
                        startActivity(intent);

                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );
        return view;
    }

    /**
     * There is no paging: each call asks for the full set, and the result replaces what is shown.
     */
    public void getImageGalleries(){
        new ShowDialog(getActivity()).hide(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetImageGalleriesResponse>>> listCall = apiService.getImageGalleries(Constants.getHeaders());
        listCall.enqueue(new Callback<BaseResponse<List<GetImageGalleriesResponse>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<List<GetImageGalleriesResponse>>> call, @NonNull Response<BaseResponse<List<GetImageGalleriesResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                // Stops the pull spinner on every response, including error bodies, so a failed
                // refresh does not leave it turning.
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if(response.body().isNoConnection()){
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            list = response.body().getData();
                            // A null or empty data list, such as [], shows the no-info text and
                            // hides the grid. The adapter is not given the empty list, so it keeps
                            // any earlier items out of sight.
                            if (list != null && !list.isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setData(list);
                                noinfoTextview.setVisibility(View.GONE);
                            } else {
                                noinfoTextview.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                        else {
                            // With the logout flag and a school name, a popup built from the body
                            // is shown. Every other non-ok body logs the user out.
                            if(response.body().isLogout() && response.body().getSchool_name() != null){
                                Tools.showPopupSuccess(response.body(), getActivity());
                            } else {
                                Tools.logout(getActivity());
                            }
                        }
                    }

                } else {
                    // BaseResponse.error converts a non-2xx reply, and only its message is shown.
                    // The grid keeps its last content.
                    BaseResponse base  = BaseResponse.error(response);
                    Toast.makeText(getActivity(), base.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetImageGalleriesResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                // The spinner is stopped on failure too, and t.getMessage()+"" turns a null
                // message into the text "null".
                refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), t.getMessage()+"", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull reloads the whole list through the same path as the first load.
        getImageGalleries();
    }
}
