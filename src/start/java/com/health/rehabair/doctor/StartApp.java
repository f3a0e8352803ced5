package com.health.rehabair.doctor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.ClinicServer;

/**
 * The README's start command (mvn -Pstart test): starts the replacement server, runs the app from
 * its launcher intent under Robolectric, and prints and saves (target/screens/*.png) each screen it
 * reaches: the first start (no token) ends on the login screen; a login with the SMS code that the
 * server's gateway logged ends on MainActivity; a new start then goes straight to MainActivity.
 * -Dphone=... picks the doctor (default: a doctor of the seed).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        ClinicServer server = ClinicServer.start(Integer.getInteger("port", 0));
        try {
            System.out.println("replacement server: " + server.baseUrl());
            AppDriver driver = new AppDriver(server);
            String phone = System.getProperty("phone", "13800000001");

            Launcher launcher = driver.startLauncher();
            LoginActivity login = driver.nextActivity(launcher, LoginActivity.class);
            show(driver, login, "1-first-start");

            driver.enterCodeAndLogin(login, driver.requestCode(login, phone));
            show(driver, driver.nextActivity(login, MainActivity.class), "2-after-login");

            show(driver, driver.nextActivity(driver.startLauncher(), MainActivity.class), "3-next-start");
        } finally {
            server.stop();
        }
    }

    private static void show(AppDriver driver, Activity activity, String name) throws IOException {
        driver.waitUntil("idle", () -> true);
        if (activity instanceof MainActivity) {
            // today's work arrives a moment after the tab shows
            RecyclerView list = activity.findViewById(R.id.rv_list);
            try {
                driver.waitUntil("today's work", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            } catch (AssertionError none) {
                System.out.println("no work listed for today");
            }
        }
        View decor = activity.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen reached: " + activity.getClass().getSimpleName() + " -> " + file.getPath());
    }
}
