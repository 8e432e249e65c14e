package com.app.copticreader;

import android.util.Xml;

import com.app.copticreader.tags.Tag;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads a document asset, opened through EncryptedAsset, and feeds its elements to an
 * XmlTagParserImpl, which builds the tag tree.
 */
public class XmlTagParser {

    public Tag parseTags(String sAssetPath) {
        XmlTagParserImpl oImpl = new XmlTagParserImpl(sAssetPath);
        try {
            InputStream oInput = new EncryptedAsset(sAssetPath).open();
            try {
                XmlPullParser oParser = Xml.newPullParser();
                oParser.setInput(oInput, "utf-8");
                for (int iEvent = oParser.getEventType(); iEvent != XmlPullParser.END_DOCUMENT; iEvent = oParser.next()) {
                    if (iEvent == XmlPullParser.START_TAG) {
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
            }
            finally {
                oInput.close();
            }
        }
        catch (CrException e) {
            throw e;
        }
        catch (Exception e) {
            throw new CrException("Could not parse '" + sAssetPath + "': " + e.getMessage());
        }
        return oImpl.getRootTag();
    }
}
