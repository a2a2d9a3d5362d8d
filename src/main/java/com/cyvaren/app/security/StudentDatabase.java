/*
 * Gives the app one Room database for the Student and Attendance tables and exposes a DAO for
 * each.
 */
package com.cyvaren.app.security;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/** The kiosk's own store: the people whose fingerprints it knows, and attendances not yet sent. */
@Database(entities = {Student.class, Attendance.class}, version = 1, exportSchema = false)
public abstract class StudentDatabase extends RoomDatabase {

    private static StudentDatabase instance;

    // Synchronized so two threads can't build two instances. The application context keeps the
    // database from holding an activity. Room rejects queries on the main thread unless told to
    // allow them, so DAO calls belong on a background thread.
    public static synchronized StudentDatabase getDatabase(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), StudentDatabase.class, "student_database").build();
        }
        return instance;
    }

    public abstract StudentDao getStudentDao();

    public abstract AttendanceDao getAttendanceDao();
}
