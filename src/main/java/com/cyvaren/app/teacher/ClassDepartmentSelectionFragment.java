/*
 * Builds its view as a bare Spinner and starts the class-list request as soon as the view is
 * created. When the reply arrives it fills the spinner with a prompt followed by each class name,
 * records in shared preferences whether the teacher is class teacher of any class, and hands the
 * list to the listener. Picks are reported as indexes into that same list, shifted down by one for
 * the prompt.
 */
package com.cyvaren.app.teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A dropdown of the classes (class/section/department) the teacher teaches in the session given as
 * "session_id"; it tells its listener when they have loaded and when one is picked.
 */
public class ClassDepartmentSelectionFragment extends Fragment {

    public interface ClassDepartmentSelectionListener {
        void onSelectionDataLoaded(List<GetTeacherBasicData> data);

        void onSelectionChanged(GetTeacherBasicData selected, int pos);

        void onError(Exception e);
    }

    /**
     * Must be set before the request returns; with no listener the reply is dropped and the
     * spinner stays empty.
     */
    private ClassDepartmentSelectionListener listener;
    private Spinner spinner;
    /**
     * Replaced on each successful load; spinner position p maps to data index p - 1.
     */
    private List<GetTeacherBasicData> data = new ArrayList<>();

    public void setSelectionChangeListener(ClassDepartmentSelectionListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The spinner is the fragment's whole view, so no layout is inflated.
        spinner = new Spinner(getActivity());
        spinner.setId(R.id.classSelection);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the "select" prompt
                if (position > 0 && listener != null) {
                    // Example: with classes A and B the entries are [prompt, A, B]; picking
                    // position 2 reports B and index 1.
                    listener.onSelectionChanged(data.get(position - 1), position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With no arguments Bundle the request sends an empty session id; a Bundle without
        // "session_id" sends null.
        load(getArguments() == null ? "" : getArguments().getString("session_id"));
        return spinner;
    }

    private void load(String sessionId) {
        APIClient.getClient().create(ApiInterface.class).getBasicTeacherdata(Constants.getHeaders(), sessionId)
                .enqueue(new Callback<BaseResponse<List<GetTeacherBasicData>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetTeacherBasicData>>> call, Response<BaseResponse<List<GetTeacherBasicData>>> response) {
                        // A detached fragment has no activity for getString or the adapter, so the
                        // reply is dropped.
                        if (getActivity() == null || listener == null) {
                            return;
                        }
                        // A non-2xx reply leaves body() null, so it is reported here with its HTTP
                        // code, as is a body that isOk rejects.
                        if (response.body() == null || !response.body().isOk()) {
                            listener.onError(new Exception("teacher/data: " + response.code()));
                            return;
                        }
                        // A null list becomes empty, so the spinner shows only the prompt and the
                        // listener gets an empty list.
                        data = response.body().getData() == null ? new ArrayList<>() : response.body().getData();
                        // True if any class flags the teacher as class teacher; the stored flag is
                        // overwritten on every load, false when none do.
                        boolean classTeacher = false;
                        List<String> names = new ArrayList<>();
                        // The prompt comes first, which is why selections are offset by one.
                        names.add(getString(R.string.selectClass));
                        for (GetTeacherBasicData item : data) {
                            names.add(item.name);
                            classTeacher |= item.is_class_teacher;
                        }
                        new SharedPreferenceManager(getActivity().getApplicationContext()).setClassTeacher(classTeacher);
                        // The new adapter starts at position 0, the prompt, which the selection
                        // handler ignores.
                        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
                        // The listener gets the same list object that selection indexes refer to.
                        listener.onSelectionDataLoaded(data);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetTeacherBasicData>>> call, Throwable t) {
                        // Unlike onResponse, this path does not check whether the fragment is
                        // still attached.
                        if (listener != null) {
                            listener.onError(new Exception(t));
                        }
                    }
                });
    }
}
