package com.galsaza.model.qobuz.newrelease;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;

public class NewReleaseDetailTracks extends QobuzBaseItem {
    public String id;
    public String composer_id;
    public String composer_name;
    public String performers;
    public String duration;
    public String title;
    public String performer_id;
    public String performer_name;
    public String copyright;
    public String media_number;
    public String track_number;
    public String version;
    public boolean purchasable;
    public boolean streamable;
    public boolean previewable;
    public boolean sampleable;
    public boolean downloadable;
    public boolean displayable;
    public String streamable_at;
    public String maximum_sampling_rate;
    public String maximum_bit_depth;
    public boolean hires;
    public AlbumInfo convertAlbums(NewReleaseDetailTracks arg0) { return null; }
}
