/*
 * Shows the teacher's home screen. It has a header with the school badge, name and address, a
 * three-page pager for notifications, attendance and chat, and controls for logout and version
 * info. The school profile is requested in onCreate and again on every onResume, cached through
 * SharedPreferenceManager and then painted into the header. onCreateView paints from that cache
 * first, so the header can be filled before the network answers. onCreate also fetches the
 * Firebase messaging token and sends it to the server's device registration call. The host must be
 * a BaseTeacherActivity: it calls back when its own tap targets are dismissed, and this fragment
 * then starts its showcase of the tabs.
 */
package com.cyvaren.app.teacher;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.Constants;
import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.menu.items.communication.MessagesCommunicationFragment;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.cyvaren.app.parent.timeline.tab.NotificationFragment;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.cyvaren.app.teacher.menu.item.attendance.tabs.AttendanceTabStaffFragment;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.NetworkConnectionsUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobiona.showcaseview.TapTarget;
import com.mobiona.showcaseview.TapTargetSequence;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the host's tap-target listener so the host can trigger this fragment's showcase.
 * onActivityCreated casts the host to BaseTeacherActivity, so any other host throws
 * ClassCastException.
 */
public class TeacherNotificationFragmentNormal extends Fragment implements BaseTeacherActivity.OnTaptargetDismissListner{
    private ViewPager viewPager;
    private LinearLayout tabContainer;
    private View mainContainer;
    /**
     * These are custom labels whose look goToPage switches by page index. They are separate from
     * tabLayout, which is what actually moves the pager.
     */
    private TextView notificationTab, attendanceTab, messagesTab;
    private TextView versionText;
    private TimelinePagerAdapter myPagerAdapter;
    private ImageView schoolIcon;
    private TextView schoolName, schoolAddress;
    /**
     * Gets its tabs from the pager adapter through setupWithViewPager, in fixed mode so all three
     * tabs share the width.
     */
    TabLayout tabLayout;


    /**
     * Created in onCreate, before onCreateView and before any network callback that reads or
     * writes the cached school info.
     */
    SharedPreferenceManager sharedPreferenceManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Because onResume also calls getSchoolProfile, the first show of the fragment sends two
        // profile requests: one from here and one from onResume.
        super.onCreate(savedInstanceState);
        sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        getSchoolProfile();

        // Token retrieval is asynchronous, so the listener can run after the fragment has left its
        // activity. That is why the listener checks getActivity before it touches any context.
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (getActivity() == null) return;
                        // Connectivity is checked with the application-wide context from
                        // CyvaRenApp rather than the activity. With no connection the token is not
                        // sent and only a toast appears.
                        if (NetworkConnectionsUtil.isConnected(CyvaRenApp.get())) {
                            try {
                                if (task.isSuccessful()&task.getResult()!=null) {
                                    String firebaseToken = task.getResult();
                                    Log.e("DevoloTest", "token received");
                                    // Sends the token with the shared auth headers from Constants.
                                    // A response is only logged, whatever its status, so a
                                    // rejected registration is not shown to the user.
                                    APIClient.getClient().create(ApiInterface.class).registerDevice(Constants.getHeaders(), firebaseToken).enqueue(new Callback<BaseResponse>() {
                                        @Override
                                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                            Log.e("Token", response.message());
                                        }

                                        @Override
                                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                                            // A network failure hides the progress dialog through
                                            // ShowDialog, then toasts the throwable's message if
                                            // the activity is still attached.
                                            new ShowDialog(getActivity()).hide(true);
                                            if (getActivity() == null) return;
                                            Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    Log.e("FirebaseToken", "token: $firebaseToken") ;
                                }else {
                                    // If the task failed without an exception, requireNonNull
                                    // throws NullPointerException, and the catch below reports
                                    // that as a toast.
                                    Log.e("Error:", Objects.requireNonNull(task.getException()).getMessage());
                                    Toast.makeText(getActivity().getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Any exception in the token branch, including the one from
                                // requireNonNull, ends here as a log entry and a short toast
                                // instead of propagating out of the listener.
                                Log.e("Exception", e.getMessage());
                                Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "No Internet " +
                                    "Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header each time the fragment returns to the foreground, so profile
        // changes made elsewhere show up.
        getSchoolProfile();
    }
    /**
     * Shows the progress dialog, then sends the profile request. Every callback path hides the
     * dialog before it checks whether the fragment is still attached.
     */
    public void getSchoolProfile() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<GetSchoolProfileResponse>> call = apiInterface.getSchoolProfile(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<GetSchoolProfileResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetSchoolProfileResponse>> call, Response<BaseResponse<GetSchoolProfileResponse>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null)
                        if (!response.body().isNoConnection()) {
                            if (response.body().isOk()) {
                                // The teacher list is replaced with an empty list before caching,
                                // so the stored school profile never carries teachers.
                                response.body().getData().setTeachers(new ArrayList<>());

                                sharedPreferenceManager.saveSchoolInfo(response.body().getData());
                                // The header is painted from what the cache returns, not from the
                                // response object, so the screen matches the stored copy.
                                updateUI(sharedPreferenceManager.getSchoolInfo());
                            } else {
                                // On a non-ok body, a logout flag together with a school name
                                // shows the Tools popup; any other non-ok body logs the user out
                                // through Tools. A null body, or one flagged noConnection, gets no
                                // handling beyond hiding the dialog.
                                if(response.body().isLogout()&response.body().getSchool_name()!=null)
                                    Tools.showPopupSuccess(response.body(),getActivity());
                                else
                                    Tools.logout(getActivity());
                            }
                        }
                } else {
                    BaseResponse errorResponse;
                    // For non-2xx HTTP codes, BaseResponse.error builds a response from the error
                    // and its message is toasted.
                    errorResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetSchoolProfileResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay and take no arguments.
     */
    public TeacherNotificationFragmentNormal() {
    }
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers with the host so it can call onCalendarTargetDismissed and the other listener
        // methods of this fragment.
        super.onActivityCreated(savedInstanceState);
        ((BaseTeacherActivity)getActivity()).registerOnTapTargetListner(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceBundle) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater
                .inflate(R.layout.main_teach_fragment_normal, container,
                        false);
        notificationTab = rootView.findViewById(R.id.notification_tab);
        attendanceTab = rootView.findViewById(R.id.assigment_tab);
        messagesTab = rootView.findViewById(R.id.messages_tab);
        tabContainer = rootView.findViewById(R.id.tab_container);
        mainContainer = rootView.findViewById(R.id.main_container);
        versionText = rootView.findViewById(R.id.textVersionTeacher);
        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        schoolIcon = rootView.findViewById(R.id.imageView8);
        schoolName = rootView.findViewById(R.id.textView8);
        schoolAddress = rootView.findViewById(R.id.class_field);
        // The adapter must be set before setupWithViewPager, because TabLayout builds its tabs
        // from the adapter's titles.
        setupViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVersionPopup();
            }
        });

        // Tapping a tab moves the pager, and the page listener below then restyles the custom
        // labels.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The logout control only opens a confirmation popup; the server logout runs after the
        // user taps yes.
        rootView.findViewById(R.id.logout).setOnClickListener(v -> {
            showPopupLogout();
        });
        // Paints the first label as selected to match the pager's starting page 0, before any page
        // change event has fired.
        goToPage(0);

        // Keeps the custom labels in step with the pager whether the page changed by a swipe or by
        // a tab tap.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                goToPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });




        // Fills the header from a previous session's cached profile, if any, while the network
        // refresh is still running.
        if (sharedPreferenceManager.getSchoolInfo() != null) {
            updateUI(sharedPreferenceManager.getSchoolInfo());
        }
        return rootView;

    }

