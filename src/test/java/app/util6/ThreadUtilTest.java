package app.util6;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilTest {

    @Test
    public void runOnMainRunsAtOnceOnTheMainThreadAndIsPostedFromAWorker() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        ThreadUtil.runOnMain(() -> ran.set(true));
        assertTrue("synchronous on the main thread", ran.get());

        AtomicBoolean fromWorker = new AtomicBoolean();
        Thread worker = new Thread(() -> ThreadUtil.runOnMain(() -> fromWorker.set(Looper.myLooper() == Looper.getMainLooper())));
        worker.start();
        worker.join();
        assertFalse("posted, not run on the worker", fromWorker.get());
        ShadowLooper.idleMainLooper();
        assertTrue(fromWorker.get());
    }

    @Test
    public void delayedWorkerTaskWaitsForTheMainLooperDelay() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Thread[] ranOn = new Thread[1];
        ThreadUtil.runDelayedOnWorker(() -> {
            ranOn[0] = Thread.currentThread();
            done.countDown();
        }, 500);
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertFalse(done.await(200, TimeUnit.MILLISECONDS));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse("ran on a worker thread", ranOn[0] == Thread.currentThread());
    }
}
