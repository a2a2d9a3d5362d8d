package com.cyvaren.app.parent.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.server.model.response.BaseResponse;

public class Tools {

    /** Forgets the signed-in user and goes back to the sign-in screen, closing every other one. */
    public static void logout(Activity activity) {
        if (activity == null) {
            return;
        }
        new SharedPreferenceManager(activity.getApplicationContext()).logOut();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Shows the server's message about the school's access, under the school's name. */
    public static void showPopupSuccess(BaseResponse baseResponse, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(baseResponse.getSchool_name())
                .setMessage(baseResponse.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
