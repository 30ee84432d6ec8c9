/*
 * Plain mutable holder filled by AppUtils.buildChannelItems, which sets only id, url, name and
 * icon.
 */
package com.valnovia.valnovia.Utilidades;

import android.graphics.drawable.Drawable;

/**
 * One row of the player list: a player app (id and url are its package) or, with a null id, the
 * app's own player.
 */
public class ChannelItem {
    public String id;
    public String name;
    public String url;
    public int type;
    public Drawable icon;
    public int selected;
}
