/*
 * Builds cover addresses that place an id in an image-server path and ask for a 500x500
 * single-tile image. An album prefers its own first image, while artists and playlists always get
 * the id-based form.
 */
package com.galsaza.adapter.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyAlbum;

/**
 * Cover addresses of the catalogue's image server, in the forms the rhapsody pages use.
 */
final class RhapsodyImages {

    private RhapsodyImages() {
    }

    static String album(RhapsodyAlbum album) {
        // A null or empty image list falls back to the address built from the album id.
        if (album.images != null && album.images.size() > 0) {
            return album.images.get(0);
        }
        return albumById(album.id);
    }

    static String albumById(String albumId) {
        return String.format("http://direct.rhapsody.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", albumId);
    }

    static String artist(String artistId) {
        return String.format("http://direct.rhapsody.com/imageserver/v2/artists/%s/images/500x500.png?montage=1x1", artistId);
    }

    static String playlist(String playlistId) {
        return String.format("http://direct-ns.rhapsody.com/imageserver/v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1", playlistId);
    }
}
