/*
 * Starts the app under Robolectric with native graphics and waits for the club address to appear.
 * It then prints the club info views that are visible and not empty, the number and titles of the
 * offers, and the sign-in state. Last, it draws the window into a bitmap and writes it to disk.
 */
package com.cyvivo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The README's start command: the stand-in server, then the launcher; prints the start screen and saves a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ClubCase {

    @Test
    public void run() throws Exception {
        StartActivity a = start();
        // The wait's result is ignored, so printing goes on even if the address never loads.
        waitFor(() -> StartActivity.ac.tvClubAdressStart.getText().length() > 0);
        ApiController ac = StartActivity.ac;
        System.out.println("\n=== Start screen ===");
        for (android.widget.TextView tv : new android.widget.TextView[]{ac.tvTitleStart, ac.tvClubAdressStart,
                ac.tvClubTelStart, ac.tvClubSiteStart, ac.tvClubEmailStart, ac.tvClubWorkTimeStart, ac.startInfoAboutClub})
            if (tv.getVisibility() == View.VISIBLE && tv.getText().length() > 0) System.out.println(tv.getText());
        System.out.println("Offers (" + StartActivity.pageCount + "): " + StartActivity.asTITLE);
        System.out.println("Logged in: " + StartActivity.login + " (" + StartActivity.startRegistration.getText() + ")");
        View root = a.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes drawing on
        // the Canvas produce real pixels.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The stream is closed by try-with-resources. The path is relative to the working
        // directory. PNG is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream o = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Screenshot: target/start.png\n");
    }
}
