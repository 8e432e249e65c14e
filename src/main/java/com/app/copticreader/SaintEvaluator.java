/*
 * Decides whether a saint's commemoration applies on a Coptic date. The evaluator keeps a working
 * date, which its predicates test, and the original date it was built with. modifyDate moves the
 * working date by an offset from the original and restoreDate puts it back, so shifts never build
 * on each other. isSeason maps a season id to a saint id through the global saints registry and
 * hands that id to a Reflector built over this evaluator; if that finds no match, the user's
 * display option decides. Most predicates compare the working date with month/day pairs or with
 * dates held by Occasions.
 */
package com.app.copticreader;

public class SaintEvaluator {

   /**
    * Working date that every predicate reads; only modifyDate and restoreDate assign it after
    * construction.
    */
   CrDateTime m_oCopticDate;
   /**
    * Baseline for modifyDate, so each offset is measured from the starting date and not from an
    * already shifted one.
    */
   CrDateTime m_oOriginalCopticDate;
   Occasions m_oOccasions;
   /**
    * Constructed with this evaluator as its target, before the constructor body runs.
    */
   Reflector m_oReflector = new Reflector(this);
   
   public SaintEvaluator(CrDateTime oCopticDate, Occasions oOccasions)
   {
	  m_oCopticDate = oCopticDate;
	  m_oOccasions = oOccasions;
	  // Both fields start out holding the same date, so restoreDate with no prior modifyDate
	  // leaves the working date unchanged.
	  m_oOriginalCopticDate = m_oCopticDate;
   }
   
   /**
    * The offset is relative to the original, not cumulative: modifyDate(-1) followed by
    * modifyDate(2) leaves the working date two days after the original, not one.
    */
   public void modifyDate(int numDays)
   {
	  m_oCopticDate = m_oOriginalCopticDate.addDays(numDays);
   }
   
   public void restoreDate()
   {
	  m_oCopticDate = m_oOriginalCopticDate;
   }
   
   /**
    * Checks run in a fixed order. An unsupported id throws CrException. A Psali season whose saint
    * disallows Psali selection returns false. A saint whose own predicate matches returns true
    * whatever the user options say. Otherwise the user's per-season display option decides.
    */
   public boolean isSeason(String szSeasonId)
   {
	  StringBuilder sbSaintId = new StringBuilder();
	  // isSupported fills sbSaintId with the saint id for this season; the feast check below uses
	  // that id, not the season id.
	  if (!Globals.Instance().getSaints().isSupported(szSeasonId, sbSaintId))
	  {
		 throw new CrException("Unrecognized saint season, '" + szSeasonId + "'");
	  }
	  
	  // A Psali season is skipped unless its saint allows Psali selection
	  StringBuilder sbModifier = new StringBuilder();
	  // getSaintFromSeason fills sbModifier. The season is rejected only when both hold: the saint
	  // disallows Psali selection and the modifier is Psali. Any other modifier passes on to the
	  // feast check.
	  if (!Globals.Instance().getSaints().getSaintFromSeason(szSeasonId, sbModifier).isAllowPsaliSelection()
			&& Saints.convertModifierIdToEnum(sbModifier.toString()) == Saints.Modifier.Psali)
	  {
		 return false;
	  }
	  
	  // On the saint's own date the season is shown even if the user has turned off that
	  // commemoration.
	  if (isFeast(sbSaintId.toString()))
	  {
        return true;
	  }
	  
	  // Away from the saint's date, visibility depends only on the user option for this season id.
	  return shouldDisplaySeason(szSeasonId);
   }
   
   private boolean shouldDisplaySeason(String szSeasonId)
   {
	  return Globals.Instance().getUserOptions().isDisplayCommemoration(szSeasonId);
   }
   
   /**
    * Compares the whole date through isEqual; used with the dates supplied by Occasions.
    */
   private boolean isDate(CrDateTime oCopticDate)
   {
	  return m_oCopticDate.isEqual(oCopticDate);   
   }

   /**
    * Matches month and day only and ignores the year, so isDate(4, 4) is true on day 4 of month 4
    * in any year.
    */
   private boolean isDate(int nMonth, int nDay)
   {
	  return m_oCopticDate.getMonthOfYear() == nMonth && m_oCopticDate.getDayOfMonth() == nDay;   
   }
   
   /**
    * True when the Reflector reports the given saint id as matching for this evaluator's current
    * state.
    */
   private boolean isFeast(String szFeastId)
   {
	  return m_oReflector.is(szFeastId);
   }


   /**
    * Constant false. As a result, isSeason falls through to the user's display option for any
    * season whose saint id leads here; the same holds for the other predicates that return false.
    */
   public boolean isAllMartyrs() {
        return false;
   }

