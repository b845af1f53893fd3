package com.galsaza.model.vtuner;

import java.util.ArrayList;
import java.util.List;

/**
 * A classification (genre, location, ...) with the items listed under it.
 */
public class VTunerClassifyItem extends VTunerBaseItem {

    public String strClassifyName = "";
    /**
     * May hold any VTunerBaseItem subtype; ItemType tells which one an entry is.
     */
    public List<VTunerBaseItem> mCurrList = new ArrayList<>();
}
