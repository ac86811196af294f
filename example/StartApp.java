/*
 * Starts the splash screen under Robolectric, opens the home menu from the Intent the splash
 * started, and runs the main looper until an alert dialog shows or about five seconds pass. It
 * then prints each menu button's tag with the word stored in the PNG its background came from, and
 * the dialog's message if one appeared.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.home.FunctionsSelecter;
import com.dradetor.mobile.hospital.shutien.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The start of the app, as the host does it: launches home.MainActivity, follows it to the home
 * menu, waits for the memo from the server that -Dhospital.server names, and prints what the
 * screen shows. An example, not a test; scripts/start-app.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity hands back the Intent the splash launched, so the home screen
        // gets the extras it would get on a device.
        FunctionsSelecter home = Robolectric.buildActivity(FunctionsSelecter.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        AlertDialog message = null;
        // At most 50 waits of 100 ms each; the loop stops at the first dialog found.
        for (int i = 0; i < 50 && message == null; i++) {
            Thread.sleep(100);
            // Runs the tasks queued on the main thread, such as results posted from background
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            message = ShadowAlertDialog.getLatestAlertDialog();
        }
        System.out.println("Screen: " + home.getClass().getSimpleName() + ", server: " + System.getProperty("hospital.server"));
        ListView menu = home.findViewById(R.id.functionsSelectBase);
        // Without this the ListView has no child views under Robolectric, and getChildCount
        // returns zero.
        shadowOf(menu).populateItems();
        for (int row = 0; row < menu.getChildCount(); row++) {
            for (int cell : new int[]{R.id.functionL, R.id.functionR}) {
                View button = menu.getChildAt(row).findViewById(cell);
                int picture = shadowOf(button.getBackground()).getCreatedFromResId();
                System.out.println("  menu " + button.getTag() + ": " + word(home, picture));
            }
        }
        if (message != null) {
            System.out.println("Dialog: " + shadowOf(message).getMessage());
        }
    }

    /** The word a placeholder picture carries, in its PNG iTXt chunk "word". */
    private static String word(FunctionsSelecter home, int picture) throws Exception {
        try (InputStream in = home.getResources().openRawResource(picture)) {
            DataInputStream png = new DataInputStream(in);
            // Skips the 8-byte PNG signature. Each chunk follows as a big-endian length, a type,
            // the data and a 4-byte CRC, which is skipped below.
            png.skipBytes(8);
            while (true) {
                byte[] data = new byte[png.readInt()];
                String type = new String(png.readNBytes(4), StandardCharsets.ISO_8859_1);
                png.readFully(data);
                png.skipBytes(4);
                String text = new String(data, StandardCharsets.UTF_8);
                if (type.equals("iTXt") && text.startsWith("word\0")) {
                    // An uncompressed iTXt body is keyword, NUL, two flag bytes, language, NUL,
                    // translated keyword, NUL, text. With keyword word, both flags 0 and an empty
                    // language and translated keyword, the last NUL sits just before the text, so
                    // a text of Clinic returns Clinic.
                    return text.substring(text.lastIndexOf('\0') + 1);
                }
                // Falls back to the resource's entry name. A stream that ends before IEND makes
                // readInt throw EOFException instead.
                if (type.equals("IEND")) return home.getResources().getResourceEntryName(picture);
            }
        }
    }
}
