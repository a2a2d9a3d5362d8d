/*
 * Draws one page of the staff profile edit from a single layout, choosing its two labelled text
 * fields and its button actions by the page number in its arguments. Each field shows the current
 * value from the static model on StaffEditProfileActivity and writes every change straight back to
 * it. Edits therefore survive moving between pages and are all in the model when the last page
 * submits. The buttons only report to the listener, which is left to move pages and submit.
 */
package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;

import java.util.function.Consumer;

/**
 * One page of the profile edit. Its fields edit StaffEditProfileActivity.staffEditProfileModel,
 * and its buttons go to the neighbouring page (Next on the next-of-kin page submits).
 */
public class StaffEditProfilePageFragment extends Fragment {

    /**
     * Set by the pager adapter's getItem. A fragment the system recreates on its own gets no
     * value, so onCreateView falls back to the parent fragment.
     */
    StaffEditProfilePagerAdapter.OnPagerAdapterListener listener;

    static StaffEditProfilePageFragment newInstance(int page) {
        StaffEditProfilePageFragment fragment = new StaffEditProfilePageFragment();
        Bundle args = new Bundle();
        // The page number goes in the arguments so it outlives fragment recreation.
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.staff_edit_profile_page, container, false);
        int page = requireArguments().getInt("page");
        // Must be set before any page is created, and every page reads the same model object.
        StaffEditProfileModel model = StaffEditProfileActivity.staffEditProfileModel;
        if (listener == null) {
            listener = (StaffEditProfilePagerAdapter.OnPagerAdapterListener) getParentFragment();
        }
        TextView firstLabel = view.findViewById(R.id.first_label);
        TextView secondLabel = view.findViewById(R.id.second_label);
        EditText first = view.findViewById(R.id.first_field);
        EditText second = view.findViewById(R.id.second_field);
        View previous = view.findViewById(R.id.previous_btn);
        View next = view.findViewById(R.id.next_btn);
        // Any page number other than 0 and 1 is treated as the next-of-kin page.
        if (page == 0) {
            bind(firstLabel, "Phone number", first, model.phoneNo, value -> model.phoneNo = value);
            bind(secondLabel, "Address", second, model.address, value -> model.address = value);
            previous.setVisibility(View.INVISIBLE);
            next.setOnClickListener(v -> listener.onBiodataNextClicked());
        } else if (page == 1) {
            bind(firstLabel, "Designation", first, model.designation, value -> model.designation = value);
            bind(secondLabel, "Staff type", second, model.staffType, value -> model.staffType = value);
            previous.setOnClickListener(v -> listener.onSchoolPreviousClicked());
            next.setOnClickListener(v -> listener.onSchoolNextClicked());
        } else {
            bind(firstLabel, "Next of kin's phone", first, model.kinPhoneNo, value -> model.kinPhoneNo = value);
            bind(secondLabel, "Next of kin's address", second, model.kinAddress, value -> model.kinAddress = value);
            previous.setOnClickListener(v -> listener.onKinPreviousClicked());
            ((TextView) next).setText("Submit");
            next.setOnClickListener(v -> listener.onKinNextClicked());
        }
        return view;
    }

    private static void bind(TextView label, String name, EditText field, String value, Consumer<String> store) {
        label.setText(name);
        // The watcher is added after the initial text is set, so filling the field does not write
        // back. A null value shows as an empty field and becomes an empty string once edited.
        field.setText(value);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                store.accept(s.toString());
            }
        });
    }
}
