/*
 * Holds a status reply whose display name and user id both default to null.
 */
package com.galsaza.model.spotify

class SpotifyStatusResponse {
    val display_name: String? = null
    val user_id: String? = null
}
