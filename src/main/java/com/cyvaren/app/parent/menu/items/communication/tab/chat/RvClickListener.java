package com.cyvaren.app.parent.menu.items.communication.tab.chat;

/** Told of a long press on a chat message: its position, its text and its view type. */
public interface RvClickListener {
    void onItemLongClick(int position, String message, int type);
}
