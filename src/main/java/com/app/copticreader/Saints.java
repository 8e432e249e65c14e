/*
 * Loads saint definitions from Saints.cr under the system path into an insertion-ordered map keyed
 * by id. Each saint carries a map from modifier name to a default flag. A saint season is a string
 * of the form "id:modifier": the static helpers build it, detect it, split it, and map modifier
 * ids to display names through the Modifier enum. getCommemorations moves the shared saint
 * evaluator's date across a window, asks whether each saint's Feast season holds, and restores the
 * date afterwards.
 */
package com.app.copticreader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class Saints
{
    /**
     * Insertion order follows Saints.cr, so getAll and getCommemorations list saints in file
     * order.
     */
    private LinkedHashMap<String, Saint> m_oSaints = new LinkedHashMap<String, Saint>();

    private static final String SEPARATOR = ":";
    public static final String FEAST = "Feast";

    // Static methods.
    
    public static boolean isSaintSeason(String i_sSeasonAsSubstring)
    {
        // Any string containing the separator counts as a saint season, so "Mark:Psali" does and
        // "Lent" does not. Neither the id nor the modifier is checked here.
        return i_sSeasonAsSubstring.contains(SEPARATOR);
    }
    
    public static String getModifierName(Modifier i_oModifier)
    {
        switch(i_oModifier)
        {
            case GospelResponse:   return "Gospel Response";
            case Doxology:         return "Doxology";
            case Feast:            return FEAST;
            case Intercessions:    return "Intercessions";
            case Melody:           return "Melody";
            case Psali:            return "Psali";
            case PraxisResponse:   return "Praxis Response";
            case VersesOfCymbals:  return "Verses of the Cymbals";
            // Reached only by an enum constant that has no case above.
            default: throw new CrException("Could not convert " + i_oModifier + " to a name.");
        }
    }
    
    public static String getModifierName(String i_sModifier)
    {
        // An unknown id throws CrException in convertModifierIdToEnum before any name is looked
        // up.
        return getModifierName(convertModifierIdToEnum(i_sModifier));
    }
    
    public static Modifier convertModifierIdToEnum(String i_sId)
    {
        try
        {
            // The match is exact and case-sensitive, so "Psali" works but "psali" lands in the
            // catch and becomes a CrException.
            return Modifier.valueOf(i_sId);
        }
        catch(IllegalArgumentException ex)
        {
            throw new CrException("Unrecognized saint modifier, '" + i_sId + "'");
        }
    }
    
    public static String createSaintSeason(String i_sSaintId, String i_sModifier)
    {
        // This is the inverse of getSaintFromSeason, so ("Mark", "Feast") gives "Mark:Feast".
        return i_sSaintId + SEPARATOR + i_sModifier;
    }
    
    // Instance methods.

    public Saints()
    {
        // Each child of the root is one saint with id and name attributes. Its own children are
        // modifiers: the element name is the key and the "default" boolean is the value.
        XmlNode oDoc = XmlNodeParser.parse(Globals.Instance().getSystemAbsPath() + "/Saints.cr");
        ArrayList<XmlNode> aoXmlNodes = oDoc.getChildren();
        
        for(int i = 0; i < aoXmlNodes.size(); i++)
        {
            XmlNode oXmlSaint = aoXmlNodes.get(i);
            String  sId       = oXmlSaint.getAttribute("id");
            String  sName     = oXmlSaint.getAttribute("name");
            
            ArrayList<XmlNode> aoXmlModifiers = oXmlSaint.getChildren();
            HashMap<String, Boolean> oModifiers = new HashMap<String, Boolean>();
            
            for(int j = 0; j < aoXmlModifiers.size(); j++)
            {
            	XmlNode oXmlModifier = aoXmlModifiers.get(j);
            	// If two modifier elements share a name, the later one's default wins.
            	oModifiers.put(oXmlModifier.getName(), oXmlModifier.getBool("default"));
            }
            
            // A repeated saint id replaces the earlier Saint but keeps the position where that id
            // was first inserted.
            m_oSaints.put(sId, new Saint(sId, sName, oModifiers));
        }
    }
    
    public final ArrayList<Saint> getAll()
    {
        // Saints with no modifier elements are left out here. They stay in the map for isSupported
        // and commemorations.
        ArrayList<Saint> aoSaints = new ArrayList<Saint>();
        
        for(Saint oSaint : m_oSaints.values())
        {
            if(!oSaint.getModifiers().isEmpty())
            {
                aoSaints.add(oSaint);
            }
        }
        
        return aoSaints;
    }
    
    public Saint getSaintFromSeason(String i_sSeason, StringBuilder o_sModifier)
    {
        // The season must contain the separator, or as[1] does not exist. For "a:b:c" only "b"
        // becomes the modifier. The modifier is appended even when the id is unknown and null is
        // returned.
        String[] as = i_sSeason.split(SEPARATOR);
        o_sModifier.append(as[1]);
        return m_oSaints.get(as[0]);
    }
    
    public boolean isSupported(String i_sSeason, StringBuilder o_sSaintId)
    {
        // Callers such as Seasons.isSupported pass null when they do not need the id, and a
        // throwaway builder takes the append.
        if(o_sSaintId == null) { o_sSaintId = new StringBuilder(); }

        StringBuilder sModifier = new StringBuilder();
        Saint oSaint = getSaintFromSeason(i_sSeason, sModifier);
        
        if(oSaint == null) return false;

        // The id is appended only when the saint is found.
        o_sSaintId.append(oSaint.getId());
        
        String sModifierName = sModifier.toString();
        
        // Feast is accepted for every known saint even without a Feast modifier element. Any other
        // modifier must be declared under that saint.
        return sModifierName.equals(FEAST) || oSaint.getModifiers().contains(sModifierName);
    }
    
    private void getCommemorations(ArrayList<String> io_asCommemorations, boolean i_bAppendDate)
    {
        SaintEvaluator oSaintEvaluator = Globals.Instance().getSeasonEvaluator().getSaintEvaluator();
        CrDateTime oDate = oSaintEvaluator.getDate().asGregorianDate();
        // The suffix is " - " plus the Gregorian date when dates are appended, or empty otherwise.
        String s = i_bAppendDate ? (" - " + oDate.toGregorianString(false)) : "";
     
        for(String sKey : m_oSaints.keySet())
        {
            // The saint name is a string table key that is translated here. Duplicates are
            // detected by the full display name, so with the date suffix the same saint can appear
            // once per day.
            String sDisplayName = Globals.Instance().getStringTable().getString(m_oSaints.get(sKey).getName()) + s;
            
            if(oSaintEvaluator.isSeason(createSaintSeason(sKey, FEAST)) && !io_asCommemorations.contains(sDisplayName))
            {
                io_asCommemorations.add(sDisplayName);
            }
        }        
    }
    
    public ArrayList<String> getCommemorations(boolean i_bToday)
    {
        ArrayList<String> asCommemorations = new ArrayList<String>();
        // Today checks only offset 0. Otherwise seven offsets are checked, from -3 through 3.
        int iStart = i_bToday ? 0 : -3;
        int iEnd = i_bToday ? 0 : 3;
        SeasonEvaluator oEvaluator = Globals.Instance().getSeasonEvaluator();
        SaintEvaluator oSaintEvaluator = oEvaluator.getSaintEvaluator();
        
        try 
        {
            for(int i = iStart; i <= iEnd; ++i)
            {
                // Each pass moves the evaluator's date by i before checking. restoreDate in the
                // finally block puts it back even if a check throws.
                oSaintEvaluator.modifyDate(i);
                getCommemorations(asCommemorations, !i_bToday);
            }
        }
        finally
        {
            oSaintEvaluator.restoreDate();
        }
        
        return asCommemorations;
    }

    // Inner structure.
    
    public static class Saint
    {
        private String m_sId;
        private String m_sName;
        private HashMap<String, Boolean> m_oModifiers;
        
        public Saint(String i_sId, String i_sName, HashMap<String, Boolean> i_oModifiers)
        {
            m_sId = i_sId;
            m_sName = i_sName;
            m_oModifiers = i_oModifiers;
        }
        
        public Set<String> getModifiers()
        {
            return m_oModifiers.keySet();
        }
        
        /**
         * A modifier that the saint does not declare reads as false.
         */
        public boolean getDefault(String i_sModifier)
        {
            Boolean b = m_oModifiers.get(i_sModifier);
            return b == null ? false : b.booleanValue();
        }
        
        public boolean isAllowPsaliSelection()
        {
            // Only these two ids allow Psali selection.
            return m_sId.equals("AllMartyrs") || m_sId.equals("AllSaints");
        }
        
        public String  getId()   { return m_sId; }
        
        public String  getName() { return m_sName; }
    }
    
    public enum Modifier 
    {
        /**
         * Constant names must match the modifier strings in season expressions and the element
         * names in Saints.cr exactly, because lookups go through valueOf.
         */
        Feast, VersesOfCymbals, Doxology, Intercessions, PraxisResponse, GospelResponse, Melody, Psali;
    }
}
