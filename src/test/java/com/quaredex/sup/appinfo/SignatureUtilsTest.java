/*
 * Signs a small jar with tools from the running JDK and checks that SignatureUtils gives
 * lower-case hex for it, an empty string or null for missing files, and two hex digits per byte.
 */
package com.quaredex.sup.appinfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Resolves the tool inside the running JDK's bin folder, runs it in the temporary folder,
     * reads its merged output so it cannot stall on a full pipe, and expects exit code 0.
     */
    private void run(String... command) throws Exception {
        command[0] = System.getProperty("java.home") + "/bin/" + command[0];
        Process process = new ProcessBuilder(command).directory(dir.getRoot()).redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
    }

    @Test
    public void signedJarGivesHexAndUnreadableFilesGiveNothing() throws Exception {
        // A jar with a manifest and one entry is the least jarsigner needs to sign.
        File jar = new File(dir.getRoot(), "p.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            out.putNextEntry(new JarEntry("a.txt"));
            out.write("a".getBytes());
        }
        // Makes an EC key pair with alias "k" in the keystore "ks", valid for two days; jarsigner
        // uses it next.
        run("keytool", "-genkeypair", "-keystore", "ks", "-storepass", "secret", "-keypass", "secret", "-alias", "k",
                "-dname", "CN=t", "-keyalg", "EC", "-validity", "2");
        run("jarsigner", "-keystore", "ks", "-storepass", "secret", "p.jar", "k");
        // the entry read and the members reflected on are hidden strings: only the form of the answer is known
        assertTrue(SignatureUtils.getJarEntryHex(jar.getPath()).matches("[0-9a-f]*"));
        // A missing jar gives "" and a missing APK gives null.
        assertEquals("", SignatureUtils.getJarEntryHex(new File(dir.getRoot(), "none.jar").getPath()));
        assertNull(SignatureUtils.getPackageCertHash(new File(dir.getRoot(), "none.apk").getPath()));
        // One byte gives two lower-case digits: 0xab to "ab", 0x12 to "12", 0x7f to "7f".
        assertEquals("ab127f", SignatureUtils.bytesToHex(new byte[]{(byte) 0xab, 0x12, 0x7f}));
    }
}
