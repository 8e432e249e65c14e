package com.app.copticreader;

import java.util.HashMap;

/**
 * The menu tree, loaded from the system menus file: Menu elements hold Menu, Document and Null
 * elements; a Null keeps an empty slot in an icon grid.
 */
public class Menus {

    private MenuItem m_oRoot;
    private HashMap<String, MenuItem> m_oMenusById = new HashMap<String, MenuItem>();
    private HashMap<String, MenuItem> m_oDocumentsByPath = new HashMap<String, MenuItem>();

    public Menus() {
        // The tree is built here; a node that is not Menu, Document or Null throws CrException
        // from the constructor.
        XmlNode oDoc = XmlNodeParser.parse(Globals.Instance().getSystemAbsPath() + "/Menus.cr");
        // The root is the document element, so it must be a Menu.
        m_oRoot = createItem(null, oDoc);
    }

    private MenuItem createItem(MenuItem oParent, XmlNode oNode) {
        if (oNode.getName().equals("Document")) {
            MenuItem oDocument = new MenuItem(oParent, oNode.getAttribute("path"), oNode.getAttribute("name"), oNode.getAttribute("icon"));
            // A document listed in several menus belongs to the first one.
            if (!m_oDocumentsByPath.containsKey(oDocument.getPath()))
                m_oDocumentsByPath.put(oDocument.getPath(), oDocument);
            return oDocument;
        }
        // A Null slot has no path, name or icon.
        if (oNode.getName().equals("Null"))
            return new MenuItem(oParent, null, null, null);
        if (!oNode.getName().equals("Menu"))
            throw new CrException("Invalid menu node '" + oNode.getName() + "'");

        MenuItem oMenu = new MenuItem(oParent, oNode.getAttribute("id"), oNode.getAttribute("name"), oNode.getAttribute("icon"), oNode.getAttribute("style"));
        // A later Menu with the same id replaces the earlier one in the lookup, while both stay in
        // the tree.
        m_oMenusById.put(oMenu.getId(), oMenu);
        for (XmlNode oChild : oNode.getChildren())
            oMenu.addItem(createItem(oMenu, oChild));
        return oMenu;
    }

    /**
     * The menu with the id; null gives the root.
     */
    public MenuItem getMenuById(String sId) {
        return sId == null ? m_oRoot : m_oMenusById.get(sId);
    }

    public MenuItem getMenuOfDocumentPath(String sPathWithoutExtension) {
        // Null when no menu lists the document.
        return m_oDocumentsByPath.get(sPathWithoutExtension);
    }
}
