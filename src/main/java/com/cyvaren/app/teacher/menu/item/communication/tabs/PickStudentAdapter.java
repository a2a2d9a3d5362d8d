/*
 * Binds people to bare check boxes and keeps the selection as a list of ids, separate from the
 * rows. setData replaces both the people and the starting selection, each bind reads and writes
 * checkedIds, and getIntegerIds hands out the result. Keying by id keeps each box right when rows
 * are recycled.
 */
package com.cyvaren.app.teacher.menu.item.communication.tabs;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;

import java.util.ArrayList;
import java.util.List;

/** Picks the members of a group: one check box a person; the ids handed in start checked. */
public class PickStudentAdapter extends RecyclerView.Adapter<PickStudentAdapter.ViewHolder> {

    private List<GetMessagesRoomResponse> people;
    private final List<Integer> checkedIds = new ArrayList<>();

    public PickStudentAdapter(Context context, ArrayList<GetMessagesRoomResponse> people) {
        this.people = people;
    }

    /**
     * Null people shows no rows; preselectedIds must not be null, and the earlier selection is
     * dropped.
     */
    public void setData(List<GetMessagesRoomResponse> people, List<Integer> preselectedIds) {
        this.people = people == null ? new ArrayList<>() : people;
        checkedIds.clear();
        checkedIds.addAll(preselectedIds);
        notifyDataSetChanged();
    }

    public List<Integer> getIntegerIds() {
        // A copy, so later checking does not change a list the caller holds.
        return new ArrayList<>(checkedIds);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new CheckBox(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetMessagesRoomResponse person = people.get(position);
        CheckBox box = (CheckBox) holder.itemView;
        // The recycled box still carries the listener of the person it showed before; without
        // removing it, setChecked below would add or remove that person's id.
        box.setOnCheckedChangeListener(null);
        box.setText(person.name);
        box.setChecked(checkedIds.contains(person.id));
        box.setOnCheckedChangeListener((view, checked) -> {
            if (checked) {
                checkedIds.add(person.id);
            } else {
                // Boxed so List.remove(Object) runs instead of remove(int): for id 3 the plain int
                // would delete the fourth entry.
                checkedIds.remove(Integer.valueOf(person.id));
            }
        });
    }

    @Override
    public int getItemCount() {
        return people.size();
    }

    @Override
    public long getItemId(int position) {
        return people.get(position).id;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(CheckBox box) {
            super(box);
        }
    }
}
