/*
 * Builds a menu tree node. A node is either a document, identified by its path, or a submenu,
 * identified by an id and given a style for laying out its children. isDocument tells the two
 * apart by whether a path is set. Display names and icons fall back to the path's last segment or
 * to the id when no explicit value is given. Children are appended with addItem and found by
 * identity.
 */
package com.app.copticreader;

import java.util.ArrayList;

public class MenuItem {

    public enum MenuStyle {icons_with_season, icons, list }

    private MenuItem m_oParent;
    private String m_sPath;
    private String m_sName;
    private String m_sIcon;
    private String m_sId;
    private MenuStyle m_eMenuStyle;
    private ArrayList<MenuItem> m_oItems = new ArrayList<>();

    public MenuItem(MenuItem parent, String path, String name, String icon)
    {
        m_oParent = parent;
        m_sPath = path;
        m_sName = name;
        m_sIcon = icon;
    }

    public MenuItem(MenuItem parent, String id, String name, String icon, String subItemStyle)
    {
        m_oParent = parent;
        // valueOf accepts only the exact constant names icons_with_season, icons or list; any
        // other string throws IllegalArgumentException.
        m_eMenuStyle = MenuStyle.valueOf(subItemStyle);
        m_sId = id;
        m_sName = name;
        m_sIcon = icon;
    }

    public void addItem(MenuItem menuItem) {
        m_oItems.add(menuItem);
    }

    /**
     * Compares by reference, not equals; returns the zero-based index, or -1 when the item is not
     * a child.
     */
    public int getItemPosition(MenuItem menuItem) {

        int i = 0;
        for (MenuItem item : m_oItems)
        {
            if (item == menuItem)
                return i;
            i++;
        }

        return -1;
    }

    public String getViewText() {
        StringTable stringTable = Globals.Instance().getStringTable();
        String name = (m_sName == null ? getRootDocumentName() : m_sName);

        return stringTable.getString(name);
    }

    public String getRootDocumentName() {
        // "a/b/Doc" gives "Doc"; a path with no slash is returned whole.
        int i = m_sPath.lastIndexOf('/');
        return (i == -1 ? m_sPath : m_sPath.substring(i + 1));
    }

    public boolean matches(String id) {
        return (isDocument() ? m_sPath : m_sId).equals(id);
    }

    public String getIconPath() {
        // An icon of "Doc" gives "icon_doc".
        return "icon_" + getIcon().toLowerCase();
    }

    public String getIcon() {
        // An explicit icon wins; otherwise a document uses its last path segment and a submenu
        // uses its id.
        return (m_sIcon != null ? m_sIcon : isDocument() ? getRootDocumentName() : getId());
    }

    public String getId() {
        return m_sId;
    }

    public ArrayList<MenuItem> getItems() {
        return m_oItems;
    }

    public MenuStyle getMenuStyle() {
        return m_eMenuStyle;
    }

    public String getName() {
        return m_sName;
    }

    public MenuItem getParent() { return m_oParent; }

    public String getPath() {
        return m_sPath;
    }

    public boolean isDocument() {
        return m_sPath != null;
    }

    public boolean isNull() {
        return m_sPath == null && m_sId == null;
    }
}
