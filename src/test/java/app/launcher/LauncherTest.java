package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LauncherTest {

    @Test
    public void launcherStopsWithoutProductData() throws Exception {
        File home = new File("target/launcher-home").getAbsoluteFile();
        home.mkdirs();
        ProcessBuilder builder = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true",
                "-Duser.home=" + home,
                "-Dapplication.home=" + home,
                "-cp", System.getProperty("java.class.path"),
                Launcher.class.getName());
        File err = new File(home, "stderr.txt");
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(err);
        Process process = builder.start();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("launcher did not exit");
        }
        String text = new String(Files.readAllBytes(err.toPath()));
        assertTrue(text, text.contains("The product failed to initialize."));
        assertEquals(232, process.exitValue());
    }

    @Test
    public void productConfigurationIsAbsent() {
        assertEquals("BROKEN PRODUCT", Launcher.productName());
        assertTrue(Launcher.getLinkProperties().isEmpty());
    }
}
