package com.telvomex.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvomex.core.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine (README): the stand-in servers, SplashActivity, HomeActivity
 * after the channel sync; prints the tabs and the Home tab's channels and writes a screenshot.
 * Run it alone with mvn test -Dtest=StartApp; it is not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        HomeActivity home = startHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("tab: " + pager.getAdapter().getPageTitle(i).toString().trim());
        }
        View screen = home.getWindow().getDecorView();
        // The decor view's size: 360 by 640 dp at xhdpi (2 px per dp) gives 720 by 1280 px. If
        // layout has not run, a width of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the NATIVE graphics mode on the class puts real pixels in the bitmap.
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory, so the file lands under the build's target folder.
        File file = new File("target/start/home.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView channels = (RecyclerView) page(home, 0).findViewById(R.id.recycleview);
        for (String name : texts(channels, R.id.name)) {
            System.out.println("channel: " + name);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
