/*
 * Fetches the selected speaker's queue XML over its DLNA service and turns it into sources grouped
 * by source name. load looks up the service for the application's selected device, browses the
 * TotalQueue, takes the QueueContext entry of the reply and hands its text to parse. Every branch
 * of load and of its ServiceCallback ends in one call to the DataCallback, either onSuccess or
 * onFailure.
 */
package com.galsaza.action.pandora;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueue;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Loads the sources the selected speaker holds (PlayQueue BrowseQueue of "TotalQueue"), among them
 * the Pandora stations, grouped by source name.
 */
public class PandoraContentLoader {

    private static final String TOTAL_QUEUE = "TotalQueue";

    public interface DataCallback {
        /** context: the speaker's queue XML; result: its sources by source name. */
        void onSuccess(String context, TotalQueue result);

        void onFailure(Throwable error);
    }

    public void load(final DataCallback callback) {
        // A null selected device and a device with no service both end in the same "No speaker"
        // failure.
        DeviceItem device = WAApplication.instance.selectedDevice;
        DlnaService service = device == null ? null : DlnaServiceManager.getInstance().getDlnaService(device.uuid);
        if (service == null) {
            callback.onFailure(new IllegalStateException("No speaker"));
            return;
        }
        service.browse(TOTAL_QUEUE, new ServiceCallback() {
            @Override
            public void onSuccess(Map data) {
                // A null reply map and a missing QueueContext are both failures; the value is used
                // through toString(), so any object type is accepted.
                Object context = data == null ? null : data.get("QueueContext");
                if (context == null) {
                    callback.onFailure(new IllegalStateException("No QueueContext"));
                    return;
                }
                TotalQueue result;
                try {
                    // Any parse error, including malformed XML, goes to onFailure instead of
                    // escaping the service callback.
                    result = parse(context.toString());
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                // The raw XML is passed along with the parsed result.
                callback.onSuccess(context.toString(), result);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Every element that has a "Source" child is one source; its child elements give the fields
     * of the same names.
     */
    static TotalQueue parse(String xml) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        TotalQueue result = new TotalQueue();
        // The search covers the whole tree in document order, so Source tags at any depth count.
        // An element with two Source children is visited twice and yields two identical items,
        // since childText reads the first one both times.
        NodeList sources = doc.getElementsByTagName("Source");
        for (int i = 0; i < sources.getLength(); i++) {
            Node parent = sources.item(i).getParentNode();
            // A Source that is the root element has the Document as its parent and is skipped.
            if (!(parent instanceof Element)) {
                continue;
            }
            Element element = (Element) parent;
            String source = childText(element, "Source");
            // Only the exact, case-sensitive text "Pandora", after trimming, yields a
            // SourceItemPandora; every other source, including an empty one, becomes a
            // SourceItemBase.
            SourceItemBase item = "Pandora".equals(source) ? new SourceItemPandora() : new SourceItemBase();
            item.Name = childText(element, "Name");
            item.Source = source;
            item.SearchUrl = childText(element, "SearchUrl");
            item.PicUrl = childText(element, "PicUrl");
            item.Quality = childText(element, "Quality");
            item.SrcParent = childText(element, "SrcParent");
            item.LastPlayIndex = childText(element, "LastPlayIndex");
            // A missing or non-numeric page number becomes 0 through toInt; for example, "" and
            // "2a" both give 0.
            item.CurrentPage = toInt(childText(element, "CurrentPage"));
            item.TotalPages = toInt(childText(element, "TotalPages"));
            // Only the text "1" marks a radio; "true" or "01" do not.
            item.isRadio = "1".equals(childText(element, "isRadio"));
            if (item instanceof SourceItemPandora) {
                ((SourceItemPandora) item).MarkSearch = childText(element, "MarkSearch");
            }
            List<SourceItemBase> list = result.get(source);
            // An empty list from get is replaced by a new list stored under the name, so the first
            // item of a source starts a fresh list and later items of the same source append to
            // it.
            if (list.isEmpty()) {
                list = new ArrayList<SourceItemBase>();
                result.put(source, list);
            }
            list.add(item);
        }
        return result;
    }

    private static String childText(Element element, String name) {
        // Only direct children are searched and the first match wins; a missing child gives "",
        // which callers store as a value, never as null.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                // getTextContent joins all the text beneath the child, nested elements included,
                // before the trim.
                return n.getTextContent().trim();
            }
        }
        return "";
    }

    private static int toInt(String s) {
        try {
            // Any value that does not fit in an int, such as "99999999999", also throws here and
            // falls back to 0, as does "3.0".
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
