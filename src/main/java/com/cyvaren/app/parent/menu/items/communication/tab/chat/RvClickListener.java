package com.cyvaren.app.parent.menu.items.communication.tab.chat;

/** A long press on a chat message: its position, its text, and 0 for one's own message or 1 for the partner's. */
public interface RvClickListener {
    void onItemLongClick(int position, String message, int type);
}
