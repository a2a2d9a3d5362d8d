/*
 * Room access to the Student table. Both inserts replace any row with the same id, so saving a
 * known person again overwrites their stored name and fingerprint.
 */
package com.cyvaren.app.security;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface StudentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveStudent(Student student);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveAllStudent(List<Student> students);

    /**
     * Changes only an existing row with the same id. If there is none, nothing is written.
     */
    @Update
    void upDateStudent(Student student);

    @Query("Select * from Student")
    List<Student> getAllStudents();

    @Query("select * from student where id = :id")
    Student getStudent(int id);
}
