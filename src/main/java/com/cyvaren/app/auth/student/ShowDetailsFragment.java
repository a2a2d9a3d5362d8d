/*
 * Displays a read-only summary of the student registration held in the static
 * RegistrationStudentActivity.registrationStudentModel, then moves the flow on when Next is
 * pressed. onCreateView binds every view, wires the two buttons, and fills the screen in order:
 * photos, personal data, school data, then one parent or guardian section picked by the model's
 * stayWith value. Next takes one of two paths chosen by RegistrationStudentActivity.active. When
 * true, it fetches a fee currency symbol and then the fee business details, opening a payment
 * fragment in the host activity. When false, it posts the whole model for registration, saves it
 * locally on success and shows a profile download popup.
 */
package com.cyvaren.app.auth.student;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.auth.student.register_fragment.BioDataFragmentUpdate;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.paymentsdk.module.RemitaPaymentFragment;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.FeeSymbol;
import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.RegisterData;
import com.cyvaren.app.server.model.response.student.GetRegistrationFeeBusiness;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on earlier registration steps having filled the shared static model before this view is
 * created; every value shown is read from that model, and the fee path writes currencyString back
 * into it.
 */
public class ShowDetailsFragment extends Fragment {


    /**
     * Back and Next controls, kept as plain View since only click listeners are attached to them.
     */
    private View backBtn,nextBtn;
    /**
     * The student photo plus two parent photo slots. imageViewfather is the first slot and
     * imageViewmother the second. populatepfImage fills them by section order rather than by name,
     * so with both parents the mother's photo lands in imageViewfather.
     */
    private CircleImageView circlepfImageView,imageViewfather,imageViewmother;
    /**
     * Display fields filled from the model. The parent* fields form the first parent section,
     * reused for father, mother or guardian depending on stayWith. The tbv* fields form the second
     * section, used only for the father when stayWith is "both". infoTextViewone and
     * infoTextViewTwo are the headings of those two sections.
     */
    private TextView firstName,lastName,middleName,gender,dob,email,tv_bloodGroup,
            homeAddress,phoneNumber,country,state,lga,religion,classinformation,ninText
            ,division,department,session,schoolType,sportClub,sportTeam,parentftname,
            parentltname,parentMiddlename,parentPhonenumber,parentHomeaddress,parentemailid
            ,parentrelationship,tbvemailaddress,tbvftname,tbvhomeaddress,tbvphonenumber
            ,tbvltname,tbvmdname,infoTextViewone,infoTextViewTwo ;
    /**
     * Rows holding state and LGA; showhidestate hides both when the country text reads "Non
     * Nigerian".
     */
    private TableRow stateRow,lgaRow;
    private RegisterData bioData;
    private StateData statedata;
    private StateData.Lga stateDatalga;
    private RegisterData registerData;

