package host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * The start: runs the app on the phone (Robolectric) from its launcher and takes the user's actions,
 * one a line, from the file named on the command line or else from standard input, until its end.
 * A line that cannot be done is told and skipped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        if (args.length > 0 && !args[0].isEmpty()) System.setProperty("start.actions", args[0]);
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String file = System.getProperty("start.actions");
        Phone phone = new Phone(System.out);
        phone.screenshots = true;
        phone.start();
        try (BufferedReader in = new BufferedReader(file == null ? new InputStreamReader(System.in) : new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    phone.act(line);
                } catch (Exception | AssertionError e) {
                    // one line that cannot be done: say why and what the screen shows, then read the next
                    System.out.println("  cannot: " + (e instanceof AssertionError ? e.getMessage() : e) + "; screen " + phone.shown());
                }
            }
        } finally {
            phone.close();
        }
    }
}