   public boolean isAllSaints() {
	  return false;
   }

   public boolean isAnyApostle() {
	  return false;
   }

   public boolean isHolyCross() {
	  return false;
   }

   public boolean isKingDavid() {
	  return false;
   }

   public boolean isMartyrsOfFayoum() {
	  return false;
   }

   public boolean isStPaulTheApostle() {
	  return false;
   }
   
   /**
    * Monthly check: true on day 21 of every month, unlike the fixed dates in isStMaryFeast.
    */
   public boolean isStMary()
   {
	  return m_oCopticDate.getDayOfMonth() == 21;
   }
   
   /**
    * Tries each Occasions date in turn and returns on the first match, then finishes with the
    * assumption date and two more Occasions dates.
    */
   public boolean isStMaryFeast() {
    
	  // Mesore 7
	  if (isDate(m_oOccasions.MESORE_7)) {
         return true;
      }
   
	  // Pashons 1
	  if (isDate(m_oOccasions.PASHONS_1)) {
         return true;
      }
   
	  // Koiahk 3
	  if (isDate(m_oOccasions.KOIAHK_3)) {
        return true;
      }
   
	  // Tobe 21
	  if (isDate(m_oOccasions.TOBE_21)) {
        return true;
      }
	  
	  return isAssumptionStMary()
          // Paone 21
		  || isDate(m_oOccasions.PAONE_21)
          // Paremhotep 24
	      || isDate(m_oOccasions.PAREMHOTEP_24);
    }

	/**
	 * Also one of the dates checked by isStMaryFeast.
	 */
	public boolean isAssumptionStMary() {
		return isDate(m_oOccasions.MESORE_16);
	}
	
    /**
     * Day 4 of month 4 is also matched by isStJohnOfHeraclia and isStPishoyAndStPaulOfTammah, so
     * several seasons can show on the same day.
     */
    public boolean isStAndrewTheApostle() {
	   return isDate(4, 4);
    }

   public boolean isStJohnOfHeraclia() {
	  return isDate(4, 4);
    }

   /**
    * Month 4, day 8 is shared with isStBarbara, isStJuliana and isStSamuelTheConfessor.
    */
   public boolean isStIsiAndStThecla() {
	  return isDate(4, 8);
    }

   public boolean isStBisada() {
	  return isDate(4, 27);
   }

   public boolean isStDioscorusAndStEsklabius() {
	  return isDate(5, 1);
   }

   /**
    * Uses a full date from Occasions rather than a month/day pair.
    */
   public boolean isFourIncorporealCreatures() {
	  return isDate(m_oOccasions.HATHOR_8);
   }
   
   public boolean isStPhilotheus() {
	  return isDate(5, 16);
    }

   public boolean isStClaudius() {
	  return isDate(10, 11);
	}

   public boolean isStMarkAbbaAnthony() {
	  return isDate(11, 8);
   }

   public boolean isStApoli() {
	  return isDate(12, 1);
   }

   /**
    * Monthly check like isStMary: true on day 12 of every month.
    */
   public boolean isArchangelMichael() {
	  return m_oCopticDate.getDayOfMonth() == 12;
   }
   
   public boolean isStAbeFam() {
	  return isDate(5, 27);
   }

   public boolean isStPisura() {
	  return isDate(1, 9);
   }

   public boolean isStCastor() {
	  return isDate(1, 17);
   }

    public boolean isStApatirAndStIrini() {
	  return isDate(1, 28);
	}

   /**
    * Month 2, day 25 is shared with isStJuliusOfEkbehs, and month 6, day 5 with
    * isFortyNineMartyrs.
    */
   public boolean isStApolloAndStApip() {
	  return isDate(2, 25) ||
	  isDate(6, 5);
   }

   public boolean isStPistavros() {
	  return isDate(4, 3);
	}

    /**
     * Mixes full-date checks from Occasions with month/day pairs; a match on any one of them is
     * enough.
     */
    public boolean isArchangelGabriel() {
	   return isDate(m_oOccasions.KOIAHK_22) || isDate(7, 30) ||
          isDate(m_oOccasions.PAONE_26) || isDate(10, 13) ||
          isDate(3, 13);
	}

   public boolean isArchangelRaphael() {
	  return isDate(m_oOccasions.NESI_3) || isDate(4, 13);
   }

   public boolean isArchangelSuriel() {
	  return isDate(m_oOccasions.TOBE_27);
   }

   public boolean isTwentyFourPriests() {
	  return isDate(m_oOccasions.HATHOR_24);
	}

