/*
 * Collects a new student's registration on one form and then opens the review. On creation it
 * fetches the registration options and fills the country, class, session, department, division,
 * club and team spinners. Picking a country fetches its states, and picking a state lists that
 * state's local areas. Next checks the required fields that are showing and copies every field and
 * selection into the activity's shared model. It maps the parent blocks to father, mother or
 * guardian by the stay-with choice, then opens the review step. The static type field keeps that
 * choice for other steps.
 */
package com.cyvaren.app.auth.student.register_fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;
import com.cyvaren.app.auth.student.ShowDetailsFragment;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.RegisterData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The registration entry: the student's bio data, school choices and who the student stays with,
 * with that parent's, both parents' or the guardian's details. Next opens the review.
 */
public class BioDataFragmentUpdate extends Fragment {

    /** Who the student stays with: "father", "mother", "both" or "guardian". */
    public static String type;

    /**
     * The spinner's positions follow this order, and next() uses the same index to read the choice
     * back.
     */
    private static final String[] STAY_WITH = {"father", "mother", "both", "guardian"};
    /**
     * Fields are checked in this order. isShown skips any field that is hidden itself or sits
     * inside a hidden view, so fields in blocks the stay-with choice hides do not stop Next.
     */
    private static final int[] REQUIRED = {R.id.first_name, R.id.last_name, R.id.gender, R.id.dob, R.id.user_name,
            R.id.parent_first_name, R.id.parent_last_name, R.id.parent_phone,
            R.id.second_first_name, R.id.second_last_name, R.id.second_phone, R.id.guardian_relation};

