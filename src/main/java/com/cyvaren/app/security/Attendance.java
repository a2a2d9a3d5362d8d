/*
 * Room entity holding one attendance status and millisecond timestamp, with the student's columns
 * flattened into its table and an unstored upload flag.
 */
package com.cyvaren.app.security;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity
public class Attendance {
    @PrimaryKey(autoGenerate = true)
    public long userId;
    public String status;
    public long timeStamp;

    @Embedded
    public Student student;

    @Ignore
    public boolean isLogged;
}