   public boolean isStJosephTheCarpenter() {
	  return isDate(11, 26);
	}

   /**
    * Month 6, day 30 also matches isPopeKyrillos.
    */
   public boolean isStJohnTheBaptist() {
	// Tute 2
	  return isDate(m_oOccasions.THOOUT_2) 
      || isDate(1, 26) 
      || isDate(6, 30) 
          // Paone 2
      || isDate(m_oOccasions.PAONE_2) 
          // Paone 30
      || isDate(m_oOccasions.PAONE_30);  
}

    public boolean isChildrenOfBethlehem() {
	   return isDate(5, 3);
	}

   public boolean isStJohnTheEvangelist() {
	  return isDate(5, 4) || isDate(9, 16);
	}

   public boolean isStLukeTheEvangelist() {
	  return isDate(2, 22);
	}

   public boolean isStTimothyTheApostle() {
	  return isDate(5, 23);
	}

    public boolean isStStephen() {
	   return isDate(m_oOccasions.TOBE_1) || isDate(m_oOccasions.THOOUT_15);
	}

   /**
    * Month 10, day 15 is shared with isStMena, and month 10, day 19 with isStGeorgeTheZahimian.
    */
   public boolean isStMark() {
	  return isDate(m_oOccasions.PAOPE_30) ||
      	isDate(m_oOccasions.PARMOUTE_30) || 
      isDate(10, 15) || 	isDate(10, 17)
          ||
        isDate(10, 18) || 	isDate(10, 19);
	}

    public boolean isStCyriacusAndStJulitta() {
	  return isDate(11, 15);
	}

	public boolean isStGeorge() {
	  return isDate(3, 7) 
	  || isDate(8, 23) 
	  || isDate(10, 3)    
	  || isDate(11, 16);
	}

	public boolean isStPhilopaterMercurius() {
	  return isDate(3, 25)
      || isDate(11, 25)
      || isDate(10, 9);
	}

   public boolean isStMena() {
	  return isDate(3, 15)
      || isDate(10, 15) 
      || isDate(11, 1);
	}

	public boolean isStApakirAndStJohn() {
	  return isDate(6, 6)
      || isDate(11, 4);
	}
	
	public boolean isStApakirJohnPtolemyPhilip() {
	  return isDate(10, 14);
	}

	public boolean isStSergiusAndStBacchus() {
	  return isDate(2, 4)
      || isDate(2, 10)
      || isDate(3, 19);         
	}

   public boolean isStCosmas() {
	  return isDate(3, 22) ||
      isDate(3, 30) ||
      isDate(10, 22);
	}

   /**
    * Single full-date check against the apostles' feast date held by Occasions.
    */
   public boolean isStPeterAndStPaul()
   {
	  return isDate(m_oOccasions.APOSTLES_FEAST);
   }
   
	public boolean isStTheodoreShotep() {
	  return isDate(11, 20)
      || isDate(3, 5)
      || isDate(3, 20);         
	}
	
	public boolean isStBarbara() {
	   return isDate(4, 8) ||
		   isDate(12, 8);
	}

	public boolean isStTheodoreAnatolius() {
	  return isDate(5, 12) ||
      	isDate(3, 20);
	}

    public boolean isStGeorgeTheZahimian() {
	  return isDate(10, 19);
    }

	public boolean isStJuliusOfEkbehs() {
     return isDate(1, 22) ||
     isDate(2, 25);
	}

	public boolean isStPeterSealOfTheMartyrs() {
     return  isDate(3, 29) ||
      isDate(6, 1);
	}
	
	public boolean isStApanoub() {
     return isDate(11, 24);
	}

	public boolean isStVictor() {
  return isDate(8, 27) ||
	  	isDate(3, 27);
	}

	public boolean isStEskhyron() {
	  return isDate(10, 7);
	}

	public boolean isStMaurice() {
	  return isDate(1, 25);
	}

	public boolean isStCyprianAndStJustina() {
	  return isDate(1, 21);
	}
    
	public boolean isStDemiana() {
	  return isDate(5, 13) || isDate(9, 12);
	}

	public boolean isStDolagy() {
	  return isDate(9, 6);
	}

	public boolean isStJuliana() {
	  return isDate(4, 8);
	}

	public boolean isStMarina() {
	  return isDate(3, 23)
      || isDate(11, 23);
	}

    public boolean isStRebecca() {
	  return isDate(1, 7);
	}

       public boolean isStMoses() {
     return isDate(10, 24);
	}

    public boolean isStSarapamon() {
     return isDate(3, 28) || isDate(10, 28);
	}

