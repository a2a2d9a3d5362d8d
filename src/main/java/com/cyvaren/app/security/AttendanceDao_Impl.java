/*
 * Persists attendance records in the Attendance table through Room's statement adapters. Inserts
 * and deletes each run in their own transaction, and reads rebuild each record together with its
 * embedded student. The insertion adapter writes the student's eight columns beside the record's
 * own three, and getAttendances reverses that mapping column by column. Deletion matches on userId
 * only, so it needs the key the database assigned on insert.
 */
package com.cyvaren.app.security;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class AttendanceDao_Impl implements AttendanceDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter __insertionAdapterOfAttendance;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAttendance;

  public AttendanceDao_Impl(RoomDatabase db) {
    this.db = db;
    // The query is compiled once and bind fills its parameters for each insert; parameter
    // positions follow the column list in the query text, so the two must change together.
    this.__insertionAdapterOfAttendance = new EntityInsertionAdapter<Attendance>(db) {
      @Override
      public String createQuery() {
        // nullif turns a userId of 0 into NULL so SQLite assigns the next key, e.g. a new record
        // with userId 0 after keys 1 and 2 is stored as 3, while a non-zero userId is stored as
        // given; OR ABORT makes a key clash throw, and the surrounding transaction then rolls
        // back.
        return "INSERT OR ABORT INTO `Attendance`(`userId`,`status`,`timeStamp`,`id`,`name`,`avatar`,`user_type`,`relation`,`parent_name`,`parent_avatar`,`fingerprint`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Attendance value) {
        stmt.bindLong(1, value.userId);
        if (value.status == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.status);
        }
        stmt.bindLong(3, value.timeStamp);
        // A null student is written as eight NULL columns, which getAttendances turns back into a
        // null student.
        if (value.student != null) {
          stmt.bindLong(4, value.student.id);
          if (value.student.name == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, value.student.name);
          }
          if (value.student.avatar == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, value.student.avatar);
          }
          if (value.student.user_type == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, value.student.user_type);
          }
          if (value.student.relation == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, value.student.relation);
          }
          if (value.student.parent_name == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, value.student.parent_name);
          }
          if (value.student.parent_avatar == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, value.student.parent_avatar);
          }
          if (value.student.fingerprint == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindBlob(11, value.student.fingerprint);
          }
        } else {
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
      }
    };
    // Only the key is bound, so the record's other fields play no part; a userId with no row
    // deletes nothing and raises no error.
    this.__deletionAdapterOfAttendance = new EntityDeletionOrUpdateAdapter<Attendance>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Attendance` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Attendance value) {
        stmt.bindLong(1, value.userId);
      }
    };
  }

  @Override
  public void saveAttendance(Attendance attendance) {
    // setTransactionSuccessful is reached only if insert returns; if it throws, endTransaction
    // rolls the insert back.
    db.beginTransaction();
    try {
      __insertionAdapterOfAttendance.insert(attendance);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAttendance(Attendance attendance) {
    db.beginTransaction();
    try {
      __deletionAdapterOfAttendance.handle(attendance);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<Attendance> getAttendances() {
    // No filter or order is applied, so every stored record comes back in whatever order SQLite
    // returns.
    final String _sql = "Select * from Attendance";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      // Column indexes are looked up once per query, and a missing column throws before any row is
      // read.
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("user_type");
      final int _cursorIndexOfRelation = _cursor.getColumnIndexOrThrow("relation");
      final int _cursorIndexOfParentName = _cursor.getColumnIndexOrThrow("parent_name");
      final int _cursorIndexOfParentAvatar = _cursor.getColumnIndexOrThrow("parent_avatar");
      final int _cursorIndexOfFingerprint = _cursor.getColumnIndexOrThrow("fingerprint");
      final List<Attendance> _result = new ArrayList<Attendance>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Attendance _item;
        final Student _tmpStudent;
        // The student is null only when all eight of its columns are NULL; a row with any of them
        // set, e.g. just a name, yields a Student whose unset text fields are null.
        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfUserType) && _cursor.isNull(_cursorIndexOfRelation) && _cursor.isNull(_cursorIndexOfParentName) && _cursor.isNull(_cursorIndexOfParentAvatar) && _cursor.isNull(_cursorIndexOfFingerprint))) {
          _tmpStudent = new Student();
          _tmpStudent.id = _cursor.getInt(_cursorIndexOfId);
          _tmpStudent.name = _cursor.getString(_cursorIndexOfName);
          _tmpStudent.avatar = _cursor.getString(_cursorIndexOfAvatar);
          _tmpStudent.user_type = _cursor.getString(_cursorIndexOfUserType);
          _tmpStudent.relation = _cursor.getString(_cursorIndexOfRelation);
          _tmpStudent.parent_name = _cursor.getString(_cursorIndexOfParentName);
          _tmpStudent.parent_avatar = _cursor.getString(_cursorIndexOfParentAvatar);
          _tmpStudent.fingerprint = _cursor.getBlob(_cursorIndexOfFingerprint);
        } else {
          _tmpStudent = null;
        }
        _item = new Attendance();
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.status = _cursor.getString(_cursorIndexOfStatus);
        _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.student = _tmpStudent;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released back to Room's pool even when reading
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
