/*
 * Shows the teacher's main screen: a header with the school badge, name and address above four
 * tabbed pages, plus a logout popup. In onCreate it starts fetching the school profile, caches it
 * through SharedPreferenceManager and fills the header from that cache. It also asks Firebase
 * Messaging for the push token and registers it with the backend. onCreate runs before
 * onCreateView, so the header can first show a cached profile and then be refreshed when the
 * request completes. Logout calls the server, clears stored preferences and restarts at
 * LoginActivity with the back stack cleared.
 */
package com.cyvaren.app.teacher;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.cyvaren.app.teacher.menu.item.transfer.TransferLetterFragmentTab;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.NetworkConnectionsUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobiona.showcaseview.TapTarget;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the base activity's tap-target dismissal callbacks; onActivityCreated registers this
 * fragment with that activity so it gets those notifications.
 */
public class TeacherNotificationFragment extends Fragment implements BaseTeacherActivity.OnTaptargetDismissListner{

    private TimelinePagerAdapter myPagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabContainer;

    /**
     * Bound in onCreateView; updateUI writes the school profile into these, and mainContainer
     * anchors the logout popup.
     */
    private CircleImageView schoolIcon;
    private TextView schoolName, schoolAddress;
    private View mainContainer;

    /**
     * Created in onCreate before any request starts, because the profile callback saves and
     * reloads through it and onCreateView reads the cached profile from it.
     */
    SharedPreferenceManager sharedPreferenceManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        // Runs asynchronously; the loading dialog shown inside is hidden by whichever callback
        // fires.
        getSchoolProfile();

