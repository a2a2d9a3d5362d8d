/*
 * Records attendance by fingerprint through a USB reader: onCreate powers the sensor, binds three
 * spinners that fill status, userType and message, and creates a BioMiniFactory whose
 * device-change callback sets mCurrentDevice. The capture button calls startCapture, whose
 * responder keeps the template and hands it to verifyFingerprint on a worker thread, which
 * compares it with every locally stored record. A match of the chosen user type reaches
 * matchFound, which posts attendance and, on success, shows the person and starts the next
 * capture. With no match, a picker opens SelectStudentActivity; the returned person gets the last
 * captured template, is stored and passed to matchFound.
 */
package com.cyvaren.app.security;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.Group;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;
import com.suprema.BioMiniFactory;
import com.suprema.CaptureResponder;
import com.suprema.IBioMiniDevice;
import com.suprema.IUsbEventHandler;
import com.telpo.tps550.api.fingerprint.FingerPrint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyUserActivity extends AppCompatActivity {
    /**
     * The reader in use, or null while none is attached; handleDevChange writes it from a worker
     * thread, while startCapture and verifyFingerprint read it.
     */
    private IBioMiniDevice mCurrentDevice = null;
    private Button captureButton;
    private final static String TAG = "VerifyUserActivity";
    private BioMiniFactory mBioMiniFactory;
    private ImageView fingerPrintPreview;
    private IBioMiniDevice.CaptureOption mCaptureOptionDefault = new IBioMiniDevice.CaptureOption();
    /**
     * Latest complete capture from the responder; saveFingerPrint copies its bytes into a selected
     * person, so a selection only enrols a print after at least one capture.
     */
    private IBioMiniDevice.TemplateData template;
    private ImageView studentPic;
    private TextView studentname;
    private View matchFoundGroup;
    private Button selectStudentBtn;
    private Group noMatchFoundGroup;
    private TextView noMatchText, titleText, statusText;
    /**
     * In-memory copy of the stored people, loaded by verifyFingerprint on demand and appended to
     * by saveFingerPrint so a newly enrolled print matches on the next scan without a reload.
     */
    private List<Student> dbstudentList;
    private AppCompatSpinner statusSpinner, userTypeSpinner, messageSpinner;
    private static final int REQUEST_SELECT_STUDENT = 1;
    /**
     * status, userType and message hold the lowercase values sent to the server; an empty string
     * marks a spinner's placeholder, and startCapture refuses to scan while status or userType is
     * empty.
     */
    private String status = "";
    private String userType = "";
    private String message = "";
    AttendanceDao attendanceDao;

    String fingerprint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_verify_user);
        // Argument 1 switches the fingerprint module's power on; onDestroy passes 0 to switch it
        // off again.
        FingerPrint.fingerPrintPower(1);
        captureButton = findViewById(R.id.capture);
        statusText = findViewById(R.id.status);
        selectStudentBtn = findViewById(R.id.selectStudent);
        selectStudentBtn.setOnClickListener(v -> {
            Intent i = new Intent(this, SelectStudentActivity.class);
            // This first listener always asks the picker for "staff"; noMatchFound later replaces
            // it with one that passes the chosen userType.
            i.putExtra("type", "staff");
            startActivityForResult(i, REQUEST_SELECT_STUDENT);
        });

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCapture();
            }
        });

        fingerPrintPreview = findViewById(R.id.imagePreview);
        mCaptureOptionDefault.frameRate = IBioMiniDevice.FrameRate.SHIGH;
        if (mBioMiniFactory != null) {
            mBioMiniFactory.close();
        }

        studentPic = findViewById(R.id.studentPic);
        studentname = findViewById(R.id.studentName);
        noMatchFoundGroup = findViewById(R.id.noMatchFoundGroup);
        matchFoundGroup = findViewById(R.id.matchFoundContainer);
        noMatchText = findViewById(R.id.noMatchFound);
        titleText = findViewById(R.id.textView41);
        selectStudentBtn = findViewById(R.id.selectStudent);

        messageSpinner = findViewById(R.id.messageSpinner);
        userTypeSpinner = findViewById(R.id.userTypeSpinner);
        // Index 0 is a placeholder; the other positions map to the lowercase values that
        // verifyFingerprint compares, ignoring case, with each record's user_type.
        List<String> userTypes = Arrays.asList("User Type", "Staff", "Student", "Father", "Mother", "Guardian");
        userTypeSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_custom_item, R.id.t1, userTypes));
        userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, choosing "Mother" at position 4 stores "mother", while returning to
                // position 0 clears the value so the next capture request is rejected.
                if (position == 0) {
                    userType = "";
                } else if (position == 1) {
                    userType = "staff";
                } else if (position == 2) {
                    userType = "student";
                } else if (position == 3) {
                    userType = "father";
                } else if (position == 4) {
                    userType = "mother";
                } else if (position == 5) {
                    userType = "guardian";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        statusSpinner = findViewById(R.id.statusSpinner);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only early-clock-out (position 3) shows the message spinner; the other choices
                // hide it, though message keeps whatever reason was last picked and is still sent.
                if (position == 0) {
                    status = "";
                    statusText.setVisibility(View.GONE);
                    messageSpinner.setVisibility(View.GONE);
                } else if (position == 1) {
                    status = "clock-in";
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(status.toUpperCase());
                    messageSpinner.setVisibility(View.GONE);
                } else if (position == 2) {
                    status = "clock-out";
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(status.toUpperCase());
                    messageSpinner.setVisibility(View.GONE);
                } else if (position == 3) {
                    status = "early-clock-out";
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(status.toUpperCase());
                    messageSpinner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        List<String> messages = Arrays.asList("Select Message", "Sick", "Official Meeting", "Errand", "Emergency", "Others");
        messageSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_custom_item, R.id.t1, messages));
        messageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each position stores its label text unchanged, so the server receives strings
                // such as "Official Meeting"; the placeholder gives an empty message.
                if (position == 0) {
                    message = "";
                } else if (position == 1) {
                    message = "Sick";
                } else if (position == 2) {
                    message = "Official Meeting";
                } else if (position == 3) {
                    message = "Errand";
                } else if (position == 4) {
                    message = "Emergency";
                } else if (position == 5) {
                    message = "Others";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        attendanceDao = StudentDatabase.getDatabase(this).getAttendanceDao();

        List<String> statusTypes = Arrays.asList("Attendance Type", "Clock-In", "Clock-Out", "Early-Clock-Out");
        statusSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_custom_item, R.id.t1, statusTypes));

        // Until the factory reports an attached reader, mCurrentDevice stays null and startCapture
        // returns without scanning.
        restartBioMini();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the selection request is handled; the picked person then
        // receives the last template and is sent for attendance, while a cancelled pick leaves the
        // screen unchanged.
        if (requestCode == REQUEST_SELECT_STUDENT) {
            if (resultCode == RESULT_OK) {
                Student student = data.getParcelableExtra("student");
                saveFingerPrint(student);
                Log.i(TAG, "Student Detail" + student.name + student.id);
            }
        }
    }

    /**
     * Sends the live template as Base64 for the given person with the current status and message,
     * and shows the match group on success; it needs template to be non-null.
     */
    private void markAttendance(Student student) {
        String fingerPrint = Base64.encodeToString(template.data, Base64.DEFAULT);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        int userId = student.id;
        String user_type = student.user_type;
        // Every attendance request reports the right hand, here and in matchFound.
        String finger = "right";
        Call<BaseResponse> call = apiInterface.markUserAttendance(Constants.getHeaders(), finger, fingerPrint, status, message, user_type, userId);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    matchFoundGroup.setVisibility(View.VISIBLE);
                    Toast.makeText(VerifyUserActivity.this, "Attendance Added Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    BaseResponse baseResponse = BaseResponse.error(response);
                    Toast.makeText(VerifyUserActivity.this, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Toast.makeText(VerifyUserActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startCapture() {
        noMatchFoundGroup.setVisibility(View.GONE);
        // Capture needs an attached reader and both types chosen. The prompt appears only
        // when a type is missing. With a missing reader and both types chosen, the method returns
        // without any message.
        if (mCurrentDevice == null || TextUtils.isEmpty(status) || TextUtils.isEmpty(userType)) {
            if (TextUtils.isEmpty(status) || TextUtils.isEmpty(userType)) {
                Toast.makeText(this, "Please select User Type and Attendance Type", Toast.LENGTH_SHORT).show();
                return;
            }
            return;
        }
        // Disabled until the responder re-enables it, so a second press cannot start an
        // overlapping capture.
        captureButton.setEnabled(false);
        mCaptureOptionDefault.captureTimeout = 0;

        // A fresh option asks the SDK to extract a template along with the image, which
        // verifyFingerprint needs for matching.
        IBioMiniDevice.CaptureOption captureOption = new IBioMiniDevice.CaptureOption();
        captureOption.extractParam.captureTemplate = true;
        captureOption.captureTemplate = true;
        // The result arrives in mCaptureResponseDefault, whose callbacks post every view change
        // through runOnUiThread.
        mCurrentDevice.captureSingle(captureOption, mCaptureResponseDefault, true);
    }

    private CaptureResponder mCaptureResponseDefault = new CaptureResponder() {
        @Override
        public boolean onCaptureEx(Object context, final Bitmap capturedImage,
                                   final IBioMiniDevice.TemplateData capturedTemplate,
                                   IBioMiniDevice.FingerState fingerState) {
            log("onCapture : Capture successful!");
            log(((IBioMiniDevice) context).popPerformanceLog());
            runOnUiThread(() -> {
                // Only a capture with both an image and a template re-enables the button and
                // starts verification; otherwise the scan ends after logging and the button stays
                // disabled.
                if (capturedImage != null && capturedTemplate != null) {
                    fingerPrintPreview.setImageBitmap(capturedImage);
                    captureButton.setEnabled(true);
                    template = capturedTemplate;
                    // Verification leaves the UI thread because it may query the local database
                    // and compares against every stored record.
                    executeAsync(() -> {
                        verifyFingerprint(capturedTemplate);
                    });
                }
            });

            return true;
        }

        @Override
        public void onCaptureError(Object context, int errorCode, final String error) {
            log("onCaptureError : " + error + " ErrorCode :" + errorCode);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    captureButton.setEnabled(true);
                }
            });

            if (errorCode != IBioMiniDevice.ErrorCode.OK.value()) {
                log(error);
            }
        }
    };

    void restartBioMini() {
        // Closing any earlier factory first keeps a single instance listening for USB attach and
        // detach events.
        if (mBioMiniFactory != null) {
            mBioMiniFactory.close();
        }
        mBioMiniFactory = new BioMiniFactory(this) {
            @Override
            public void onDeviceChange(IUsbEventHandler.DeviceChangeEvent event, Object dev) {
                log("----------------------------------------");
                log("onDeviceChange : " + event);
                log("----------------------------------------");
                handleDevChange(event, dev);
            }
        };
    }

    void handleDevChange(IUsbEventHandler.DeviceChangeEvent event, Object dev) {
        // An attach is ignored while a reader is already held; a detach clears mCurrentDevice only
        // when the removed object is that same reader, so unplugging other USB devices keeps it.
        if (event == IUsbEventHandler.DeviceChangeEvent.DEVICE_ATTACHED && mCurrentDevice == null) {
            // The lookup runs on its own thread because the wait below can sleep for as long as 20
            // seconds.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Wait up to 20 seconds for the factory to become available
                    for (int i = 0; mBioMiniFactory == null && i < 20; i++)
                        SystemClock.sleep(1000);

                    if (mBioMiniFactory != null) {
                        // Takes the first reader the factory lists.
                        mCurrentDevice = mBioMiniFactory.getDevice(0);
                        Log.d(TAG, "mCurrentDevice attached : " + mCurrentDevice);

                        if ( mCurrentDevice!= null ) {
                            log(" DeviceName : " + mCurrentDevice.getDeviceInfo().deviceName);
                            log("         SN : " + mCurrentDevice.getDeviceInfo().deviceSN);
                            log("SDK version : " + mCurrentDevice.getDeviceInfo().versionSDK);
                        }
                    }
                }
            }).start();
        } else if (mCurrentDevice != null && event == IUsbEventHandler.DeviceChangeEvent.DEVICE_DETACHED && mCurrentDevice.isEqual(dev)) {
            Log.d(TAG, "mCurrentDevice removed : " + mCurrentDevice);
            mCurrentDevice = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The factory is closed before the module is powered down, and nulled so the attach wait
        // loop sees it as gone.
        if (mBioMiniFactory != null) {
            mBioMiniFactory.close();
            mBioMiniFactory = null;
        }
        FingerPrint.fingerPrintPower(0);
        super.onDestroy();
    }

    /**
     * Synchronized because the capture responder, the device callback and worker threads all log
     * through here.
     */
    public synchronized void log(String message) {
        Log.d(TAG, message);
    }

    private void verifyFingerprint(IBioMiniDevice.TemplateData verifyFPData) {
        boolean matched = false;
        // An empty cache triggers a fresh query on every call, so records stored after an earlier
        // empty load are picked up.
        if (dbstudentList == null || dbstudentList.isEmpty()) {
            dbstudentList = StudentDatabase.getDatabase(getApplicationContext()).getStudentDao().getAllStudents();
        }

        if (dbstudentList != null && !dbstudentList.isEmpty()) {
            for (Student student : dbstudentList) {
                Log.i("TAG", "STUDENTS");
                // Records without a stored template, such as people never enrolled, are skipped
                // rather than passed to the reader.
                if (student.fingerprint == null) {
                    continue;
                }
                // The SDK compares the stored bytes with the new capture; the loop stops at the
                // first match, so if two records match only the earlier one in list order is used.
                matched = mCurrentDevice.verify(student.fingerprint, verifyFPData.data);
                if (matched) {
                    Log.i("FINGERPRINT", "HAS MATCH");
                    runOnUiThread(() -> {
                        // A match whose type differs from the chosen userType only shows a
                        // warning: no attendance is sent, and because matched is true the no-match
                        // screen is not shown either.
                        if (student.user_type.equalsIgnoreCase(userType)) {
                            matchFound(student);
                        } else {
                            Toast.makeText(this, "This fingerprint belongs to other user", Toast.LENGTH_SHORT).show();
                        }
                    });

                    break;
                }
            }
            // Reached after checking every record without success, including the case where all
            // records lacked templates.
            if (!matched) {
                runOnUiThread(() -> {
                    noMatchFound();
                });
            }
        } else {
            runOnUiThread(() -> {
                noMatchFound();
            });
        }
    }

    /**
     * Runs on the UI thread, called from verifyFingerprint and saveFingerPrint; the stored
     * template rather than the fresh capture is what is sent to the server.
     */
    private void matchFound(Student student) {
        noMatchFoundGroup.setVisibility(View.GONE);
        int userId = student.id;
        String user_type = student.user_type;
        String verifyFp = android.util.Base64.encodeToString(student.fingerprint, android.util.Base64.DEFAULT);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = apiInterface.markUserAttendance(Constants.getHeaders(), "right", verifyFp, status, message, user_type, userId);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    // A successful response with an empty body changes nothing on screen and does
                    // not restart capture.
                    if (response.body() != null) {
                        fingerPrintPreview.setImageResource(R.drawable.fingerprint_success);
                        matchFoundGroup.setVisibility(View.VISIBLE);
                        statusSpinner.setVisibility(View.GONE);
                        messageSpinner.setVisibility(View.GONE);
                        selectStudentBtn.setVisibility(View.GONE);
                        userTypeSpinner.setVisibility(View.GONE);
                        // Student and staff records display their own avatar and name; father,
                        // mother and guardian records display the parent fields of the same
                        // record.
                        if (student.user_type.equalsIgnoreCase("student") || student.user_type.equalsIgnoreCase("staff")) {
                            if (!TextUtils.isEmpty(student.avatar)) {
                                Picasso.get().load(student.avatar)
                                        .transform(new CircleTransform())
                                        .placeholder(R.drawable.man)
                                        .into(studentPic);
                            }
                            studentname.setText(student.name);

                        } else {
                            if (!TextUtils.isEmpty(student.parent_avatar)) {
                                Picasso.get().load(student.parent_avatar)
                                        .transform(new CircleTransform())
                                        .placeholder(R.drawable.man)
                                        .into(studentPic);
                            }
                            studentname.setText(student.parent_name);
                        }
                        // Resets the preview and immediately starts the next scan; the spinners
                        // are hidden by now, so the chosen status and userType apply to every
                        // later scan in this screen.
                        onAttandanceSaved();
                        Toast.makeText(VerifyUserActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    BaseResponse baseResponse = BaseResponse.error(response);
                    Toast.makeText(VerifyUserActivity.this, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Toast.makeText(VerifyUserActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                // Only a transport failure stores the attendance locally, with false and the
                // current time; an HTTP error response shows its message and stores nothing.
                ServerApi.saveGateAttendance(VerifyUserActivity.this, student, status, false, System.currentTimeMillis());
            }
        });

    }

    /**
     * Switches to the no-match layout, hiding all three spinners so the earlier selections stay
     * fixed while the picker is offered instead.
     */
    private void noMatchFound() {
        matchFoundGroup.setVisibility(View.GONE);
        noMatchFoundGroup.setVisibility(View.VISIBLE);
        selectStudentBtn.setVisibility(View.VISIBLE);
        statusSpinner.setVisibility(View.GONE);
        messageSpinner.setVisibility(View.GONE);
        userTypeSpinner.setVisibility(View.GONE);

        if (userType == "staff") {
            selectStudentBtn.setText("Select Staff");
            noMatchText.setText("No Match Found please select a staff or retry");
        } else {
            selectStudentBtn.setText("Select Student");
            noMatchText.setText("No Match Found please select a student or retry");
        }


        // Replaces the onCreate listener so the picker is filtered by the user type chosen before
        // the scan.
        selectStudentBtn.setOnClickListener(v -> {
            Intent i = new Intent(this, SelectStudentActivity.class);
            i.putExtra("type", userType);

            startActivityForResult(i, REQUEST_SELECT_STUDENT);
        });
        fingerPrintPreview.setImageResource(R.drawable.fingerprint_failure);


    }

    private void saveFingerPrint(Student student) {
        // Without a capture there is nothing to enrol, so the selected person is dropped and no
        // attendance is sent.
        if (template == null) {
            return;
        }
        // Enrols the last captured print on the selected person, so that record matches on later
        // scans.
        student.fingerprint = template.data;

        if (dbstudentList == null || dbstudentList.isEmpty()) {
            dbstudentList = new ArrayList<>();
        }

        // Added to the cache so the next scan can match at once, while the database write runs on
        // its own thread and matchFound is called without waiting for it.
        dbstudentList.add(student);
        new Thread(() -> {
            StudentDatabase.getDatabase(this).getStudentDao().saveStudent(student);
        }).start();

        matchFound(student);

    }

    /**
     * Called after each successful attendance post: shows the scanning image and starts the next
     * capture, which again checks that a reader is attached and both types are chosen.
     */
    public void onAttandanceSaved() {
        fingerPrintPreview.setImageResource(R.drawable.fingerprint_scanning);
        startCapture();
    }

    private void executeAsync(Runnable runnable) {
        // Each call starts a new, unpooled thread; one is started per complete capture.
        new Thread(runnable).start();
    }
}