    private View view;
    private RegisterData registerData;
    /**
     * Starts empty so showLgas and next() can run before any country's states have loaded.
     */
    private List<StateData> states = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bio_data_fragment_update, container, false);
        ((Spinner) view.findViewById(R.id.stay_with)).setAdapter(adapter(Arrays.asList(STAY_WITH)));
        ((Spinner) view.findViewById(R.id.stay_with)).setOnItemSelectedListener(selected(position -> {
            // Only "both" shows the second parent block, and only "guardian" shows the relation
            // field.
            view.findViewById(R.id.second_parent).setVisibility(STAY_WITH[position].equals("both") ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.guardian_relation).setVisibility(STAY_WITH[position].equals("guardian") ? View.VISIBLE : View.GONE);
        }));
        ((Spinner) view.findViewById(R.id.country)).setOnItemSelectedListener(selected(position -> loadStates(registerData.countries.get(position).id)));
        ((Spinner) view.findViewById(R.id.state)).setOnItemSelectedListener(selected(this::showLgas));
        view.findViewById(R.id.next).setOnClickListener(v -> next());
        APIClient.getClient().create(ApiInterface.class).registrationData(Constants.getHeadersWithoutToken())
                .enqueue(new Callback<BaseResponse<RegisterData>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<RegisterData>> call, Response<BaseResponse<RegisterData>> response) {
                        // A missing body or a false ok flag leaves every option spinner unfilled
                        // and shows the HTTP reason phrase.
                        if (response.body() == null || !response.body().isOk()) {
                            Toast.makeText(getContext(), response.message(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        registerData = response.body().getData();
                        List<String> countries = new ArrayList<>();
                        for (RegisterData.Country country : registerData.countries) {
                            countries.add(country.countryName);
                        }
                        ((Spinner) view.findViewById(R.id.country)).setAdapter(adapter(countries));
                        choices(R.id.school_class, registerData.classes);
                        choices(R.id.session, registerData.sessions);
                        choices(R.id.department, registerData.departments);
                        choices(R.id.division, registerData.divisions);
                        choices(R.id.club, registerData.clubs);
                        choices(R.id.team, registerData.teams);
                        // next() reads the registerData lists by spinner position, so the button
                        // is enabled only once those lists are set.
                        view.findViewById(R.id.next).setEnabled(true);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<RegisterData>> call, Throwable t) {
                        Toast.makeText(getContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        return view;
    }

    private void loadStates(int countryId) {
        APIClient.getClient().create(ApiInterface.class).getState(Constants.getHeadersWithoutToken(), countryId)
                .enqueue(new Callback<BaseResponse<List<StateData>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<StateData>>> call, Response<BaseResponse<List<StateData>>> response) {
                        // A failed or empty answer counts as a country with no states, which
                        // empties both the state and area spinners.
                        states = response.body() != null && response.body().isOk() ? response.body().getData() : new ArrayList<>();
                        List<String> names = new ArrayList<>();
                        for (StateData state : states) {
                            names.add(state.stateName);
                        }
                        ((Spinner) view.findViewById(R.id.state)).setAdapter(adapter(names));
                        // Refreshes the areas at once from whatever state is now selected. With no
                        // states the position is -1 and the area list comes out empty.
                        showLgas(position(R.id.state));
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<StateData>>> call, Throwable t) {
                        Toast.makeText(getContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showLgas(int statePosition) {
        List<String> names = new ArrayList<>();
        // A negative position means no state is selected, so the area spinner gets an empty list.
        if (statePosition >= 0) {
            for (StateData.Lga lga : states.get(statePosition).lgas) {
                names.add(lga.lgaName);
            }
        }
        ((Spinner) view.findViewById(R.id.lga)).setAdapter(adapter(names));
    }

    private void next() {
        // Stops at the first empty visible field, marking it and moving focus there, so the user
        // sees one error at a time.
        for (int id : REQUIRED) {
            EditText field = view.findViewById(id);
            if (field.isShown() && TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError(getString(R.string.registration_required));
                field.requestFocus();
                return;
            }
        }
        // Writes into the model the activity created, so the review and payment steps read this
        // same object.
        RegistrationStudentModel model = RegistrationStudentActivity.registrationStudentModel;
        model.firstName = value(R.id.first_name);
        model.middleName = value(R.id.middle_name);
        model.lastName = value(R.id.last_name);
        model.gender = value(R.id.gender);
        model.dob = value(R.id.dob);
        model.blood_group = value(R.id.blood_group);
        model.email = value(R.id.email);
        model.address = value(R.id.address);
        model.phoneNo = value(R.id.phone);
        model.religion = value(R.id.religion);
        model.nin = value(R.id.nin);
        model.schoolType = value(R.id.school_type);
        model.userName = value(R.id.user_name);
        // Country, class, session, department, division, club and team are read by position with
        // no check, so each spinner needs a selection. State and area may be missing and then
        // become null.
        model.selectedCountry = registerData.countries.get(position(R.id.country));
        model.selectedState = position(R.id.state) < 0 ? null : states.get(position(R.id.state));
        model.selectedLga = model.selectedState == null || position(R.id.lga) < 0 ? null : model.selectedState.lgas.get(position(R.id.lga));
        model.selectedClass = registerData.classes.get(position(R.id.school_class));
        model.selectedSession = registerData.sessions.get(position(R.id.session));
        model.selectedDepartment = registerData.departments.get(position(R.id.department));
        model.selectedDivision = registerData.divisions.get(position(R.id.division));
        model.selectedClub = registerData.clubs.get(position(R.id.club));
        model.selectedTeam = registerData.teams.get(position(R.id.team));
        model.sessionId = model.selectedSession.id;

        // The static type keeps the choice for other steps, and the model's stayWith carries the
        // same value.
        type = STAY_WITH[position(R.id.stay_with)];
        model.stayWith = type;
        // Each block is first name, middle name, last name, phone, address and email, the order in
        // which the six fields of each role are copied below.
        String[] first = {value(R.id.parent_first_name), value(R.id.parent_middle_name), value(R.id.parent_last_name),
                value(R.id.parent_phone), value(R.id.parent_address), value(R.id.parent_email)};
        String[] second = {value(R.id.second_first_name), value(R.id.second_middle_name), value(R.id.second_last_name),
                value(R.id.second_phone), value(R.id.second_address), value(R.id.second_email)};
        // Six nulls, used for any role the choice does not fill. For "mother", for example, father
        // and guardian both get this array, so all their fields end up null.
        String[] none = new String[6];
        // with both parents the first block is the mother's and the second the father's, as the review shows them
        String[] father = type.equals("father") ? first : type.equals("both") ? second : none;
        String[] mother = type.equals("mother") || type.equals("both") ? first : none;
        // Only "guardian" sends the first block to the guardian. With "both", the guardian fields
        // stay null.
        String[] guardian = type.equals("guardian") ? first : none;
        model.fatherFirstName = father[0];
        model.fatherMiddleName = father[1];
        model.fatherLastName = father[2];
        model.fatherPhoneNo = father[3];
        model.fatherAddress = father[4];
        model.fatherEmail = father[5];
        model.motherFirstName = mother[0];
        model.motherMiddleName = mother[1];
        model.motherLastName = mother[2];
        model.motherPhoneNo = mother[3];
        model.motherAddress = mother[4];
        model.motherEmail = mother[5];
        model.guardianFirstName = guardian[0];
        model.guardianMiddleName = guardian[1];
        model.guardianLastName = guardian[2];
        model.guardianPhoneNo = guardian[3];
        model.guardianAddress = guardian[4];
        model.guardianEmail = guardian[5];
        // The relation is kept only for a guardian. Any other choice leaves it null, even if the
        // hidden field still holds text.
        model.guardianRelation = type.equals("guardian") ? value(R.id.guardian_relation) : null;
        ((RegistrationStudentActivity) getActivity()).getFragment(new ShowDetailsFragment());
    }

    /** The trimmed text of a field, or null when it is left empty. */
    private String value(int id) {
        String text = ((EditText) view.findViewById(id)).getText().toString().trim();
        // Text that is empty after trimming becomes null, so untouched optional fields reach the
        // model as null rather than as empty strings.
        return text.isEmpty() ? null : text;
    }

    private int position(int spinnerId) {
        // Returns -1 when the spinner has nothing selected, as with an empty list.
        return ((Spinner) view.findViewById(spinnerId)).getSelectedItemPosition();
    }

    /**
     * Names are listed in option order, so a spinner position indexes straight into the same
     * options list in next().
     */
    private void choices(int spinnerId, List<RegisterData.Option> options) {
        List<String> names = new ArrayList<>();
        for (RegisterData.Option option : options) {
            names.add(option.name);
        }
        ((Spinner) view.findViewById(spinnerId)).setAdapter(adapter(names));
    }

    private ArrayAdapter<String> adapter(List<String> names) {
        // Every spinner here uses this: the compact item view when closed and the dropdown layout
        // when open.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private interface OnSelected {
        void onSelected(int position);
    }

    /**
     * Wraps a position callback as a full listener so the handlers above can be lambdas. Losing
     * the selection does nothing.
     */
    private static AdapterView.OnItemSelectedListener selected(OnSelected onSelected) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onSelected.onSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }
}
