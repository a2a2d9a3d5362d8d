/*
 * Once the screen is built, every edit of the search box starts a fresh server search and cancels
 * the one before it. Each reply replaces both the students list and the adapter's labels, in the
 * same order. A tapped row's position therefore picks its Student from the students list.
 */
package com.cyvaren.app.security;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.R;
import com.cyvaren.app.server.ServerApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the person an unknown fingerprint belongs to: a searchable list of the users of the type
 * given in the "type" extra. The chosen one goes back as the Parcelable extra "student".
 */
public class SelectStudentActivity extends AppCompatActivity {

    /**
     * The most results one search asks the server for.
     */
    private static final int LIMIT = 50;

    private final List<Student> students = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView noStudents;
    private String type;
    /**
     * The request still in flight, kept so a newer search or onDestroy can cancel it.
     */
    private Disposable search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_student);
        type = getIntent().getStringExtra("type");
        noStudents = findViewById(R.id.noStudents);
        adapter = new ArrayAdapter<>(this, R.layout.spinner_custom_item, R.id.t1, new ArrayList<>());
        ListView list = findViewById(R.id.studentList);
        list.setAdapter(adapter);
        // The position indexes students directly, because show fills students and the adapter's
        // labels in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("student", students.get(position)));
            finish();
        });
        EditText searchText = findViewById(R.id.searchStudent);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so adding only spaces repeats the previous query.
                search(s.toString().trim());
            }
        });
        // An empty query fills the list before the user types anything.
        search("");
    }

    private void search(String text) {
        // Cancelling first means an earlier, slower reply can never overwrite the results of a
        // newer query.
        if (search != null) {
            search.dispose();
        }
        search = ServerApi.searchStudent(this, text, type, LIMIT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, err -> Toast.makeText(this, "" + err.getMessage(), Toast.LENGTH_SHORT).show());
    }

    private void show(List<Student> found) {
        students.clear();
        students.addAll(found);
        List<String> labels = new ArrayList<>();
        for (Student student : found) {
            // A row shows as a parent when parent_name is set and user_type is neither student nor
            // staff, in any case; a null user_type also counts. For example, parent_name "Ada",
            // relation "Mother" and name "Tom" give "Ada (Mother of Tom)". A student or staff row
            // shows only its name.
            boolean parent = student.parent_name != null && !"student".equalsIgnoreCase(student.user_type) && !"staff".equalsIgnoreCase(student.user_type);
            labels.add(parent ? student.parent_name + " (" + student.relation + " of " + student.name + ")" : student.name);
        }
        adapter.clear();
        adapter.addAll(labels);
        // An empty reply shows the noStudents message instead of a blank list.
        noStudents.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a late reply from updating the views of a destroyed screen.
        if (search != null) {
            search.dispose();
        }
        super.onDestroy();
    }
}
