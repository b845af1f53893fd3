/*
 * Helpers over Cling DIDL objects used when browsing a media server. The first logs a container
 * summary, and the second pulls an item's albumArtURI property. The remaining three test a
 * container's search classes against UPnP class names for image, video or audio content, returning
 * on the first match.
 */
package org.lanvalia.mediaserver.didl;

import static com.galsaza.action.log.AppLog.Logger;

import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * 
 * <pre>
 * didl helper  util class
 * </pre>
 */
public class DidlUtils {

	/**
	 * print  container object info to logcat
	 * @param container target container instance
	 */
	public static void logContainerInfo(Container container) {
		// A null container only logs a warning. Otherwise each search class is logged on its own
		// line before one summary line of ids, creator, title, child count and list sizes.
		if (container==null) {
			Logger.warn("didl", "Container Info  forbidden with null container");
		} else {
			 int childCount = container.getChildCount();
	         String creator = container.getCreator();
	         String id = container.getId();
	         String title = container.getTitle();
	         String parentID = container.getParentID();
	         List<Item> items = container.getItems();
	         List<DIDLObject.Property> properties = container.getProperties();
	         List<Container> subContainers = container.getContainers();
	         List<DIDLObject.Class> searchclasses = container.getSearchClasses();
	         int itemSize = items.size();
	         int propSize = properties.size();
	         int subSize = subContainers.size();
	         int searchSize = searchclasses.size();
	         
	         String debugMsg ="id="+ id +", ";
	         debugMsg+="pid="+ parentID +", ";
	         debugMsg+="creator="+ creator +", ";
	         debugMsg+="title="+ title +", ";
	         debugMsg+="childCount="+ childCount +", ";
	         debugMsg+="itemSize="+ itemSize +", ";
	         debugMsg+="propSize="+ propSize +", ";
	         debugMsg+="subSize="+ subSize +", ";
	         debugMsg+="searchSize="+ searchSize;

	         Logger.warn("didl", "Search Class Info entry ==>" );
	         for (DIDLObject.Class c : searchclasses) {
	        	 Logger.warn("didl", "Search Class Info..."+c.getValue()+"  ;"+c.getValue());
	         }
	         Logger.warn("didl", "Container Info ==>"+debugMsg );
		}
	}
	
	/**
	 * return album art uri of the given didl item
	 * 
	 * @param item didl resource item
	 * @return album art uri
	 */
	public static String getAlbumArtUri(Item item) {
			// Returns the first property whose descriptor name equals albumArtURI ignoring case,
			// converted with toString, or "Unknown" when the item is null or no property matches.
			if (item!=null) {
				List<DIDLObject.Property> properties = item.getProperties();
				for (DIDLObject.Property p :properties) {
					 String  key = p.getDescriptorName();
					 if (key.equalsIgnoreCase("albumArtURI")) {
						 return p.getValue().toString();
					 } 
				}
			}
			return  "Unknown";
	}
	
	/**
	 * Returns true as soon as any lowercased search class contains an image class name, e.g.
	 * "object.item.imageItem.photo". It returns false for a null container, a null class list or
	 * no match.
	 */
	public static boolean hasImageClass(Container c) {
		boolean has = false;
		if (c==null) {
			return has;
		}
		List<DIDLObject.Class> classes = c.getSearchClasses();
		if (classes!=null) {
			for (DIDLObject.Class cc : classes) {
				String clazz = cc.getValue();
				if (clazz!=null) {
					clazz =  clazz.toLowerCase();
					// The plain imageItem test alone already accepts any value containing the
					// photo name.
					if (clazz.contains("object.item.imageItem.photo".toLowerCase())
					 || clazz.contains("object.container.album.photoAlbum".toLowerCase())
					 || clazz.contains("object.item.imageItem".toLowerCase())) {
						return true;
					}
				}
			}
		}
		return has;
	}
	
	/**
	 * Works like the image check, but looks for movie actor, video item, video album and movie
	 * genre names.
	 */
	public static boolean hasVideoClass(Container c) {
		boolean has = false;
		if (c==null) {
			return has;
		}
		List<DIDLObject.Class> classes = c.getSearchClasses();
		if (classes!=null) {
			for (DIDLObject.Class cc : classes) {
				String clazz = cc.getValue();
				if (clazz!=null) {
					clazz =  clazz.toLowerCase();
					if (clazz.contains("object.container.person.movieActor".toLowerCase())
					 || clazz.contains("object.item.videoItem".toLowerCase()) 
					 || clazz.contains("object.container.album.videoAlbum".toLowerCase())
					 || clazz.contains("object.container.genre.movieGenre".toLowerCase())) {
						return true;
					}
				}
			}
		}
		return has;
	}
	
	/**
	 * An audio item name matches anywhere in the value, but the music genre and music album names
	 * must equal the whole value. So "object.container.album.musicAlbum.x" returns false.
	 */
	public static boolean hasAudioClass(Container c) {
		boolean has = false;
		if (c==null) {
			return has;
		}
		List<DIDLObject.Class> classes = c.getSearchClasses();
		if (classes!=null) {
			for (DIDLObject.Class cc : classes) {
				String clazz = cc.getValue();
				if (clazz!=null) {
					clazz =  clazz.toLowerCase();
					if (clazz.contains("object.item.audioItem".toLowerCase())
						 || clazz.equalsIgnoreCase("object.container.genre.musicGenre".toLowerCase())
						 || clazz.equalsIgnoreCase("object.container.album.musicAlbum")) {
						return true;
					}
				}
			}
		}
		return has;
	}
}
