/*
 * Builds a tree of Tag objects for one document from element start, text and end callbacks.
 * Ordinary elements are made by createTag, added as children of the current tag and pushed on
 * m_oTags, and the first one becomes the root. Inside a Language element, text and nested markup
 * are gathered into one string buffer, which is stored on the current tag for that language when
 * the Language element closes. InsertDocument parses another document and copies its root's
 * children into the current tag.
 */
package com.app.copticreader;

import com.app.copticreader.tags.AppInfo;
import com.app.copticreader.tags.BibleReference;
import com.app.copticreader.tags.Comment;
import com.app.copticreader.tags.Document;
import com.app.copticreader.tags.ForceSeason;
import com.app.copticreader.tags.Group;
import com.app.copticreader.tags.KatamerosReference;
import com.app.copticreader.tags.Language.Type;
import com.app.copticreader.tags.LinkDocument;
import com.app.copticreader.tags.Role;
import com.app.copticreader.tags.Season;
import com.app.copticreader.tags.Section;
import com.app.copticreader.tags.Tag;
import com.app.copticreader.tags.Text;
import com.app.copticreader.tags.Title;

import java.util.ArrayList;
import java.util.HashMap;

public class XmlTagParserImpl
{
  private String m_sFilename;
  private Tag m_oRootTag;
  /**
   * Stack of open tags. m_oCurrentTag is kept equal to its top, or null when it is empty.
   */
  private ArrayList<Tag> m_oTags = new ArrayList<Tag>();
  private Tag m_oCurrentTag;
  /**
   * Non-null only while inside a Language element. This switches the callbacks into text-gathering
   * mode.
   */
  private Type m_eCurrentLanguage;
  /**
   * Buffer for the current Language element, replaced at each Language start.
   */
  private StringBuilder m_oText;
  private static final String k_sInsertDocument = "InsertDocument";

  public XmlTagParserImpl(String sFilename)
  {
    m_sFilename = sFilename;
  }

  private Tag getCurrentTag()
  {
    return m_oTags.isEmpty() ? null : m_oTags.get(m_oTags.size() - 1);
  }

  /**
   * Maps an element name to its Tag class. Any unknown name throws a CrException naming the file,
   * so the final return is never reached.
   */
  final private Tag createTag(String sTagName, HashMap<String, String> oAttributes)
  {
    if (sTagName.equals("Text"))
    {
      return new Text(oAttributes);
    }
    else if (sTagName.equals("Season"))
    {
      return new Season(oAttributes);
    }
    else if (sTagName.equals("Group"))
    {
      return new Group(oAttributes);
    }
    else if (sTagName.equals("Role"))
    {
      return new Role(oAttributes);
    }
    else if (sTagName.equals("Title"))
    {
      return new Title(oAttributes);
    }
    else if (sTagName.equals("Comment"))
    {
      return new Comment(oAttributes);
    }
    else if (sTagName.equals("Section"))
    {
      return new Section(oAttributes);
    }
    else if (sTagName.equals("BibleReference"))
    {
      return new BibleReference(oAttributes);
    }
    else if (sTagName.equals("KatamerosReference"))
    {
      return new KatamerosReference(oAttributes);
    }
    else if (sTagName.equals("LinkDocument"))
    {
      return new LinkDocument(oAttributes);
    }
    else if (sTagName.equals("ForceSeason"))
    {
      return new ForceSeason(oAttributes);
    }
    else if (sTagName.equals("Document"))
    {
      return new Document(oAttributes);
    }
    else if (sTagName.equals("AppInfo"))
    {
      return new AppInfo(oAttributes);
    }

    throwError("Invalid node '" + sTagName + "' found while parsing " + m_sFilename + ".");
    return null;
  }

  /**
   * Every parse error is reported as a CrException that carries the file name.
   */
  final private void throwError(String sMessage)
  {
    throw new CrException("Error while parsing Document '" + m_sFilename + "'. " + sMessage);
  }

  public void startElement(String sTagName, HashMap<String, String> attributes)
  {
    if (sTagName.equals(k_sInsertDocument))
    {
      // The inserted document is parsed on its own, and its root's children are added to the
      // current tag. This requires an enclosing tag to be open already.
      CrDocument oDocument = Globals.Instance().getDocumentDatabase().getDocumentByPath(attributes.get("path"));
      oDocument.parse();
      m_oCurrentTag.addChildren(oDocument.getRootTag().getChildren());
    }
    else if (sTagName.equals("Language"))
    {
      // The Language element is not pushed on the stack. It only sets the language and starts a
      // fresh buffer.
      m_eCurrentLanguage = Type.fromLanguage(attributes.get("id"));
      m_oText = new StringBuilder();
    }
    else if (m_eCurrentLanguage == null)
    {
      Tag oTag = createTag(sTagName, attributes);

      if (m_oCurrentTag != null)
      {
        m_oCurrentTag.addChild(oTag);
      }
      m_oTags.add(oTag);
      m_oCurrentTag = oTag;

      if (m_oRootTag == null)
      {
        m_oRootTag = oTag;
      }

      // Errors reported by the tag are rethrown with the file name added.
      try
      {
        oTag.checkErrors();
      }
      catch (Exception oException)
      {
        throwError(oException.getMessage());
      }

      m_oCurrentTag.onEnter(null);
    }
    else
    {
      // Tags nested inside a language are blended with the parent
      // language text, more or less as though they were just typed in
      // as usual.
      m_oText.append("<" + sTagName);

      // Attributes are written with single quotes and without escaping. For example, b with class
      // x becomes "<b class='x'>". Their order follows HashMap iteration, not the source.
      for (String s : attributes.keySet())
      {
        m_oText.append(" " + s + "='" + attributes.get(s) + "'");
      }

      m_oText.append(">");
    }
  }

  public void endElement(String sTagName)
  {
    if (sTagName.equals("Language"))
    {
      // The gathered string is stored on the tag that encloses the Language element.
      m_oCurrentTag.setText(m_eCurrentLanguage, m_oText.toString());
      m_eCurrentLanguage = null;
    }
    else if (m_eCurrentLanguage != null)
    {
      // The closing tag of markup nested in a language is echoed into the buffer to match the
      // opening tag written in startElement.
      m_oText.append("</" + sTagName + ">");
    }
    else if (sTagName.equals(k_sInsertDocument))
    {
      // Don't do anything.  The InsertDocument tag is never pushed onto
      // the tag stack, so there is nothing to pop.
    }
    else
    {
      // onExit runs before the pop, and the current tag then becomes the new top, or null once the
      // root closes.
      m_oCurrentTag.onExit(null);
      m_oTags.remove(m_oTags.size() - 1);
      m_oCurrentTag = getCurrentTag();
    }
  }

  private boolean isLanguageArabic()
  {
    return isInLanguage() && m_eCurrentLanguage == Type.ARABIC;
  }

  /**
   * Requires that a Language element has started at least once, since m_oText is only created
   * there. Arabic text passes through TashkeelRemoval before it is appended.
   */
  public void characters(String sText)
  {
    m_oText.append(isLanguageArabic() ? TashkeelRemoval.processText(sText) : sText);
  }

  public Tag getRootTag()
  {
    return m_oRootTag;
  }

  public boolean isInLanguage()
  {
    return m_eCurrentLanguage != null;
  }
}
