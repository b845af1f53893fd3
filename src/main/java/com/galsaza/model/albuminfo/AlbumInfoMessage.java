package com.galsaza.model.albuminfo;

/**
 * One AlbumInfoObservable notification: the kind of update and its payload (may be null).
 */
public class AlbumInfoMessage {

	private MessageAlbumType type;
	/**
	 * Untyped. Observers cast it according to type and must handle null.
	 */
	private Object data;

	public AlbumInfoMessage(MessageAlbumType type, Object data) {
		this.type = type;
		this.data = data;
	}

	public MessageAlbumType getType() {
		return type;
	}

	public Object getData() {
		return data;
	}
}
