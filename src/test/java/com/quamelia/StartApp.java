/*
 * Launches home as the launcher would and waits for its list and background. It then draws the
 * whole window into a bitmap and writes a PNG under target. NATIVE graphics mode has Robolectric
 * render real pixels, and the page is fetched from whatever server the base URL property names, or
 * the default one.
 */
package com.quamelia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// README's start: launches the app and writes a picture of its screen
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // settle gives up after about 2 s without failing, so the picture may be taken before
        // everything has loaded.
        AppTest.settle(() -> home.binding.listView.getAdapter() != null && home.binding.mainLayout.getBackground() != null);

        View screen = home.getWindow().getDecorView();
        // The decor view has a size only after setup laid it out; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: " + file.getAbsolutePath());
    }
}