        // The token arrives later on a Firebase task, and the handler sends it to the backend only
        // if the fragment is still attached and the device is online at that moment.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (getActivity() == null) return;
                if (NetworkConnectionsUtil.isConnected(CyvaRenApp.get())) {
                    try {
                        // A successful task with a non-null token is registered; otherwise the
                        // task's exception message is logged and toasted.
                        if (task.isSuccessful() & task.getResult() != null) {
                            String firebaseToken = task.getResult();
                            Log.e("DevoloTest", "token received");
                            ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
                            // Sent with the shared auth headers; the reply is only logged, and a
                            // failed call shows its message without retrying.
                            apiInterface.registerDevice(Constants.getHeaders(), firebaseToken).enqueue(new Callback<BaseResponse>() {
                                @Override
                                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                    Log.e("Token", response.message());
                                }

                                @Override
                                public void onFailure(Call<BaseResponse> call, Throwable t) {
                                    new ShowDialog(getActivity()).hide(true);
                                    if (getActivity() == null) return;
                                    Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                            Log.e("FirebaseToken", "token: $firebaseToken");
                        } else {
                            // If a failed task carries no exception, requireNonNull throws, and
                            // the catch below toasts that message instead.
                            Log.e("Error:", Objects.requireNonNull(task.getException()).getMessage());
                            Toast.makeText(getActivity().getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Any exception while reading the task or starting the request ends here,
                        // so a token problem only produces a toast.
                        Log.e("Exception", e.getMessage());
                        Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows a blocking dialog and requests the profile. A 2xx body is handled by its flags in
     * order: no connection gives a toast, ok caches and displays the data, and logout with a
     * school name opens Tools' popup. Any other body forces a logout, and a non-2xx reply toasts
     * the parsed error message.
     */
    public void getSchoolProfile(){
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.getSchoolProfile(Constants.getHeaders()).enqueue(new Callback<BaseResponse<GetSchoolProfileResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetSchoolProfileResponse>> call, Response<BaseResponse<GetSchoolProfileResponse>> response) {
                // The dialog is hidden first in both callbacks, so it closes even when the early
                // return below fires for a detached fragment.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful() ) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // The teacher list is replaced with an empty list before saving, so
                            // the cached profile never holds those entries.
                            response.body().getData().setTeachers(new ArrayList<>());
                            sharedPreferenceManager.saveSchoolInfo(response.body().getData());
                            // Shows what was read back from preferences, not the response object,
                            // so the header matches the stored copy.
                            updateUI(sharedPreferenceManager.getSchoolInfo());
                        } else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                            Tools.showPopupSuccess(response.body(), getActivity());
                        } else {
                            Tools.logout(getActivity());
                        }
                    }
                }else {
                    // For non-2xx status codes, BaseResponse.error builds a response from the
                    // error body, and its message is shown.
                    BaseResponse errorResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetSchoolProfileResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseTeacherActivity)getActivity()).registerOnTapTargetListner(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the header-and-tabs layout, binds views, wires tabs and pager to each other,
        // then fills the header from cache when possible.
        View view = inflater.inflate(R.layout.main_teach_fragment, container, false);
        tabContainer = view.findViewById(R.id.tab_container);
        mainContainer = view.findViewById(R.id.main_container);
        viewPager = view.findViewById(R.id.view_pager);

        schoolIcon = view.findViewById(R.id.imageView8);
        schoolName= view.findViewById(R.id.textView8);
        schoolAddress = view.findViewById(R.id.class_field);

        // Must run before setupWithViewPager, which creates one tab per adapter page using the
        // adapter's titles.
        setupViewPager(viewPager);



        // Fixed mode gives each of the four tabs an equal share of the width instead of scrolling.
        tabContainer.setTabMode(TabLayout.MODE_FIXED);

        tabContainer.setupWithViewPager(viewPager);

        view.findViewById(R.id.logout).setOnClickListener(v -> showPopupLogout());

        // Selecting a tab also moves the pager to that tab's index.
        tabContainer.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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

        // Each settled page selection is passed to goToPage with its index; drag progress and
        // scroll states are ignored.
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

        // A profile cached on an earlier run fills the header at once; the request started in
        // onCreate updates it again when it succeeds.
        if(sharedPreferenceManager.getSchoolInfo() != null){
            updateUI(sharedPreferenceManager.getSchoolInfo());
        }
        return  view;

    }

    /**
     * Page order is fixed: 0 Notification, 1 Profile, 2 Transfer Letter, 3 Chat. The child
     * fragment manager makes these pages belong to this fragment, not to the activity.
     */
    private void setupViewPager(ViewPager viewPager) {
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());
        adapter.addFragment(new NotificationFragment(), "Notification");
        adapter.addFragment(new GoToStaffProfile(),"Profile");
        adapter.addFragment(new TransferLetterFragmentTab(),"Transfer Letter");
        adapter.addFragment(new MessagesCommunicationFragment(),"Chat");
        viewPager.setAdapter(adapter);
    }

    private void goToPage(int position) {

    }

    private void updateUI(GetSchoolProfileResponse data) {
        // Picasso loads the badge asynchronously and CircleTransform crops it to a circle before
        // it is set on the image view.
        Picasso.get().load(data.getSchoolBadge()).transform(new CircleTransform()).into(schoolIcon);
        schoolAddress.setText(data.getSchoolAddress());
        schoolName.setText(data.getSchoolName());
    }

    /**
     * Builds a full-screen popup from its own layout. Yes dismisses it and starts the server
     * logout; no only dismisses it. Outside touches are enabled.
     */
    private void showPopupLogout() {
        PopupWindow logoutPopup = new PopupWindow(getActivity());
        logoutPopup.setAnimationStyle(R.style.MyAniam);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.logout_teacher_popup, null, false);


        logoutPopup.setContentView(view);

        logoutPopup.setWidth( WindowManager.LayoutParams.MATCH_PARENT );
        logoutPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);


        logoutPopup.setOutsideTouchable(true);
        // A background drawable is set so outside touches can dismiss the popup on older platform
        // releases; transparent keeps the layout's own look.
        logoutPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        TextView yes = view.findViewById(R.id.yes_field);
        TextView no = view.findViewById(R.id.no_field);

        yes.setOnClickListener(v -> {
            logoutPopup.dismiss();
            logout();
        });

        no.setOnClickListener(v -> {
            logoutPopup.dismiss();
        });


        try {
            // Placed relative to the window's top-left at x 0, y 17. If the window token is no
            // longer valid, for example while the activity is finishing, BadTokenException is
            // caught and nothing is shown.
            logoutPopup.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, 17);
        } catch (WindowManager.BadTokenException e) {
            // unable to show popup
            e.printStackTrace();
        }


    }

    /**
     * Calls the logout endpoint behind a blocking dialog. An ok body clears stored preferences and
     * opens the login screen. A logout flag goes through Tools.logout. A no-connection body or an
     * error status only shows a toast.
     */
    public void logout(){
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.logout(Constants.getHeaders()).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful() ) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // A new local manager shadows the field, built from the application
                            // context so it does not hold the activity.
                            SharedPreferenceManager sharedPreferenceManager =  new SharedPreferenceManager(getActivity().getApplicationContext());
                            sharedPreferenceManager.logOut();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK removes every existing activity in the
                            // task, so Back cannot return to the teacher screens after logout.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                }else {
                    BaseResponse errorResponse = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // The dialog shown at the start of logout is hidden here too, so a network failure
                // does not leave it on screen.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }










    /**
     * Builds a non-cancelable showcase target around the view with the given title, using app
     * colours, a sans-serif typeface, a shadow and a transparent, tinted target of the given
     * radius; id is passed to setOneTime along with true.
     */
    public TapTarget getTapTargetForView(View view, int ord, String title, String id, int radius) {
        return TapTarget.forView(view, title)
                .outerCircleColor(R.color.blue_light)
                .outerCircleAlpha(0.96f)
                .targetCircleColor(R.color.white)
                .titleTextSize(20)
                .titleTextColor(R.color.white)
                .descriptionTextSize(10)
                .descriptionTextColor(R.color.white)
                .textColor(R.color.white)
                .textTypeface(Typeface.SANS_SERIF)
                .dimColor(R.color.colorPrimaryDark)
                .drawShadow(true)
                .setOneTime(true, id)
                .cancelable(false)
                .tintTarget(true)
                .transparentTarget(true)
                .targetRadius(radius);
    }

    private void showShowCaseview() {
    }

    @Override
    public void onCalendarTargetDismissed() {
        // When the activity reports that the calendar target was dismissed, the fragment moves on
        // to its own showcase step.
        showShowCaseview();
    }

    @Override
    public void onMenuTargetDismissed() {

    }

    @Override
    public void onNotificationTargetDismissed() {

    }
}
