package com.cyvaren.app.parent.menu.items.fee;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** The subscription rows' views that the help tour points at (set when a subscription row is shown). */
class NewFeesInfoAdapter {
    static CheckBox checkbox;
    static ImageView downloadIcon;
    static TextView text_fee;
}
