/*
 * Room access to the Attendance table: insert a row, delete the row matching a given row's primary
 * key, or read every row.
 */
package com.cyvaren.app.security;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AttendanceDao {
    @Insert
    void saveAttendance(Attendance attendance);

    @Delete
    void deleteAttendance(Attendance attendance);

    @Query("Select * from Attendance")
    List<Attendance> getAttendances();
}
