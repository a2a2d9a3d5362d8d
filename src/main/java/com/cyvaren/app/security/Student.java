/*
 * One class serves as both the Room row of the Student table and the extra that
 * SelectStudentActivity returns. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. Adding a field means adding it to both places at the same position.
 */
package com.cyvaren.app.security;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/** A person the gate knows: a student, staff member or parent, with the fingerprint template kept for them. */
@Entity
public class Student implements Parcelable {
    /**
     * The primary key, so the replacing inserts in StudentDao overwrite any stored row with the
     * same id.
     */
    @PrimaryKey
    public int id;
    public String name;
    public String avatar;
    public String user_type;
    public String relation;
    public String parent_name;
    public String parent_avatar;
    public byte[] fingerprint;

    public Student() {
    }

    @Ignore
    protected Student(Parcel in) {
        id = in.readInt();
        name = in.readString();
        avatar = in.readString();
        user_type = in.readString();
        relation = in.readString();
        parent_name = in.readString();
        parent_avatar = in.readString();
        // A null fingerprint written by writeByteArray comes back as null here.
        fingerprint = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(user_type);
        dest.writeString(relation);
        dest.writeString(parent_name);
        dest.writeString(parent_avatar);
        dest.writeByteArray(fingerprint);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            return new Student(in);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };
}
