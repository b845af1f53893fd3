package com.galsaza.action.prime;

/**
 * Gson form of a Prime station's track-definition reply: the rating of its current track.
 */
public class StationsTrackDefintion {

    /**
     * Gson fills fields by name. Only the key "track_def_0" is read; other keys in
     * trackDefinitions are ignored.
     */
    private TrackDefinitionsBean trackDefinitions;

    public TrackDefinitionsBean getTrackDefinitions() {
        return trackDefinitions;
    }

    public static class TrackDefinitionsBean {
        private TrackDefBean track_def_0;

        public TrackDefBean getTrack_def_0() {
            return track_def_0;
        }
    }

    /**
     * The nested beans are static, as Gson cannot build inner classes that need an outer instance.
     */
    public static class TrackDefBean {
        private TrackRatingBean trackRating;

        public TrackRatingBean getTrackRating() {
            return trackRating;
        }
    }

    public static class TrackRatingBean {
        /** Path of the rating resource, relative to the track's base URI. */
        private String ratingURI;
        /** "thumbs_up", "thumbs_down" or "neutral". */
        private String thumbRating;

        public String getRatingURI() {
            return ratingURI;
        }

        public String getThumbRating() {
            return thumbRating;
        }
    }
}
