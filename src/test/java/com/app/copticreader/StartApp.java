/*
 * Writes out the launched root screen for inspection and asserts nothing. It prints each visible,
 * non-empty text view in tree order, then lays the decor view out at 480 by 800 pixels and draws
 * it into a bitmap that is saved as a PNG.
 */
package com.app.copticreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app from its launcher as a user would, prints the texts of the root screen and saves
 * a picture of it as target/root-menu.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	/**
	 * Skips a view that is not visible together with all its children, so text inside a hidden or
	 * gone group is never printed.
	 */
	private static void printTexts(View oView)
	{
		if (oView.getVisibility() != View.VISIBLE)
			return;
		if (oView instanceof TextView && ((TextView) oView).getText().length() > 0)
			System.out.println(((TextView) oView).getText());
		if (oView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) oView).getChildCount(); i++)
				printTexts(((ViewGroup) oView).getChildAt(i));
	}

	@Test
	public void start() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		View oRoot = oMenu.getWindow().getDecorView();
		printTexts(oRoot);

		// Exact measure and layout at the bitmap's size come before draw, so the picture covers
		// the whole bitmap.
		oRoot.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		oRoot.layout(0, 0, 480, 800);
		Bitmap oBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode makes this draw produce real pixels.
		oRoot.draw(new Canvas(oBitmap));
		FileOutputStream oOutput = new FileOutputStream("target/root-menu.png");
		// The quality value of 100 is ignored for PNG, which is lossless.
		oBitmap.compress(Bitmap.CompressFormat.PNG, 100, oOutput);
		oOutput.close();
		System.out.println("Saved target/root-menu.png");
	}
}
