// The host's start of the app (Robolectric stands in for the device): it starts the portal stand-in, grants the
// permissions a user would, launches HomeActivity_ as the launcher does, lets the screen load, prints what it
// shows and saves a screenshot to target/home.png. Run by name: mvn -B test -Dtest=Launcher
package stubs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.beautiful.R;
import com.calvifen.beautiful.controller.home.HomeActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void run() throws Exception {
        Host.startPortal();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted up front through Robolectric's shadow, so the app never
        // shows a request dialog. On a device the user answers that prompt at run time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Activity activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        ViewGroup products = activity.findViewById(R.id.layout_product_items_holder);
        ListView menu = activity.findViewById(R.id.menu_list_view);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && (products.getChildCount() == 0 || menu.getAdapter() == null
                || menu.getAdapter().getCount() <= 2)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + activity.getTitle());
        System.out.println("Featured deal: " + texts(activity.findViewById(R.id.home_top_layout)));
        System.out.println("Tests of the week: " + texts(activity.findViewById(R.id.layout_tests_section)));
        System.out.println("Products: " + texts(products));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            items.addAll(texts(menu.getAdapter().getView(i, null, menu)));
        }
        System.out.println("Drawer menu: " + items);
        System.out.println("Tutorial shown: " + (activity.findViewById(R.id.tuto_container).getVisibility() == View.VISIBLE));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
