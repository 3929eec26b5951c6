/*
 * Tests MyApp.dm's download queue and News's private isInSavePath rule. A loopback peer answers
 * each request with 1000 bytes but holds back the second 500 until the test counts down release,
 * so downloads can be observed frozen at 50%. The first test checks that a duplicate is refused,
 * that a third file waits while two are stalled, that partial data lives in a "_tmp" file until
 * the finish, and that progress reaches the notification. The second checks that a refused
 * download is tried again once its port answers. The third feeds names to isInSavePath.
 */
package ir.beltera.rasad;

import android.app.Notification;
import android.os.SystemClock;

import host.Phone;
import ir.beltera.rasad.DownloadManager.QueueFileState;
import ir.beltera.rasad.fragment.News;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under the downloads: DownloadManager's queue and News's isInSavePath. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    private final Phone phone = new Phone(System.out);
    /**
     * Each answer thread blocks on this latch after the first half. Counting it down lets every
     * pending answer finish, including ones that start later.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @After
    public void close() {
        // Counted down here too, so no answer thread is left blocked past the test.
        release.countDown();
        phone.close();
    }

    @Test
    public void twoAtATimeWithProgressThenMovedIntoPlace() throws Exception {
        phone.start(); // the splash sets SavePath
        // Port 0 takes a free port with a backlog of 10, bound to loopback only.
        String url = slowPeer(new ServerSocket(0, 10, InetAddress.getLoopbackAddress()));
        String[] paths = {MyApp.SavePath + "a.bin", MyApp.SavePath + "b.bin", MyApp.SavePath + "c.bin"};
        for (String p : paths) assertTrue(MyApp.dm.AddDownload(url + new File(p).getName(), p, new File(p).getName()));
        // The same url and path a second time return false.
        assertFalse(MyApp.dm.AddDownload(url + "a.bin", paths[0], "a.bin")); // already queued

        assertTrue(phone.waitUntil(() -> MyApp.dm.GetState(paths[1]).persent == 50, 10));
        long started = SystemClock.uptimeMillis(); // the app's clock: two more ticks of the manager
        phone.waitUntil(() -> SystemClock.uptimeMillis() - started > 2500, 10);
        // Even after more of the app's clock has passed, a.bin is still at 50 because the peer is
        // held.
        assertEquals(50, MyApp.dm.GetState(paths[0]).persent);
        assertEquals(QueueFileState.Waiting, MyApp.dm.GetState(paths[2]).State);
        // While a download runs, its bytes go to path + "_tmp". The final name appears only at the
        // finish.
        assertTrue(new File(paths[0] + "_tmp").exists() && !new File(paths[0]).exists());
        // The most recent notification carries the progress value 50.
        Notification n = phone.notifications.get(phone.notifications.size() - 1);
        assertEquals(50, n.extras.getInt(Notification.EXTRA_PROGRESS));

        release.countDown();
        // Once released, all three finish; c.bin reaches Done only after it leaves Waiting.
        assertTrue(phone.waitUntil(() -> MyApp.dm.GetState(paths[2]).State == QueueFileState.Done, 10));
        for (String p : paths) {
            // Each final file holds all 1000 bytes, and its temporary file is gone.
            assertEquals(1000, new File(p).length());
            assertFalse(new File(p + "_tmp").exists());
        }
    }

    @Test
    public void failedDownloadIsTriedAgain() throws Exception {
        phone.start();
        // Binding and then closing a socket yields a port where nobody listens, so the first try
        // is refused and the state becomes Error.
        ServerSocket closed = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        String path = MyApp.SavePath + "late.bin";
        MyApp.dm.AddDownload("http://127.0.0.1:" + port + "/late.bin", path, "late");
        assertTrue(phone.waitUntil(() -> MyApp.dm.GetState(path).State == QueueFileState.Error, 10));
        // Released before the peer starts, so its answer sends both halves without stopping.
        release.countDown();
        ServerSocket up = new ServerSocket();
        // SO_REUSEADDR lets the just-closed port be bound again at once.
        up.setReuseAddress(true);
        up.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        slowPeer(up);
        // A full 1000-byte file shows the manager tried again by itself after Error.
        assertTrue(phone.waitUntil(() -> new File(path).length() == 1000, 10));
    }

    @Test
    public void onlyNamesInsideTheSaveFolderAreOffered() throws Exception {
        phone.start();
        // invoke with a null receiver works only because isInSavePath is static. setAccessible
        // opens the private method.
        Method inside = News.class.getDeclaredMethod("isInSavePath", String.class);
        inside.setAccessible(true);
        String folder = new File(MyApp.SavePath).getName();
        assertTrue((Boolean) inside.invoke(null, "video_2003.mp4"));
        // "sub/.." cancels out, leaving report.pdf inside the folder.
        assertTrue((Boolean) inside.invoke(null, "sub/../report.pdf"));
        assertFalse((Boolean) inside.invoke(null, "../report.pdf"));
        // A sibling folder whose name merely starts with the save folder's name is still outside.
        assertFalse((Boolean) inside.invoke(null, "../" + folder + "2/report.pdf"));
        // "sub/.." resolves to the folder itself, not to a file in it, so it is refused.
        assertFalse((Boolean) inside.invoke(null, "sub/.."));
    }

    /**
     * A peer on the socket that answers each GET with 1000 bytes: the first half at once, the rest
     * when the test releases it. Returns its address.
     */
    private String slowPeer(ServerSocket server) {
        // Each connection gets its own thread, so a blocked answer does not stop the next accept.
        // The loop ends when accept throws, as it does once the socket is closed.
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> answer(s)).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    private void answer(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            // Skips the request up to the blank line. end counts matched bytes of CR LF CR LF,
            // expecting '\r' at even counts and '\n' at odd ones, and any other byte resets it to
            // 0. For example, "x\r\n\r\n" goes 0,1,2,3,4.
            for (int end = 0; end < 4; ) end = in.read() == (end % 2 == 0 ? '\r' : '\n') ? end + 1 : 0;
            OutputStream out = socket.getOutputStream();
            out.write("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: 1000\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            // 500 zero bytes are exactly half of the Content-Length of 1000, so the client stops
            // at 50% while the latch is held.
            out.write(new byte[500]);
            out.flush();
            release.await();
            out.write(new byte[500]);
            out.flush();
        } catch (Exception e) {
            // the phone closed the download
        }
    }
}
