/*
 * Runs GetMemoList against the server started by StandInTest. startToGetData works asynchronously
 * and reports completion through its callback, which the test ties to a CountDownLatch so it can
 * wait up to ten seconds. The memo then yields the phone, the startup message, the fan-page
 * address and the team departments in the server's order, and the first department holds two
 * members. The test then corrupts the stored memo file and checks that a second download replaces
 * it.
 */
package com.dradetor.mobile.hospital.shutien.Library.subFunction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradetor.mobile.hospital.shutien.Library.data.AppMemoItem;
import com.dradetor.mobile.hospital.shutien.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GetMemoListTest extends StandInTest {
    @Test
    public void memoIsDownloadedAndTheTeamGroupedByDepartment() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GetMemoList getMemoList = new GetMemoList(context);
        CountDownLatch done = new CountDownLatch(1);
        getMemoList.startToGetData(context, "shutien", done::countDown);
        // await returns false on timeout, so a download that never calls back fails here rather
        // than hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));

        AppMemoItem memo = getMemoList.getMemoItem();
        assertEquals("0212345678", memo.getPhone());
        assertEquals("本院門診時間調整，請留意看診時段。", memo.getStartupMessage());
        assertEquals("http://www.facebook.com/example", memo.getFans());
        assertArrayEquals(new String[]{"內科", "外科", "小兒科"}, memo.getTeamDeptList());
        assertEquals(2, memo.getTeamMap().get("內科").size());

        // A memo file that does not parse is replaced by the next download.
        Files.write(Paths.get(context.getFilesDir() + "/doctorv2/memov2.txt"), "{".getBytes());
        CountDownLatch again = new CountDownLatch(1);
        getMemoList.startToGetData(context, "shutien", again::countDown);
        assertTrue(again.await(10, TimeUnit.SECONDS));
        // readMemoAndTeam is called before the check, so the phone comes from that call and not
        // only from the state the first download left behind.
        getMemoList.readMemoAndTeam();
        assertEquals("0212345678", getMemoList.getMemoItem().getPhone());
    }
}
