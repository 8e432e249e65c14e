/*
 * Turns an XML asset into a tree of XmlNodes. read opens the asset through EncryptedAsset and runs
 * a pull parser. It passes each event to a handler until END_DOCUMENT, closes the stream, and
 * turns any failure into a CrException. parse keeps a stack of open elements: a start tag pushes,
 * text is appended to the top, and an end tag pops the element, builds its node and attaches it to
 * the new top or to the root list.
 */
package com.app.copticreader;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a whole XML asset, opened through EncryptedAsset, into a tree of XmlNodes. A node's text
 * is the trimmed text directly inside it.
 */
public class XmlNodeParser {

    /**
     * Receives the events of an XML asset as the pull parser reads them.
     */
    interface EventHandler {
        void onEvent(XmlPullParser oParser, int iEvent) throws Exception;
    }

    /**
     * An element whose end tag has not come yet; its node is made at the end tag, when its text is
     * complete.
     */
    private static class OpenElement {
        /**
         * These fields gather the element while it is open. Attributes keep their document order
         * through the LinkedHashMap.
         */
        String m_sName;
        LinkedHashMap<String, String> m_oAttributes = new LinkedHashMap<String, String>();
        ArrayList<XmlNode> m_oChildren = new ArrayList<XmlNode>();
        StringBuilder m_oText = new StringBuilder();
    }

    static void read(String sAssetPath, EventHandler oHandler) {
        try {
            InputStream oInput = new EncryptedAsset(sAssetPath).open();
            try {
                XmlPullParser oParser = Xml.newPullParser();
                oParser.setInput(oInput, "utf-8");
                // START_DOCUMENT is the first event passed in, and the handler in parse ignores
                // it.
                for (int iEvent = oParser.getEventType(); iEvent != XmlPullParser.END_DOCUMENT; iEvent = oParser.next())
                    oHandler.onEvent(oParser, iEvent);
            }
            finally {
                oInput.close();
            }
        }
        catch (CrException e) {
            // A CrException thrown by the handler or by EncryptedAsset passes through without
            // being wrapped a second time.
            throw e;
        }
        catch (Exception e) {
            throw new CrException("Could not parse '" + sAssetPath + "': " + e.getMessage());
        }
    }

    public static XmlNode parse(String sAssetPath) {
        final ArrayList<OpenElement> oOpen = new ArrayList<OpenElement>();
        final ArrayList<XmlNode> oRoot = new ArrayList<XmlNode>();
        read(sAssetPath, new EventHandler() {
            public void onEvent(XmlPullParser oParser, int iEvent) {
                if (iEvent == XmlPullParser.START_TAG) {
                    OpenElement oElement = new OpenElement();
                    oElement.m_sName = oParser.getName();
                    for (int i = 0; i < oParser.getAttributeCount(); i++)
                        oElement.m_oAttributes.put(oParser.getAttributeName(i), oParser.getAttributeValue(i));
                    oOpen.add(oElement);
                }
                else if (iEvent == XmlPullParser.TEXT && !oOpen.isEmpty()) {
                    // Text outside every element is dropped. Text on both sides of a child goes to
                    // the parent, so <a>x<b/>y</a> gives a the text "xy".
                    oOpen.get(oOpen.size() - 1).m_oText.append(oParser.getText());
                }
                else if (iEvent == XmlPullParser.END_TAG) {
                    OpenElement oElement = oOpen.remove(oOpen.size() - 1);
                    // Trimming removes only leading and trailing whitespace from the gathered
                    // text. Children are added in document order.
                    XmlNode oNode = new XmlNode(oElement.m_sName, oElement.m_oText.toString().trim());
                    for (Map.Entry<String, String> oAttribute : oElement.m_oAttributes.entrySet())
                        oNode.addAttribute(oAttribute.getKey(), oAttribute.getValue());
                    for (XmlNode oChild : oElement.m_oChildren)
                        oNode.addChild(oChild);

                    // An empty stack means the element just closed was top-level.
                    if (oOpen.isEmpty())
                        oRoot.add(oNode);
                    else
                        oOpen.get(oOpen.size() - 1).m_oChildren.add(oNode);
                }
            }
        });
        // The result is the first top-level element. An asset with no element has nothing at index
        // 0, so get throws IndexOutOfBoundsException.
        return oRoot.get(0);
    }
}
