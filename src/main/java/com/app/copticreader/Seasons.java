/*
 * Loads the season hierarchy from Seasons.cr into a map by id. Each season records its leaf
 * descendants and a weight taken from parse order. isSeason evaluates expressions of season ids
 * joined by !, ^, | and parentheses: it replaces each id with true or false from the shared season
 * evaluator and hands the result to BooleanExpression. isSupported checks that each id in an
 * expression is known, delegating "id:modifier" tokens to Saints. Coptic month names and ordinals
 * come from the leaf children of the CopticMonths season, in file order.
 */
package com.app.copticreader;

import com.app.copticreader.jboolexpr.BooleanExpression;
import com.app.copticreader.jboolexpr.MalformedBooleanException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class Seasons 
{
	private HashMap<String, Season> m_oSeasons = new HashMap<String, Season>();
	/**
	 * This is the stack of ancestors of the node being parsed in the recursion.
	 */
	private ArrayList<Season>       m_oParentSeasons = new ArrayList<Season>();
	/**
	 * The counter is incremented once per new season, so seasons earlier in the file get lower
	 * weights and sort first.
	 */
	private int                     m_iCurrentWeight = 0;
	
	private static final String k_sCopticMonths = "CopticMonths";
	
	public Seasons() 
	{
		XmlNode oDoc = XmlNodeParser.parse(Globals.Instance().getSystemAbsPath() + "/Seasons.cr");
		
		ArrayList<XmlNode> aoXmlSeasons = oDoc.getChildren();
		
		for(int i = 0; i < aoXmlSeasons.size(); i++)
		{
			parseSeasons(aoXmlSeasons.get(i), oDoc);
		}
	}
	
    private ArrayList<String> extractSeasonsFromExpression(String i_sExpression, CrDocument i_oDocument)
    {
        int iLength = i_sExpression.length();
        StringBuilder oBuilder = new StringBuilder(iLength);
        int iIndex;
        
        for(iIndex = 0; iIndex < iLength; iIndex++)
        {
            char c = i_sExpression.charAt(iIndex);
            // Operator characters become spaces, so "Lent^!(Advent|Nativity)" yields the tokens
            // Lent, Advent and Nativity.
            if (c == '(' || c == ')' || c == '!' || c == '^' || c == '|')
            {
                oBuilder.append(' ');
            }
            else
            {
                oBuilder.append(c);
            }
        }
        
        String[] asSeasons = oBuilder.toString().split(" ");
        ArrayList<String> aoSeasons = new ArrayList<String>();
        
        for(String s : asSeasons)
        {
            s = s.trim();
            // Adjacent separators produce empty tokens, and these are dropped.
            if(s.length() > 0) { aoSeasons.add(s); }
        }
        
        return aoSeasons;
    }

    private SeasonEvaluator getSeasonEvaluator()
    {
        return Globals.Instance().getSeasonEvaluator();
    }
    
	public boolean isSupported(String i_sSeason, StringBuilder o_sUnsupportedSeasons, CrDocument i_oDocument)
	{
	    // An empty expression is supported, matching isSeason, which treats it as true.
	    if(i_sSeason.length() == 0) return true;
	    
	    // The whole string is tested as a Coptic date before it is tokenized.
	    if(getSeasonEvaluator().isCopticDate(i_sSeason)) return true;
	    
		ArrayList<String> aoSeasonsToTest = extractSeasonsFromExpression(i_sSeason, i_oDocument);
		
		for(String sSeason : aoSeasonsToTest)
		{
			// Only the first unsupported token is written to the builder before returning false.
			if(Saints.isSaintSeason(sSeason))
			{
				if(!Globals.Instance().getSaints().isSupported(sSeason, null))
				{
					o_sUnsupportedSeasons.append(sSeason);
					return false;
				}				
			}
		    else if(!m_oSeasons.containsKey(sSeason))
			{
				o_sUnsupportedSeasons.append(sSeason);
				return false;
			}
		}
		
		return true;
	}
	
	private void parseSeasons(XmlNode i_oNode, XmlNode i_oDocument)
	{
		String sId = i_oNode.getAttribute("id");
		Season oSeason;

		// A repeated id reuses the first Season and keeps its attributes and weight. Children
		// listed under the later occurrence are still parsed.
		if(!m_oSeasons.containsKey(sId))
		{
			oSeason = new Season(
				i_oNode.getAttribute("name"), 
				sId, 
				m_iCurrentWeight++, 
				i_oNode.getBool("selectable"), 
				i_oNode.getBool("displayable"), 
				i_oNode.getBool("variable"),
				i_oNode.getBool("documentAttribute")); 
			
			m_oSeasons.put(sId, oSeason);
		}
		else
		{
			oSeason = m_oSeasons.get(sId);
		}
		
		ArrayList<XmlNode> aoXmlSeasons = i_oNode.getChildren();
	    
		// A leaf is registered with every ancestor on the stack. A parent's list therefore holds
		// all of its leaf descendants, not just its direct children, in document order.
		if(aoXmlSeasons.isEmpty())
	    {
	    	for(Season oParentSeason : m_oParentSeasons)
	    	{
	    		oParentSeason.addLeafChild(sId);
	    	}
	    }
		
		// The season is pushed before its children are parsed and removed after, so siblings never
		// see each other as ancestors.
		m_oParentSeasons.add(oSeason);
		
		for(int i = 0; i < aoXmlSeasons.size(); i++)
		{
			parseSeasons(aoXmlSeasons.get(i), i_oNode);
		}
		
		m_oParentSeasons.remove(oSeason);
	}
	
	private ArrayList<String> getCopticMonths() { return m_oSeasons.get(k_sCopticMonths).getLeafChildren(); }
	
	public String getCopticMonthName(int i_iMonth)
	{
		// Months are 1-based, so 1 reads index 0. A value outside the list's range throws
		// IndexOutOfBoundsException.
		Season oSeason = m_oSeasons.get(getCopticMonths().get(i_iMonth - 1));
		
		return oSeason.getName();
	}
	
	public int getCopticMonthOrdinal(String i_sKey)
	{
	    // An unknown key gives indexOf -1, which becomes 0.
	    return getCopticMonths().indexOf(i_sKey) + 1;
	}
	
	public ArrayList<Season> getDisplayable() 
	{ 
		ArrayList<Season> aoSeasons = new ArrayList<Season>();
		
		for(Season oSeason : m_oSeasons.values())
		{
			if(oSeason.isDisplayable()) aoSeasons.add(oSeason);
		}
		
		// HashMap iteration has no defined order, so sorting by weight restores file order.
		Collections.sort(aoSeasons);

		return aoSeasons; 
	}
	
	private ArrayList<String> getLeafChildren(String i_sKey)
	{
		// For a parent this returns the season's own list. A leaf gets a new one-element list
		// holding itself. The key must exist in the map.
		ArrayList<String> asLeafChildren = m_oSeasons.get(i_sKey).getLeafChildren();

		if(asLeafChildren.isEmpty())
		{
			asLeafChildren = new ArrayList<String>();
			asLeafChildren.add(i_sKey);
		}
		
		return asLeafChildren;
	}
	
	private boolean matchesCurrentSeason(String i_sKey)
	{
		Season oSeason = m_oSeasons.get(i_sKey);
		boolean bMatches = false;
		SeasonEvaluator oEvaluator = getSeasonEvaluator();
		
		// The evaluator's direct check on the raw key wins first.
		if(oEvaluator.checkCurrentSeason(i_sKey)) 
		{
		    return true;
		}
		
		if(oSeason == null)
		{
		    // Ids not in the map, such as "Mark:Feast", go straight to the evaluator.
		    bMatches = oEvaluator.isCurrentSeason(i_sKey);
		}		
		else
		{
			// A parent matches if any of its leaf descendants is current.
			for(String sChild : getLeafChildren(i_sKey))
	    	{   
	    		if(oEvaluator.isCurrentSeason(sChild))
	    		{
	    			bMatches = true;
	    			break;
	    		}
	    	}
		}
	    
	    return bMatches;
	}
	
	public Season getById(String i_sId)
	{
	    return m_oSeasons.get(i_sId);
	}
    
    public boolean isSeason(String i_sExpression)
    {
        if(i_sExpression.length() == 0) return true;
        
        String sEvaluatedExpression = i_sExpression;
        
        ArrayList<String> aoSeasonsInExpression = extractSeasonsFromExpression(sEvaluatedExpression, null);
        for(String sSeason : aoSeasonsInExpression)
        {
            String sNewExpression = matchesCurrentSeason(sSeason) ? "true" : "false";
            // The word boundaries stop "Lent" from matching inside a longer id. For example,
            // "Lent^!Advent" with only Lent current becomes "true^!false".
            sSeason = "\\b" + sSeason + "\\b";
            sEvaluatedExpression = sEvaluatedExpression.replaceAll(sSeason, sNewExpression);
        }

        // Operators are converted only after substitution, so "Lent^!Advent" from the example
        // above ends as "true&&!false".
        sEvaluatedExpression = sEvaluatedExpression.replace("^", "&&").replace("|", "||");
        
        Boolean oResult;
        
        try
        {
            oResult = BooleanExpression.readLeftToRight(sEvaluatedExpression);
        }
        catch(MalformedBooleanException e)
        {
            e.printStackTrace();
            // The message carries the caller's original expression, not the substituted one.
            throw new CrException("Error while evaluating Season expression '" + i_sExpression + "'.");
        }
        
        return oResult.booleanValue();
    }
    
    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, Season> getAll() { return m_oSeasons; }
	
	public static class Season implements Comparable<Season>
	{
        private String		m_sName;
        private String      m_sId;
        private boolean     m_bSelectable;
        private boolean     m_bDisplayable;
        private boolean     m_bVariable;
        private boolean     m_bDocumentAttribute;
        private ArrayList<String> m_oLeafChildrenIds = new ArrayList<String>();
        private int         m_iWeight;
        
            public Season(
                    String i_sName,
                    String i_sId,
                    int    i_iWeight,
                    boolean i_bSelectable,
                    boolean i_bDisplayable,
                    boolean i_bVariable,
                    boolean i_bDocumentAttribute)
            {
                m_sName     = i_sName;
                m_sId       = i_sId;
                m_bSelectable = i_bSelectable;
                m_bDisplayable = i_bDisplayable;
                m_bVariable = i_bVariable;
                m_bDocumentAttribute = i_bDocumentAttribute;
                m_iWeight   = i_iWeight;
            }
            
            public void addLeafChild(String i_sChild)
            {
            	m_oLeafChildrenIds.add(i_sChild);
            }
            
            @Override
            public int compareTo(Season i_oOther)
            {
            	// Weights are unique per new season, so 0 is returned only when a season is
            	// compared with itself.
            	return m_iWeight < i_oOther.getWeight() ? -1 : (m_iWeight == i_oOther.getWeight() ? 0 : 1);
            }

            public String	          getName()                   { return m_sName; }
            public String             getId()                     { return m_sId; }
            /**
             * Returns the live list that parseSeasons appends to.
             */
            public ArrayList<String>  getLeafChildren()           { return m_oLeafChildrenIds; }
            public boolean            isSelectable()              { return m_bSelectable; }
            public boolean            isDisplayable()             { return m_bDisplayable; }
            public boolean            isVariable()                { return m_bVariable; }
            public boolean            isDocumentAttribute()       { return m_bDocumentAttribute; }
            public int                getWeight()                 { return m_iWeight; }
	}
}
