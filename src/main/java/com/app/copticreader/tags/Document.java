package com.app.copticreader.tags;

import java.util.HashMap;

/**
 * The root tag of a document. Its attributes are the document's attributes, such as the liturgy
 * it belongs to, read through CrDocument.isAttribute.
 */
public class Document extends Tag {

    public static final String NAME = "Document";

    /**
     * The attributes come directly from the parsed Document element.
     */
    public Document(HashMap<String, String> a_oAttributes) {
        super(a_oAttributes);
    }
}
