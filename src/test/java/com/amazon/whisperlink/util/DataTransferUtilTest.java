package com.amazon.whisperlink.util;

import static org.junit.Assert.*;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.data.DataExporter;
import com.amazon.whisperlink.services.DataProvider;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.datatransfer.DataExporterService;
import com.amazon.whisperlink.services.datatransfer.DefaultFileReader;
import com.amazon.whisperlink.testing.LocalPlatform;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.testing.Await;

/**
 * A data exporter hosted on the platform registers with the registrar; a
 * requester asking by the provider's WPEN id finds it through the device manager, and the exporter
 * uploads the file in chunks to the requester's callback, which writes it and reports completion.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTransferUtilTest {

    @Test
    public void requestedFileIsExportedToRequesterInChunks() throws Exception {
        LocalPlatform.bind();

        final File source = File.createTempFile("export", ".bin");
        byte[] data = new byte[2500]; // three chunks of at most 1024 bytes
        new Random(7).nextBytes(data);
        Files.write(source.toPath(), data);
        DataExporterService exporter = new DataExporterService(DefaultFileReader::new);
        exporter.addDataProvider(new Description("test.photos", "Photos", 0, 0, 0, (short) 1), new DataProvider() {
            public String getDataPath(String key) { return "pic".equals(key) ? source.getPath() : null; }
            public boolean isDataProvider() { return true; }
        });
        WPServer server = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {exporter});
        server.start();
        // start() is non-blocking: wait until the exporter's listener takes connections.
        Await.until(() -> {
            Connection<DataExporter.Iface, DataExporter.Client> c = new Connection<>(WhisperLinkUtil.getLocalDevice(false),
                    exporter.getRegisteredCallback().getCallbackService(), new DataExporter.Client.Factory());
            try { c.connect(); return true; } catch (TException notYet) { return false; } finally { c.close(); }
        });

        File out = File.createTempFile("import", ".bin");
        BlockingQueue<String> done = new LinkedBlockingQueue<>();
        Description wanted = new Description(WhisperLinkUtil.getWPENId("test.photos", "album"), "Photos", 0, 0, 0, (short) 1);
        DataTransferUtil.getFile(wanted, WhisperLinkUtil.getLocalDevice(false), "pic", out.getPath(), done::add);
        assertEquals(out.getPath(), done.poll(20, TimeUnit.SECONDS));
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
        server.stop();
    }

    @Test
    public void keyTheExporterDoesNotHaveFailsTheRequest() throws Exception {
        LocalPlatform.bind();
        DataExporterService exporter = new DataExporterService(DefaultFileReader::new);
        exporter.addDataProvider(new Description("test.docs", "Docs", 0, 0, 0, (short) 1), new DataProvider() {
            public String getDataPath(String key) { return null; }
            public boolean isDataProvider() { return true; }
        });
        WPServer server = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {exporter});
        server.start();
        Description wanted = new Description(WhisperLinkUtil.getWPENId("test.docs", "shelf"), "Docs", 0, 0, 0, (short) 1);
        try {
            DataTransferUtil.getFile(wanted, WhisperLinkUtil.getLocalDevice(false), "missing",
                    File.createTempFile("import", ".bin").getPath(), path -> fail());
            fail("a transfer the exporter did not start was left waiting for completion");
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof TException);
        } finally {
            server.stop();
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void outputPathThatCannotBeOpenedFailsTheRequest() throws Exception {
        File dir = Files.createTempDirectory("import").toFile();
        DeviceCallback exporter = new DeviceCallback(new Device(), new Description("test.photos", "Photos", 0, 0, 0, (short) 1));
        DataTransferUtil.getFileFrom(exporter.callbackService, "pic", exporter, new File(dir, "no/such/dir.bin").getPath(), path -> fail());
    }
}
