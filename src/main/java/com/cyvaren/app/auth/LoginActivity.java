/*
 * Signs a user in and routes them to the home screen for their role. A user saved by an earlier
 * sign-in skips the form and goes straight home. Otherwise the form sends the name, the password
 * and the chosen role to the login call. On success it saves the returned user and opens home; on
 * failure it shows the server's message. For a security user it also starts an attendance sync,
 * and it finishes itself after opening any home, so back does not return to the form.
 */
package com.cyvaren.app.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;
import com.cyvaren.app.parent.ParentHomeActivity;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.security.AttendanceSync;
import com.cyvaren.app.security.VerifyUserActivity;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.teacher.BaseTeacherActivity;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The start: signs a parent, a teacher or the gate's security user in and opens their home. */
public class LoginActivity extends AppCompatActivity {

    /**
     * The role is picked by the spinner's position, so this order must match the order of the
     * spinner's entries.
     */
    private static final String[] USER_TYPES = {"parent", "staff", "security"};

    private EditText userName, password;
    private Spinner userType;
    private SharedPreferenceManager sharedPreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceManager = new SharedPreferenceManager(getApplicationContext());
        // Returning before setContentView means the form is never built, and openHome finishes
        // this activity at once.
        if (sharedPreferenceManager.getUserInfo() != null) {
            openHome(sharedPreferenceManager.getUserInfo().getData());
            return;
        }
        setContentView(R.layout.activity_login);
        userName = findViewById(R.id.user_name);
        password = findViewById(R.id.password);
        userType = findViewById(R.id.user_type);
        findViewById(R.id.login).setOnClickListener(v -> login());
        findViewById(R.id.register).setOnClickListener(v -> startActivity(new Intent(this, RegistrationStudentActivity.class)));
    }

    private void login() {
        String name = userName.getText().toString().trim();
        String pass = password.getText().toString();
        // The name is trimmed but the password is not, so spaces in a password are sent as typed.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
            Toast.makeText(this, R.string.enter_credentials, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both callbacks below hide the shared HUD shown here, whether the call succeeds or fails.
        new ShowDialog(this).show(true);
        APIClient.getClient().create(ApiInterface.class).login(Constants.getHeadersWithoutToken(), name, pass, USER_TYPES[userType.getSelectedItemPosition()])
                .enqueue(new Callback<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<LoginResponse>> call, Response<BaseResponse<LoginResponse>> response) {
                        new ShowDialog(LoginActivity.this).hide(true);
                        // Success needs an HTTP 2xx, a body and the body's own ok flag. Only then
                        // is the user saved, which also makes later starts skip this form.
                        if (response.isSuccessful() && response.body() != null && response.body().isOk()) {
                            sharedPreferenceManager.saveUserInfo(response.body());
                            openHome(response.body().getData());
                        } else {
                            // On an HTTP error the error body is parsed as a BaseResponse to get
                            // the server's message. If that yields no object, as with a 2xx that
                            // has no body, the HTTP reason phrase is shown instead.
                            BaseResponse baseResponse = response.isSuccessful() ? response.body()
                                    : new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            Toast.makeText(getApplicationContext(), baseResponse == null ? response.message() : baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<LoginResponse>> call, Throwable t) {
                        new ShowDialog(LoginActivity.this).hide(true);
                        // Joining with "" means a null exception message shows as the text "null".
                        Toast.makeText(getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void openHome(LoginResponse user) {
        // Staff go to the teacher home and security users to the verify screen. Every other type,
        // parent included, goes to the parent home.
        Class<?> home = "staff".equals(user.getUserType()) ? BaseTeacherActivity.class
                : "security".equals(user.getUserType()) ? VerifyUserActivity.class : ParentHomeActivity.class;
        // isSecurity reads the saved user, not the argument. This works because both paths into
        // openHome have already stored that user.
        if (sharedPreferenceManager.isSecurity()) {
            new AttendanceSync(getApplicationContext()).syncAttendance();
        }
        startActivity(new Intent(this, home));
        finish();
    }
}
