/*
 * Stores and reads students in the Student table through Room's statement adapters. Inserts
 * replace any row with the same id, updates rewrite every column of the row whose id matches, and
 * each write runs inside a transaction that rolls back if the statement throws. getAllStudents and
 * getStudent map cursor rows back into Student objects column by column, with getStudent returning
 * null when no row matches.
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

public final class StudentDao_Impl implements StudentDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter __insertionAdapterOfStudent;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfStudent;

  public StudentDao_Impl(RoomDatabase db) {
    this.db = db;
    // One compiled statement is reused for each student, with positions 1 to 8 following the
    // column list in the query text.
    this.__insertionAdapterOfStudent = new EntityInsertionAdapter<Student>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE means saving an id that already exists overwrites that row, e.g. saving id 7
        // twice leaves one row holding the second values; unlike attendance inserts, the id is
        // bound as given, so 0 is stored as a real id.
        return "INSERT OR REPLACE INTO `Student`(`id`,`name`,`avatar`,`user_type`,`relation`,`parent_name`,`parent_avatar`,`fingerprint`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Student value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.avatar == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.avatar);
        }
        if (value.user_type == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.user_type);
        }
        if (value.relation == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.relation);
        }
        if (value.parent_name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.parent_name);
        }
        if (value.parent_avatar == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.parent_avatar);
        }
        if (value.fingerprint == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindBlob(8, value.fingerprint);
        }
      }
    };
    // Every column is rewritten, so a null field in the passed student clears the stored value.
    this.__updateAdapterOfStudent = new EntityDeletionOrUpdateAdapter<Student>(db) {
      @Override
      public String createQuery() {
        // A student with no stored row updates nothing, and a constraint clash aborts and throws.
        return "UPDATE OR ABORT `Student` SET `id` = ?,`name` = ?,`avatar` = ?,`user_type` = ?,`relation` = ?,`parent_name` = ?,`parent_avatar` = ?,`fingerprint` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Student value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.avatar == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.avatar);
        }
        if (value.user_type == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.user_type);
        }
        if (value.relation == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.relation);
        }
        if (value.parent_name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.parent_name);
        }
        if (value.parent_avatar == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.parent_avatar);
        }
        if (value.fingerprint == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindBlob(8, value.fingerprint);
        }
        // The same id fills the WHERE slot, which selects the row to rewrite and keeps the id from
        // changing.
        stmt.bindLong(9, value.id);
      }
    };
  }

  @Override
  public void saveStudent(Student student) {
    db.beginTransaction();
    try {
      __insertionAdapterOfStudent.insert(student);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void saveAllStudent(List<Student> students) {
    // The whole list goes in under one transaction, so a throw partway rolls back students already
    // inserted from the same list.
    db.beginTransaction();
    try {
      __insertionAdapterOfStudent.insert(students);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void upDateStudent(Student student) {
    db.beginTransaction();
    try {
      // handle returns the count of updated rows, which is discarded here, so a missing row goes
      // unreported.
      __updateAdapterOfStudent.handle(student);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<Student> getAllStudents() {
    // Every student is returned in the order SQLite chooses; an empty table yields an empty list,
    // never null.
    final String _sql = "Select * from Student";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("user_type");
      final int _cursorIndexOfRelation = _cursor.getColumnIndexOrThrow("relation");
      final int _cursorIndexOfParentName = _cursor.getColumnIndexOrThrow("parent_name");
      final int _cursorIndexOfParentAvatar = _cursor.getColumnIndexOrThrow("parent_avatar");
      final int _cursorIndexOfFingerprint = _cursor.getColumnIndexOrThrow("fingerprint");
      final List<Student> _result = new ArrayList<Student>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Student _item;
        _item = new Student();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.user_type = _cursor.getString(_cursorIndexOfUserType);
        _item.relation = _cursor.getString(_cursorIndexOfRelation);
        _item.parent_name = _cursor.getString(_cursorIndexOfParentName);
        _item.parent_avatar = _cursor.getString(_cursorIndexOfParentAvatar);
        // getBlob gives null for a NULL fingerprint, matching the bindNull used on insert.
        _item.fingerprint = _cursor.getBlob(_cursorIndexOfFingerprint);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Student getStudent(int id) {
    // SQLite table names are case-insensitive, so lowercase student matches the Student table.
    final String _sql = "select * from student where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("user_type");
      final int _cursorIndexOfRelation = _cursor.getColumnIndexOrThrow("relation");
      final int _cursorIndexOfParentName = _cursor.getColumnIndexOrThrow("parent_name");
      final int _cursorIndexOfParentAvatar = _cursor.getColumnIndexOrThrow("parent_avatar");
      final int _cursorIndexOfFingerprint = _cursor.getColumnIndexOrThrow("fingerprint");
      final Student _result;
      // Only the first matching row is read; with no match the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new Student();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _result.user_type = _cursor.getString(_cursorIndexOfUserType);
        _result.relation = _cursor.getString(_cursorIndexOfRelation);
        _result.parent_name = _cursor.getString(_cursorIndexOfParentName);
        _result.parent_avatar = _cursor.getString(_cursorIndexOfParentAvatar);
        _result.fingerprint = _cursor.getBlob(_cursorIndexOfFingerprint);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and statement are released on every exit, including a throw from the column
      // lookups.
      _cursor.close();
      _statement.release();
    }
  }
}
