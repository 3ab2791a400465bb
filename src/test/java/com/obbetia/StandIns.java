package com.obbetia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * What tests need from the stand-ins that stubs/run starts: waiting for the SDK's answers on the
 * main looper, the SMS codes the cloud stand-in writes, fresh mobile numbers.
 */
public final class StandIns {
    private static final Random RANDOM = new Random();

    private StandIns() {
    }

    /** Idles the main looper until done holds, for at most 15 seconds. */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last SMS code the cloud stand-in sent to this mobile. */
    public static String smsCode(String mobile) throws Exception {
        File sms = new File(System.getProperty("nankin.stubs.dir"), "sms.txt");
        List<String> lines = Files.readAllLines(sms.toPath(), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            String[] parts = lines.get(i).split(" ");
            if (parts[0].equals(mobile)) {
                return parts[1];
            }
        }
        throw new AssertionError("no SMS code for " + mobile);
    }

    public static String newMobile() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }
}
