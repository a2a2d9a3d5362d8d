/*
 * Binds a list of strings to a RecyclerView, one per row. Each row uses the platform's single-line
 * list item layout, with the string in its text1 view.
 */
package com.cyvaren.app.auth.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** Shows plain strings, one a row. */
public class StringCustomAdapter extends RecyclerView.Adapter<StringCustomAdapter.ViewHolder> {

    private final Context context;
    /**
     * The list is stored by reference, not copied, so the caller's later changes show once the
     * adapter is notified.
     */
    private final List<String> items;

    public StringCustomAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so the parent's layout params apply
        // while RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.text.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up text1 once per holder, so binding does no view search.
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
