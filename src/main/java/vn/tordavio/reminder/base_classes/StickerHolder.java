/*
 * Pairs a sticker's name with the ImageView that displays it.
 */
package vn.tordavio.reminder.base_classes;

import android.widget.ImageView;

public class StickerHolder {
    public String name;
    public ImageView view;

    public StickerHolder(String name, ImageView view){
        this.name = name;
        this.view = view;
    }
}