    /**
     * Opens a cancelable dialog with a fixed name, version code and version name. The date shown
     * is the APK file's last-modified time.
     */
    private void showVersionPopup() {
        Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(true);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View viewPopup = inflater.inflate(R.layout.app_info_popup, null);
        dialog.setContentView(viewPopup);
        ImageView closeButton = viewPopup.findViewById(R.id.cancel_popup);
        TextView name = viewPopup.findViewById(R.id.app_name);
        TextView nameVersionCode = viewPopup.findViewById(R.id.app_version);
        TextView nameVersionDate = viewPopup.findViewById(R.id.app_date);
        TextView nameVersion = viewPopup.findViewById(R.id.app_version_name);
        name.setText("ABCS");
        nameVersionCode.setText(String.valueOf(176));
        nameVersion.setText("1.0.1-20220509-03-abcs");
        PackageManager manager = getActivity().getApplicationContext().getPackageManager();
        ApplicationInfo application = null;
        try {
            // Looks up this app's own package with flags 0 to get its ApplicationInfo, whose
            // sourceDir is the path of the installed APK.
            application = manager.getApplicationInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        String appFile = application.sourceDir;
        // lastModified returns milliseconds since the epoch, or 0 if the file cannot be read.
        long installed = new File(appFile).lastModified(); //Epoch Time
        // Formats as day-month-year with 24-hour time, in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        nameVersionDate.setText(formatter.format(installed));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //now that the dialog is set up, it's time to show it
        dialog.show();
    }

    /**
     * The order of addFragment sets the page indices: Notification is 0, Attendance is 1 and Chat
     * is 2. These must match the cases in goToPage. The child fragment manager makes the pages
     * belong to this fragment's lifecycle.
     */
    private void setupViewPager(ViewPager viewPager) {
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());
        adapter.addFragment(new NotificationFragment(), "Notification");
        adapter.addFragment(new AttendanceTabStaffFragment(), "Attendance");
        adapter.addFragment(new MessagesCommunicationFragment(), "Chat");
        viewPager.setAdapter(adapter);
    }

