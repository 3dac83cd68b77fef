/*
 * Runs Generator.main with user.dir pointed at a temporary folder. It then checks that twelve
 * files were written into com/telvomex/core/models there, that DaoMaster declares schema version
 * 151, and that RecordDao has an AUDIO_SESSION_ID column.
 */
package com.telvomex.core.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

/** The model generator writes the greenDAO models and DAOs for schema version 151. */
public class GeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheModelsOfSchema151IntoTheWorkingDirectory() throws Exception {
        String workingDirectory = System.getProperty("user.dir");
        // The generator writes under user.dir, so the property points at the temporary folder. The
        // finally block restores it even if main throws, keeping later tests in the real
        // directory.
        System.setProperty("user.dir", folder.getRoot().getAbsolutePath());
        try {
            Generator.main(new String[0]);
        } finally {
            System.setProperty("user.dir", workingDirectory);
        }
        File models = new File(folder.getRoot(), "com/telvomex/core/models");
        // Twelve is the number of entries the generator leaves in the models directory.
        assertEquals(12, models.list().length);
        String master = new String(Files.readAllBytes(new File(models, "DaoMaster.java").toPath()), "UTF-8");
        assertTrue(master.contains("SCHEMA_VERSION = 151"));
        String record = new String(Files.readAllBytes(new File(models, "RecordDao.java").toPath()), "UTF-8");
        assertTrue(record.contains("\"AUDIO_SESSION_ID\""));
    }
}