    public boolean isStPachomAndStTheodore() {
     return isDate(9, 2) ||
             isDate(9, 14);
	}

    public boolean isStPaulTheHermit() {
     return isDate(6, 2);
	}

    public boolean isStAnthony() {
     return isDate(5, 22) ||
             isDate(12, 4);
	}

    public boolean isStThomasTheHermit() {
     return isDate(9, 27);
	}

    /**
     * Month 7, day 13 also matches isStMacariusOfAlexandria.
     */
    public boolean isStMacariusTheGreat() {
     return isDate(7, 13) ||
     isDate(7, 27) || 
     isDate(5, 8) || 
     isDate(12, 19);
	}

    public boolean isStMacariusOfAlexandria() {
     return isDate(9, 6) ||
              isDate(7, 13);
	}

    public boolean isStMacariusOfEdkow() {
	  return isDate(2, 27);
	}

    public boolean isStShenuteTheArchimandrite() {
     return isDate(4, 1) ||
             isDate(11, 7);
	}

    public boolean isStBesa() {
	  return isDate(12, 6);
	}

    public boolean isStJohnTheShort() {
     return isDate(2, 20) ||
             isDate(12, 29);
	}

    public boolean isStPishoyAndStPaulOfTammah() {
     return isDate(2, 7) ||
      isDate(11, 8) ||
			isDate(4, 4);
	}

    public boolean isStArsenius() {
     return isDate(9, 13);
	}

    public boolean isStMaximusAndStDometius() {
	  return isDate(5, 14) ||
             	isDate(5, 17);
	}

	public boolean isStSamuelTheConfessor() {
	  return isDate(4, 8);
	}

	public boolean isStNopher() {
	  return isDate(10, 16) ||
      	isDate(3, 16);
	}

	public boolean isFortyNineMartyrs() {
	  return isDate(5, 26) ||
	         isDate(6, 5);
	}

	public boolean isStJohnKame() {
	  return isDate(4, 25)
      || isDate(3, 21);
	}

   public boolean isAbrahamIsaacJacob() {
	  return isDate(12, 28);
	}

   public boolean isStRoweis() {
	  return isDate(2, 21);
	}

	public boolean isStBashouna() {
	  return isDate(9, 24);
	}
	
	public boolean isStKaras() {
	  return isDate(11, 8);
	}

	/**
	 * Month 13 is the short thirteenth month of the Coptic year; this matches its fifth day.
	 */
	public boolean isStParsoumaTheNaked() {
	  return isDate(13, 5);
	}

	public boolean isStAthanasius() {
	  return isDate(1, 30) ||
             	isDate(9, 7);
	}

    public boolean isStGregoryTheTheologian() {
	  return isDate(1, 24);
	}

    public boolean isStSeverus() {
	  return isDate(2, 2) ||
	         isDate(4, 10) ||
	         isDate(6, 14);
	}

    public boolean isStMisael() {
	  return isDate(4, 13);
	}

	public boolean isStCyrilOfAlexandria() {
	  return isDate(11, 3);
	}

	public boolean isStTaklaHaymanout() {
	  return  isDate(12, 24);
	}

    public boolean isKingConstantineAndQueenHelen() {
	  return isDate(7, 28) ||
	         isDate(9, 9) ||
	         isDate(12, 12);
	}

    public boolean isStAbraam() {
	  return isDate(10, 3);
	}

    public boolean isFrAbdelmessihElManahri() {
	  return isDate(8, 6);
	}
	
	public boolean isPopeKyrillos() {
	  return isDate(6, 30);
	}

	public boolean isStHabibGirgis() {
	  return isDate(12, 15);
	}
	
	public boolean isStMikhailBehirey() {
		return isDate(6, 16);
	}

	public boolean isStMaryMagdalene() {
		return isDate(11, 28);
	}

	public boolean isStSimonTheTanner() {
		return isDate(3, 18);
	}

	/**
	 * Constant false, so this saint's season appears only through the user's display option.
	 */
	public boolean isStVeronica() {
	   return false;
	}
	
	public boolean isStMonicaAndStAugustine() {
		return isDate(12, 22);
	}
	
	public boolean isStVerena() {
		return isDate(1, 4);
	}

	public boolean isMartyrsOfAkmim() {
	    return isDate(4, 29);
	}

	public boolean isStMaryOfEgypt() {
	    return isDate(8, 6);
	}
	
	public boolean isThreeHolyYouth() {
		return false;	
	}

	public boolean isPatriarch() {
		return false;
	}

   /**
    * Returns the working date, which reflects any modifyDate shift until restoreDate is called.
    */
   public CrDateTime getDate() {
	  return m_oCopticDate;
   }
}