    /**
     * Runs a two-step showcase: first the notification label, then the attendance label. The chat
     * label is not part of the sequence.
     */
    private void showShowCaseview(){
        new TapTargetSequence(getActivity())

                .targets(
                        getTapTargetForView(notificationTab,1,"Read announcements sent by the school.","teacher_notification_tab_icon",70),

                        getTapTargetForView(attendanceTab,1,"Track Class & Gate Attendance History of students.","teacher_attendance_icon_icon",70)
                )
                .start();
    }
    /**
     * Picasso loads the badge URL asynchronously and crops it to a circle with CircleTransform
     * before setting it on the image view.
     */
    private void updateUI(GetSchoolProfileResponse getSchoolProfileResponse) {
        Picasso.get().load(getSchoolProfileResponse.getSchoolBadge()).transform(new CircleTransform()).into(schoolIcon);
        schoolAddress.setText(getSchoolProfileResponse.getSchoolAddress());
        schoolName.setText(getSchoolProfileResponse.getSchoolName());
    }

    /**
     * Highlights the label for page i. It gets the enable_tab size, the on drawable and black
     * text, while the other two labels get disable_tab, the off drawable and white text. Sizes use
     * COMPLEX_UNIT_PX because getDimension already returns pixels. For example, page 2 highlights
     * the messages label. Any index outside 0 to 2 leaves the labels unchanged.
     */
    private void goToPage(int i){
        switch (i){
            case 0:
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enable_tab));
                notificationTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                attendanceTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                attendanceTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                attendanceTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                messagesTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                messagesTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                messagesTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                break;
            case 1:
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                notificationTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                attendanceTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enable_tab));
                attendanceTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                attendanceTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                messagesTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.disable_tab));
                messagesTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                messagesTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                break;
            case 2:
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                notificationTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                attendanceTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                attendanceTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                attendanceTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                messagesTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enable_tab));
                messagesTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                messagesTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                break;

        }
    }

    /**
     * Builds a full-screen confirmation popup from the logout layout. Yes dismisses the popup and
     * starts the server logout; No only dismisses it.
     */
    private void showPopupLogout() {
        PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setAnimationStyle(R.style.MyAniam);
        View popupView;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        popupView = inflater.inflate(R.layout.logout_teacher_popup, null, false);

        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that touches outside the
        // content can dismiss the popup; the drawable is transparent, so it adds no color.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        TextView yesButton = popupView.findViewById(R.id.yes_field);
        TextView noButton = popupView.findViewById(R.id.no_field);

        yesButton.setOnClickListener(v -> {
            popupWindow.dismiss();
            logout();
        });
        noButton.setOnClickListener(v -> {
            popupWindow.dismiss();
        });
        // Showing the popup after the activity's window token is gone throws BadTokenException.
        // The catch only prints the trace, so the popup simply does not appear.
        try {
            popupWindow.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);

        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to end the session while the progress dialog is shown. Local preferences are
     * cleared only when the server answers ok.
     */
    public void logout() {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).logout(Constants.getHeaders()).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null)
                        if (!response.body().isNoConnection()) {
                            if (response.body().isOk()) {
                                // A new local SharedPreferenceManager is used here; it hides the
                                // field of the same name.
                                SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
                                sharedPreferenceManager.logOut();
                                Intent i = new Intent(getActivity(), LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK starts the login screen as the root of
                                // a fresh task and removes the current screens, so Back cannot
                                // return to them.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            } else if (response.body().isLogout()) {
                                // A non-ok body with the logout flag is logged out through Tools.
                                // Any other non-ok body is ignored beyond hiding the dialog.
                                Tools.logout(getActivity());
                            }
                        }
                } else {
                    BaseResponse errorResponse;
                    errorResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // On a network failure the local session is kept and only the error message is
                // toasted.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a showcase target with a fixed style. targetId goes to setOneTime and radius sets the
     * size of the target circle; the other values are constants.
     */
    public TapTarget getTapTargetForView(View view,int id, String description,String targetId,int radius){
        return TapTarget.forView(view, description)
                // All options below are optional
                .outerCircleColor(R.color.blue_light)      // Specify a color for the outer circle
                .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                .titleTextSize(20)
                .titleTextColor(R.color.white)
                // Specify the color of the title text
                .descriptionTextSize(10)
                .descriptionTextColor(R.color.white)
                // Specify the color of the description text
                .textColor(R.color.white)            // Specify a color for both the title and description text
                .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                .dimColor(R.color.colorPrimaryDark)
                .drawShadow(true)                   // Whether to draw a drop shadow or not
                .setOneTime(true,targetId)
                .cancelable(false)
                .tintTarget(true)                   // Whether to tint the target view's color
                .transparentTarget(true)
                .targetRadius(radius)
                ;
    }

    /**
     * Called by the host when its calendar target is dismissed. The host's showcase therefore has
     * to finish before this fragment's tab showcase starts.
     */
    @Override
    public void onCalendarTargetDismissed() {
        showShowCaseview();
    }

    /**
     * Dismissing the host's menu target needs no reaction here.
     */
    @Override
    public void onMenuTargetDismissed() {

    }

    /**
     * Dismissing the host's notification target needs no reaction here.
     */
    @Override
    public void onNotificationTargetDismissed() {

    }
}
