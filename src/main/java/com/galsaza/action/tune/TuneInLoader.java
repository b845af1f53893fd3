/*
 * Fetches TuneIn outline pages and stream links over HTTP with the default headers and hands the
 * results to callbacks. loadOutline parses the XML body into a root TuneInItem whose children are
 * the outline entries. loadAlbumInfo turns the response for an item's URL into an AlbumInfo whose
 * play URI is the first line of the body. Null responses go into the same onFailure path as
 * request errors, so callers get onError either way.
 */
package com.galsaza.action.tune;

import android.text.TextUtils;
import android.util.Xml;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tunein.TuneInItem;
import com.galsaza.utils.async.DefaultHeaders;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TuneInLoader {

	public static interface TuneInCallback {
		public void onOutline(String content, TuneInItem result);

		public void onError(Throwable error);
	}

	public static interface AlbumInfoCallback {
		public void onAlbumInfo(String content, AlbumInfo result);

		public void onError(Throwable error);
	}

	public static void loadOutline(String url, final TuneInCallback callback) {
		List<HttpClient.Param> headers = DefaultHeaders.defaultHeaders();
		// The URL is trimmed before the request, so whitespace around it does not reach the HTTP
		// client.
		HttpClient2.getInstance().getWithHeaders(headers, url.trim(),
				new EmptyResultCallback() {
					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						if (obj == null) {
							onFailure(new Exception("err"));
						} else {
							HttpResponse result = (HttpResponse) obj;
							if (result == null) {
								onFailure(new Exception("err"));
							} else {
								TuneInItem outline;
								// A parse failure still reaches onOutline, with the raw body and
								// an empty TuneInItem, not onError.
								try {
									outline = parseOutline(result.body);
								} catch (Exception e) {
									e.printStackTrace();
									outline = new TuneInItem();
								}

								if (callback != null) {
									callback.onOutline(result.body, outline);
								}
							}
						}
					}

					@Override
					public void onFailure(Exception e) {
						super.onFailure(e);
						if (callback != null) {
							callback.onError(e);
						}
					}
				});
	}

	/**
	 * Flattens every outline element that has a type attribute, in document order, into the
	 * children of one root item. Nesting is not kept, and elements without a type add nothing,
	 * though their children are still visited.
	 */
	private static TuneInItem parseOutline(String xml) throws IOException,
			XmlPullParserException {
		TuneInItem outline = new TuneInItem();
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(new ByteArrayInputStream(xml.getBytes()), "utf-8");
		int eventType = pullParser.getEventType();

		while (!(eventType == XmlPullParser.END_DOCUMENT)) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// nothing to do
				break;

			case XmlPullParser.START_TAG:
				String name = pullParser.getName();
				if (name.equals("head") || name.equals("title")
						|| name.equals("status")) {
					// nothing to do
				} else if (name.equals("outline")) {
					String type = pullParser.getAttributeValue("", "type");
					if (type != null) {
						TuneInItem childOutline = new TuneInItem();
						childOutline.type = pullParser.getAttributeValue(
								null, "type");
						childOutline.text = pullParser.getAttributeValue("",
								"text");
						// text-only outlines without link, key or image are skipped
						if (childOutline.type != null
								&& childOutline.type.equals("text")
								&& !TextUtils.isEmpty(childOutline.text)
								&& pullParser
										.getAttributeValue(null, "URL") == null
								&& pullParser
										.getAttributeValue(null, "key") == null
								&& pullParser.getAttributeValue(null, "image") == null) {
							// This break leaves only the switch, so next() still advances the
							// parser. For example, an outline with type text and non-empty text
							// but no URL, key or image is dropped, while the same element with a
							// URL is kept.
							break;
						}
						childOutline.url = pullParser.getAttributeValue("",
								"URL");
						childOutline.key = pullParser.getAttributeValue(null,
								"key");
						childOutline.image = pullParser.getAttributeValue(null,
								"image");
						childOutline.guideId = pullParser.getAttributeValue(
								null, "guide_id");
						outline.children.add(childOutline);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (pullParser.getName().equals("outline")) {
				}
				break;
			}

			eventType = pullParser.next();
		}
		return outline;
	}

	public static void loadAlbumInfo(final TuneInItem item,
			final AlbumInfoCallback callback) {
		List<HttpClient.Param> headers = DefaultHeaders.defaultHeaders();
		String url = item.url;
		HttpClient2.getInstance().getWithHeaders(headers, url,
				new EmptyResultCallback() {
					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						if (obj == null) {
							onFailure(new Exception("err"));
						} else {
							HttpResponse result = (HttpResponse) obj;
							if (result == null) {
								onFailure(new Exception("err"));
							} else {

								// Without a callback the body is not examined at all.
								if (callback != null) {
									AlbumInfo info = toAlbumInfo(item);
									// For a body of two lines, first and second, playUri is first.
									// A body made only of newlines splits to an empty array, so
									// the whole body is used.
									String[] arr = result.body.split("\n");
									if (arr.length > 0) {
										info.playUri = arr[0];
									} else{
										info.playUri = result.body;	
									}
									callback.onAlbumInfo(result.body, info);
								}

							}
						}
					}

					@Override
					public void onFailure(Exception e) {
						super.onFailure(e);
						if (callback != null) {
							callback.onError(e);
						}
					}
				});

	}

	/**
	 * Copies the image, URL and text from the item. Album, artist and creator are empty, and
	 * duration is fixed at 1000.
	 */
	public static AlbumInfo toAlbumInfo(TuneInItem item) {
		AlbumInfo info = new AlbumInfo();
		info.album = "";
		info.albumArtURI = item.image;
		info.artist = "";
		info.creator = "";
		info.duration = 1000;
		info.playUri = item.url;
		info.title = item.text;
		return info;
	}
}
