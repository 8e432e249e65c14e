package com.app.copticreader;

import com.app.copticreader.tags.Tag;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

/**
 * Reads a document asset, opened through EncryptedAsset, and feeds its elements to an
 * XmlTagParserImpl, which builds the tag tree.
 */
public class XmlTagParser {

    /**
     * Returns the root of the tree built from the whole asset. Events arrive in document order, so
     * the start and end calls nest just as the elements do.
     */
    public Tag parseTags(String sAssetPath) {
        final XmlTagParserImpl oImpl = new XmlTagParserImpl(sAssetPath);
        XmlNodeParser.read(sAssetPath, new XmlNodeParser.EventHandler() {
            public void onEvent(XmlPullParser oParser, int iEvent) {
                if (iEvent == XmlPullParser.START_TAG) {
                    // Each element gets its own map, and the map is handed on as it is.
                    HashMap<String, String> oAttributes = new HashMap<String, String>();
                    for (int i = 0; i < oParser.getAttributeCount(); i++)
                        oAttributes.put(oParser.getAttributeName(i), oParser.getAttributeValue(i));
                    oImpl.startElement(oParser.getName(), oAttributes);
                }
                else if (iEvent == XmlPullParser.END_TAG) {
                    oImpl.endElement(oParser.getName());
                }
                // Text outside a Language element has no buffer to go to.
                else if (iEvent == XmlPullParser.TEXT && oImpl.isInLanguage()) {
                    oImpl.characters(oParser.getText());
                }
            }
        });
        return oImpl.getRootTag();
    }
}
