/*
 * Holds one parsed XML element: its name, text, an attribute map and an ordered list of child
 * nodes, filled by adding attributes and children one at a time.
 */
package com.app.copticreader;

import java.util.ArrayList;
import java.util.HashMap;

public class XmlNode
{
  private ArrayList<XmlNode> m_oChildren = new ArrayList<XmlNode>();
  private String m_sName;
  private String m_sText;
  private HashMap<String, String> m_oAttributes = new HashMap<String, String>();
  
  public XmlNode(String sName, String sText)
  {
    m_sName = sName;
    m_sText = sText;
  }
  
  public void addAttribute(String sName, String sValue)
  {
    m_oAttributes.put(sName, sValue);
  }
  
  public String getAttribute(String sName)
  {
    return m_oAttributes.get(sName);
  }
  
  /**
   * Returns true only for the exact, case-sensitive value "true". A missing attribute, "True" or
   * "1" all give false.
   */
  public boolean getBool(String sAttributeName)
  {
    boolean bValue = false;
    String sValue = getAttribute(sAttributeName);
    if (sValue != null)
    {
      bValue = sValue.equals("true");
    }
    return bValue;
  }
  
  public void addChild(XmlNode oNode)
  {
    m_oChildren.add(oNode);
  }
  
  public ArrayList<XmlNode> getChildren()
  {
    // Returns the live list, so callers that change it change this node.
    return m_oChildren;
  }
  
  public String getName()
  {
    return m_sName;
  }
  
  public String getText()
  {
    return m_sText;
  }
}
