/*
 * Lists every saint in the global saint table, and a tap on a saint opens a dialog with a check
 * box for each modifier that saint has. The anonymous ListAdapter built in onCreate sends the
 * clicked saint to showModifiers. showModifiers turns each modifier into a saint season id and
 * reads each box's state from UserOptions. Each toggle writes the new state back to UserOptions
 * and marks the season evaluator's seasons as changed.
 */
package com.app.copticreader;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * The annual commemorations: each saint with the prayers of theirs (Feast, Doxology, Psali ...)
 * that documents are to show.
 */
public class CommemorationActivity extends ListActivity
{
	@Override
	public void onCreate(Bundle oSavedInstanceState)
	{
		// The handler is installed before super.onCreate, so uncaught errors during the rest of
		// setup are logged as well.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
		super.onCreate(oSavedInstanceState);
		ScreenManager.manage(this);

		setListAdapter(new ListAdapter<Saints.Saint>(this, getListView(), Globals.Instance().getSaints().getAll())
		{
			@Override
			protected void setListItem(ListItem<Saints.Saint> oListItem, int iPosition)
			{
				oListItem.setText(oListItem.getObject().getName());
				oListItem.showExpander();
			}

			@Override
			public void onItemClick(AdapterView<?> oParent, View oView, int iPosition, long lId)
			{
				showModifiers((Saints.Saint) getItem(iPosition));
			}
		});
	}

	private void showModifiers(Saints.Saint oSaint)
	{
		// oSeasons and oNames are filled in step, so index i of each refers to the same modifier.
		// The dialog's iWhich indexes both lists. oSeasons is final because the click listener
		// reads it later.
		final ArrayList<String> oSeasons = new ArrayList<String>();
		ArrayList<String> oNames = new ArrayList<String>();
		// The loop walks the enum, not the saint's own list. The dialog therefore follows the
		// enum's declaration order, and any modifier name the enum lacks is ignored.
		for (Saints.Modifier eModifier : Saints.Modifier.values())
		{
			if (oSaint.getModifiers().contains(eModifier.name()))
			{
				oSeasons.add(Saints.createSaintSeason(oSaint.getId(), eModifier.name()));
				oNames.add(Globals.Instance().getStringTable().getString(Saints.getModifierName(eModifier)));
			}
		}

		final UserOptions oUserOptions = Globals.Instance().getUserOptions();
		// abChecked runs parallel to oSeasons, so each box opens in the state stored for its
		// season.
		boolean[] abChecked = new boolean[oSeasons.size()];
		for (int i = 0; i < oSeasons.size(); i++)
			abChecked[i] = oUserOptions.isDisplayCommemoration(oSeasons.get(i));

		AlertDialog.Builder oDialog = new AlertDialog.Builder(this);
		oDialog.setTitle(Globals.Instance().getStringTable().getString(oSaint.getName()));
		// iWhich is a position in oNames, and therefore also the matching position in oSeasons.
		oDialog.setMultiChoiceItems(oNames.toArray(new String[0]), abChecked, new DialogInterface.OnMultiChoiceClickListener()
		{
			public void onClick(DialogInterface oDialog, int iWhich, boolean bChecked)
			{
				oUserOptions.setDisplayCommemoration(oSeasons.get(iWhich), bChecked);
				// Saint seasons are cached with the others; documents follow the new choice.
				Globals.Instance().getSeasonEvaluator().setSeasonsChanged();
			}
		});
		oDialog.show();
	}
}
