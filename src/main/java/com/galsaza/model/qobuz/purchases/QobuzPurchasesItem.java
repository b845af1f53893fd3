package com.galsaza.model.qobuz.purchases;

import com.galsaza.model.qobuz.QobuzBaseItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the purchases page: purchased albums and purchased tracks in two lists typed
 * QobuzBaseItem, both starting empty, not null.
 */
public class QobuzPurchasesItem extends QobuzBaseItem {
    public List<QobuzBaseItem> mPurchasesAlbumList = new ArrayList<>();
    public List<QobuzBaseItem> mPurchasesTrackList = new ArrayList<>();
}
