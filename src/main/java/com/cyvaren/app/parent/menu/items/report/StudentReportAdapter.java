/*
 * Shows the report sessions, one row per session, in a list the adapter shares with whoever built
 * it. setData empties that list, fills it with the new sessions and redraws. Each row shows the
 * session's name, and getItemId gives the session's id for a row.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;

import java.util.ArrayList;
import java.util.List;

/** The report sessions, one row each, named by the session; a session's id is its row id. */
public class StudentReportAdapter extends RecyclerView.Adapter<StudentReportAdapter.SessionViewHolder> {

    private final Context context;
    /**
     * The same list object passed to the constructor, so setData changes the caller's list too.
     */
    private final List<GetStudentReportNewResponse.SessionsItem> sessions;

    public StudentReportAdapter(Context context, ArrayList<GetStudentReportNewResponse.SessionsItem> sessions) {
        this.context = context;
        this.sessions = sessions;
    }

    public void setData(List<GetStudentReportNewResponse.SessionsItem> list) {
        // Clears before adding, so the rows are replaced, not appended.
        sessions.clear();
        sessions.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SessionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SessionViewHolder(LayoutInflater.from(context).inflate(R.layout.reportcard_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SessionViewHolder holder, int position) {
        holder.name.setText(sessions.get(position).getSession());
    }

    @Override
    public long getItemId(int position) {
        // For example, a session with id 7 at position 0 gives item id 7.
        return sessions.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    static class SessionViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        SessionViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.reportcard_row_text);
        }
    }
}
