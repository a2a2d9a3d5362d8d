package com.cyvaren.app.parent.menu.items.communication;

public interface OnClickListner {
    void onItemClick(int position);
}