    /**
     * Containers of the second parent section: shown for "both", hidden for "father", and
     * otherwise left at the layout's own visibility. tbvrelation is the guardian relationship row,
     * made visible only for "guardian".
     */
    private View tbvbothparentone,tbvbothparenttwo,tbvbothparentthree,tbvbothparentfour
            ,tbvbothparentfive,tbvbothparentsix,tbvrelation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager itself adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.show_details_fragment, container, false);



        // Every lookup below must run before the populate calls at the end of this method, since
        // those write straight into these fields.
        backBtn = view.findViewById(R.id.back_buttn);
        nextBtn = view.findViewById(R.id.next_btn);

        circlepfImageView = view.findViewById(R.id.imageView34);
        imageViewfather = view.findViewById(R.id.imageViewfather);
        imageViewmother = view.findViewById(R.id.imageViewmother);
        firstName = view.findViewById(R.id.tv_ftname);
        lastName = view.findViewById(R.id.lt_name);
        ninText = view.findViewById(R.id.tv_nin);
        middleName = view.findViewById(R.id.md_name);
        gender = view.findViewById(R.id.tv_gender);
        dob = view.findViewById(R.id.tv_dob);
        tv_bloodGroup = view.findViewById(R.id.tv_bloodGroup);
        email = view.findViewById(R.id.tv_email);
        homeAddress = view.findViewById(R.id.tv_homeAddress);
        phoneNumber = view.findViewById(R.id.tv_phnumber);
        country = view.findViewById(R.id.tv_country);
        state = view.findViewById(R.id.tv_state);
        lga = view.findViewById(R.id.tv_lga);
        stateRow = view.findViewById(R.id.state_row);
        lgaRow = view.findViewById(R.id.lga_row);
        religion = view.findViewById(R.id.tv_religion);
        classinformation = view.findViewById(R.id.tv_classinformation);
        division = view.findViewById(R.id.tv_division);
        department = view.findViewById(R.id.tv_department);
        session = view.findViewById(R.id.tv_session);
        sportTeam = view.findViewById(R.id.tv_sportteam);
        sportClub = view.findViewById(R.id.tv_schoolclub);
        schoolType = view.findViewById(R.id.tv_schooltype);
        parentftname = view.findViewById(R.id.tv_parent_ftname);
        parentltname = view.findViewById(R.id.tv_parent_ltname);
        parentMiddlename = view.findViewById(R.id.tv_parent_middlename);
        parentHomeaddress = view.findViewById(R.id.tv_parent_homeaddress);
        parentPhonenumber = view.findViewById(R.id.tv_parent_phone_number);
        parentemailid = view.findViewById(R.id.tv_parent_email);
        parentrelationship = view.findViewById(R.id.tv_parent_relation);

        tbvrelation = view.findViewById(R.id.tbv_relation);
        tbvemailaddress = view.findViewById(R.id.tv_both_email);
        tbvftname = view.findViewById(R.id.tv_both_ftname);
        tbvhomeaddress = view.findViewById(R.id.tv_both_homeaddress);
        tbvphonenumber = view.findViewById(R.id.tv_both_phone_number);
        tbvltname = view.findViewById(R.id.tv_both_ltname);
        tbvmdname = view.findViewById(R.id.tv_both_middlename);

        infoTextViewone = view.findViewById(R.id.info_text_one);
        infoTextViewTwo = view.findViewById(R.id.info_text_two);

        tbvbothparentone = view.findViewById(R.id.view_bothparent_1);
        tbvbothparenttwo = view.findViewById(R.id.view_bothparent_2);
        tbvbothparentthree = view.findViewById(R.id.view_bothparent_3);
        tbvbothparentfour = view.findViewById(R.id.view_bothparent_4);
        tbvbothparentfive = view.findViewById(R.id.view_bothparent_5);
        tbvbothparentsix = view.findViewById(R.id.view_bothparent_6);



        // Delegates to the host activity's back handling instead of managing the fragment stack
        // here.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static active flag picks the path: true goes to the fee lookup and payment
                // screens, false submits the registration directly through registration().
                if(RegistrationStudentActivity.active){
                    SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
                    new ShowDialog(getActivity()).show(true);
                    // The fee symbol request is keyed only by the model's userName and sent with
                    // headers that carry no token. Each callback hides the progress dialog shown
                    // just above as its first step.
                    APIClient.getClient().create(ApiInterface.class).getFeeSymbolPre(Constants.getHeadersWithoutToken(),
                            RegistrationStudentActivity.registrationStudentModel.userName).enqueue(new Callback<FeeSymbol>() {
                        @Override
                        public void onResponse(Call<FeeSymbol> call, Response<FeeSymbol> response) {
                            new ShowDialog(getActivity()).hide(true);
                            // The callback can arrive after the fragment has left its activity.
                            // getActivity() is then null, and nothing below may touch the UI.
                            if (getActivity() == null) return;
                            // This tests the status code inside the body, not the HTTP status. An
                            // HTTP error has no body and takes the error path.
                            if(response.body() != null && response.body().getStatusCode() == 200){
                                // Success starts the second lookup, feeBusinessDetail, which picks
                                // the payment screen. The returned data string is kept in the
                                // shared model as currencyString.
                                feeBusinessDetail();
                                String data = response.body().getData();
                                RegistrationStudentActivity.registrationStudentModel.currencyString = data;
                            }else{
                                // Any non-success clears currencyString, so a symbol from an
                                // earlier successful attempt does not carry over into a later one.
                                RegistrationStudentActivity.registrationStudentModel.currencyString = "";
                                // String concatenation makes a null message show as the text
                                // "null" rather than throwing. An HTTP error shows its error body's
                                // message.
                                Toast.makeText(getContext()
                                                .getApplicationContext(),""+(response.body() != null ? response.body()
                                                .getMessage() : BaseResponse.error(response).getMessage()),
                                        Toast.LENGTH_SHORT).show();
                            }


                        }

                        @Override
                        public void onFailure(Call<FeeSymbol> call, Throwable t) {
                            new ShowDialog(getActivity()).hide(true);
                            // Same detached-fragment guard as in onResponse. The network error
                            // text is then shown, reading "null" when the throwable has no
                            // message.
                            if (getActivity() == null) return;
                            Toast.makeText(getActivity().getApplicationContext(),""+
                                    t.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });

                }else{
                    registration();
                }
            }
        });
        // Fill order matters for the state rows: populateBiodataRegistrationDetails sets the
        // country text before calling showhidestate, which reads it. stayWith must be non-null
        // because equals is called on it. The four checks are mutually exclusive, and any other
        // value leaves every parent field with the layout's default text.
        populatepfImage();
        populateBiodataRegistrationDetails();
        populateSchooldetails();
        // For "father", the second section is hidden and the father's data goes into the first
        // section.
        if (RegistrationStudentActivity.registrationStudentModel.stayWith.equals("father")) {
            viewtoDontshow();
            populateFatherInfodeails();
        }
        // "mother" fills the first section only and leaves the second section's visibility as the
        // layout declares it.
        if (RegistrationStudentActivity.registrationStudentModel.stayWith.equals("mother")) {
            populateMotherInfodetail();
        }
        // "both" shows the second section, with the mother in the first section and the father in
        // the second.
        if (RegistrationStudentActivity.registrationStudentModel.stayWith.equals("both")) {
            viewtoShowforbothparent();
            populateBothInfodetail();
        }
        // "guardian" reveals the relationship row; this is the only branch that fills
        // parentrelationship.
        if (RegistrationStudentActivity.registrationStudentModel.stayWith.equals("guardian")) {
            tbvrelation.setVisibility(View.VISIBLE);
            populateGuardianInfodetail();
        }
        return view;
    }

    private void checkInformation() {
    }

    /**
     * Second step of the fee path, run only after the fee symbol response reports 200. It asks
     * ServerApi for the "business_account" fee details of the model's userName and sessionId, then
     * swaps the screen through the host's getFragment. The host must be a
     * RegistrationStudentActivity, since getActivity() is cast to it.
     */
    private void feeBusinessDetail(){
        ServerApi.getRegistrationFeeDetails(getActivity(),
                RegistrationStudentActivity.registrationStudentModel.userName,
                RegistrationStudentActivity.registrationStudentModel.sessionId,
                "business_account",
                new ServerApi.OnFinishedListener<GetRegistrationFeeBusiness>() {
                    @Override
                    public void onFinishedListener(GetRegistrationFeeBusiness feeBusiness) {
                        // Guard for a callback that arrives after the fragment is detached.
                        if (getActivity() == null) return;
                        // Here a statusCode of 1 marks failure and any other value counts as
                        // success, unlike the 200 check on the fee symbol response.
                        if(feeBusiness.getStatusCode() != 1){
                            // active_type picks the payment screen and is compared ignoring case.
                            // "both" opens PaymentGateWaySelectionFragment for "registration",
                            // "Remita Gateway Testing" opens RemitaPaymentFragment, and any other
                            // value falls through to RegistrationFeePay. For example, "BOTH" still
                            // reaches the chooser.
                            if(feeBusiness.getActive_type().equalsIgnoreCase("both")){
                                ((RegistrationStudentActivity)getActivity()).getFragment(new PaymentGateWaySelectionFragment("registration"));
                            }else if(feeBusiness.getActive_type().equalsIgnoreCase("Remita Gateway Testing")){
                                ((RegistrationStudentActivity)getActivity()).getFragment(new RemitaPaymentFragment());
                            }else{
                                ((RegistrationStudentActivity)getActivity()).getFragment(new RegistrationFeePay());
                            }
                        }else{
                            // On failure, the server message is shown and the user stays on this
                            // summary screen.
                            Toast.makeText(getContext()
                                            .getApplicationContext(),""+feeBusiness
                                            .getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Hides the second heading and all six second-section containers, for the father-only layout.
     */
    private void viewtoDontshow() {
        infoTextViewTwo.setVisibility(View.GONE);
        tbvbothparentone.setVisibility(View.GONE);
        tbvbothparenttwo.setVisibility(View.GONE);
        tbvbothparentthree.setVisibility(View.GONE);
        tbvbothparentfour.setVisibility(View.GONE);
        tbvbothparentfive.setVisibility(View.GONE);
        tbvbothparentsix.setVisibility(View.GONE);
    }

    /**
     * Mother-only view. Like the other populate methods, it writes each field only when the model
     * value is non-empty. TextUtils.isEmpty treats null and "" alike, so a missing value leaves
     * the layout's text in place. No relationship value is written here.
     */
    private void populateMotherInfodetail() {
        infoTextViewone.setText("Mother's Information");
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherFirstName)) {
            parentftname.setText(RegistrationStudentActivity.registrationStudentModel.motherFirstName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherLastName)) {
            parentltname.setText(RegistrationStudentActivity.registrationStudentModel.motherLastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherMiddleName)) {
            parentMiddlename.setText(RegistrationStudentActivity.registrationStudentModel.motherMiddleName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherPhoneNo)) {
            parentPhonenumber.setText(RegistrationStudentActivity.registrationStudentModel.motherPhoneNo);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherAddress)) {
            parentHomeaddress.setText(RegistrationStudentActivity.registrationStudentModel.motherAddress);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherEmail)) {
            parentemailid.setText(RegistrationStudentActivity.registrationStudentModel.motherEmail);
        }
    }

    /**
     * Compares the country TextView's current text with "Non Nigerian", so it must run after that
     * text is set. Any other text, including empty, shows both rows.
     */
    private void showhidestate() {
        if (country.getText().equals("Non Nigerian")) {
            stateRow.setVisibility(View.GONE);
            lgaRow.setVisibility(View.GONE);
        } else {
            stateRow.setVisibility(View.VISIBLE);
            lgaRow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Mirror of viewtoDontshow, used for "both".
     */
    private void viewtoShowforbothparent() {
        infoTextViewTwo.setVisibility(View.VISIBLE);
        tbvbothparentone.setVisibility(View.VISIBLE);
        tbvbothparenttwo.setVisibility(View.VISIBLE);
        tbvbothparentthree.setVisibility(View.VISIBLE);
        tbvbothparentfour.setVisibility(View.VISIBLE);
        tbvbothparentfive.setVisibility(View.VISIBLE);
        tbvbothparentsix.setVisibility(View.VISIBLE);
    }

    /**
     * Guardian data uses the same first section as a single parent, with the relationship field
     * also filled.
     */
    private void populateGuardianInfodetail() {
        infoTextViewone.setText("Guardian's Information");
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianFirstName)) {
            parentftname.setText(RegistrationStudentActivity.registrationStudentModel.guardianFirstName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianLastName)) {
            parentltname.setText(RegistrationStudentActivity.registrationStudentModel.guardianLastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianMiddleName)) {
            parentMiddlename.setText(RegistrationStudentActivity.registrationStudentModel.guardianMiddleName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianPhoneNo)) {
            parentPhonenumber.setText(RegistrationStudentActivity.registrationStudentModel.guardianPhoneNo);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianAddress)) {
            parentHomeaddress.setText(RegistrationStudentActivity.registrationStudentModel.guardianAddress);

        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianEmail)) {
            parentemailid.setText(RegistrationStudentActivity.registrationStudentModel.guardianEmail);

        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianRelation)) {
            parentrelationship.setText(RegistrationStudentActivity.registrationStudentModel.guardianRelation);
        }
    }

    /**
     * The mother's values go into the first section (parent* fields) and the father's into the
     * second (tbv* fields), matching the two headings set first. The photo slots in
     * populatepfImage follow the same order.
     */
    private void populateBothInfodetail() {
        infoTextViewone.setText("Mother's Information");
        infoTextViewTwo.setText("Father's Information");
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherFirstName)) {
            parentftname.setText(RegistrationStudentActivity.registrationStudentModel.motherFirstName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherLastName)) {
            parentltname.setText(RegistrationStudentActivity.registrationStudentModel.motherLastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherMiddleName)) {
            parentMiddlename.setText(RegistrationStudentActivity.registrationStudentModel.motherMiddleName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherPhoneNo)) {
            parentPhonenumber.setText(RegistrationStudentActivity.registrationStudentModel.motherPhoneNo);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherAddress)) {
            parentHomeaddress.setText(RegistrationStudentActivity.registrationStudentModel.motherAddress);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherEmail)) {
            parentemailid.setText(RegistrationStudentActivity.registrationStudentModel.motherEmail);
        }


        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherFirstName)) {
            tbvftname.setText(RegistrationStudentActivity.registrationStudentModel.fatherFirstName);

        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherLastName)) {
            tbvltname.setText(RegistrationStudentActivity.registrationStudentModel.fatherLastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherMiddleName)) {
            tbvmdname.setText(RegistrationStudentActivity.registrationStudentModel.fatherMiddleName);

        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo)) {
            tbvphonenumber.setText(RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherAddress)) {
            tbvhomeaddress.setText(RegistrationStudentActivity.registrationStudentModel.fatherAddress);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherEmail)) {
            tbvemailaddress.setText(RegistrationStudentActivity.registrationStudentModel.fatherEmail);
        }
    }

    /**
     * Class and session are dereferenced without a null check, so the model must carry a
     * selectedClass and a selectedSession. Club, department, team and division are optional.
     */
    private void populateSchooldetails() {

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.selectedClass.name)) {
            classinformation.setText(RegistrationStudentActivity.registrationStudentModel.selectedClass.name);
        }
        // Each optional selection is skipped when the object is null and also when its name is
        // empty.
        if (RegistrationStudentActivity.registrationStudentModel.selectedClub != null) {
            if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.selectedClub.name)) {
                sportClub.setText(RegistrationStudentActivity.registrationStudentModel.selectedClub.name);
            }
        }

        if (RegistrationStudentActivity.registrationStudentModel.selectedDepartment != null) {
            if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.selectedDepartment.name)) {
                department.setText(RegistrationStudentActivity.registrationStudentModel.selectedDepartment.name);
            }
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.selectedSession.name)) {
            session.setText(RegistrationStudentActivity.registrationStudentModel.selectedSession.name);
        }

        if (RegistrationStudentActivity.registrationStudentModel.selectedTeam != null) {
            if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.selectedTeam.name)) {
                sportTeam.setText(RegistrationStudentActivity.registrationStudentModel.selectedTeam.name);
            }
        }

        if (RegistrationStudentActivity.registrationStudentModel.selectedDivision != null) {
            if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.selectedDivision.name)) {
                division.setText(RegistrationStudentActivity.registrationStudentModel.selectedDivision.name);
            }
        }


        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.schoolType)) {
            schoolType.setText(RegistrationStudentActivity.registrationStudentModel.schoolType);
        }

    }

    /**
     * Decodes base64 images held in the model. Each string has the literal "data:image/png;base64"
     * removed before Base64.decode; a string without that text is decoded unchanged. BitmapFactory
     * returns null for bytes that are not an image, which leaves the view empty. Parent slots are
     * made visible only when filled. The else-if chain runs at most one case, so the guardian
     * photo is used only when neither parent photo is set.
     */
    private void populatepfImage() {

        String avatar = RegistrationStudentActivity.registrationStudentModel.avatar;
        String father_avatar = RegistrationStudentActivity.registrationStudentModel.father_avatar;
        String mother_avatar = RegistrationStudentActivity.registrationStudentModel.mother_avatar;
        String guardian_avatar = RegistrationStudentActivity.registrationStudentModel.guardian_avatar;

        // The student's own photo is independent of the parent chain and is shown whenever
        // present.
        if (avatar != null) {
            String base64 = avatar.replace("data:image/png;base64", "");
            byte[] imageByteArray = Base64.decode(base64, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
            circlepfImageView.setImageBitmap(decodedByte);
        }

        // With both parent photos, the mother's goes into the first slot (imageViewfather) and the
        // father's into the second (imageViewmother), matching populateBothInfodetail, where the
        // mother fills the first section.
        if (father_avatar != null && mother_avatar != null) {
            imageViewfather.setVisibility(View.VISIBLE);
            String motherBase64 = mother_avatar.replace("data:image/png;base64", "");
            byte[] motherImageBytes = Base64.decode(motherBase64, Base64.DEFAULT);
            Bitmap motherImage = BitmapFactory.decodeByteArray(motherImageBytes, 0, motherImageBytes.length);
            imageViewfather.setImageBitmap(motherImage);
            imageViewmother.setVisibility(View.VISIBLE);
            String fatherBase64 = father_avatar.replace("data:image/png;base64", "");
            byte[] fatherImageBytes = Base64.decode(fatherBase64, Base64.DEFAULT);
            Bitmap fatherImage = BitmapFactory.decodeByteArray(fatherImageBytes, 0, fatherImageBytes.length);
            imageViewmother.setImageBitmap(fatherImage);
        } else if (father_avatar != null) {
            // Father only: the slot depends on the static BioDataFragmentUpdate.type, not on
            // stayWith. For "both" in any letter case, the father goes into the second slot, as he
            // would beside the mother; otherwise he goes into the first.
            if(BioDataFragmentUpdate.type.equalsIgnoreCase("both")){
                imageViewmother.setVisibility(View.VISIBLE);
                String base64 = father_avatar.replace("data:image/png;base64", "");
                byte[] imageByteArray = Base64.decode(base64, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                imageViewmother.setImageBitmap(decodedByte);
            }else{
                imageViewfather.setVisibility(View.VISIBLE);
                String base64 = father_avatar.replace("data:image/png;base64", "");
                byte[] imageByteArray = Base64.decode(base64, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                imageViewfather.setImageBitmap(decodedByte);
            }
        } else if (mother_avatar != null) {
            imageViewfather.setVisibility(View.VISIBLE);
            String base64 = mother_avatar.replace("data:image/png;base64", "");
            byte[] imageByteArray = Base64.decode(base64, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
            imageViewfather.setImageBitmap(decodedByte);
        } else if (guardian_avatar != null) {
            imageViewfather.setVisibility(View.VISIBLE);
            String base64 = guardian_avatar.replace("data:image/png;base64", "");
            byte[] imageByteArray = Base64.decode(base64, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
            imageViewfather.setImageBitmap(decodedByte);
        }
    }


    /**
     * Copies personal data, writing each text field only when non-empty. Country, state and LGA
     * are object selections written whenever the object is non-null; their name strings themselves
     * are not checked.
     */
    private void populateBiodataRegistrationDetails() {
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.firstName)) {
            firstName.setText(RegistrationStudentActivity.registrationStudentModel.firstName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.middleName)) {
            middleName.setText(RegistrationStudentActivity.registrationStudentModel.middleName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.lastName)) {
            lastName.setText(RegistrationStudentActivity.registrationStudentModel.lastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.gender)) {
            gender.setText(RegistrationStudentActivity.registrationStudentModel.gender);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.dob)) {
            dob.setText(RegistrationStudentActivity.registrationStudentModel.dob);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.blood_group)) {
            tv_bloodGroup.setText(RegistrationStudentActivity.registrationStudentModel.blood_group);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.email)) {
            email.setText(RegistrationStudentActivity.registrationStudentModel.email);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.address)) {
            homeAddress.setText(RegistrationStudentActivity.registrationStudentModel.address);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.phoneNo)) {
            phoneNumber.setText(RegistrationStudentActivity.registrationStudentModel.phoneNo);
        }
        if (RegistrationStudentActivity.registrationStudentModel.selectedCountry != null) {
            country.setText(RegistrationStudentActivity.registrationStudentModel.selectedCountry.countryName);
        }
        // Runs after the country text is written and before state and LGA are filled, so row
        // visibility follows the country just shown. State and LGA text are still set while their
        // rows are hidden.
        showhidestate();
        if (RegistrationStudentActivity.registrationStudentModel.selectedState != null) {
            state.setText(RegistrationStudentActivity.registrationStudentModel.selectedState.stateName);
        }
        if (RegistrationStudentActivity.registrationStudentModel.selectedLga != null) {
            lga.setText(RegistrationStudentActivity.registrationStudentModel.selectedLga.lgaName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.religion)) {
            religion.setText(RegistrationStudentActivity.registrationStudentModel.religion);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.nin)) {
            ninText.setText(RegistrationStudentActivity.registrationStudentModel.nin);
        }

    }


    /**
     * Submits the whole shared model to the registration endpoint with headers that carry no
     * token; reached when RegistrationStudentActivity.active is false. An HTTP success with an ok
     * body saves the model and shows the success popup. A body that is not ok opens a blocking
     * error dialog. An HTTP error or network failure shows a toast. An HTTP success with no body
     * only hides the progress dialog.
     */
    public void registration() {
        new ShowDialog(getActivity()).show(true);
        String json = new Gson().toJson(RegistrationStudentActivity.registrationStudentModel);

        APIClient.getClient().create(ApiInterface.class)
                .registration(Constants.getHeadersWithoutToken(),RegistrationStudentActivity.registrationStudentModel)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        new ShowDialog(getActivity()).hide(true);
                        // Stops if the fragment was detached while the request was in flight; the
                        // getActivity() call in the error toast below depends on this check.
                        if (getActivity() == null) return;
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    // The local save happens before the popup and only when the
                                    // server reports isOk, so a rejected registration is not
                                    // stored.
                                    saveStudentData(RegistrationStudentActivity.registrationStudentModel);
                                    showPopupSuccess(response.body());
                                } else {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("Registration Error")
                                            .setMessage(response.body().getMessage())
                                            .setCancelable(false)
                                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // The error dialog cannot be dismissed by back or an
                                                    // outside touch. Its button opens LoginActivity with
                                                    // NEW_TASK and CLEAR_TASK, which clears the current
                                                    // task so the user cannot go back into the
                                                    // registration screens.
                                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);
                                                    dialogInterface.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            }

                        } else {
                            // On an HTTP error, the error body is read as a BaseResponse to get its
                            // message. An error body that is empty or not JSON gives the HTTP status.
                            BaseResponse baseResponse = BaseResponse.error(response);
                            Toast.makeText(getActivity().getApplicationContext(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }


                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        // Same detached-fragment guard as in onResponse.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows the server's registration message in a dialog built from popup_payment_success. The
     * download button is made visible and relabelled, and the close button is hidden, so
     * downloading the profile is how the user leaves the dialog.
     */
    public void showPopupSuccess(BaseResponse baseResponse) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = getLayoutInflater().inflate(R.layout.popup_payment_success, null);

        android.widget.PopupWindow popupWindow = new android.widget.PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.MyAniam);
        // setCancelable(false) stops the back key and outside touches from closing the dialog.
        dialog.setCancelable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        Button button_download = dialogView.findViewById(R.id.button_download);
        Button button_close = dialogView.findViewById(R.id.tv_close);
        TextView textView = dialogView.findViewById(R.id.textView152);
        button_download.setVisibility(View.VISIBLE);
        button_close.setVisibility(View.GONE);
        textView.setText(baseResponse.getMessage());
        button_download.setText("Download Profile");
        button_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, then the file at the response's transfer_letter
                // is fetched. The SCCA folder at the root of external storage, and any missing
                // parents, is created before FileDownloader starts if it does not exist yet.
                dialog.dismiss();
                String transfer_letter = baseResponse.transfer_letter;
                File folder = new File(Environment.getExternalStorageDirectory() + "/SCCA");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                FileDownloader fileDownloader = new FileDownloader(getActivity());
                fileDownloader.downloadFile(transfer_letter,"profile","","registration");
            }
        });

        // dialogView is installed as the AlertDialog's content, so the buttons wired above belong
        // to the dialog shown here.
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Decodes a plain base64 string into a Bitmap without stripping the data prefix that
     * populatepfImage removes. Invalid base64 makes Base64.decode throw, which is caught and
     * turned into null. Bytes that are not an image also yield null from BitmapFactory, so callers
     * must handle a null result.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Father-only view for stayWith "father". It fills the first section, the same fields the
     * mother and guardian views use, and sets no relationship.
     */
    private void populateFatherInfodeails() {
        infoTextViewone.setText("Fathers' Information");
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherFirstName)) {
            parentftname.setText(RegistrationStudentActivity.registrationStudentModel.fatherFirstName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherLastName)) {
            parentltname.setText(RegistrationStudentActivity.registrationStudentModel.fatherLastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherMiddleName)) {
            parentMiddlename.setText(RegistrationStudentActivity.registrationStudentModel.fatherMiddleName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo)) {
            parentPhonenumber.setText(RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherAddress)) {
            parentHomeaddress.setText(RegistrationStudentActivity.registrationStudentModel.fatherAddress);

        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherEmail)) {
            parentemailid.setText(RegistrationStudentActivity.registrationStudentModel.fatherEmail);

        }

    }

    /**
     * Persists the submitted model through SharedPreferenceManager. It is called only after the
     * server accepts the registration and needs an attached activity, which the guard in
     * onResponse ensures.
     */
    private void saveStudentData(RegistrationStudentModel registrationStudentModel){
        new SharedPreferenceManager(getActivity().getApplicationContext()).saveStudentRegistrationData(registrationStudentModel);

    }


}
