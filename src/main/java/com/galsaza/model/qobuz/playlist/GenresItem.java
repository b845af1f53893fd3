package com.galsaza.model.qobuz.playlist;

import com.galsaza.model.qobuz.QobuzBaseItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one genre with its name, id, percent, slug and color as text, a bChecked flag that starts
 * false, and a path list of Integer ids that starts empty.
 */
public class GenresItem extends QobuzBaseItem {
    public String name;
    public boolean bChecked;
    public String id;
    public String percent;
    public String slug;
    public String color;
    public List<Integer> path = new ArrayList<>();
}
